/*
 * Serves SELECT queries for a data model, preferring the server and falling back to the local
 * database. exec checks login and parameters, then finds the model to get its cache size and
 * default collection name. When offline it queries locally; when online it asks LantuController. A
 * successful remote answer goes to the callback and, when caching is requested, is written into
 * the local table and trimmed to the newest rows by trimCache. Any unsuccessful answer triggers
 * queryDatabase instead.
 */
package com.zalderia.blueprint.framework.driver;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.datamanager.protocol.model.QueryDataByCommandResponse;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.syncmanager.LantuController;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.DeviceNetUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AutoDataDriver extends AbsDriver {
    @Override
    public String getSign() {
        return "autoData";
    }
    /**
     * Local query path: a limit of 0 is passed as no limit, and groupBy, having and orderBy are
     * null, so grouping and sorting come only from the column arrays. selectData returns null on
     * error, and onSuccess then still gets an object without a data key.
     */
    public final void queryDatabase(IPageContext context, String serverId, String table, JSONArray columns, String command, int limit, JSONArray calcColumns, JSONArray groupColumns, JSONArray sortColumns, int offset, DriverCallback callback) {
        AppDB db = ControllerHolder.getOrCreate(context.getUserUniId(), serverId).getDb();
        try {
            JSONArray ja = DatabaseDriver.selectData(context, db, table, columns, JsonUtil.parseJsonObjectSilently(command), null, null, null, limit == 0 ? null : Integer.toString(limit), calcColumns, groupColumns, sortColumns, offset);
            JSONObject data = new JSONObject();
            if (ja != null) {
                data.putOpt("data", ja);
            }
            callback.onSuccess(data);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed(e.getMessage());
        }
    }
    /**
     * Inserts the fetched rows, then keeps only the cacheNumber most recently updated rows. All of
     * this runs in one transaction that is marked successful only if every step completes.
     */
    public final void trimCache(IPageContext context, String serverId, String table, JSONArray ja, int cacheNumber) {
        AppDB db = ControllerHolder.getOrCreate(context.getUserUniId(), serverId).getDb();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            //将列表中的数据插到数据库中
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    db.insertIntoTable(table, ja.optJSONObject(i));
                }
            }
            //删除超过缓存阀值的数据
            cursor = db.queryTable(table, new String[]{"_guid"}, null, null, null, null, "_updateTime desc", null);
            List<String> needDeleteGuid = new ArrayList<>();
            // Positions are zero-based. With cacheNumber 50 and 53 rows, the cursor starts at the
            // 51st row and positions 50 to 52 are deleted; with 50 rows or fewer the move fails
            // and nothing is removed. Guids are collected first so no row is deleted while the
            // cursor is still being read.
            if (cursor.moveToPosition(cacheNumber)) {
                do {
                    needDeleteGuid.add(cursor.getString(0));
                } while (cursor.moveToNext());
                for (String guid : needDeleteGuid) {
                    db.deleteFromTable(table, "_guid=?", new String[]{guid});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        } finally {
            db.endTransaction();
            DBUtil.closeCursor(cursor);
        }
    }

    @Override
    public void exec(final IPageContext context, JSONObject paramJsonObject, final DriverCallback callback) {
        if (!hasUserIdAndAppId(context)) {
            callback.onFailed("未登录或没有应用信息!");
            return;
        }
        JSONObject jsonObj = JsonUtil.createJsonObject(paramJsonObject.toString());
        String operateType = jsonObj.optString("operateType");
        // Only SELECT is served here; any other or missing operateType fails immediately.
        if (!"SELECT".equalsIgnoreCase(operateType)) {
            callback.onFailed("不支持的操作类型!");
            return;
        }
        final boolean isCache = jsonObj.optBoolean("isCache", false);
        String userId = context.getUserUniId();
        final String serverId = context.getAppIdObj().getServerID();
        String collectionName = jsonObj.optString("collectionName");
        final String modelId = jsonObj.optString("modelId");
        String modelName = jsonObj.optString("tableName");
        int cacheNumber = 0;
        String appId = context.getAppIdObj().getAppIdWithDomain();
        // The first model that matches either modelId or tableName supplies cacheNumber. When
        // collectionName is absent, that model also supplies a name joined from appId and its
        // modelId. With no match cacheNumber stays 0, so results are never cached.
        for (AppDataModelInfo.ModelInfo temp : context.getAppResManager().getDataModelInfo().getModels()) {
            if ((!TextUtils.isEmpty(modelId) && TextUtils.equals(modelId, temp.getModelId())) ||
                    (!TextUtils.isEmpty(modelName) && TextUtils.equals(modelName, temp.getModelName()))) {
                cacheNumber = temp.getCacheNumber();
                collectionName = TextUtils.isEmpty(collectionName) ? AppDBUtil.joinWithAmp(appId, temp.getModelId()) : collectionName;
                break;
            }
        }
        // An explicit command string wins; otherwise the whereClause object is serialized as the
        // command.
        String command = jsonObj.optString("command");
        if (TextUtils.isEmpty(command)) {
            JSONObject whereClause = jsonObj.optJSONObject("whereClause");
            if (whereClause != null) {
                command = whereClause.toString();
            }
        }
        final String command2 = command;
        final JSONArray columns = jsonObj.optJSONArray("columns");
        final JSONArray sortColumns = jsonObj.optJSONArray("sortColumns");
        final JSONArray groupColumns = jsonObj.optJSONArray("groupColumns");
        final JSONArray calcColumns = jsonObj.optJSONArray("calcColumns");
        final int limit = jsonObj.optInt("limit", 0);
        final int offset = jsonObj.optInt("offset", 0);
        final String limitId = jsonObj.optString("limitId");
        // The quoted name is used for the local table, while the remote request receives the
        // unquoted collectionName.
        final String table = AppDBUtil.wrapInQuotes(collectionName);

        //无网络，直接调用queryDatabase
        if (!DeviceNetUtil.isNetworkAvailable()) {
            queryDatabase(context, serverId, table, columns, command2, limit, calcColumns, groupColumns, sortColumns, offset, callback);
            return;
        }
        //有网络，先请求网络数据，请求失败的话再调用queryDatabase
        final int cacheNumber2 = cacheNumber;
        // Results are observed on the computation scheduler, so the callback and any cache writing
        // run there rather than on the calling thread.
        LantuController.getInstance(userId, serverId).queryDataByCommand(userId, serverId, collectionName, command2, limitId, columns, sortColumns, groupColumns, calcColumns, limit, offset)
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<NetResponse>() {
                    @Override
                    public void call(NetResponse response) {
                        // Anything other than a successful QueryDataByCommandResponse, including
                        // null, falls through to the local query.
                        if (response != null && response.isSuccess() && response instanceof QueryDataByCommandResponse) {
                            QueryDataByCommandResponse queryResponse = (QueryDataByCommandResponse) response;
                            List<Map<String, Object>> dataList = queryResponse.getResult();
                            JSONArray jsonArray = new JSONArray();
                            int total = queryResponse.getTotal();
                            if (!CollectionUtil.isEmpty(dataList)) {
                                for (Map<String, Object> data : dataList) {
                                    JSONObject itemObj = JsonUtil.toJsonObjectFrom(data);
                                    // Rows that cannot be converted are dropped, while total is
                                    // still the figure reported by the server.
                                    if (itemObj == null) {
                                        continue;
                                    }
                                    jsonArray.put(itemObj);
                                }
                            }
                            final JSONObject result = new JSONObject();
                            try {
                                result.put("data", jsonArray);
                                result.put("total", total);
                                // The callback fires before the cache write, so the caller does
                                // not wait on trimCache. Caching happens only when isCache is set
                                // and the model has a positive cacheNumber.
                                callback.onSuccess(result);
                                if (isCache && cacheNumber2 > 0) {
                                    trimCache(context, serverId, table, jsonArray, cacheNumber2);
                                }
                            } catch (JSONException e) {
                                ExceptionHandler.getInstance().handle(e);
                                callback.onFailed("数据错误");
                            }
                        } else {
                            //查数据库
                            queryDatabase(context, serverId, table, columns, command2, limit, calcColumns, groupColumns, sortColumns, offset, callback);
                        }
                    }
                });
    }
}
