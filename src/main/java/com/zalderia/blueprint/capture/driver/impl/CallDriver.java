/*
 * Handles the "call" sign. It builds a dial intent for the given phone number and starts it from
 * the page's Activity, and it fails when the number is blank or no Activity is available.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.IntentHelper;

import org.json.JSONObject;

public class CallDriver extends AbsDriver {
    @Override
    public String getSign() {
        return "call";
    }

    @Override
    public void exec(final IPageContext pageContext, JSONObject params, DriverCallback callback) {
        // The intent is started from the page context, so anything other than an Activity is
        // rejected here with a null message.
        if(pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        // optString returns "" rather than null for a missing key, so emptiness is what is checked.
        String phoneNumber = params.optString("phoneNumber");
        if(!TextUtils.isEmpty(phoneNumber))
        {
            Intent dialIntent = IntentHelper.makeDialIntent(phoneNumber);
            // Success is reported as soon as startActivity returns, which is before the user
            // places any call.
            pageContext.context().startActivity(dialIntent);
            callback.onSuccess();
        }
        else
        {
            // The failure message is fixed, so it does not say which key was missing.
            callback.onFailed("参数为空！");
        }

    }
}
