/*
 * Opens the target named in a parameter bundle, reading the package name and an optional class
 * name from it. Some packages get dedicated handling: a few launch a fixed component and return at
 * once, others return only when their special launch goes through. Anything else falls through to
 * StartAppsUtils, by explicit class when one was given, otherwise by the package's launch intent.
 */
package com.talrarex.keyguard.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UnlockUtils {
    private static final String TAG = "UnlockUtils";

    public static void doUnlock(Context context, Bundle paraBundle) {
        if (paraBundle == null) {
            return;
        }
        String pkgName = paraBundle.getString("param_package_name");
        String className = paraBundle.getString("param_class_name");
        // A null bundle or a missing package name ends the call silently.
        if (pkgName == null) {
            return;
        }
        // 特殊处理
        if ("com.talrarex.jyjsetting".equals(pkgName)) {
            // The whole bundle is forwarded under "param_bundle"; if the fixed activity does not
            // resolve, control drops to the generic launch below.
            Intent toJyjSettingIntent = new Intent();
            toJyjSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            toJyjSettingIntent.setComponent(new ComponentName(pkgName, "com.talrarex.jyjsetting.mainsetting.view.MainActivity"));
            toJyjSettingIntent.putExtra("param_bundle", paraBundle);
            // 判断能否启动
            if (toJyjSettingIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(toJyjSettingIntent);
                return;
            }
        }else if("com.talrarex.whiteboard.annotation".equals(pkgName)){
            // 启动白板
            Intent intent = new Intent();
            // Starts a service in another package, passing fixed x and y coordinate pairs as float
            // array extras, and returns with no fallback.
            intent.putExtra("show",true);
            float[] x = new float[2];
            x[0] = 3160;
            x[1] = 3700;
            float[] y = new float[2];
            y[0] = 1240;
            y[1] = 1240;
            intent.putExtra("xPosition",x);
            intent.putExtra("yPosition", y);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(new ComponentName("com.talrarex.whiteboard", "com.talrarex.whiteboard.annotation.service.SuspendService"));
            context.startService(intent);

            Log.d(TAG, "doUnlock: " + pkgName);
            return;
        } else if ("com.talrarex.filemanager".equals(pkgName)) {
            Intent fileManageIntent = new Intent();
            fileManageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 设置该Flag的Activity打开时会把该Task相关的Activity都关掉
            fileManageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果Task存在就回到前台
            fileManageIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            // Works like the settings branch: a fixed activity with the bundle forwarded, and the
            // generic launch if it does not resolve.
            fileManageIntent.setComponent(new ComponentName(pkgName,"com.talrarex.filemanager.ui.view.PagesMainActivity"));
            fileManageIntent.putExtra("param_bundle", paraBundle);
            // 判断能否启动
            if (context.getPackageManager().resolveActivity(fileManageIntent, 0) != null) {
                context.startActivity(fileManageIntent);
                return;
            }
        }else if ("com.android.calendar".equals(pkgName)) {
            // Goes to a fixed activity and ignores any class name in the bundle.
            StartAppsUtils.startAppByClassName(context, "com.android.calendar", "com.android.calendar.LaunchActivity");
            return;
        } else if ("com.android.calculator2".equals(pkgName)) {
            // The fixed component is used only when the package has no launch intent; otherwise
            // control falls through to the generic launch.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if(intent==null){
                intent = new Intent();
                intent.setComponent(new ComponentName("com.android.calculator2","com.android.calculator2.Calculator"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        } else if("com.android.gallery3d".equals(pkgName)){
            // Served by another package's launch intent; if that package has none, the gallery
            // package itself goes through the generic path.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.alensw.PicFolder");
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        if (className != null) {
            StartAppsUtils.startAppByClassName(context, pkgName, className);
        } else {
            StartAppsUtils.startAppByPackageName(context, pkgName);
        }
    }

}
