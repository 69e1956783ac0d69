/*
 * Runs a read-only query against a server-side data collection and returns the matching rows with
 * a total count. The collection name is either taken directly from the params or built from the
 * app id and a table name. The where clause becomes the command string, and LantuController
 * carries out the paged query. Results are converted from maps to JSON on the computation
 * scheduler before the callback fires.
 */
package com.zalderia.blueprint.framework.driver;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.datamanager.protocol.model.QueryDataByCommandResponse;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.syncmanager.LantuController;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RemoteDataDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject para, final DriverCallback callback) {
        if (!hasUserIdAndAppId(context)) {
            callback.onFailed("未登录或没有应用信息!");
            return;
        }

        JSONObject params = JsonUtil.createJsonObject(para.toString());
        String userId = context.getUserUniId();
        String serverId = context.getAppIdObj().getServerID();
        String collectionName = params.optString("collectionName");
        // Without an explicit collectionName, the table name is looked up among the app's data
        // models. If a model's name equals it, the model's id replaces it; otherwise the given
        // name is used as is. For example, tableName orders matching a model with id m42 gives
        // joinWithAmp(appId, m42).
        if (TextUtils.isEmpty(collectionName)) {
            String tableName = params.optString("tableName");
            String appId = context.getAppIdObj().getAppIdWithDomain();
            AppDataModelInfo appDataModelInfo = context.getAppResManager().getDataModelInfo();
            List<AppDataModelInfo.ModelInfo> modelInfos = appDataModelInfo.getModels();
            for (AppDataModelInfo.ModelInfo modelInfo : modelInfos) {
                String name = modelInfo.getModelName();
                if (TextUtils.equals(name, tableName)) {
                    tableName = modelInfo.getModelId();
                    break;
                }
            }
            collectionName = AppDBUtil.joinWithAmp(appId, tableName);
        }
        String operateType = params.optString("operateType");
        String command = params.optString("command");
        // An explicit command string wins. Otherwise the whereClause object is serialized to JSON
        // text, and with neither key present the command stays empty.
        if (TextUtils.isEmpty(command)) {
            JSONObject whereClause = params.optJSONObject("whereClause");
            if (whereClause != null) {
                command = whereClause.toString();
            }
        }
        JSONArray columnsParam = params.optJSONArray("columns");
        JSONArray sortColumnsParam = params.optJSONArray("sortColumns");
        JSONArray groupColumnsParam = params.optJSONArray("groupColumns");
        JSONArray calcColumnsParam = params.optJSONArray("calcColumns");
        // limit and offset default to 0 when absent and are passed on as the page size and the
        // current page number.
        int pageSize = params.optInt("limit", 0);
        int pageCurrentNum = params.optInt("offset", 0);
        final String limitId = params.optString("limitId");
        // Only SELECT, in any letter case, is accepted. Any other operation type fails here,
        // before a request is made.
        if (!("SELECT".equalsIgnoreCase(operateType))) {
            callback.onFailed("不支持的操作类型!");
            return;
        }

        Observable<NetResponse> resp = LantuController.getInstance(userId, serverId).queryDataByCommand(userId, serverId, collectionName, command, limitId, columnsParam, sortColumnsParam, groupColumnsParam, calcColumnsParam, pageSize, pageCurrentNum);
        resp.observeOn(Schedulers.computation()).subscribe(new Action1<NetResponse>() {
            @Override
            public void call(NetResponse resp) {
                // A null response, a failure state, or a response of another type all end in
                // onFailed, using the state description whenever a response exists.
                if (resp == null || !resp.isSuccess() || !(resp instanceof QueryDataByCommandResponse)) {
                    callback.onFailed(resp == null ? "数据错误" : resp.getStateDesc());
                    return;
                }
                QueryDataByCommandResponse response = (QueryDataByCommandResponse) resp;
                List<Map<String, Object>> result = response.getResult();
                JSONArray resultJsons = new JSONArray();
                int total = response.getTotal();
                // Rows that JsonUtil turns into null are skipped, so data may hold fewer entries
                // than result, while total is taken unchanged from the response.
                if (!CollectionUtil.isEmpty(result)) {
                    for (Map<String, Object> item : result) {
                        JSONObject dataJson = JsonUtil.toJsonObjectFrom(item);
                        if (dataJson != null) {
                            resultJsons.put(dataJson);
                        }
                    }
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("data", resultJsons);
                    data.put("total", total);
                    callback.onSuccess(data);
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handle(e);
                    callback.onFailed("数据错误");
                }

            }
        });

    }

    @Override
    public String getSign() {
        return "remoteData";
    }
}
