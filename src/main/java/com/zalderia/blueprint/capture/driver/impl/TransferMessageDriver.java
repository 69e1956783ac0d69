/*
 * Forwards a message-transfer request to the host through Capture.transferMessage and reports
 * success as soon as the call returns. The page context must be backed by an Activity, since it is
 * cast to one. Only HostNotSupportException is turned into a failure.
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

public class TransferMessageDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject args, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        try {
            Capture.transferMessage((Activity) context.context(), args);
            // Success means only that the host accepted the call; no result from the host is
            // awaited.
            callback.onSuccess(new JSONObject());
        } catch (HostNotSupportException e) {
            ExceptionHandler.getInstance().handle(e);

            callback.onFailed("宿主不支持!");
        }
    }

    @Override
    public String getSign() {
        return "transferMess";
    }
}
