/*
 * Keeps the local app version and makes sure the per-user app-info database holds a record for
 * this app at that version or higher.
 */
package com.norvaza.kuaixiao;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.database.AppInfo;

public class KXUtil {
    //应用版本号 如果服务器注册的应用版本号大于此版本号则进行应用更新操作
    //整形 递增(如:1,2,3)
    public int version = 0;

    public static class ClassHolder {
        public static KXUtil instance = new KXUtil();
    }

    public static KXUtil getInstance() {
        return ClassHolder.
                instance;
    }

    public int getVersion() {
        return version;
    }

    //本地配置
    public void ensureAppInfo(String userId) {
        String appId = FlavorAppConfig.appIdWithDomain;
        AppInfo appInfo = AppUtil.getAppInfo(userId, appId);
        if (appInfo == null) {
            AppInfo info = new AppInfo();
            info.setAppId("YOUR_APP_ID");
            info.setAppIdWithDomain(appId);
            info.setAppIdWithDomainServer(appId);
            info.setDomain("0.blueprint");
            info.setName("kuaixiao");
            info.setVersion(getVersion());
            AppUtil.openAppInfoDb(userId).upsertAppInfo(info);
        } else if (appInfo.getVersion() < getVersion()) {
            appInfo.setVersion(getVersion());
            AppUtil.openAppInfoDb(userId).upsertAppInfo(appInfo);
        }
    }
}
