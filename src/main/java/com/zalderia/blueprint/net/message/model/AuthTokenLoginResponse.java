/*
 * Holds the reply to a token login: the logged-in user id and the session id. Both stay null until
 * set. Unlike the request classes, it declares no operationCode.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AuthTokenLoginResponse extends NetResponse {

    private String loginUserId;
    private String sessionId;

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
