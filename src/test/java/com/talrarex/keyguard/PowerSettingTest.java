/*
 * Checks the sleep and auto-lock settings through broadcasts. A configuration change writes the
 * screen-off timeout, and the no-operation broadcast calls the middleware's sleep unless a playing
 * video holds it. Every test starts the keyguard with a ten-minute sleep config already written.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Sleep and auto-lock. */
public class PowerSettingTest extends KeyguardTestBase {
    private static final String NO_OPERATION = "xbh.intent.no_operation_enters";

    @Before
    public void start() {
        startKeyguard();
        put("SystemSleepConfig", "SYSTEM_SLEEP_10M");
    }

    /**
     * Makes the activity manager report one running task whose top activity is in the given
     * package.
     */
    private void topApp(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void configChangeWritesTheScreenOffTimeoutOfATimedConfigOnly() {
        put("SystemSleepConfig", "SYSTEM_NO_SLEEP");
        send("com.talrarex.powerStatus.configChanged");
        // The no-sleep config writes no timeout, so the default of -1 comes back. The ten-minute
        // config writes 10 × 60 × 1000 = 600000 ms.
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        put("SystemSleepConfig", "SYSTEM_SLEEP_10M");
        send("com.talrarex.powerStatus.configChanged");
        assertEquals(600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void noOperationSleepsSetsTheStandbyTimeoutAndLocksAfterTheDelay() {
        put("SystemStandByEnable", "true");
        put("SystemStandByConfig", "STAND_BY_1H");
        put("xbh_setting_screen_lock_status", "true");
        put("xbh_setting_screen_lock_config", "LOCK_AFTER_10S");
        send(NO_OPERATION);
        // The one-hour standby config is passed as 3600 seconds. With the ten-second lock delay,
        // the window is still unlocked after 9 seconds and locks at 10.
        assertEquals(1, middleWare.sleepCount);
        assertEquals("3600", middleWare.systemValues.get("persist.standby.timeout"));
        advance(9);
        assertFalse(locked());
        advance(1);
        assertTrue(locked());
    }

    @Test
    public void noOperationNeverSleepsWithoutASleepConfig() {
        // An empty sleep config means the device never sleeps.
        put("SystemSleepConfig", "");
        send(NO_OPERATION);
        assertEquals(0, middleWare.sleepCount);
    }

    @Test
    public void playingVideoHoldsSleepUnlessItIsASourcePreviewOrASourceWithoutSignal() {
        middleWare.videoPlaying = true;
        topApp("com.example.player");
        // The sleepCount value adds up across the sends. A playing video under another app holds
        // sleep (0), and the launcher on top sleeps (1). Source 3, found in the list, holds (1);
        // source 4, not found, sleeps (2); and no list holds (2).
        send(NO_OPERATION);
        assertEquals(0, middleWare.sleepCount);

        topApp("com.talrarex.aero.launcher");
        send(NO_OPERATION);
        assertEquals(1, middleWare.sleepCount);

        topApp("com.mstar.tv.tvplayer.ui");
        middleWare.curSourceId = 3;
        middleWare.availSources = Arrays.asList("3", "5");
        send(NO_OPERATION);
        assertEquals(1, middleWare.sleepCount);
        middleWare.curSourceId = 4;
        send(NO_OPERATION);
        assertEquals(2, middleWare.sleepCount);
        middleWare.availSources = null; // no source list to be had: the playing video holds
        send(NO_OPERATION);
        assertEquals(2, middleWare.sleepCount);
    }
}
