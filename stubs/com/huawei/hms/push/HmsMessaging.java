/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.push.HmsMessaging (com.huawei.hms:push, served only from
 * Huawei's repository). Only the members the app calls: it keeps the auto-init switch; a plain stand-in,
 * it starts no token request.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging instance;
    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
