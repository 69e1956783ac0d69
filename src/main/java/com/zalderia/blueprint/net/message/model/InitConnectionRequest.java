/*
 * Request that opens a connection. It carries a certificate serial number, a ClientInfo object and
 * an initialization sequence, and it reports a fixed operation code through NetRequest.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.base.ClientInfo;
import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 连接初始化请求
 */
@WithoutProguard
public class InitConnectionRequest extends NetRequest {

    /**
     * 证书序列号
     */
    private String certSerialNo;
    /**
     * 客户端信息
     */
    private ClientInfo clientInfo;

    /**
     * 初始化序号
     */
    private String initSeq;

    public String getCertSerialNo() {
        return certSerialNo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String getInitSeq() {
        return initSeq;
    }

    public void setCertSerialNo(String certSerialNo) {
        this.certSerialNo = certSerialNo;
    }

    /**
     * The ClientInfo reference is stored as given, so later changes to that object show up in this
     * request.
     */
    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setInitSeq(String initSeq) {
        this.initSeq = initSeq;
    }

    /**
     * Every instance returns this same constant, so it identifies the message type and not a
     * single request.
     */
    @Override
    public int operationCode() {
        return 7108;
    }
}
