/*
 * Reply that maps each app id to its list of AppConfigModel entries. The setter and getter pass
 * the same map object, so a change made through one is seen through the other; the map is null
 * until set.
 */
package com.zalderia.blueprint.appmanager.protocol.model;

import com.zalderia.blueprint.database.AppConfigModel;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;
import java.util.Map;

/**
 * 同步应用设置
 */
@WithoutProguard
public class AppSettingsSyncResponse extends SessionNetResponse {

    /**
     * appIdWithDomain -> settings of that app.
     */
    private Map<String, List<AppConfigModel>> appSettings;

    public Map<String, List<AppConfigModel>> getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(Map<String, List<AppConfigModel>> appSettings) {
        this.appSettings = appSettings;
    }
}
