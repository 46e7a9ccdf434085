/*
 * Because onBind returns null, binding to a subclass never delivers a connection; subclasses run
 * only when started.
 */
package com.talrarex.keyguard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started services: none of them is bound.
 */
public abstract class BaseNoCrashService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
