/*
 * Adapts the server maintainer's heartbeat to a Func0, so each call asks the shared singleton for
 * a heartbeat Single.
 */
package com.norvaza.kuaixiao.net;

import rx.Single;
import rx.functions.Func0;

public class HeartbeatOperation implements Func0<Single<Boolean>> {
    @Override
    public Single<Boolean> call() {
        return sendHeartbeat();
    }

    public final Single<Boolean> sendHeartbeat() {
        return KXServerNetMaintainer.getInstance().sendHeartBeat();
    }
}
