/*
 * Tests the gesture unlock. Before each test, gesture settings are stored, the keyguard is started
 * and locked, the slider is dragged to the gesture page, and the board is found. draw sends one
 * DOWN and then MOVEs through cell centres, ends with an UP, and idles the looper.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** The screen gesture. */
public class GestureLockTest extends KeyguardTestBase {
    private View board;

    @Before
    public void lockWithGesture() {
        put("xbh_setting_screen_lock_type", "GESTURE_LOCK");
        // Cell numbers of the pattern, joined the way the board joins them.
        put("xbh_gesture_lock_password", "1235789");
        startKeyguard();
        send(LOCK);
        slide();
        board = find(R.id.gesture_lock);
    }

    /** Draws through the cells, numbered 1-9 row by row on the 300 px board. */
    private void draw(String cells) {
        int action = MotionEvent.ACTION_DOWN;
        for (char cell : cells.toCharArray()) {
            int n = cell - '1';
            // Centres on a board of 100 px squares: cell 5, n = 4, gives x 150 and y 150.
            touch(board, action, n % 3 * 100 + 50, n / 3 * 100 + 50);
            action = MotionEvent.ACTION_MOVE;
        }
        // The board does not read the UP position.
        touch(board, MotionEvent.ACTION_UP, 0, 0);
        idle();
    }

    @Test
    public void drawingThePatternUnlocks() {
        draw("1235789");
        assertFalse(locked());
    }

    @Test
    public void wrongPatternsShowTheErrorAndThreeWithinTwoMinutesDisableTheBoard() {
        TextView tips = find(R.id.tv_tips);
        draw("123");
        assertEquals(app.getString(R.string.gesture_lock_gesture_error), tips.getText().toString());
        draw("1235");
        draw("7531");
        // The third wrong pattern disables the board, and a right pattern drawn while it is
        // disabled does nothing.
        assertFalse(board.isEnabled());
        draw("1235789");
        assertTrue(locked());

        // Moves the computation test clock, which runs the Rx timer that enables the board again.
        advance(61);
        assertTrue(board.isEnabled());
        draw("1235789");
        assertFalse(locked());
    }

    @Test
    public void cancelReturnsToTheSlidePage() {
        find(R.id.btn_cancel).performClick();
        // Page 0 of the pager is the slide page.
        assertEquals(0, ((ViewPager) find(R.id.unlock_type_vp)).getCurrentItem());
        assertTrue(locked());
    }
}
