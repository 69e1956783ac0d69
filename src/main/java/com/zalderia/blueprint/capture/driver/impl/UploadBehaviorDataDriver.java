/*
 * Handles driver requests signed "uploadBehaviorData". It reads a "behavior" JSON object and a
 * "notCache" flag from the parameters, builds a DataModelStore from them and uploads it through an
 * UploaderController. The NetResponse is mapped to a boolean on the io scheduler, and any stream
 * error becomes false; the subscriber then calls notifySuccess or onFailed. A failure while
 * building the model or starting the upload is caught. For an SQLException, the catch checks
 * whether the model's table exists and reports a missing table with its own message.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.DataModelStore;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpBehaviorDataResponse;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.syncmanager.UploaderController;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 上传行为数据
 */
public class UploadBehaviorDataDriver extends AbsDriver {
    /**
     * The map step writes this when a response is not successful, and the subscriber reads it to
     * form the failure message. It is an instance field, so it is shared across exec calls on the
     * same driver.
     */
    public String errorMessage;

    /**
     * Sends {"result": true} to the callback and ignores a null callback. A JSONException from put
     * only goes to the exception handler, so onSuccess is still called.
     */
    public final void notifySuccess(DriverCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("result", true);
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        callback.onSuccess(result);
    }

    @Override
    public String getSign() {
        return "uploadBehaviorData";
    }

    @Override
    public void exec(IPageContext context, JSONObject param, final DriverCallback callback) {
        if (context == null || param == null) {
            callback.onFailed("参数为空");
            return;
        }
        // A missing "behavior" key gives null here, and that null is passed to
        // DataModelStore.fromJsonObject as it is.
        final JSONObject behavior = param.optJSONObject("behavior");
        final boolean notCache = param.optBoolean("notCache", false);
        try {
            final DataModelStore dataModel = DataModelStore.fromJsonObject(behavior);
            // A notCache of true stores 1; false or an absent key stores 0.
            dataModel.setNoCache(notCache ? 1 : 0);

            // The controller gets the page's Android context, the user id, an empty string and a
            // new file-location config. toSingle makes the steps below work on one response or one
            // error.
            new UploaderController(context.context(), context.getUserUniId(), "", LantuFileLocationConfig.newInstance())
                    .upload(dataModel)
                    .toSingle()
                    .observeOn(Schedulers.io())
                    .map(new Func1<NetResponse, Boolean>() {
                        @Override
                        public Boolean call(NetResponse response) {
                            // A failed response keeps its state description for the failure
                            // message and yields false.
                            if (!response.isSuccess()) {
                                errorMessage = response.getStateDesc();
                                return false;
                            } else {
                                // On success the model is marked with state 1. When the response
                                // is an UpBehaviorDataResponse, its data, converted to JSON,
                                // replaces the model's data unless the conversion gives
                                // JSONObject.NULL.
                                dataModel.setState(1);
                                if (response instanceof UpBehaviorDataResponse) {
                                    JSONObject jsonObject = JsonUtil.toJsonObjectFrom(((UpBehaviorDataResponse) response).getData());
                                    if (!JSONObject.NULL.equals(jsonObject)) {
                                        dataModel.setData(jsonObject);
                                    }
                                }
                                return true;
                            }
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, Boolean>() {
                        @Override
                        public Boolean call(Throwable throwable) {
                            // Any error from the upload or the map step becomes false, so the
                            // subscriber receives a value instead of an error; errorMessage is not
                            // set on this path.
                            return false;
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            LogUtil.errorTagged("BLUEPRINT_JS", "callback " + result);
                            if (result) {
                                notifySuccess(callback);
                            } else {
                                // Uses errorMessage when it is non-empty, otherwise the generic
                                // failure text.
                                callback.onFailed(TextUtils.isEmpty(errorMessage) ? "操作失败" : errorMessage);
                            }
                        }
                    });


        } catch (Exception e) {
            // Reached when building the model or setting up the upload throws synchronously.
            ExceptionHandler.getInstance().handle(e);
            if (e instanceof SQLException) {
                try {
                    // For an SQLException the model is rebuilt from the same behavior object, so
                    // its app id and data model id can be checked against the user's app database.
                    // A missing table gets its own failure message and returns early.
                    DataModelStore dataModelStore = DataModelStore.fromJsonObject(behavior);
                    AppDB cextDB = new AppDB(context.getUserUniId(), DBController.getInstance().getAppDatabase(context.getUserUniId()));
                    boolean tableExists = cextDB.tableExists(dataModelStore.getAppId(), dataModelStore.doGetDataModelId());
                    if (!tableExists) {
                        LogUtil.warnTagged("BLUEPRINT_NET", "本地缓存失败：表不存在");
                        callback.onFailed("本地缓存失败：表不存在");
                        return;
                    }
                } catch (Exception e1) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
            // Also reached when the table exists or when the table check itself throws; the
            // original exception's message is then reported.
            callback.onFailed(e.getMessage());
        }

    }
}
