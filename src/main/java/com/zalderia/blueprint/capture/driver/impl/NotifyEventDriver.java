/*
 * Receives event notices from the page under "notifyEvent" and acts on only one of them. For event
 * 2 it asks AppManager how many records the user holds for this app and, when there are none,
 * tells the host to post a push notification. Every other event value, including a missing one
 * that defaults to 0, just succeeds.
 */
package com.zalderia.blueprint.capture.driver.impl;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.syncmanager.AppManager;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONObject;

/**
 * 通知事件
 */
public class NotifyEventDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null) {
            callback.onFailed((String) null);
            return;
        }
        // Any exception, including one from a null jobj, goes to ExceptionHandler and is reported
        // as a failure.
        try {
            int event = jobj.optInt("event", 0);
            AppID appId = context.getAppIdObj();
            if (event == 2) {
                int count = AppManager.getInstance().getRecordCount(context.getUserUniId(), appId.getAppIdWithDomainServer());
                if (count == 0) {
                    Hoster.notifyPushNotification(context.getUserUniId());
                }
            }
            callback.onSuccess();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed((String) null);
        }
    }

    @Override
    public String getSign() {
        return "notifyEvent";
    }
}
