package com.zalderia.blueprint.netnotify;

import com.zalderia.blueprint.net.message.core.protocol.NetRequest;

/**
 * Event pairing a request with a user id. NotifyBatchSynchOperation posts it on RxBus. Only the
 * request has a getter, so userUniId is read through its public field.
 */
public class ServerNotifyAction {
    public NetRequest request;
    public String userUniId;

    /**
     * Arguments come user id first, then request, the reverse of the field order.
     */
    public ServerNotifyAction(String userUniId,NetRequest request) {
        this.request = request;
        this.userUniId=userUniId;
    }

    public NetRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "ServerNotifyAction{" +
                "request=" + request +
                ", userUniId='" + userUniId + '\'' +
                '}';
    }
}
