/*
 * Request base class that adds a session id to the account and server ids of NetRequest. Unlike
 * those ids, sessionId is a public, non-transient field that no ignore list excludes from the JSON
 * output.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public abstract class SessionNetRequest extends NetRequest {
    /**
     * session Id
     */
    public String sessionId;


    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SessionNetRequest that = (SessionNetRequest) o;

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
        // NetRequest does not override toString, so the suffix is Object's class-name-and-hash
        // form.
        return "SessionNetRequest{" +
                "sessionId='" + sessionId + '\'' +
                "} " + super.toString();
    }
}
