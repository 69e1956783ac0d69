/*
 * Answers "wifiDeviceInfo" requests by capturing Wi-Fi information through the page's Activity and
 * returning it to the callback as a JSON object.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

public class WifiDeviceInfoDriver extends AbsDriver {
    @Override
    public String getSign() {
        return "wifiDeviceInfo";
    }

    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        // Fails with a null message when the context is null or its Android context is not an
        // Activity, since the capture call needs an Activity.
        if (context ==null || !(context.context() instanceof Activity)){
            callback.onFailed(null);
            return;
        }
        try {
            callback.onSuccess(JsonUtil.createJsonObject(Capture.captureWifi((Activity) context.context())));
        } catch (Exception e) {
            // Any exception from the capture or the JSON conversion becomes a fixed failure
            // message and is passed to the exception handler.
            callback.onFailed("获取wifi信息失败");
            ExceptionHandler.getInstance().handle(e);
        }
    }

}
