/*
 * Runs a batch of SQL statements sent by a page against the current user's local app database and
 * returns every result in one JSON object. The database for this user and server comes from
 * ControllerHolder. The statements are unpacked into parallel arrays, and SQLiteAndroidDatabase
 * executes them as one batch.
 */
package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.storage.SQLiteAndroidDatabase;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        super.exec(context, params, callback);
        JSONArray sqls = params.optJSONArray("sqls");
        String serverId = context.getAppIdObj().getServerID();
        AppDB db = ControllerHolder.getOrCreate(context.getUserUniId(), serverId).getDb();
        // The two arrays are parallel: index i holds the SQL text and the bind values of the i-th
        // entry in sqls, so an entry without a params array leaves null at that index.
        String[] sqlArray = new String[sqls.length()];
        JSONArray[] paramsArray = new JSONArray[sqls.length()];
        for (int i = 0; i < sqls.length(); i++) {
            JSONObject o = sqls.optJSONObject(i);
            String sql = o.optString("sql");
            JSONArray p = o.optJSONArray("params");
            sqlArray[i] = sql;
            paramsArray[i] = p;
        }
        JSONArray results = new SQLiteAndroidDatabase(db.getDatabase()).executeSqlBatch(sqlArray, paramsArray);
        JSONObject re = new JSONObject();
        try {
            // The batch results are wrapped under the key data, so the page receives an object of
            // the form {"data": [...]}.
            re.put("data", results);
            callback.onSuccess(re);
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed("result json parse error");
        }
    }

    @Override
    public String getSign() {
        return "database";
    }
}
