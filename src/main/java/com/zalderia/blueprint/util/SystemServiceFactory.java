/*
 * Looks up Android system services from the context held by ContextUtil, except the window
 * manager, which uses the caller's context. Only the sensor and Wi-Fi lookups catch exceptions,
 * log them and return null; the other lookups let exceptions reach the caller.
 */
package com.zalderia.blueprint.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class SystemServiceFactory {

    public static LocationManager getLocationManager() {
        return (LocationManager) ContextUtil.getContext().getSystemService(
                Context.LOCATION_SERVICE);
    }

    public static SensorManager getSensorManager() {
        try {
            return (SensorManager) ContextUtil.getContext().getSystemService(
                    Context.SENSOR_SERVICE);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    public static WifiManager getWifiManager() {
        try {
            // The Wi-Fi service is taken from the application context of the stored context.
            return (WifiManager) ContextUtil.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * 获取context对应的窗口管理对象
     */
    public static WindowManager getWindowManager(Context context) {
        // The result belongs to the given context, so different contexts can yield different
        // window managers.
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) ContextUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
