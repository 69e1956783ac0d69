/*
 * Checks connectivity without the caller needing a context.
 */
package com.zalderia.blueprint.util;

public class DeviceNetUtil {

    /**
     * Whether the device has a connected network, seen from the application context.
     */
    public static boolean isNetworkAvailable() {
        // Relies on ContextUtil.init having stored a context, since NetUtil is handed whatever
        // getContext returns.
        return NetUtil.isConnected(ContextUtil.getContext());
    }
}
