/*
 * Passes bridge results to a Cordova CallbackContext. They count as success only when status is
 * exactly "success"; any other status, null included, is sent as an error. JSONObject and String
 * values pass through as they are, and anything else is first turned into a JSON string.
 */
package com.zalderia.blueprint.framework.ui.util;

import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.webview.CallBackFunction;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class CordovaPluginCallbackWrapper  implements CallBackFunction {
    public CallbackContext callbackContext;

    @Override
    public void onCallBack(Object data, String status) {
        // When no context has been set, the result is dropped.
        if(callbackContext == null) return;
        if ("success".equals(status)) {
            if(data instanceof JSONObject){
                callbackContext.success( (JSONObject) data );
            } else if(data instanceof String) {
                callbackContext.success( (String)data);
            } else {
                callbackContext.success(JsonUtil.toJsonString(data));
            }
        } else {
            if(data instanceof JSONObject){
                callbackContext.error( (JSONObject) data );
            } else if(data instanceof String) {
                callbackContext.error( (String)data);
            } else {
                callbackContext.error(JsonUtil.toJsonString(data));
            }
        }
    }
}
