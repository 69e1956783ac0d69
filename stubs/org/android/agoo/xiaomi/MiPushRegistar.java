/*
 * Stand-in for the Umeng Xiaomi push channel's org.android.agoo.xiaomi.MiPushRegistar (com.umeng.umsdk:xiaomi-umengaccs,
 * served only from Umeng's repository). Only the member the app calls. A plain stand-in: there is no
 * Xiaomi push service on this host, so registering only logs.
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "vendor push channel not available, not registered");
    }
}
