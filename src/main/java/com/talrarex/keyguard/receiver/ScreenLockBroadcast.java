/*
 * Maps permission-guarded lock, unlock, video-test and toast broadcasts onto the StatusView,
 * registering in the constructor and unregistering in destroyBroadCast. Each action calls a single
 * view method; the video-test action can only lock, and takes its answer from a system setting
 * rather than from the intent.
 */
package com.talrarex.keyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrarex.keyguard.ui.view.interfaces.StatusView;

/**
 * 锁屏状态 广播接收器
 */
public class ScreenLockBroadcast {

    private static final String TAG = "ScreenLockBroadcast";
    public static final String FINGER_PACKAGE_NAME = "com.talrarex.fingerprint";
    public static final String FINGER_PACKAGE_NAME_SERVICE = "com.talrarex.fingerprint.service.FingerService";
    public static final String FINGER_FINISH_ACTIVITY = "com.talrarex.fingerprint.FinishActivity";
    private static final String SCREEN_LOCK_STATUS_LOCK = "com.talrarex.screenLock.STATUS_LOCK";
    private static final String SCREEN_LOCK_STATUS_UNLOCK = "com.talrarex.screenLock.STATUS_UNLOCK";
    private static final String VIDEOTEST_STATUS_LOCK = "com.talrarex.videotest.STATUS_LOCK";
    private static final String KEY_SHOW_TOAST = "com.talrarex.screenLock.SHOW_TOAST";
    // Only senders holding this signature permission (the board's own apps) reach the receiver.
    public static final String SCREEN_LOCK_PERMISSION = "com.talrarex.keyguard.permission.SCREEN_LOCK";

    private Context mContext;
    private StatusView mView;

    public ScreenLockBroadcast(Context context, StatusView view) {
        mContext = context;
        mView = view;
        startBroadcast();
    }

    /**
     * 注册广播
     */
    private void startBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCREEN_LOCK_STATUS_LOCK);
        intentFilter.addAction(SCREEN_LOCK_STATUS_UNLOCK);
        intentFilter.addAction(VIDEOTEST_STATUS_LOCK);
        intentFilter.addAction(FINGER_FINISH_ACTIVITY);
        intentFilter.addAction(KEY_SHOW_TOAST);
        // Priority 98 only orders this receiver among receivers of ordered broadcasts for the same
        // actions; normal broadcasts ignore it.
        intentFilter.setPriority(98);
        // Passing SCREEN_LOCK_PERMISSION as broadcastPermission drops intents from senders that do
        // not hold it; the null scheduler delivers onReceive on the main thread.
        mContext.registerReceiver(receiver, intentFilter, SCREEN_LOCK_PERMISSION, null);
    }

    public void destroyBroadCast() {
        mContext.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case SCREEN_LOCK_STATUS_LOCK:
                    Log.d(TAG, "onReceive: SCREEN_LOCK_STATUS_LOCK");
                    mView.lockScreen();
                    break;
                case SCREEN_LOCK_STATUS_UNLOCK:
                    Log.d(TAG, "onReceive: SCREEN_LOCK_STATUS_UNLOCK");
                    mView.unLock();
                    break;
                case VIDEOTEST_STATUS_LOCK:
                    // The lock decision comes from xbh_setting_screen_lock_status, not from the
                    // intent: empty leaves onReceive at once, "true" in any case locks, and any
                    // other text does nothing, so this action never unlocks.
                    String status = Settings.System.getString(mContext.getContentResolver(), "xbh_setting_screen_lock_status");
                    if (TextUtils.isEmpty(status)) {
                        return;
                    }
                    if (Boolean.valueOf(status)) {
                        mView.lockScreen();
                    }
                    break;
                case KEY_SHOW_TOAST:
                    if (intent.getExtras() != null) {
                        // error_code is read from the extras as an Integer object and passed to
                        // showView; a missing extras bundle skips the call.
                        mView.showView((Integer) intent.getExtras().get("error_code"));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
