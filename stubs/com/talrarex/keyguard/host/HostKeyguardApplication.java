/*
 * Answers the middleware bind with a fresh MiddleWareStandIn before the app's own onCreate runs.
 */
package com.talrarex.keyguard.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.talrarex.keyguard.KeyguardApplication;

/**
 * The host's part of the start: before the app binds the board middleware, Robolectric is told to
 * answer that bind with the middleware stand-in's binder, as the device would. The app's own
 * onCreate then runs unchanged.
 */
public class HostKeyguardApplication extends KeyguardApplication {
    public static MiddleWareStandIn middleWare;

    @Override
    public void onCreate() {
        middleWare = new MiddleWareStandIn();
        Intent intent = new Intent();
        intent.setClassName(MIDDLEWARE_PACKAGE, MIDDLEWARE_SERVICE);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(MIDDLEWARE_PACKAGE, MIDDLEWARE_SERVICE), middleWare);
        super.onCreate();
    }
}
