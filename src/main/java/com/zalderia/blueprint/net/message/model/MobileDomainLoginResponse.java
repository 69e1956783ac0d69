/*
 * Reply to a domain user login. It holds an auth token, an error string, the logged-in user id and
 * a session id, each with its own getter and setter.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 域用户登录响应消息
 */
@WithoutProguard
public class MobileDomainLoginResponse extends NetResponse {
    private String authToken;
    /**
     * Nothing in this class ties error to the other fields. Any of the four may be null, so
     * readers must check each one they use.
     */
    private String error;
    private String loginUserId;
    private String sessionId;

    public String getAuthToken() {
        return authToken;
    }

    public String getError() {
        return error;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
