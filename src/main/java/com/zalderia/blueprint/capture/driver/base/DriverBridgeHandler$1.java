package com.zalderia.blueprint.capture.driver.base;

import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.webview.CallBackFunction;

import org.json.JSONObject;

/**
 * Wraps DriverCallback so that every outcome is logged under the BLUEPRINT_JS tag before being
 * passed on.
 */
public class DriverBridgeHandler$1 extends DriverCallback {
    /**
     * Used only in the log text. Null prints as "null".
     */
    public String apiName;
    @Override
    public void onCanceled() {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "取消 : ");
        super.onCanceled();
    }

    @Override
    public void onFailed(String reason) {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "失败 : " + reason);
        super.onFailed(reason);
    }

    @Override
    public void onSuccess(JSONObject json) {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "成功 : " + json);
        super.onSuccess(json);
    }

    @Override
    public void onSuccess(String data) {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "成功 : " + data);
        super.onSuccess(data);
    }

    @Override
    public void onSuccess(Object data) {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "成功 : " + data);
        super.onSuccess(data);
    }

    @Override
    public void onSuccess() {
        LogUtil.debugTagged("BLUEPRINT_JS", "调用" + apiName + "成功 : ");
        super.onSuccess();
    }

    /**
     * Built by DriverBridgeHandler for each driver call; apiName is the call's sign.
     */
    protected DriverBridgeHandler$1(CallBackFunction function, String apiName) {
        super(function);
        this.apiName = apiName;
    }
}
