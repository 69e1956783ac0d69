/*
 * Session request that carries one timestamp and is tagged with the APP_INFO_SYNCH code. The
 * timestamp is 0 until set, since a long field starts at zero, and nothing here checks its value.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 应用信息同步请求
 */
@WithoutProguard
public class AppInfoSynchRequest extends SessionNetRequest {

    /**
     * Timestamp of the last sync, as returned by the server in AppInfoSynchResponse.
     */
    private long timestamp;

    @Override
    public int operationCode() {
        return NetOpCode.APP_INFO_SYNCH;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
