/*
 * OAuth authentication request carrying an auth token and an app key. It returns a fixed operation
 * code and builds a toString that also includes the parent's output.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 用户OAuth认证
 */
@WithoutProguard
public class OAuthOperationRequest extends NetRequest {

    /**
     * 认证令牌
     */
    private String authToken;
    /**
     * 客户端key
     */
    private String appKey;

    public String getAppKey() {
        return appKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * super.toString() is appended after the closing brace, so the fields NetRequest prints come
     * after this class's own two.
     */
    @Override
    public String toString() {
        return "OAuthOperationRequest{" +
                "authToken='" + authToken + '\'' +
                ", appKey='" + appKey + '\'' +
                "} " + super.toString();
    }

    /**
     * This constant is the same for every instance and tags the message type.
     */
    @Override
    public int operationCode() {
        return 4101;
    }
}
