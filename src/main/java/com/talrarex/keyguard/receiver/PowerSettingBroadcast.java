/*
 * Adjusts the screen-off timeout and drives sleep and standby from three broadcasts, registering
 * its receiver as soon as it is built and keeping it until destroyBroadCast is called. A
 * config-changed broadcast rewrites the system screen-off timeout from the stored sleep setting. A
 * no-operation broadcast, unless the sleep setting is SYSTEM_NO_SLEEP or isHeld reports activity,
 * asks the middleware to sleep, starts the view's lock countdown and then pushes the standby
 * timeout to the middleware. Every middleware call goes through
 * KeyguardApplication.iMiddleWareAidlInterface, and RemoteException is only logged, so each step
 * carries on with a default instead of aborting.
 */
package com.talrarex.keyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrarex.keyguard.KeyguardApplication;
import com.talrarex.keyguard.common.utils.ActivityUtil;
import com.talrarex.keyguard.common.utils.GlobalCustomTimeUtil;
import com.talrarex.keyguard.common.utils.LogUtils;
import com.talrarex.keyguard.ui.view.interfaces.StatusView;

import java.util.List;

/**
 * 休眠关闭屏幕 广播接收器
 */
public class PowerSettingBroadcast {

    private static final String TAG = "PowerSettingBroadcast";
    /**
     * Used for registerReceiver, unregisterReceiver and every Settings.System read, so it must
     * stay usable until destroyBroadCast.
     */
    private Context mContext;
    private StatusView mView;

    public PowerSettingBroadcast(Context context, StatusView view) {
        mContext = context;
        mView = view;
        // Registration happens inside the constructor, so every instance must be paired with
        // exactly one destroyBroadCast call on the same object.
        startBroadcast();
    }

    /**
     * 注册广播
     */
    private void startBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talrarex.powerStatus.configChanged");
        intentFilter.addAction("xbh.intent.action.dim_duration");
        intentFilter.addAction("xbh.intent.no_operation_enters");
        mContext.registerReceiver(receiver, intentFilter);
    }

    public void destroyBroadCast() {
        // Unregisters the receiver object registered in the constructor; it must be called on the
        // instance that registered it.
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
                // Dim notices are logged only; no setting or view changes.
                case "xbh.intent.action.dim_duration":
                    Log.d(TAG, "onReceive: NO_OPERATION_DIM_BROADCAST");
                    break;
                case "com.talrarex.powerStatus.configChanged":
                    Log.d(TAG, "onReceive: POWER_STATUS_CONFIG_CHANGED");
                    prepareSleepOperate();
                    break;
                case "xbh.intent.no_operation_enters":
                    Log.d(TAG, "onReceive: NO_OPERATION_BROADCAST");
                    // If GlobalCustomTimeUtil.isValid returns its fallback SYSTEM_NO_SLEEP for an
                    // unset setting, this branch is taken and the device never sleeps here.
                    if (getSystemSleepConfig().equals("SYSTEM_NO_SLEEP")) {
                        Log.d(TAG, "onReceive: isAlwaysOn");
                        break;
                    }
                    // Sleep goes first and standby setup second; when isHeld is true neither
                    // happens, so reported video playback keeps the device awake across repeated
                    // no-operation broadcasts.
                    if (!isHeld()) {
                        goToSleep();
                        prepareStandByOperate();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 准备时间到休眠之前的操作
     */
    private void prepareSleepOperate() {
        // The timeout comes from GlobalCustomTimeUtil.getSleepTime for the stored sleep setting;
        // -1 is treated as no value and leaves SCREEN_OFF_TIMEOUT untouched.
        int timing = GlobalCustomTimeUtil.getSleepTime(getSystemSleepConfig());
        if (timing != -1) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timing);
        }
    }

    /**
     * 准备待机模式配置
     */
    private void prepareStandByOperate() {
        // Standby setup runs only when SystemStandByEnable reads as true and the standby type is
        // SLEEP_STANDBY, which is also the value when StandByType is unset.
        if (getSystemStandByStatus()) {
            if (getStandByMode().equals("SLEEP_STANDBY")) {
                String timing = getSystemStandByConfig();
                int standByTime;
                // For the custom choice StandByCustomTime is read with default 5 and multiplied by
                // 60, so an unset value sends 300 and a stored 10 sends 600; every other choice
                // maps through GlobalCustomTimeUtil.getStandByTime.
                if (timing.equals("STAND_BY_CUSTOM")) {
                    standByTime = Settings.System.getInt(mContext.getContentResolver(),
                            "StandByCustomTime", 5);
                    standByTime *= 60;
                } else {
                    standByTime = GlobalCustomTimeUtil.getStandByTime(timing);
                }
                try {
                    // The timeout reaches the middleware as the decimal string of standByTime
                    // under persist.standby.timeout; a RemoteException skips it after logging.
                    KeyguardApplication.iMiddleWareAidlInterface.setSystemValue("persist.standby.timeout", String.valueOf(standByTime));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.d(TAG, "中间件: setSystemValue failed ");
                }
            }
        }
    }

    private String getStandByMode() {
        // An unset or empty StandByType counts as SLEEP_STANDBY, so standby stays eligible until
        // another type is stored.
        String mode = Settings.System.getString(mContext.getContentResolver(), "StandByType");
        if (TextUtils.isEmpty(mode)) {
            return "SLEEP_STANDBY";
        } else {
            return mode;
        }
    }

    /**
     * 开启休眠模式
     */
    private void goToSleep() {
        try {
            KeyguardApplication.iMiddleWareAidlInterface.gotoSleep();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "中间件: gotoSleep failed ");
        }
        // The lock countdown starts even when the middleware call threw, because the catch only
        // logs.
        mView.startLockCountDown();
    }

    /**
     * 查看当前是否仍处于某种操作不会进入休眠模式
     *
     * @return false：会休眠
     * true：不会休眠
     */
    private boolean isHeld() {
        // 播放视频
        boolean isVideoPlaying = false;
        try {
            // Starts from the middleware's video-playing flag, which stays false if the call
            // fails; the checks below can only turn it from true to false, never the reverse.
            isVideoPlaying = KeyguardApplication.iMiddleWareAidlInterface.isVideoPlaying();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "中间件: isVideoPlaying failed ");
        }

        String topAppName = ActivityUtil.getTopAppName(mContext);
        int curSourceId = 0;
        try {
            curSourceId = KeyguardApplication.iMiddleWareAidlInterface.getCurSourceId();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "中间件: getCurSourceId failed ");
        }
        Log.d(TAG, "isHeld: " + topAppName + " curSourceId:" + curSourceId);
        // 当前 TV 信号无输入情况（切换信号源预览模式）
        if ("com.mstar.tv.tvplayer.ui".equals(topAppName)) {
            List<String> availSources = null;
            try {
                availSources = KeyguardApplication.iMiddleWareAidlInterface.getAvailSourceList();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG, "中间件: getAvailSourceList failed ");
            }
            if (availSources != null && !availSources.contains(String.valueOf(curSourceId))) {
                isVideoPlaying = false;
                Log.d(TAG, "isHeld: current source channal no sign! go to sleep.");
            }
        } else if ("com.talrarex.aero.launcher".equals(topAppName)) {
            isVideoPlaying = false;
            Log.d(TAG, "isHeld: is source preview mode! go to sleep.");
        }
        Log.d(TAG, "isHeld: " + isVideoPlaying);
        return isVideoPlaying;
    }

    /**
     * 获取 System Sleep Config
     *
     * @return value
     */
    private String getSystemSleepConfig() {
        String timing = Settings.System.getString(mContext.getContentResolver(), "SystemSleepConfig");
        LogUtils.d(TAG, "getSystemSleepConfig: " + timing);
        // The raw setting and the fallback SYSTEM_NO_SLEEP go to GlobalCustomTimeUtil.isValid,
        // whose result is returned unchanged; callers call equals on it, so it must not be null.
        return GlobalCustomTimeUtil.isValid(timing, "SYSTEM_NO_SLEEP");
    }

    /**
     * 获取 System StandBy Status
     *
     * @return value
     */
    private boolean getSystemStandByStatus() {
        String enable = Settings.System.getString(mContext.getContentResolver(), "SystemStandByEnable");
        Log.d(TAG, "getSystemStandByStatus: " + enable);
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored text
        // disables standby.
        return Boolean.valueOf(GlobalCustomTimeUtil.isValid(enable, "false"));
    }

    /**
     * 获取 System StandBy Config
     *
     * @return value
     */
    private String getSystemStandByConfig() {
        String timing = Settings.System.getString(mContext.getContentResolver(), "SystemStandByConfig");
        Log.d(TAG, "getSystemStandByConfig: " + timing);
        // STAND_BY_30M is the fallback passed to isValid; the result picks either the custom
        // branch or GlobalCustomTimeUtil.getStandByTime in prepareStandByOperate.
        return GlobalCustomTimeUtil.isValid(timing, "STAND_BY_30M");
    }
}
