/*
 * Plain holder for a user id, a user name, a time value and a network type code, with a toString
 * that lists all four fields.
 */
package com.zalderia.blueprint.capture.model;

public class BpEnvironmentInfo {
    public String userId;
    public String userName;
    public long currentTime;
    public int networkType;

    @Override
    public String toString() {
        return "BpEnvironmentInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", currentTime=" + currentTime +
                ", networkType=" + networkType +
                '}';
    }
}
