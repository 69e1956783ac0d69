/*
 * Wraps a bridge callback and maps driver outcomes to status strings. Success overloads send their
 * data with "success", onFailed sends the reason with "fail", and onCanceled sends null with
 * "cancel".
 */
package com.zalderia.blueprint.capture.driver.base;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.util.WithoutProguard;
import com.zalderia.blueprint.webview.CallBackFunction;

import org.json.JSONObject;

@WithoutProguard
public class DriverCallback {

    private final CallBackFunction function;

    public DriverCallback(@NonNull CallBackFunction function) {
        this.function = function;
    }

    public void onSuccess(JSONObject json){
        function.onCallBack(json, "success");
    }

    public void onSuccess(String data){
        function.onCallBack(data, "success");
    }

    public void onSuccess(Object o){
        function.onCallBack(o, "success");
    }

    public void onSuccess(){
        // The no-argument success sends an empty string rather than null.
        function.onCallBack("", "success");
    }

    public void onFailed(String reason){
        function.onCallBack(reason, "fail");
    }

    public void onCanceled(){
        function.onCallBack(null, "cancel");

    }

}
