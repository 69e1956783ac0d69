/*
 * Request bean with a single int synchType, which reads 0 until set; its operation code is the
 * literal 5201 rather than a NetOpCode constant.
 */
package com.zalderia.blueprint.netnotify.model;

import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 服务端推送(5201)：通知客户端同步，synchType 1 同步数据，2 同步应用
 */
@WithoutProguard
public class NotifyBatchSynchRequest extends NetRequest {
    private int synchType;

    public int getSynchType() {
        return synchType;
    }

    public void setSynchType(int synchType) {
        this.synchType = synchType;
    }

    @Override
    public int operationCode() {
        return 5201;
    }
}
