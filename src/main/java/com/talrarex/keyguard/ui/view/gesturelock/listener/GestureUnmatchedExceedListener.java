/*
 * Single callback raised when unmatched gesture attempts pass a boundary.
 */
package com.talrarex.keyguard.ui.view.gesturelock.listener;

public interface GestureUnmatchedExceedListener {

    void onUnmatchedExceedBoundary();
}
