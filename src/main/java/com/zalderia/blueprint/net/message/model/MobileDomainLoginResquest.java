/*
 * Plain request bean for a mobile-number login. The caller fills its ten fields through the
 * setters, and the getters return exactly what was stored. operationCode reports
 * NetOpCode.MOBILE_DOMAIN_LOGIN, the same fixed code for every instance.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 手机号登录请求；password是 Base64(md5(md5(密码+盐)))。
 */
@WithoutProguard
public class MobileDomainLoginResquest extends NetRequest {
    /**
     * The int fields clientType and deviceType read 0 until set, and every String field reads
     * null; nothing in this class checks them or gives them defaults.
     */
    private int clientType;
    private String mobile;
    private String password;
    private String deviceId;
    private String domainId;
    private String domainUserId;
    private String appVersion;
    private int deviceType;
    private String clientVersion;
    private String appId;

    public int getClientType() {
        return clientType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getDomainUserId() {
        return domainUserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The argument is stored unchanged, so any encoding the password needs has to be applied by
     * the caller before this call.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setDomainUserId(String domainUserId) {
        this.domainUserId = domainUserId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public int operationCode() {
        return NetOpCode.MOBILE_DOMAIN_LOGIN;
    }
}
