/*
 * Keeps one loaded view of an app package per app type and id in a static cache. getOrCreate
 * builds a manager, reads app.json through AppFileUtil, and caches it only when it has a non-empty
 * id and a readable app.json; it then loads the data model and custom config. Afterwards each
 * getter reads its file again only while its field is still null.
 */
package com.zalderia.blueprint.apppackage;

import android.text.TextUtils;

import com.zalderia.blueprint.apppackage.model.AppCustomConfig;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.database.AppJson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApplicationResManager {
    /**
     * Entries are added only by getOrCreate and are never removed here.
     */
    public static Map<String, ApplicationResManager> managerCache = new HashMap<>();

    public String appId;
    public int appType;
    public String appPackagePath;
    public AppDataModelInfo dataModelInfo;
    public AppCustomConfig customConfig;
    public AppJson appJson;

    public static String buildCacheKey(String appId, int appType) {
        // For example appType 2 and appId "abc" give the key "2&abc".
        return appType + "&" + appId;
    }

    public static synchronized ApplicationResManager getOrCreate(String appId, int appType, String appPackagePath) {
        String key = buildCacheKey(appId, appType);
        // A cached manager is returned unchanged; the appPackagePath argument matters only when a
        // new manager is created.
        ApplicationResManager manager = managerCache.get(key);
        if (manager == null) {
            manager = new ApplicationResManager(appId, appType, appPackagePath);
            manager.getAppJson();
            // An invalid manager is not cached, so the next call for the same key tries to read
            // app.json again.
            if (manager.isValid()) {
                managerCache.put(key, manager);
                manager.loadDataModelInfo();
                manager.loadCustomConfig();
                return manager;
            }
            return null;
        }
        return manager;
    }

    public static ApplicationResManager getFirstInstance() {
        if (!managerCache.isEmpty()) {
            // HashMap has no defined order, so the entry returned is whichever one iteration
            // yields first.
            return managerCache.values().iterator().next();
        }
        return null;
    }

    public AppJson getAppJson() {
        // A missing or unreadable app.json leaves the field null, so every call retries the read.
        if (appJson == null) {
            loadAppJson();
        }
        return appJson;
    }

    public ApplicationResManager(String appId, int appType, String appPackagePath) {
        this.appId = appId;
        this.appType = appType;
        this.appPackagePath = appPackagePath;
    }

    public final void loadAppJson() {
        File file = new File(appPackagePath, "app.json");
        this.appJson = AppFileUtil.readAppJson(file);
    }

    public boolean hasAppJson() {
        if (getAppJson() != null) {
            return true;
        }
        return false;
    }

    public boolean isValid() {
        // The id is checked first, so an empty id skips the file read.
        return !TextUtils.isEmpty(this.appId) && hasAppJson();
    }

    public AppDataModelInfo getDataModelInfo() {
        loadDataModelInfo();
        return dataModelInfo;
    }

    public final String getAppId() {
        return appId;
    }

    public AppCustomConfig getCustomConfig() {
        loadCustomConfig();
        return customConfig;
    }

    public final synchronized void loadCustomConfig() {
        // Loads at most once after a success; a missing or broken file leaves the field null, and
        // it is read again on the next call.
        if (customConfig == null) {
            File file = new File(this.appPackagePath,
                    "customConfig.json");
            this.customConfig = AppFileUtil.readCustomConfig(file);
        }
    }

    public final synchronized void loadDataModelInfo() {
        if (dataModelInfo == null) {
            File file = new File(this.appPackagePath,
                    "dataModel.json");
            dataModelInfo = AppFileUtil.readDataModel(file);
        }
    }
}
