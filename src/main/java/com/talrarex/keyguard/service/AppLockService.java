/*
 * Decides, for a launch request that carries a package name in a bundle, whether to show the app
 * lock screen or let the app through. When the app_lock_status setting reads "true" and the
 * package is in the JSON list stored in xbh_setting_locked_app_list, it starts AppKeyguardActivity
 * with the same bundle. Otherwise it broadcasts the close-activity action and passes the bundle to
 * UnlockUtils.doUnlock.
 */
package com.talrarex.keyguard.service;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrarex.keyguard.common.utils.UnlockUtils;
import com.talrarex.keyguard.ui.view.AppKeyguardActivity;

import java.util.ArrayList;
import java.util.List;

public class AppLockService extends BaseNoCrashService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent, bundle or package name ends the request with START_NOT_STICKY and
        // shows no UI.
        if (intent == null) return START_NOT_STICKY;
        Bundle bundle = intent.getBundleExtra("param_bundle");
        if (bundle == null)
            return START_NOT_STICKY;
        String packageName = bundle.getString("param_package_name");
        if (packageName == null)
            return START_NOT_STICKY;
        // Boolean.valueOf is true only for "true" in any case, so an unset setting (null) counts
        // as off.
        boolean appLockStatus = Boolean.valueOf(Settings.System.getString(getContentResolver(), "app_lock_status"));
        if (appLockStatus && getLockedApps().contains(packageName)) {
            Intent showLockIntent = new Intent(AppLockService.this, AppKeyguardActivity.class);
            showLockIntent.putExtra("param_bundle", bundle);
            // NEW_TASK is required to start an activity from a Service context, and CLEAR_TASK
            // empties that task first.
            showLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(showLockIntent);
        } else {
            Intent finishActivity = new Intent();
            finishActivity.setAction("com.talrarex.action.close_activity");
            sendBroadcast(finishActivity);
            UnlockUtils.doUnlock(this, bundle);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private List<String> getLockedApps() {
        String jsonInfo = Settings.System.getString(getContentResolver(), "xbh_setting_locked_app_list");
        List<String> list = new Gson().fromJson(jsonInfo, new TypeToken<List<String>>() {
        }.getType());
        // Gson returns null for a null setting, so an unset list becomes empty and no app counts
        // as locked.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
