/*
 * Exercises the app lock under Robolectric. AppLockService decides from system settings whether a
 * started package is locked, and AppKeyguardActivity takes a PIN and either opens the app or shows
 * an error. Before each test, settings turn locking on, list two packages and store a hashed PIN,
 * and a SecurityManager makes an exit call throw instead of ending the test JVM. Helpers build the
 * bundle both components read, register launchable activities with the shadow package manager, and
 * poll for the activity the keyguard starts.
 */
package com.talrarex.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrarex.keyguard.service.AppLockService;
import com.talrarex.keyguard.ui.view.AppKeyguardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

/** The app lock. */
public class AppLockTest extends KeyguardTestBase {
    private static final String TARGET = "com.example.notes";

    /** AppKeyguardActivity ends the process after an unlock; the test JVM stays. */
    @Before
    public void keepTheJvmAlive() {
        // Only exits are refused; every other permission check passes, so the rest of the test
        // runs as usual.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        put("app_lock_status", "true");
        // A JSON-style array of package names; TARGET is listed and com.example.mail is not.
        put("xbh_setting_locked_app_list", "[\"" + TARGET + "\", \"com.talrarex.filemanager\"]");
        put("xbh_app_lock_password", "81aaec388138a8a2b5d0e79943c660c6"); // MD5 of 1234
    }

    @After
    public void restoreExit() {
        // Removed after each test so that later code can exit normally.
        System.setSecurityManager(null);
    }

    private static Bundle target(String packageName) {
        // The service and the activity both receive this bundle under param_bundle, with the
        // package under param_package_name.
        Bundle bundle = new Bundle();
        bundle.putString("param_package_name", packageName);
        return bundle;
    }

    private void installLaunchable(String packageName) {
        // Registers a launcher entry, so a MAIN/LAUNCHER query limited to this package resolves to
        // it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    private void startAppLock(String packageName) {
        // startCommand(0, 1) passes flags 0 and start id 1; the tests check results straight after
        // it returns.
        Robolectric.buildService(AppLockService.class, new Intent().putExtra("param_bundle", target(packageName)))
                .create().startCommand(0, 1);
    }

    private AppKeyguardActivity appKeyguard(String packageName) {
        Intent intent = new Intent(app, AppKeyguardActivity.class).putExtra("param_bundle", target(packageName));
        // setup() runs create, start, resume and visible, so the keypad views exist before the
        // test taps them.
        return Robolectric.buildActivity(AppKeyguardActivity.class, intent).setup().get();
    }

    private Intent nextStartedActivity() throws InterruptedException {
        Intent started = null;
        // Polls up to 100 times, 20 ms apart, about two seconds in all, because the launch can
        // come after tap returns; null means nothing started in that time.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void lockedAppShowsTheAppKeyguardWithItsBundle() {
        startAppLock(TARGET);
        // The keyguard activity is started with the same bundle, so it knows which app to open.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppKeyguardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TARGET, started.getBundleExtra("param_bundle").getString("param_package_name"));
    }

    @Test
    public void appNotListedOrLockingOffClosesTheKeyguardAndOpensTheApp() {
        installLaunchable("com.example.mail");
        startAppLock("com.example.mail");
        // For an unlisted package, the service broadcasts the close action first and then starts
        // the app's launcher activity.
        assertEquals("com.talrarex.action.close_activity", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("com.example.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        installLaunchable(TARGET);
        // With locking off, even a listed package opens directly.
        put("app_lock_status", "false");
        startAppLock(TARGET);
        assertEquals(TARGET, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void boardSettingsAppOpensAtItsMainActivityWithTheBundle() {
        String settings = "com.talrarex.jyjsetting";
        ComponentName main = new ComponentName(settings, settings + ".mainsetting.view.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // This package is not in the locked list, yet it opens at the named main activity and
        // keeps the bundle.
        startAppLock(settings);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals(settings, started.getBundleExtra("param_bundle").getString("param_package_name"));
    }

    @Test
    public void rightPinOpensTheApp() throws InterruptedException {
        installLaunchable(TARGET);
        AppKeyguardActivity activity = appKeyguard(TARGET);
        // 121 then del leaves 12, and 34 completes the entry that matches the stored hash.
        tap(activity.getWindow().getDecorView(), "121");
        activity.findViewById(R.id.keyboard_del).performClick(); // takes the last digit off
        tap(activity.getWindow().getDecorView(), "34");
        assertEquals(TARGET, nextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void eightWrongDigitsShowTheErrorAndOpenNothing() throws InterruptedException {
        installLaunchable(TARGET);
        AppKeyguardActivity activity = appKeyguard(TARGET);
        // None of these digits matches, so the error text shows in msg_tips, and after about two
        // seconds of polling no activity has started.
        tap(activity.getWindow().getDecorView(), "56785678");
        TextView tips = activity.findViewById(R.id.msg_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(app.getString(R.string.screen_lock_password_error), tips.getText().toString());
        assertNull(nextStartedActivity());
    }

    @Test
    public void backClosesTheKeyguardTellingTheFileManager() {
        // The file manager package is used so that closing sends the file_manager_exit broadcast
        // checked below.
        AppKeyguardActivity activity = appKeyguard("com.talrarex.filemanager");
        activity.findViewById(R.id.keyboard_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("com.talrarex.action.file_manager_exit", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void touchOutsideClosesTheKeyguard() {
        AppKeyguardActivity activity = appKeyguard(TARGET);
        assertFalse(activity.isFinishing());
        // Calling onTouchEvent directly bypasses the window, so this tests only the activity's
        // handling of ACTION_OUTSIDE.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(activity.isFinishing());
    }
}
