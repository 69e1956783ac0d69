/*
 * Plain holder of login inputs, with one getter and one setter per field and nothing checked or
 * derived here. Any mix of fields may be set, and choosing the login path is left to whoever reads
 * them. Strings start null, deviceType 0 and temp false.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 登录参数：页面登录后交给login驱动，有token时用token登录，否则用手机号+密码(加盐)登录；
 * sessionId/loginUserId是页面已拿到的会话。
 */
@WithoutProguard
public class LoginParams {
    private String token;
    private String loginName;
    private String password;
    /**
     * Kept beside password and never combined with it here; any salting happens where the fields
     * are read.
     */
    private String salt;
    private String domainId;
    private String domainUserId;
    private String appVersion;
    /**
     * No range check; 0 when never set, which a reader cannot tell from an explicit 0.
     */
    private int deviceType;
    private String clientVersion;
    private String appId;
    /**
     * false unless set; isTemp is its getter, following bean naming for booleans.
     */
    private boolean temp;
    /**
     * Stored as given with loginUserId; nothing here ties either to token or to the name and
     * password.
     */
    private String sessionId;
    private String loginUserId;

    public String getToken() {
        return token;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public String getSalt() {
        return salt;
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

    public boolean isTemp() {
        return temp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSalt(String salt) {
        this.salt = salt;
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

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
