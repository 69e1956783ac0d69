/*
 * Session request that lists app ids whose settings are wanted, tagged APP_SETTINGS_SYNC. The
 * array is stored and returned as given, not copied, so later changes to it show in the request.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 同步应用设置请求
 */
@WithoutProguard
public class AppSettingsSyncRequest extends SessionNetRequest {

    /**
     * appIdWithDomain of each app whose settings are asked for.
     */
    private String[] appIdList;

    @Override
    public int operationCode() {
        return NetOpCode.APP_SETTINGS_SYNC;
    }

    public String[] getAppIdList() {
        return appIdList;
    }

    public void setAppIdList(String[] appIdList) {
        this.appIdList = appIdList;
    }
}
