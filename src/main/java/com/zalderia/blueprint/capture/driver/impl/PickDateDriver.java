/*
 * Shows a date picker with a type, a default time and optional bounds, and returns the picked
 * value as {"time": value}. A bound that is present but not readable as a long fails the request
 * before the picker opens. Picker errors also go to onFailed with their message.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureInvalidParamException;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.inter.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class PickDateDriver extends AbsDriver {

    @Override
    public String getSign() {
        return "pickDate";
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        if (pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        // defaultTime and type fall back to 0 when absent, as optLong and optInt do.
        long defaultTime = params.optLong("defaultTime");
        int dateType = params.optInt("type");
        try {
            // An absent bound stays 0. getLong accepts numeric strings, so "123" passes, while
            // "abc" fails with maxTime not long.
            long maxTime = 0;
            if (params.has("maxTime")) {
                try {
                    maxTime = params.getLong("maxTime");
                } catch (JSONException ex) {
                    throw new BpCaptureInvalidParamException("maxTime not long");
                }
            }
            long minTime = 0;
            if (params.has("minTime")) {
                try {
                    minTime = params.getLong("minTime");
                } catch (JSONException ex) {
                    throw new BpCaptureInvalidParamException("minTime not long");
                }
            }
            Capture.pickDate((Activity)pageContext.context(), dateType, defaultTime, minTime, maxTime, new Callback<Long>() {

                // onSuccess and onError answer the page; onComplete does nothing.
                @Override
                public void onSuccess(Long aLong) {
                    LogUtil.info("BLUEPRINT_JS", "pickDate return success " + aLong);
                    JSONObject res = new JSONObject();
                    try {
                        res.put("time", aLong);
                    } catch (JSONException e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                    // If putting time fails, the object is still sent, without time.
                    callback.onSuccess(res);
                }

                @Override
                public void onError(Throwable t) {
                    ExceptionHandler.getInstance().handle(t);
                    callback.onFailed(t.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (BpCaptureException e) {
            // Bound errors, and any BpCaptureException from pickDate, are reported, sent to
            // onFailed and logged.
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed(e.getMessage());
            LogUtil.info("BLUEPRINT_JS", "pickDate error " + e.getMessage());
        }
    }
}
