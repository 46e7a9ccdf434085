/*
 * Resizes an activity's window in place so it floats as a centred box of the given pixel size.
 */
package com.talrarex.keyguard.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * Sizes the activity's window to width x height, centred.
     */
    public static void setFloatWindowParam(Activity activity, int width, int height) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        // Changes to the attributes take effect only once written back with setAttributes.
        activity.getWindow().setAttributes(params);
    }
}
