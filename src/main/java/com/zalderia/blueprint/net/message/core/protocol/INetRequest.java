/*
 * Smallest request contract: an implementer only states which operation code it carries.
 */
package com.zalderia.blueprint.net.message.core.protocol;

/**
 * 请求：每个请求有自己的操作码
 */
public interface INetRequest {
    int operationCode();
}
