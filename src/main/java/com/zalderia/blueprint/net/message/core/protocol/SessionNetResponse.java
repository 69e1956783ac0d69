/*
 * Response type for session-based calls that adds a session id to the code and description
 * inherited from NetResponse.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import com.alibaba.fastjson.annotation.JSONType;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * session返回
 */
@JSONType(ignores = {"null", "success"})
@WithoutProguard
public class SessionNetResponse extends NetResponse {

    /**
     * 错误码
     * 当前Session失效
     */
    public static final int ERR_CODE_SESSION_ID_INVALIDATION = 104;

    // Counted in equals, hashCode and toString alongside the inherited code and description.
    private String sessionId;

    // The new response has code 0 and a null description and is not NULL, so isSuccess() already
    // returns true for it.
    public static SessionNetResponse newSessionNetResponse() {
        return new SessionNetResponse();
    }

    public static SessionNetResponse failSessionNetResponse() {
        // The cast relies on NetResponse.fail creating a SessionNetResponse through its public
        // no-argument constructor. The result carries CODE_FAIL and the generic failure text.
        SessionNetResponse response = (SessionNetResponse) NetResponse.fail(SessionNetResponse.class);
        return response;
    }

    public SessionNetResponse() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already checks the exact class, the code and the description, so only the
        // session id is left to compare.
        if (!super.equals(o)) return false;

        SessionNetResponse that = (SessionNetResponse) o;

        if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null)
            return false;

        return true;


    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SessionNetResponse{" +
                "sessionId='" + sessionId + '\'' +
                "} " + super.toString();
    }
}
