/*
 * Checks the PIN page. Each test starts locked, with a four-digit PIN stored as a hash and the PIN
 * page already shown, then taps digits and checks the lock and the tip.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** The screen PIN. */
public class NumberLockTest extends KeyguardTestBase {

    @Before
    public void lockWithPin() {
        put("xbh_setting_screen_lock_type", "PASSWORD_LOCK");
        Settings.System.putInt(app.getContentResolver(), "xbh_screen_lock_password_length", 4);
        put("xbh_screen_lock_password", "81aaec388138a8a2b5d0e79943c660c6"); // MD5 of 1234
        startKeyguard();
        send(LOCK);
        slide();
    }

    @Test
    public void rightPinUnlocks() {
        tap(lockView, "1234");
        assertFalse(locked());
    }

    @Test
    public void wrongPinShowsTheErrorAndThreeWithinTwoMinutesDisableTheKeysForTheCountdown() {
        TextView tips = find(R.id.msg_tips);
        // One wrong PIN keeps the lock and shows the password-error tip. Two more make three and
        // disable the digit keys.
        tap(lockView, "1111");
        assertTrue(locked());
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(app.getString(R.string.screen_lock_password_error), tips.getText().toString());

        tap(lockView, "2222");
        tap(lockView, "3333");
        assertFalse(find(R.id.keyboard_one).isEnabled());
        // A hardware digit during the lockout must not count toward the next PIN.
        ((ViewPager) find(R.id.unlock_type_vp)).getChildAt(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        // One second into the lockout, the tip shows the too-many text with 60. Sixty more seconds
        // re-enable the keys and hide the tip, and then the right PIN unlocks.
        advance(1);
        assertEquals(String.format(app.getString(R.string.screen_lock_error_too_many), 60), tips.getText().toString());
        advance(60);
        assertTrue(find(R.id.keyboard_one).isEnabled());
        assertEquals(View.GONE, tips.getVisibility());
        tap(lockView, "1234");
        assertFalse(locked());
    }

    @Test
    public void noStoredPinShowsTheErrorInsteadOfCrashing() {
        // With no stored hash, any entry counts as wrong: the window stays locked and the tip
        // shows.
        put("xbh_screen_lock_password", null);
        tap(lockView, "1234");
        assertTrue(locked());
        assertEquals(View.VISIBLE, find(R.id.msg_tips).getVisibility());
    }

    @Test
    public void deleteRemovesTheLastDigit() {
        // 121, then delete, then 34 gives 1234, so the window unlocks.
        tap(lockView, "121");
        find(R.id.keyboard_del).performClick();
        tap(lockView, "34");
        assertFalse(locked());
    }

    @Test
    public void backReturnsToTheSlidePage() {
        // Back returns the pager to page 0 without unlocking.
        find(R.id.keyboard_back).performClick();
        assertEquals(0, ((ViewPager) find(R.id.unlock_type_vp)).getCurrentItem());
        assertTrue(locked());
    }
}
