/*
 * Declares one operation that builds a NetResponse from protocol version, client version code and
 * model.
 */
package com.zalderia.blueprint.net.message.core.handler;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;

/**
 * 默认操作。
 */
public interface IDefaultOperation {
    NetResponse execute(String protocolVersion, int clientVersionCode, String model);
}
