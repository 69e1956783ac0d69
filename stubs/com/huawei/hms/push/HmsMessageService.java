/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.push.HmsMessageService (com.huawei.hms:push, served only
 * from Huawei's repository). Only the members the app calls. A plain stand-in: no HMS Core on this host, so
 * no token is ever handed to onNewToken by HMS itself.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** Called with a new push token; subclasses take it over. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
