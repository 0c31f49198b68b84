package com.weltara.sdk.tools;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Finds the running application without a Context being handed in.
 */
public class ContextUtil {

    /**
     * Asks ActivityThread, which is hidden from the SDK, by reflection. Returns null when no
     * application is running.
     */
    public static Context getApplicationContext() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
