/*
 * listMessageModels is the shared first step: it takes the model list of the newest installed
 * package and keeps types 1 and 2. The other three methods each open AppDB for the user and loop
 * over that filtered list to find the latest record, add up unread counts or mark records read.
 * The singleton keeps no state, so every call reads the package and the database afresh.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Message state of the installed apps: the records of an app's message models (data model types 1
 * and 2, the ones AppDB.markRead handles) in the user's app database.
 */
public class AppManager {

    public static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Message models of the newest installed package of the app; empty when it is not installed.
     */
    public final List<AppDataModelInfo.ModelInfo> listMessageModels(String userId, String appId) {
        List<AppDataModelInfo.ModelInfo> result = new ArrayList<AppDataModelInfo.ModelInfo>();
        ApplicationResManager manager = AppUtil.getLatestResManager(userId, appId);
        if (manager == null || manager.getDataModelInfo() == null || manager.getDataModelInfo().getModels() == null) {
            return result;
        }
        for (AppDataModelInfo.ModelInfo info : manager.getDataModelInfo().getModels()) {
            // Example: models of types 0, 1, 2 and 3 give a list holding the type 1 and type 2
            // models, in the package's order.
            if (info.getType() == 1 || info.getType() == 2) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 最新一条消息: the most recently updated record of the app's message models, or null.
     */
    public JSONObject getMessageData(String userId, String appId) {
        AppDB appDB = AppDB.create(userId);
        JSONObject latest = null;
        for (AppDataModelInfo.ModelInfo info : listMessageModels(userId, appId)) {
            JSONObject record = appDB.getLatestRecord(appId, info);
            // optLong reads a missing _updateTime as 0, and the strict comparison keeps the
            // earlier model's record on a tie; with times 100 and 250, the 250 record wins.
            if (record != null && (latest == null || record.optLong("_updateTime") > latest.optLong("_updateTime"))) {
                latest = record;
            }
        }
        return latest;
    }

    /**
     * 未读消息数量
     */
    public int getUnreadCount(String userId, String appId) {
        AppDB appDB = AppDB.create(userId);
        int count = 0;
        for (AppDataModelInfo.ModelInfo info : listMessageModels(userId, appId)) {
            try {
                // A model whose count fails is handled and adds nothing, so the other models are
                // still counted.
                count += appDB.countUnread(appId, info.getModelId());
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
        return count;
    }

    /**
     * Marks the app's unread messages read (the app was opened or its page read them) and returns
     * how many records changed; AppDB.markRead refreshes the push notification when any did.
     */
    public int getRecordCount(String userId, String appId) {
        // The same appId fills both of markRead's first two parameters, and only the type 1 and 2
        // models are passed.
        return AppDB.create(userId).markRead(appId, appId, listMessageModels(userId, appId));
    }
}
