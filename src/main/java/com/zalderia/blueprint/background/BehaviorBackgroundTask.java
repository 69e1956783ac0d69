/*
 * Stores behavior data records from a child task in the account's local AppDB and uploads them to
 * the server through RemoteResourceProtocol. Both run and skip first parse the child data into
 * DataModelStore records and save each one. run then uploads the records, while skip stops after
 * the save and hands over to the inherited skip. The upload callback writes the server's returned
 * content back onto the matching records by _guid, saves them again, and reports one overall
 * success or failure.
 */
package com.zalderia.blueprint.background;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalderia.blueprint.database.DataModelStore;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.protocol.RemoteResourceProtocol;
import com.zalderia.blueprint.remoteresource.protocol.model.UpBehaviorDataResponse;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用来上传行为数据
 */
public class BehaviorBackgroundTask extends AbsBackgroundTask {

    @Override
    public void skip() {
        // 准备数据
        try {
            // If parsing or saving throws, the failure is reported with -10 and super.skip is not
            // called.
            List<DataModelStore> bs = parseDataModels();
            AppDB appDB = AppDB.create(accountId);
            for (DataModelStore b : bs) {
                appDB.saveDataModel(childTaskInfo.getAppId(), b.getData(), b);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            onFailure(-10, e.getMessage());
            return;
        }
        super.skip();
    }

    /**
     * 上传数据
     */
    public final void uploadBehaviors(final List<DataModelStore> bs) {
        // Each record is passed through its org.json string into a fastjson object; a record whose
        // conversion throws JSONException is left out of the upload, and the rest are still sent.
        JSONArray behaviorArray = new JSONArray();
        for (DataModelStore b : bs) {
            try {
                behaviorArray.add(JSON.parseObject(b.toJsonObject().toString()));
            } catch (JSONException e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }

        RemoteResourceProtocol.upBehaviorDatas(accountId, sessionToken, behaviorArray, new Consumer<NetResponse>() {
            @Override
            public void accept(NetResponse response) {
                // success starts from the transport result, and only an item below whose code is
                // not 0 can turn it off.
                boolean success = response.isSuccess();
                String message = "";
                if (response.isSuccess() && response instanceof UpBehaviorDataResponse) {
                    UpBehaviorDataResponse resp = (UpBehaviorDataResponse) response;
                    // Per-item results are read only when noNeedUpdate is true; otherwise the
                    // transport flag alone decides.
                    if (resp.noNeedUpdate()) {
                        try {
                            org.json.JSONArray returnArray = resp.getResults();
                            // message holds the whole results array as JSON and becomes the
                            // failure text when an item fails.
                            message = JsonUtil.toJsonString(returnArray);
                            int len = returnArray.length();
                            AppDB appdb = AppDB.create(accountId);
                            for (int i = 0; i < len; i++) {
                                JSONObject o = JsonUtil.toJsonObjectFrom(returnArray.opt(i));
                                // getInt throws when an item has no code, and the catch below only
                                // logs this, so the remaining items are not processed and success
                                // keeps its current value.
                                if (o.getInt("code") == 0) {
                                    JSONObject returnData = o.optJSONObject("returnContent");
                                    if (returnData != null) {
                                        String guid = returnData.optString("_guid");
                                        // Matches the returned _guid against the uploaded records.
                                        // The first match is marked state 1, given the server's
                                        // content as its data, saved again, and recorded as a
                                        // BehaviorResponse with state 0. A returned guid with no
                                        // match changes nothing.
                                        for (DataModelStore b : bs) {
                                            if (TextUtils.equals(b.getGuid(), guid)) {
                                                b.setState(1);
                                                b.setData(returnData);
                                                appdb.saveDataModel(childTaskInfo.getAppId(), returnData, b);
                                                responses.add(new BehaviorResponse(0, "", o.getInt("code"), o.getString("desc"), returnData));
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    success = false;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.warnTaggedWithThrowable("BLUEPRINT_NET", "BehaviorBackgroundTask", e);
                        }
                    }
                }
                if (success) {
                    onSuccess2();
                } else {
                    // A state code of 0 here means the transport succeeded but an item failed, so
                    // -1 is reported with the results JSON; any other code is passed on with its
                    // description.
                    if (response.getStateCode() == 0) {
                        onFailure(-1, message);
                    } else {
                        onFailure(response.getStateCode(), response.getStateDesc());
                    }

                }
            }
        });
    }

    /**
     * 行为数据
     */
    public final List<DataModelStore> parseDataModels() {
        // The child data must hold a "data" array. notCache defaults to false and is stored on
        // every record as noCache 1 or 0, so one flag covers the whole batch; exceptions thrown
        // here are caught by run or skip.
        JSONObject taskData = JsonUtil.createJsonObject(childTaskInfo.getData());
        UploadBehaviorTaskInfo b = new UploadBehaviorTaskInfo();
        b.setNotCache(taskData.optBoolean("notCache", false));
        org.json.JSONArray jsonData = taskData.optJSONArray("data");
        int ln = jsonData.length();
        List<DataModelStore> models = new ArrayList<DataModelStore>();
        for (int i = 0; i < ln; i++) {
            DataModelStore behavior = DataModelStore.fromJsonObject(jsonData.optJSONObject(i));
            behavior.setNoCache(b.isNotCache() ? 1 : 0);
            models.add(behavior);
        }
        return models;
    }

    @Override
    public void run() {
        try {
            // Records are saved locally before the upload, so they are already stored if the
            // network call fails.
            List<DataModelStore> bs = parseDataModels();
            AppDB appDB = AppDB.create(accountId);
            for (DataModelStore b : bs) {
                appDB.saveDataModel(childTaskInfo.getAppId(), b.getData(), b);
            }
            uploadBehaviors(bs);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            // run reports -10 for exceptions thrown while parsing, saving or starting the upload.
            onFailure(-10, e.getMessage());
        }
    }

    @Override
    public int getTaskType() {
        // Registry key for this class in BackgroundTaskController.
        return 2;
    }
}
