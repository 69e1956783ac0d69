/*
 * Starts a background task described by the request JSON through the BackgroundTaskController for
 * the current user and server. With "immediately" true, it waits for the task and forwards its
 * result; otherwise it starts the task without a listener and reports success at once.
 */
package com.zalderia.blueprint.capture.driver.impl;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.background.BackgroundTaskController;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.inter.Callback;

import org.json.JSONObject;

public class ExecuteTaskDriver extends AbsDriver {
	@Override
	public String getSign() {
		return "executeTask";
	}

	@Override
	public void exec(IPageContext pageContext, JSONObject params, final DriverCallback callback) {
		if (pageContext == null || params == null) {
			callback.onFailed("参数为空");
			return;
		}

		// hasUserIdAndAppId comes from AbsDriver; both ids are needed to pick the controller
		// below.
		if (!hasUserIdAndAppId(pageContext)) {
			callback.onFailed("未登录或没有应用信息!");
			return;
		}

		boolean immediately = params.optBoolean("immediately", false);

		try {
			AppID appID = pageContext.getAppIdObj();
			String bpIDForHost = appID.getServerID();
			BackgroundTaskController backgroundTaskController = BackgroundTaskController.getController(pageContext.getUserUniId(), bpIDForHost);

			if (immediately) {
				// The task's result object is converted to JSON for the callback, while both
				// onError and onComplete report failure with a null message.
				backgroundTaskController.startTaskFromJson(params, appID.getAppIdWithDomainServer(), new Callback() {
					@Override
					public void onError(Throwable e) {
						callback.onFailed(null);
					}

					@Override
					public void onSuccess(Object o) {
						JSONObject jsonObject = JsonUtil.toJsonObjectFrom(o);
						callback.onSuccess(jsonObject);
					}

					@Override
					public void onComplete() {
						callback.onFailed(null);
					}
				});
			} else {
				backgroundTaskController.startTaskFromJson(params, appID.getAppIdWithDomainServer(), null);

				callback.onSuccess();
			}
		} catch (Exception e) {
			// Exceptions from the controller lookup or the task start are logged and reported as a
			// failure with no message.
			ExceptionHandler.getInstance().handleException(e);
			callback.onFailed(null);
		}
	}

}
