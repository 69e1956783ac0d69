/*
 * Plain mutable holder for one server connection's address, session, token, key and encryption
 * settings; all fields are public and unchecked.
 */
package com.zalderia.blueprint.net.message.core;

import java.net.InetSocketAddress;

public class ServerInfo {

    public String domain;
    public String serverIp;
    public int serverPort;
    public String sessionId;
    public String authToken;
    public String appKey;
    public int encryptType;
    /**
     * Both address fields stay null until assigned.
     */
    public InetSocketAddress lastServerAddress;
    public InetSocketAddress lastShortServerAddress;

    public String getAppKey() {
        return appKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        // Prints every field, including sessionId and authToken, with strings quoted, so a null
        // domain shows as domain='null'.
        return "ServerInfo{" +
                "domain='" + domain + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", sessionId='" + sessionId + '\'' +
                ", authToken='" + authToken + '\'' +
                ", appKey='" + appKey + '\'' +
                ", encryptType=" + encryptType +
                ", lastServerAddress=" + lastServerAddress +
                ", lastShortServerAddress=" + lastShortServerAddress +
                '}';
    }
}
