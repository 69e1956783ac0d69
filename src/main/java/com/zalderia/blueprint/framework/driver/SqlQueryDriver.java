/*
 * Runs a single SQL query, with optional string bind arguments, on the current user's local app
 * database and returns the rows as JSON. It requires an Activity-backed page and a logged-in user
 * with app information. The database comes from ControllerHolder for that user and server.
 */
package com.zalderia.blueprint.framework.driver;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlQueryDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        if (context == null || (!(context.context() instanceof Activity))) {
            callback.onFailed(null);
        } else {
            if (!hasUserIdAndAppId(context)) {
                callback.onFailed("未登录或没有应用信息!");
                return;
            }

            String serverId = context.getAppIdObj().getServerID();
            String sql = params.optString("sql");
            try {
                JSONArray selectionArgs = params.optJSONArray("selectionArgs");
                AppDB db = ControllerHolder.getOrCreate(context.getUserUniId(), serverId).getDb();
                String[] args = null;
                // Every selection argument is read with optString, so numbers are bound as their
                // text. With no selectionArgs key, args stays null and the query runs without
                // bindings.
                if (selectionArgs != null) {
                    List<String> list = new ArrayList<>();
                    for(int i = 0; i < selectionArgs.length(); i++) {
                        list.add(selectionArgs.optString(i));
                    }
                    args = list.toArray(new String[0]);
                }
                JSONArray data = db.queryJson(sql, args);
                JSONObject response = new JSONObject();
                // A null result still counts as success, giving an empty object with no data key.
                if (data != null) {
                    response.putOpt("data", data);
                }
                callback.onSuccess(response);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
                // Any exception, including an SQL error, is reported with its own message, which
                // may be null.
                callback.onFailed(e.getMessage());
            }
        }
    }

    @Override
    public String getSign() {
        return "sqlQuery";
    }
}
