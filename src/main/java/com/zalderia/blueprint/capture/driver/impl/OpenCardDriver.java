/*
 * Opens a user's card for the userID param and reports success as soon as the call returns. A host
 * that does not support this gets one failure message, and any other exception gets another.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.host.HostNotSupportException;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONObject;

public class OpenCardDriver extends AbsDriver {

    @Override
    public String getSign() {
        return "openCard";
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        if (pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        String userID = params.optString("userID");
        try {
            Capture.openUserCard(pageContext.context(), userID);
            // Success only means openUserCard did not throw, and no result data is sent.
            callback.onSuccess();
        } catch (HostNotSupportException hostNotSupported) {
            callback.onFailed("应用不支持！");
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
            callback.onFailed("打开用户名片失败！");
        }
    }
}
