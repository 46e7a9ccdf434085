/*
 * Callbacks for a gesture lock: one while connecting, one carrying the match result.
 */
package com.talrarex.keyguard.ui.view.gesturelock.listener;

public interface GestureEventListener {

    void onConnecting();

    void onGestureEvent(boolean matched);
}
