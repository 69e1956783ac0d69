/*
 * Request with no fields beyond SessionNetRequest; it only reports the DOMAIN_SESSION_TEST opcode.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 域会话检测：服务端检查sessionId是否有效(无效时回104)，也用作带会话的心跳
 */
@WithoutProguard
public class DomainSessionTestNetRequest extends SessionNetRequest {
    @Override
    public int operationCode() {
        return NetOpCode.DOMAIN_SESSION_TEST;
    }
}
