/*
 * Starts a handwriting capture for the calling page under "handWrite" and delivers its result
 * later. exec stores the callback and watermark settings in fields and hands off to
 * Capture.captureHandWrite. The matching onActivityResult reads handWriteUrl and stars from the
 * result Intent and completes the stored callback once. Because the stored callback is the state
 * shared between the two calls, one driver instance holds only one pending capture at a time.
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
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

/**
 * 执行手写功能
 */
public class HandWriteDriver extends AbsDriver {
    public DriverCallback callback;
    public String watermarkMode;
    public String watermarkContent;

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {

        // The capture has to be started from an Activity, so any other context fails at once.
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed((String) null);
            return;
        }
        this.callback = callback;
        // Defaults apply when keys are absent: watermark mode "No", content "TimeAddress", and
        // maxStars 0 from optInt.
        watermarkMode = jobj.optString("watermarkMode", "No");
        watermarkContent = jobj.optString("watermarkContent", "TimeAddress");
        int maxStars = jobj.optInt("maxStars");
        try {
            Capture.captureHandWrite((Activity) context.context(), getVisualName(), watermarkMode, watermarkContent,
                    maxStars);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed("失败!");
        }
    }

    @Override
    public boolean onActivityResult(IPageContext context, int requestCode, int resultCode, Intent data) {
        // With no pending exec there is nothing to complete, so the result is not handled here.
        if (callback == null)
            return false;
        if (requestCode == 11011) {
            if (resultCode == Activity.RESULT_OK) {
                JSONObject result = new JSONObject();
                String url = data.getStringExtra("handWriteUrl");
                int stars = data.getIntExtra("stars", 0);
                if (!TextUtils.isEmpty(url))
                    JsonUtil.putOptValue(result, "handWriteUrl", url);
                // A stars value of 0 is treated as no rating and is left out of the result.
                if (stars != 0)
                    JsonUtil.putOptValue(result, "stars", stars);
                callback.onSuccess(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCanceled();
            }
            // Clearing the callback makes a repeated result for this code fall through to false. A
            // result code other than OK or CANCELED also ends here without calling back.
            callback = null;
            return true;
        }
        return false;
    }

    @Override
    public String getSign() {
        return "handWrite";
    }
}
