/*
 * Holds what a client sends to log in with a token: app, client and device identity, the token,
 * and optional domain user and domain ids. Callers fill it through the setters. It extends
 * NetRequest, which reads its type from operationCode.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AuthTokenLoginRequest extends NetRequest {

    private String appId;
    private String appVersion;
    private String deviceId;
    /**
     * clientType and deviceType are ints, so an unset value reads as 0, while the unset String
     * fields read as null.
     */
    private int clientType;
    private String clientVersion;
    private int deviceType;
    private String token;

    /**
     * domainUserId and domainId have no other use in this class and stay null unless a caller sets
     * them.
     */
    private String domainUserId;

    private String domainId;

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getClientType() {
        return clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }


    public String getDomainId() {
        return domainId;
    }

    public String getDomainUserId() {
        return domainUserId;
    }

    public String getToken() {
        return token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setDomainUserId(String domainUserId) {
        this.domainUserId = domainUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The same constant is returned for every instance, so it marks the message type rather than
     * one request.
     */
    @Override
    public int operationCode() {
        return 604105;
    }
}
