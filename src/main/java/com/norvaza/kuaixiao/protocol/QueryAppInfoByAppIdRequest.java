/*
 * Request that carries one appId; operationCode() gives the fixed QUERY_APP_INFO_BY_APP_ID value
 * from NetOpCode, which tags the message type for the network layer.
 */
package com.norvaza.kuaixiao.protocol;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 查询应用的最新信息(版本、下载地址)，启动时还没有会话也可以发
 */
@WithoutProguard
public class QueryAppInfoByAppIdRequest extends NetRequest {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public int operationCode() {
        return NetOpCode.QUERY_APP_INFO_BY_APP_ID;
    }
}
