/*
 * Request model for fetching app info by id; it adds an array of app ids and an array of
 * AppSyncCtl entries to what SessionNetRequest carries.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.apppackage.model.AppSyncCtl;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AppInfoSynchByIdRequest extends SessionNetRequest {

    private String[] appIds;
    private AppSyncCtl[] appSyncCtls;

    /**
     * Every instance reports the same fixed code, 2103, whatever its fields hold.
     */
    @Override
    public int operationCode() {
        return 2103;
    }

    public String[] getAppIds() {
        return appIds;
    }

    public AppSyncCtl[] getAppSyncCtls() {
        return appSyncCtls;
    }

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }

    public void setAppSyncCtls(AppSyncCtl[] appSyncCtls) {
        this.appSyncCtls = appSyncCtls;
    }
}
