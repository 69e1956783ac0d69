/*
 * Plain bean that adds only sessionId to NetResponse; sessionId stays null until setSessionId is
 * called, so callers check it before use.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * OAuth(4101)的回复，成功时带回会话id
 */
@WithoutProguard
public class OAuthOperationResponse extends NetResponse {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
