/*
 * Plain holder for a server id and a sync type string. It also declares two public string
 * constants, BEHAVIOR and APPLICATION, that no code in this class reads.
 */
package com.zalderia.blueprint.netnotify;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class ServerNotify {

    public static final String BEHAVIOR = "syncBehavior";
    public static final String APPLICATION = "application";

    private String serverId;
    private String syncType;

    public String getServerId() {
        return serverId;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

}
