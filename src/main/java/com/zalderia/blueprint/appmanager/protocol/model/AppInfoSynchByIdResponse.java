/*
 * Reply that adds a list of AppInfo records to the session fields; the getter returns the stored
 * list itself, or null when nothing was set.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 通过id列表获取应用信息
 */
@WithoutProguard
public class AppInfoSynchByIdResponse extends SessionNetResponse {

    private List<AppInfo> appInfoList;

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }
}
