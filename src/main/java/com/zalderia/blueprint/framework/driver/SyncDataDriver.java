/*
 * Starts a full data sync of the page's app for the current user and server and reports only its
 * end state to the page. The sync runs as an rx Observable from SyncAllDataInAppTask, and a null
 * page context fails at once without starting it.
 */
package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.syncmanager.SyncAllDataInAppTask;

import org.json.JSONObject;

import rx.Subscriber;

public class SyncDataDriver extends AbsDriver {

    @Override
    public void exec(final IPageContext context, final JSONObject params, final DriverCallback callback) {
        if (context == null) {
            callback.onFailed(null);
        } else {
            String appId = params.optString("appId");
            String domain = params.optString("domain");
            String userId = context.getUserUniId();
            final String serverId = context.getAppIdObj().getServerID();
            String appIdWithDomain = context.getAppIdObj().getAppIdWithDomain();
            SyncAllDataInAppTask syncAllDataInAppTask = new SyncAllDataInAppTask(userId, serverId, appIdWithDomain, true,
                    true);
            // Intermediate Boolean emissions are ignored. Success is reported only when the
            // observable completes, and any error becomes a generic sync-failure message without
            // the exception details.
            syncAllDataInAppTask.toObservable().subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    callback.onSuccess();
                }

                @Override
                public void onError(Throwable e) {
                    callback.onFailed("同步失败!");
                }

                @Override
                public void onNext(Boolean aBoolean) {
                }
            });
        }
    }

    @Override
    public String getSign() {
        return "syncData";
    }
}
