/*
 * Static holder, set once by init, that gives code without its own context the stored context and
 * a foreground flag.
 */
package com.zalderia.blueprint.util;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the application context for code that has none of its own, and whether the app is in the
 * foreground.
 */
public class ContextUtil {

    /**
     * Null until init runs, so every method that uses it depends on init having run first.
     */
    private static Context context;
    /**
     * volatile so a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean foreground;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static void startService(Intent intent) {
        // Uses the stored context, so it fails with a null pointer before init.
        startService(context, intent);
    }

    public static void startService(Context ctx, Intent intent) {
        ctx.startService(intent);
    }
}
