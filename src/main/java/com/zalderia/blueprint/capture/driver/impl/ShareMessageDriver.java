/*
 * Hands a share request to the host through Capture.shareMessage and later turns the host's
 * activity result into the page's callback. exec adds the app's server id to the contentObject
 * argument, stores the callback, then calls the host. onActivityResult claims request code 11021
 * and reads a JSON string from the "data" extra. An empty or missing result counts as a cancel,
 * and unparsable JSON counts as a failure.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMessageDriver extends AbsDriver {

    public DriverCallback pendingCallback;

    @Override
    public void exec(IPageContext context, JSONObject args, DriverCallback callback) {

        if (null == context || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        try {
            // getJSONObject throws when contentObject is absent or not an object. Such requests go
            // to the catch and fail with the unsupported-host message instead of being sent.
            JSONObject contentObject = args.getJSONObject("contentObject");
            if (null != contentObject) {
                contentObject.put("serverId", context.getAppIdObj().getServerID());
            }
            // Set before the host call so that a result delivered for this request finds it.
            pendingCallback = callback;
            Capture.shareMessage(context.context(), args);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);

            callback.onFailed("宿主不支持!");
        }

    }

    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {

        if (requestCode != 11021) {
            return false;
        }

        // No stored callback means exec never reached the host call. The result is still claimed
        // so no other driver handles it.
        if (null == pendingCallback) {
            return true;
        }

        String dataStr = null;
        if (data != null) {
            dataStr = data.getStringExtra("data");
        }

        // A missing Intent or an empty "data" extra is reported as onCanceled rather than as a
        // failure.
        if (TextUtils.isEmpty(dataStr)) {
            pendingCallback.onCanceled();
        } else {
            try {
                JSONObject result = new JSONObject(dataStr);
                pendingCallback.onSuccess(result);
            } catch (JSONException e) {
                ExceptionHandler.getInstance().handle(e);
                pendingCallback.onFailed("json解析失败！");
            }
        }
        return true;
    }

    @Override
    public String getSign() {
        return "shareMessage";
    }
}
