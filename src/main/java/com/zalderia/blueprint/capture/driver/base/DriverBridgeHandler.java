/*
 * Bridges web-view messages to native drivers. handle reads sign and args from the message. It
 * finds the driver in the shared DriverHolder and either replies with failure code 1 or hands the
 * driver to ThreadUtil.execute with a LoggingCallback. dispatchActivityResult offers an activity
 * result to each AbsDriver until one returns true.
 */
package com.zalderia.blueprint.capture.driver.base;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.webview.BridgeHandler;
import com.zalderia.blueprint.webview.BridgeUtil;
import com.zalderia.blueprint.webview.CallBackFunction;
import com.zalderia.blueprint.webview.Message;

public class DriverBridgeHandler implements BridgeHandler {

    public IPageContext pageContext;

    public DriverHolder driverHolder;

    public DriverBridgeHandler(IPageContext pageContext) {
        // Uses the shared registry, so drivers must already be registered there for handle to find
        // them.
        driverHolder = DriverHolder.getInstance();
        this.pageContext = pageContext;
    }

    @Override
    public void handle(Message message, CallBackFunction callBackFunction) {
        JSONObject jsonObject = message.getData();
        final String sign = jsonObject.getString("sign");
        jsonObject.getString("cmd");
        // Args may be absent; AbsDriver then passes a null object on to the subclass.
        final JSONObject args = jsonObject.getJSONObject("args");
        final IDriver driver = driverHolder.getDriver(sign);
        // An empty or unregistered sign gives null, so the page gets a fail response instead of a
        // driver call.
        if(driver==null){
            if (callBackFunction != null) {
                callBackFunction.onCallBack(BridgeUtil.createResponse(1, "不支持的操作!"), "fail");
            }
            LogUtil.debugTagged("BLUEPRINT_JS", "不支持的操作:" + sign);
        }else {
            // The driver runs through ThreadUtil.execute rather than inline, so the callback may
            // fire on that other thread.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    driver.exec(pageContext,args,new LoggingCallback(callBackFunction, sign));
                }
            });
        }
    }

    public boolean dispatchActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data){
        boolean result = false;
        // Order follows the registry's hash map, not registration order; the first driver that
        // returns true stops the loop.
        for (IDriver driver : driverHolder.getDrivers()) {
            if(driver instanceof AbsDriver){
                result = ((AbsDriver)driver).onActivityResult(pageContext, requestCode, resultCode, data);
                if(result){
                    break;
                }
            }
        }
        return result;

    }

    /**
     * Logs each outcome under the BLUEPRINT_JS tag with the call's sign, then forwards it to
     * DriverCallback so the page still gets its response.
     */
    public static class LoggingCallback extends DriverCallback {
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
        public void onSuccess(org.json.JSONObject json) {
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
        protected LoggingCallback(CallBackFunction function, String apiName) {
            super(function);
            this.apiName = apiName;
        }
    }
}
