/*
 * Writes the running package's name, version name and version code to the debug log.
 */
package com.talrarex.keyguard.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GitUtils {
    private static final String TAG = "GitUtils";

    /**
     * Logs the app's version.
     */
    public static void showApkInfo(Context context) {
        try {
            // Flags 0 asks for no extra details; if the app's own package is not found, the error
            // is only logged.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.d(TAG, "showApkInfo: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "showApkInfo: " + e);
        }
    }
}
