/*
 * Reply holding one AppInfo next to the fields inherited from SessionNetResponse; appInfo stays
 * null until it is set.
 */
package com.norvaza.kuaixiao.protocol;

import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class QueryAppInfoByAppIdResponse extends SessionNetResponse {
    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
