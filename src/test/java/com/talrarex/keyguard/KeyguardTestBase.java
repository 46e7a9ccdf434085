/*
 * Shared setup for the keyguard tests. Each test gets the Robolectric application, the middleware
 * object that the host application holds, and the lock permission. RxJava hooks send computation
 * timers to a TestScheduler and run io work on the calling thread. Helpers write system settings,
 * start the keyguard service, drain the main looper after each action, and send touches and key
 * taps to the lock view. RxJavaPlugins.reset after each test keeps the hooks from leaking into the
 * next one.
 */
package com.talrarex.keyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.talrarex.keyguard.host.HostKeyguardApplication;
import com.talrarex.keyguard.host.KeyguardHost;
import com.talrarex.keyguard.host.MiddleWareStandIn;
import com.talrarex.keyguard.receiver.ScreenLockBroadcast;
import com.talrarex.keyguard.service.KeyguardService;
import com.talrarex.keyguard.ui.view.ScreenKeyguardView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app as the host joins it: the application that Robolectric created, and the service
 * that it started. Rx timers run on a test clock; io work runs in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KeyguardTestBase {
    /**
     * The broadcast action that locks the screen; tests send it after startKeyguard.
     */
    protected static final String LOCK = "com.talrarex.screenLock.STATUS_LOCK";

    protected Application app;
    protected MiddleWareStandIn middleWare;
    protected KeyguardService service;
    protected ScreenKeyguardView lockView;
    /**
     * JUnit makes a new instance per test, so each test's clock starts at zero.
     */
    protected TestScheduler clock = new TestScheduler();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        middleWare = HostKeyguardApplication.middleWare;
        // Lock requests come from the board's own apps, which hold the lock permission.
        shadowOf(app).grantPermissions(ScreenLockBroadcast.SCREEN_LOCK_PERMISSION);
        // A hook only affects schedulers requested after it is set, so it must come before the
        // code under test runs; timers then fire only when advance is called.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // trampoline runs io work on the calling thread, so it finishes before the call that
        // started it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDownHost() {
        RxJavaPlugins.reset();
    }

    protected void put(String key, String value) {
        // Written through Robolectric's content resolver, where the app reads them in the same
        // test.
        Settings.System.putString(app.getContentResolver(), key, value);
    }

    protected void startKeyguard() {
        service = KeyguardHost.startKeyguardService(app);
        // The lock view is a private field read by reflection under the name mKeyguardView, so
        // renaming that field breaks every test.
        lockView = ReflectionHelpers.getField(service, "mKeyguardView");
        idle();
    }

    protected void idle() {
        // Runs every main looper task that is due now; delayed tasks still wait for their time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void advance(long seconds) {
        // Advances only the Rx test clock, then idles so that main-thread work posted by the
        // timers runs.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    protected void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    protected void send(String action) {
        send(new Intent(action));
    }

    protected boolean locked() {
        // Locked means the lock view is attached to a window; unlocking detaches it.
        return lockView.isAttachedToWindow();
    }

    protected <T extends View> T find(int id) {
        return lockView.findViewById(id);
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are in the view's own frame,
        // because the event is dispatched to the view directly.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the lock icon from the top of the slider past its end. */
    protected void slide() {
        drag(find(R.id.slide_lock_view));
        idle();
    }

    protected static void drag(View slider) {
        // Starts at 32,33, which must fall on the lock icon, and ends 50 px below the slider's
        // bottom so the drag passes its end.
        touch(slider, MotionEvent.ACTION_DOWN, 32, 33);
        touch(slider, MotionEvent.ACTION_MOVE, 32, slider.getHeight() + 50);
        touch(slider, MotionEvent.ACTION_UP, 32, slider.getHeight() + 50);
    }

    protected void tap(View root, String digits) {
        int[] keys = {R.id.keyboard_zero, R.id.keyboard_one, R.id.keyboard_two, R.id.keyboard_three,
                R.id.keyboard_four, R.id.keyboard_five, R.id.keyboard_six, R.id.keyboard_seven,
                R.id.keyboard_eight, R.id.keyboard_nine};
        for (char digit : digits.toCharArray()) {
            // A digit picks its id by position in keys: '7' - '0' = 7 selects keyboard_seven; a
            // non-digit character gives an index outside the array.
            root.findViewById(keys[digit - '0']).performClick();
        }
        // One idle after the last tap runs the main-thread work that the taps posted.
        idle();
    }
}
