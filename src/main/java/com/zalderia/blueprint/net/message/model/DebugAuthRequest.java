/*
 * Session request carrying one debug secret key under the DEBUG_AUTH opcode.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 调试授权：服务端检查调试密钥
 */
@WithoutProguard
public class DebugAuthRequest extends SessionNetRequest {
    /**
     * Held as given with no check and null until set; it is the only field this class adds.
     */
    private String secretKey;

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public int operationCode() {
        return NetOpCode.DEBUG_AUTH;
    }
}
