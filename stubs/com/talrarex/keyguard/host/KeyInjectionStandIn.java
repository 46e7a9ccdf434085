/*
 * Unlike a device, this delivers no injected event: it records key-up codes only and always
 * returns true.
 */
package com.talrarex.keyguard.host;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's input injection, which Robolectric lacks: key events injected through
 * Instrumentation are recorded here, by key code, instead of reaching an input dispatcher.
 */
@Implements(InputManagerGlobal.class)
public class KeyInjectionStandIn extends ShadowInputManagerGlobal {
    public static final List<Integer> injectedKeyCodes = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        if (event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_UP) {
            injectedKeyCodes.add(((KeyEvent) event).getKeyCode());
        }
        return true;
    }

    @Resetter
    public static void reset() {
        injectedKeyCodes.clear();
    }
}
