/*
 * Answers the page with the current app's stored settings, read from the user's app database and
 * wrapped as {"data": [...]}. A valid app id and a non-empty user id are required. A missing app,
 * a missing setting list or a JSON error all end in the same failure message.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.appmanager.db.AppInfoDB;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.AppConfigModel;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppSettingDriver extends AbsDriver {

    @Override
    public String getSign() {
        return "getAppSetting";
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        if (pageContext == null) {
            callback.onFailed(null);
            return;
        }
        AppID appId = pageContext.getAppIdObj();
        String userUniId = pageContext.getUserUniId();
        JSONObject object = null;
        if (AppID.isInValid(appId)) {
            callback.onFailed("没有应用信息");
            return;
        }
        if (TextUtils.isEmpty(userUniId)) {
            callback.onFailed("没有用户信息！");
            return;
        }
        // The database is chosen by userUniId, and the app is looked up by
        // getAppIdWithDomainServer.
        AppInfo appInfo = new AppInfoDB(DBController.getInstance().getAppDatabase(userUniId)).getAppInfo(appId.getAppIdWithDomainServer());
        if (null != appInfo) {
            List<AppConfigModel> settingLists = appInfo.getAppSettings();
            if (null != settingLists) {
                JSONObject settings = new JSONObject();
                try {
                    settings.put("data", JsonUtil.toJsonArrayFrom(settingLists));
                    object = settings;
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        // An empty setting list still succeeds, with an empty data array; only a null object
        // fails.
        if (object != null) {
            callback.onSuccess(object);
        } else {
            callback.onFailed("获取应用配置失败！");
        }
    }

}
