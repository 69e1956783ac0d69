/*
 * Opens the device's messaging app with an optional recipient and body taken from the page
 * arguments. Success is reported as soon as the activity is started, not when a message is sent.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;

import org.json.JSONObject;

public class SendSMSDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject argsJson, DriverCallback callback) {
        if (null == context || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        String phoneNumber = argsJson.optString("phoneNumber");
        String content = argsJson.optString("content");
        // The call fails only when both are empty; either one alone is enough.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(phoneNumber)) {
            callback.onFailed("参数为空！");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Intent.setData clears the type, so when a phone number is present the intent ends with
        // an sms: URI and no type.
        intent.setType("vnd.android-dir/mms-sms");

        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("sms_body", content);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // For example, phoneNumber "123" becomes the URI "sms:123".
            intent.setData(Uri.fromParts("sms", phoneNumber, null));
        }
        context.context().startActivity(intent);
        callback.onSuccess();
    }

    @Override
    public String getSign() {
        return "sendSMS";
    }
}
