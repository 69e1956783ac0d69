/*
 * Builds a JSON profile of a user for the page script under "getUserInfo". exec does all the work
 * through ThreadUtil.runAsync: the producer returns either a JSONObject or an error message
 * String, and the consumer maps that type onto callback.onSuccess or onFailed. The profile comes
 * from the host for the logged-in account and is stamped with the current time. When the logged-in
 * user's own profile is requested, it also carries role tags that queryRoleTags reads from the
 * per-user app database.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.db.AppInfoDB;
import com.zalderia.blueprint.capture.driver.JsonConvertUtil;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class GetUserInfoDriver extends AbsDriver {
    /**
     * Static route into queryRoleTags on the given instance; the producer calls it with
     * GetUserInfoDriver.this.
     */
    public static JSONArray loadRoleTags(GetUserInfoDriver driver, String userUniId, String sid) throws JSONException {
        return driver.queryRoleTags(userUniId, sid);
    }

    /**
     * Looks up the AppInfo for sid in the database of userUniId and parses its stored role-tag
     * text as a JSON array. It returns null when the app record or the text is absent, and throws
     * JSONException when the text is not a valid array.
     */
    public final JSONArray queryRoleTags(String userUniId, String sid) throws JSONException {
        ISQLiteDatabase2 userDb = DBController.getInstance().getAppDatabase(userUniId);
        AppInfoDB db = new AppInfoDB(userDb);
        AppInfo app = db.getAppInfo(sid);
        if (app != null) {
            String roleTags = app.getUserRoleTags();
            if (!TextUtils.isEmpty(roleTags)) {
                return new JSONArray(roleTags);
            }
        }
        return null;
    }

    @Override
    public void exec(final IPageContext context, final JSONObject jobj, final DriverCallback callback) {
        if (context == null) {
            callback.onFailed((String) null);
            return;
        }
        ThreadUtil.runAsync(new Producer<Object>() {
            @Override
            public Object produce() {
                // Without a logged-in user id the producer returns a message String, which the
                // consumer turns into onFailed.
                if (TextUtils.isEmpty(context.getUserUniId())) {
                    return "未登录！";
                }
                BpAccount hostAccount = AccountManager.getInstance().getAccount(context.getUserUniId());

                // The caller may ask for another user. An absent key falls back to the page's own
                // user, and the empty check below also catches an explicit empty string.
                String userUniId = JsonUtil.optString(jobj, "userUniId", context.getUserUniId());
                if (TextUtils.isEmpty(userUniId)) {
                    userUniId = context.getUserUniId();
                }

                BpUser user = Hoster.getHostUserInfo(hostAccount, userUniId);
                try {
                    JSONObject json = JsonConvertUtil.toJson(user);
                    if (json != null) {
                        json.putOpt("currentTime", System.currentTimeMillis());

                        // Role tags are added only when the requested user is the logged-in one.
                        // putOpt skips a null value, so no roleTags key appears when no tags are
                        // stored.
                        if (TextUtils.equals(context.getUserUniId(), userUniId)) {
                            json.putOpt("roleTags", GetUserInfoDriver.loadRoleTags(GetUserInfoDriver.this, userUniId, context.getAppIdObj().getAppIdWithDomainServer()));
                        }
                    }
                    // A null json from toJson is returned as is and ends in onFailed with a null
                    // message.
                    return json;
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
                // Reached only after a JSONException, so the consumer reports this message as a
                // failure.
                return "获取用户信息失败！";
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object obj) {
                if (obj != null && obj instanceof JSONObject) {
                    callback.onSuccess((JSONObject) obj);
                } else if (obj != null && obj instanceof String) {
                    callback.onFailed((String) obj);
                } else {
                    callback.onFailed((String) null);
                }
            }
        });
    }

    @Override
    public String getSign() {
        return "getUserInfo";
    }
}
