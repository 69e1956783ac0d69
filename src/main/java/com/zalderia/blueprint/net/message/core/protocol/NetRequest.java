/*
 * Base class for request payloads that carry account and server ids on the client without
 * serialising them. Both fields are transient, and accountId is also on the fastjson ignore list.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import com.alibaba.fastjson.annotation.JSONType;
import com.zalderia.blueprint.util.WithoutProguard;

@JSONType(ignores = "accountId")
@WithoutProguard
public abstract class NetRequest implements INetRequest{
    /**
     * 用户ID
     */
    private transient String accountId;

    /**
     * server ID
     */
    private transient String serverId;

    public String getAccountId() {
        return this.accountId;
    }

    public String getServerId() { return this.serverId; }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

}
