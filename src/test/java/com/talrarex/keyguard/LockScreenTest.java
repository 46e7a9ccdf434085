/*
 * Drives the lock screen window through broadcasts, settings and input events, and checks what it
 * shows and whether it stays locked. Each test starts the keyguard first, and most then send the
 * lock broadcast. Separate tests cover the clock, the wallpaper background, the lock and unlock
 * broadcasts, the slide, remote-key sequences and fingerprint messages.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrarex.keyguard.host.WallpaperStandIn;
import com.talrarex.keyguard.receiver.ScreenLockBroadcast;
import com.talrarex.keyguard.ui.locktype.SlideLock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The lock screen window. */
public class LockScreenTest extends KeyguardTestBase {

    /**
     * Reads a TextView in the window as a plain string, so it can be matched against a pattern.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void showsTimeDateAndWeekdayKeptCurrentByTimeBroadcasts() {
        // The 24-hour setting is written before the start, so the first lock shows two-digit hours
        // and minutes with no marker, such as 09:05.
        put(Settings.System.TIME_12_24, "24");
        startKeyguard();
        send(LOCK);
        assertTrue(text(R.id.big_time_tv).matches("\\d{2}:\\d{2}"));
        assertTrue(text(R.id.left_date_tv).matches("\\d{2}/\\d{2}/\\d{4}"));
        // The weekday is compared with today's full weekday name in the default locale, as the
        // EEEE pattern gives it.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(R.id.right_week_tv));

        // After the setting turns 12-hour, the time-changed broadcast reformats the clock with a
        // marker, such as 09:05 PM.
        put(Settings.System.TIME_12_24, "12");
        send(Intent.ACTION_TIME_CHANGED);
        assertTrue(text(R.id.big_time_tv).matches("\\d{2}:\\d{2} (AM|PM)"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void yearFirstDateOrderShowsTheYearFirst() {
        // Under the zh-rCN locale, the four-digit year moves to the front of the date.
        startKeyguard();
        send(LOCK);
        assertTrue(text(R.id.left_date_tv).matches("\\d{4}/\\d{2}/\\d{2}"));
    }

    @Test
    public void wallpaperChangeGivesTheBackgroundTheBlurredWallpaper() {
        startKeyguard();
        ImageView background = find(R.id.screen_lock_bg);
        assertNull(background.getBackground());

        // A 40 by 30 wallpaper comes back blurred at the same 40 by 30 size, so the blur keeps the
        // dimensions.
        WallpaperStandIn.setWallpaper(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        send("com.talrarex.action.wallpaper_changed");
        Bitmap blurred = ((BitmapDrawable) background.getBackground()).getBitmap();
        assertEquals(40, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
    }

    @Test
    public void lockAndUnlockBroadcastsAddAndRemoveTheWindow() {
        startKeyguard();
        // Starting the keyguard does not lock it by itself; the lock broadcast does.
        assertFalse(locked());
        send(LOCK);
        assertTrue(locked());
        // While the lock-screen permission is denied, the unlock broadcast leaves the window
        // locked. Once the permission is granted, the same broadcast removes the window.
        shadowOf(app).denyPermissions(ScreenLockBroadcast.SCREEN_LOCK_PERMISSION);
        send("com.talrarex.screenLock.STATUS_UNLOCK");
        assertTrue(locked());
        shadowOf(app).grantPermissions(ScreenLockBroadcast.SCREEN_LOCK_PERMISSION);
        send("com.talrarex.screenLock.STATUS_UNLOCK");
        assertFalse(locked());
    }

    @Test
    public void videoTestLocksOnlyWithTheLockSettingOn() {
        // The setting changes after the start and still takes effect, so it is read when each
        // video-test broadcast arrives.
        put("xbh_setting_screen_lock_status", "false");
        startKeyguard();
        send("com.talrarex.videotest.STATUS_LOCK");
        assertFalse(locked());
        put("xbh_setting_screen_lock_status", "true");
        send("com.talrarex.videotest.STATUS_LOCK");
        assertTrue(locked());
    }

    @Test
    public void slideWithoutSecondLockTypeUnlocks() {
        startKeyguard();
        send(LOCK);
        // With the default lock type, a slide unlocks. A gesture type with no stored gesture
        // unlocks on the slide too.
        slide();
        assertFalse(locked());
        put("xbh_setting_screen_lock_type", "GESTURE_LOCK"); // and no gesture set
        send(LOCK);
        slide();
        assertFalse(locked());
    }

    @Test
    public void slideLockBuiltFromLayoutAttributesTellsItsListener() {
        // The lock is built from an empty attribute set and given an exact 400 by 800 size, so the
        // drag has a laid-out view to cover.
        SlideLock slideLock = new SlideLock(app, Robolectric.buildAttributeSet().build());
        boolean[] opened = {false};
        slideLock.setLockListener(() -> opened[0] = true);
        slideLock.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        slideLock.layout(0, 0, 400, 800);
        drag(slideLock.findViewById(R.id.slide_lock_view));
        assertTrue(opened[0]);
    }

    @Test
    public void slideWithPinLockShowsThePinPage() {
        // With the PIN type, the slide leaves the window locked and turns the pager to page 1.
        put("xbh_setting_screen_lock_type", "PASSWORD_LOCK");
        startKeyguard();
        send(LOCK);
        slide();
        assertTrue(locked());
        assertEquals(1, ((ViewPager) find(R.id.unlock_type_vp)).getCurrentItem());
    }

    /**
     * Only key-up events are sent, and the looper is idled once, after the whole sequence.
     */
    private void keys(int... codes) {
        for (int code : codes) {
            lockView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    @Test
    public void eachRemoteKeySequenceUnlocks() {
        startKeyguard();
        send(LOCK);
        // Either sequence unlocks; the window is locked again between them.
        keys(90, 48, 77, 78, 49, 15);
        assertFalse(locked());
        send(LOCK);
        keys(82, 4, 25, 82, 4);
        assertFalse(locked());
    }

    @Test
    public void keySequenceWithAGapOverOneSecondDoesNotUnlock() throws InterruptedException {
        startKeyguard();
        send(LOCK);
        keys(90, 48, 77);
        // The 1100 ms gap is a real Thread.sleep, not a looper advance, so the three keys before
        // it and the three after do not join into the unlocking sequence.
        Thread.sleep(1100);
        keys(78, 49, 15);
        assertTrue(locked());
    }

    private void fingerprintError(int code) {
        send(new Intent("com.talrarex.screenLock.SHOW_TOAST").putExtra("error_code", code));
    }

    @Test
    public void fingerprintErrorShowsItsMessageWhichFadesOut() {
        startKeyguard();
        send(LOCK);
        View panel = find(R.id.lin_toast);
        // Error code 7 leaves the message panel hidden.
        fingerprintError(7);
        assertEquals(View.GONE, panel.getVisibility());

        // Only the delivery task is run, so the panel is checked before its fade. After 5 seconds
        // of looper time, it is hidden again.
        app.sendBroadcast(new Intent("com.talrarex.screenLock.SHOW_TOAST").putExtra("error_code", -1));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("指纹不匹配！", text(R.id.tv_toast));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
