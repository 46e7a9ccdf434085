/*
 * Starts the app's background work when the process comes up. It first records the application
 * context for static callers, then binds to the middleware service by explicit package and class
 * name, and then starts KeyguardService. The bound interface goes into a static field that stays
 * null until the connection arrives and returns to null when it drops, so callers must check it
 * before each use.
 */
package com.talrarex.keyguard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talrarex.keyguard.service.KeyguardService;
import com.talrarex.middleware.IMiddleWareAidlInterface;

public class KeyguardApplication extends Application {
    private static final String TAG = "KeyguardApplication";
    public static final String MIDDLEWARE_PACKAGE = "com.talrarex.middleware";
    public static final String MIDDLEWARE_SERVICE = "com.talrarex.middleware.MiddleWareService";

    /**
     * Written only by the connection callbacks below, which run on the main thread; it is null
     * before the bind completes and after a disconnect.
     */
    public static IMiddleWareAidlInterface iMiddleWareAidlInterface;
    private static Context sContext;

    private ServiceConnection mMiddleWareConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: " + name);
            iMiddleWareAidlInterface = IMiddleWareAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: " + name);
            iMiddleWareAidlInterface = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getContext no longer returns null once onCreate has run; DateUtils
        // reads it.
        sContext = getApplicationContext();
        Intent middleWareIntent = new Intent();
        middleWareIntent.setClassName(MIDDLEWARE_PACKAGE, MIDDLEWARE_SERVICE);
        // BIND_AUTO_CREATE makes the system create the middleware service if it is not running;
        // nothing in this class unbinds, so the binding lasts as long as the application.
        bindService(middleWareIntent, mMiddleWareConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, KeyguardService.class));
    }

    public static Context getContext() {
        return sContext;
    }
}
