/*
 * Stand-in for the Umeng vivo push channel's org.android.agoo.vivo.VivoRegister (com.umeng.umsdk:vivo-umengaccs,
 * served only from Umeng's repository). Only the member the app calls. A plain stand-in: there is no
 * vivo push service on this host, so registering only logs.
 */
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vendor push channel not available, not registered");
    }
}
