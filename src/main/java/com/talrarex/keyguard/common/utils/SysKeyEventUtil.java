/*
 * Injects one key press (down then up) for the given code on a fresh thread per call; failures are
 * only logged.
 */
package com.talrarex.keyguard.common.utils;

import android.app.Instrumentation;
import android.util.Log;

public class SysKeyEventUtil {
    private static final String TAG = "SysKeyEventUtil";

    public static final int KEYCODE_LOCK = 2023;

    public static void sendKeyEvent(int keyCode) {
        // sendKeyDownUpSync may not run on the main thread, hence the worker thread.
        new Thread(() -> {
            try {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                Log.d(TAG, "sendKeyEvent: " + keyCode + " " + e.toString());
            }
        }).start();
    }
}
