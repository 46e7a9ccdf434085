/*
 * Reports which package owns the foreground task by asking ActivityManager for just the most
 * recent running task.
 */
package com.talrarex.keyguard.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

    /**
     * @return the package name of the top running task, or "" when there is none
     */
    public static String getTopAppName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is ordered most recent first, so asking for one task gives the top one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
