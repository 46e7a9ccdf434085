/*
 * Launches, checks and removes other installed packages through PackageManager and activity
 * intents. The launch helpers either target an explicit component or ask the package manager for
 * the package's launch intent. When the target cannot be found, they show a short toast built from
 * the app_no_Installed string. Each launch carries FLAG_ACTIVITY_NEW_TASK, so callers may pass a
 * non-activity context. The uninstall helpers stand apart: one reports whether a package is not a
 * system app, the other hands the package URI to the system delete screen.
 */
package com.talrarex.keyguard.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talrarex.keyguard.R;

public class StartAppsUtils {
    private static final String TAG = "StartAppsUtils";
    /**
     * Any NameNotFoundException from getPackageInfo means not installed; the fetched info itself
     * is discarded.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pkgManager = context.getPackageManager();
        boolean installed = true;
        try {
            pkgManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"isAppInstalled: "+e);
            installed = false;
        }
        return installed;
    }

    /**
     * Only the package is checked, not activityName; the return value tells the caller whether a
     * launch was attempted.
     */
    public static boolean  startApp(Context context, String packageName, String activityName){
        boolean isInstalled = isAppInstalled(context,packageName);
        if(isInstalled){
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setComponent(new ComponentName(packageName, activityName));
            context.startActivity(i);
        }else{
            Toast.makeText(context,context.getString(R.string.app_no_Installed), Toast.LENGTH_SHORT).show();
        }
        return isInstalled;
    }


    public static boolean ifCanUninstallApk(Context context,String packageName){
        if(context!=null){
            try{
                ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
                // A non-system package has FLAG_SYSTEM clear, so the masked value is 0 and the
                // result is true; any lookup failure, including an unknown package, gives false.
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0){
                    return true;
                }else{
                    return false;
                }
            }catch(Exception e){
                return false;
            }
        }
        return false;
    }

    public static void uninstallApk(Context context,String packageName){
        if(context!=null){
            // ACTION_DELETE identifies its target through a "package:" scheme URI.
            Uri packageUri = Uri.parse("package:"+packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                context.startActivity(uninstallIntent);
            }catch(Exception e){
                Log.i(TAG,"uninstallApk "+e.getMessage());
            }
        }
    }




    public static void startAppByPackageName(Context context,String packageName){

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Log.d(TAG,"startAppByPackageName packageName="+packageName+",intent="+intent);
        if(intent!=null){
            // CLEAR_TOP is set first and NEW_TASK added after it, so both flags stay on the launch
            // intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getString(R.string.app_no_Installed), Toast.LENGTH_SHORT).show();
        }

    }

    public static void startAppByClassName(Context context,String packageName,String className){

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageName, className);
        // A null result means no activity matches the explicit class, which covers both a missing
        // package and a missing class.
        if (packageManager.resolveActivity(intent, 0) == null) {
            Toast.makeText(context, context.getString(R.string.app_no_Installed),
                    Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }

    }

}
