/*
 * Long-running service that creates the ScreenKeyguardView and two receivers bound to it in
 * onCreate, and releases all three in onDestroy. On a start command it locks the screen once, but
 * only when the first-start system property is empty and the xbh_setting_screen_lock_status
 * setting reads "true". The lock is skipped while the aging-video property is set. START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.talrarex.keyguard.service;

import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.talrarex.keyguard.common.utils.SystemPropertiesUtil;
import com.talrarex.keyguard.receiver.ScreenLockBroadcast;
import com.talrarex.keyguard.receiver.USBKeyFileReceiver;
import com.talrarex.keyguard.ui.view.ScreenKeyguardView;

public class KeyguardService extends BaseNoCrashService {
    private ScreenKeyguardView mKeyguardView;
    private PowerManager.WakeLock mWakeLock;
    private String TAG = "KeyguardService";

    private USBKeyFileReceiver usbKeyFileReceiver;

    private ScreenLockBroadcast screenLockBroadcast;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both receivers are given this view, so it has to be built before them.
        mKeyguardView = new ScreenKeyguardView(this);
        mKeyguardView.initReceiver();
        usbKeyFileReceiver = new USBKeyFileReceiver(this, mKeyguardView);
        screenLockBroadcast = new ScreenLockBroadcast(this, mKeyguardView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String screenLockStatus = Settings.System.getString(this.getContentResolver(), "xbh_setting_screen_lock_status");
        if (TextUtils.isEmpty(SystemPropertiesUtil.get("sys.screenlock.IS_FIRST_START")) &&
                Boolean.valueOf(screenLockStatus)) {
            boolean isAgingVideo = SystemPropertiesUtil.getBoolean("persist.sys.aging.video", false);
            if (!isAgingVideo) {
                mKeyguardView.lockScreen();
            }
            // The marker is written even when aging video skipped the lock, so later start
            // commands do not lock again while it is set.
            SystemPropertiesUtil.set("sys.screenlock.IS_FIRST_START", "NOT_FIRST");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mKeyguardView.destroyReceiver();
        usbKeyFileReceiver.destroyBroadCast();
        screenLockBroadcast.destroyBroadCast();
    }
}
