/*
 * Compares the running Android API level with fixed thresholds. Many methods are aliases that
 * delegate to one base check, so each threshold appears in a single place. All are static and read
 * Build.VERSION.SDK_INT on every call.
 */
package com.zalderia.blueprint.util;

import android.os.Build;

/**
 * Android version checks. Several callers name the same check differently; each name is one
 * comparison against Build.VERSION.SDK_INT.
 */
public class OsVersionUtils {

    public static boolean isHoneycombOrLater() {
        // True from API 11 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * AudioManager.MODE_IN_COMMUNICATION exists from API 11.
     */
    public static boolean supportsCommunicationMode() {
        return isHoneycombOrLater();
    }

    public static boolean isApi15OrAbove() {
        // API 15 and above, as the name says.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isJellyBeanOrLater() {
        // API 16 and above; needSingleLineFix and isVersionSupported both return this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * TextView.getMaxLines exists from API 16.
     */
    public static boolean needSingleLineFix() {
        return isJellyBeanOrLater();
    }

    /**
     * Settings.ACTION_NFC_SETTINGS exists from API 16.
     */
    public static boolean isVersionSupported() {
        return isJellyBeanOrLater();
    }

    public static boolean isApi17OrAbove() {
        // API 17 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKatOrLater() {
        // API 19 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrAbove() {
        // API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        // API 23 and above; isAtLeastM and isRuntimePermissionSupported both return this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastM() {
        return isAtLeastMarshmallow();
    }

    public static boolean isRuntimePermissionSupported() {
        return isAtLeastMarshmallow();
    }

    public static boolean isNougatOrLater() {
        // API 24 and above; the four methods below all return this same check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isNougatOrAbove() {
        return isNougatOrLater();
    }

    public static boolean isAtLeastN() {
        return isNougatOrLater();
    }

    public static boolean isAtLeastNougat() {
        return isNougatOrLater();
    }

    public static boolean isApi24OrAbove() {
        return isNougatOrLater();
    }
}
