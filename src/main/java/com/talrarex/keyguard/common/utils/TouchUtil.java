/*
 * Forwards touch-region and touch-state changes to the remote interface held in
 * KeyguardApplication.iMiddleWareAidlInterface. Region updates and removals both pass
 * FLOAT_BALL_TOUCH_REGION_ID, so they address the same region. Each call catches
 * NullPointerException, which covers the field not yet being set, and RemoteException from the
 * remote side, logging instead of throwing.
 */
package com.talrarex.keyguard.common.utils;

import android.os.RemoteException;
import android.util.Log;

import com.talrarex.keyguard.KeyguardApplication;

public class TouchUtil {
    private static final String TAG = "TouchUtil";

    private static final int FLOAT_BALL_TOUCH_REGION_ID = 1;
    private static final int NAVI_LEFT_TOUCH_REGION_ID = 2;
    private static final int NAVI_RIGHT_TOUCH_REGION_ID = 3;
    private static final int NAVI_SUB_TOUCH_REGION_ID = 4;
    private static final int FULL_SCREEN_TOUCH_REGION_ID = 0;

    /**
     * The corner points go out as given; width and height are computed only for the log, e.g. lX
     * 100 and rX 400 log width 300.
     */
    public static void updateTouchRegion(int lX, int lY, int rX, int rY, String tag) {
        Log.d(TAG, tag + "setTZ: " + FLOAT_BALL_TOUCH_REGION_ID + " lX:" + lX + " lY:" + lY + " width:" + (rX - lX) + " height:" + (rY - lY));
        try {
            KeyguardApplication.iMiddleWareAidlInterface.setThroughZoom(FLOAT_BALL_TOUCH_REGION_ID, lX, lY, rX, rY);
        } catch (NullPointerException | RemoteException e) {
            Log.e(TAG, "updateTouchRegion: " + e.toString());
        }
    }

    public static void removeTouchRegion() {
        Log.d(TAG, "removeTZ: " + FLOAT_BALL_TOUCH_REGION_ID);
        try {
            KeyguardApplication.iMiddleWareAidlInterface.deleteThroughZoom(FLOAT_BALL_TOUCH_REGION_ID);
        } catch (NullPointerException | RemoteException e) {
            Log.e(TAG, "removeTouchRegion: " + e.toString());
        }
    }

    /**
     * This call and restoreSourceTouch send the same first argument, 2, and differ only in the
     * second: 1 here, 0 there.
     */
    public static void disableSourceTouch() {
        Log.d(TAG, "updateTouchState: ");
        try {
            KeyguardApplication.iMiddleWareAidlInterface.updateTouchState(2, 1);
        } catch (NullPointerException | RemoteException e) {
            Log.e(TAG, "disableSourceTouch: " + e.toString());
        }
    }

    public static void restoreSourceTouch() {
        Log.d(TAG, "updateTouchState: ");
        try {
            KeyguardApplication.iMiddleWareAidlInterface.updateTouchState(2, 0);
        } catch (NullPointerException | RemoteException e) {
            Log.e(TAG, "restoreSourceTouch: " + e.toString());
        }
    }
}
