/*
 * Stand-in for the Umeng OPPO push channel's org.android.agoo.oppo.OppoRegister (com.umeng.umsdk:oppo-umengaccs,
 * served only from Umeng's repository). Only the member the app calls. A plain stand-in: there is no
 * OPPO push service on this host, so registering only logs.
 */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push channel not available, not registered");
    }
}
