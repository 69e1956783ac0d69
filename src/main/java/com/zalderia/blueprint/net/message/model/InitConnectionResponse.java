/*
 * Reply to connection initialization. It returns a certificate serial number and a server version
 * string, both set through plain setters.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 连接初始化响应
 */
@WithoutProguard
public class InitConnectionResponse extends NetResponse {

    /**
     * 证书序列号
     */
    private String certSerialNo;
    /**
     * serverVersion is a plain string. No code here checks or compares it.
     */
    private String serverVersion;

    public String getCertSerialNo() {
        return certSerialNo;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setCertSerialNo(String certSerialNo) {
        this.certSerialNo = certSerialNo;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * The output shows only certSerialNo. serverVersion does not appear, so logs built from this
     * string will not show the server version.
     */
    @Override
    public String toString() {
        return "InitConnectionResponse{" +
                "certSerialNo='" + certSerialNo + '\'' +
                '}';
    }
}
