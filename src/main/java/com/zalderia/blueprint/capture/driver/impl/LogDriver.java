/*
 * Writes a message from the page script into the app log under the tag BLUEPRINT_JS, registered
 * under the sign "bpLog".
 */
package com.zalderia.blueprint.capture.driver.impl;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.LogUtil;

import org.json.JSONObject;

/**
 * 写日志
 */
public class LogDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || jobj == null) {
            callback.onFailed((String) null);
            return;
        }
        try {
            // A missing level becomes 0 and a missing msg becomes an empty string, since optInt
            // and optString return those defaults.
            LogUtil.logMessage("BLUEPRINT_JS", jobj.optInt("level"), jobj.optString("msg"), null, false);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed((String) null);
            LogUtil.error(e);
        }
    }

    @Override
    public String getSign() {
        return "bpLog";
    }
}
