/*
 * Reads and writes system properties through one helper, which looks up a static method of the
 * hidden class by name and parameter types and calls it with no receiver.
 */
package com.talrarex.keyguard.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties is hidden, so it is reached by reflection. A failure is logged and
 * the default returned.
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    private static Object invoke(String name, Class<?>[] types, Object... args) throws Exception {
        // The class and method are looked up on every call; the parameter types must match
        // exactly, with boolean.class for the primitive, or getMethod throws
        // NoSuchMethodException.
        Method method = Class.forName("android.os.SystemProperties").getMethod(name, types);
        // The receiver is null because the methods are static; an exception inside the target
        // arrives wrapped in InvocationTargetException, which callers catch as Exception.
        return method.invoke(null, args);
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            return (String) invoke("get", new Class[]{String.class, String.class}, key, def);
        } catch (Exception e) {
            Log.e(TAG, "get: " + key + " " + e);
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            // invoke boxes the primitive result, hence the cast to Boolean.
            return (Boolean) invoke("getBoolean", new Class[]{String.class, boolean.class}, key, def);
        } catch (Exception e) {
            Log.e(TAG, "getBoolean: " + key + " " + e);
            return def;
        }
    }

    public static void set(String key, String value) {
        try {
            // Writing a property normally needs system privileges; a refusal surfaces as an
            // exception that is only logged, so callers cannot tell the write failed.
            invoke("set", new Class[]{String.class, String.class}, key, value);
        } catch (Exception e) {
            Log.e(TAG, "set: " + key + " " + e);
        }
    }
}
