/*
 * Reply model for the timestamp-based app info sync, holding a new timestamp, an int update flag
 * and the list of AppInfo records.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 应用信息同步
 */
@WithoutProguard
public class AppInfoSynchResponse extends SessionNetResponse {
    /**
     * Value to compare getHasUpdate() against; the int field defaults to 0 when never set, which
     * does not match this constant.
     */
    public static final int HAS_UPDATE = 1;

    private long timestamp;
    private int hasUpdate;
    private List<AppInfo> appInfoList;

    /**
     * Returns the stored list itself, so callers share and can change it.
     */
    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public int getHasUpdate() {
        return hasUpdate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public void setHasUpdate(int hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
