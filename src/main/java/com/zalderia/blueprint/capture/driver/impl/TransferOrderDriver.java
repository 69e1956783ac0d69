/*
 * Starts an order transfer in the host through Capture.transferOrders and completes the page's
 * callback when the host returns an activity result with request code 11020. exec stores the
 * callback before calling the host. onActivityResult builds a JSON result from the returned extras
 * and clears the stored callback once it is answered, so each result answers at most one call.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

public class TransferOrderDriver extends AbsDriver {

    public DriverCallback pendingCallback;

    @Override
    public void exec(IPageContext context, JSONObject argsJson, DriverCallback callback) {
        if (null == context || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        // Stored before the host call so the later result can find it. If the call throws, the
        // caller fails immediately.
        pendingCallback = callback;
        try {
            Capture.transferOrders(context.context(), argsJson);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);

            callback.onFailed("宿主不支持!");
        }
    }

    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {

        if (requestCode != 11020) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            // -1 is the fallback when the host sends no stateCode, and it falls into the non-zero
            // branch.
            int stateCode = data.getIntExtra("stateCode", -1);
            String stateDesc = data.getStringExtra("stateDesc");
            String id = data.getStringExtra("id");
            String domain = data.getStringExtra("domain");
            JSONObject result = new JSONObject();
            JsonUtil.putOptValue(result, "stateCode", stateCode);
            // For example, stateCode 0 with id "a1" and domain "d" yields
            // {"stateCode":0,"data":{"id":"a1","domain":"d"}}, while stateCode 3 yields
            // {"stateCode":3,"stateDesc":...}. Non-zero codes still go to onSuccess, so the page
            // must inspect stateCode.
            if (stateCode == 0) {
                JSONObject objData = new JSONObject();
                JsonUtil.putOptValue(objData, "id", id);
                JsonUtil.putOptValue(objData, "domain", domain);
                JsonUtil.putOptValue(result, "data", objData);
            } else {
                JsonUtil.putOptValue(result, "stateDesc", stateDesc);
            }
            if (null != pendingCallback) {
                pendingCallback.onSuccess(result);
                pendingCallback = null;
            }

        } else {
            // Any result code other than RESULT_OK, including a cancel, is reported as a failure
            // with no message.
            if (null != pendingCallback) {
                pendingCallback.onFailed(null);
                pendingCallback = null;
            }

        }
        return true;
    }

    @Override
    public String getSign() {
        return "transferOrder";
    }
}
