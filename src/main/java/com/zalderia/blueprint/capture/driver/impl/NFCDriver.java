/*
 * Reads an NFC tag for the page under "checkNFC" by launching NFCActivity for a result. exec
 * stores the callback and starts the activity with requestCode. onActivityResult matches that same
 * code, copies nfcid and nfcdata from the returned Intent into a JSON result and completes the
 * stored callback once.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.activity.NFCActivity;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

/**
 * 执行NFC读取功能
 */
public class NFCDriver extends AbsDriver {
    public DriverCallback callback;
    /**
     * The same field is used both to start NFCActivity and to match its result, so the two always
     * agree.
     */
    public final int requestCode = 11008;

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        Activity activity = (Activity) context.context();
        this.callback = callback;
        Intent intent = new Intent(context.context(), NFCActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onActivityResult(IPageContext context, int requestCode, int resultCode, Intent data) {
        if (callback == null)
            return false;
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                JSONObject result = new JSONObject();
                String nfcid = data.getStringExtra("nfcid");
                String nfcdata = data.getStringExtra("nfcdata");
                // Empty or missing extras are left out rather than stored as empty strings, so a
                // successful result may be an empty object.
                if (!TextUtils.isEmpty(nfcid))
                    JsonUtil.putOptValue(result, "nfcid", nfcid);
                if (!TextUtils.isEmpty(nfcdata))
                    JsonUtil.putOptValue(result, "nfcdata", nfcdata);
                callback.onSuccess(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCanceled();
            }
            // After any result for this code the callback is dropped, so a repeated delivery
            // returns false. Result codes other than OK and CANCELED end here with no call back.
            callback = null;
            return true;
        }
        return false;
    }

    @Override
    public String getSign() {
        return "checkNFC";
    }
}
