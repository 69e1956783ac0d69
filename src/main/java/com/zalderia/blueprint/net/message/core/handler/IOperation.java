/*
 * Handler contract for server requests: it takes the user's unique id and the raw content and
 * builds its reply synchronously as the return value.
 */
package com.zalderia.blueprint.net.message.core.handler;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;

/**
 * 服务端请求(按操作码注册到GdpDispatcher)的处理器；返回非null时作为回包发回服务端。
 */
public interface IOperation {
    NetResponse execute(String userUniId, String content);
}
