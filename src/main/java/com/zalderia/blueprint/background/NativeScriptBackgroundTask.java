/*
 * Runs a script trigger command carried in a child task's data through the JsController for the
 * task's account, session and app, then reports success, or -1 on any exception.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.nativescript.JsController;
import com.zalderia.blueprint.nativescript.ScriptTriggerCommand;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

public class NativeScriptBackgroundTask extends AbsBackgroundTask {

	@Override
	public void run() {
		try {
			NativeScriptTaskInfo taskInfo = JsonUtil.parseBean(childTaskInfo.getData(),
					NativeScriptTaskInfo.class);
			// this.taskInfo is the inherited parent TaskInfo, which the local variable parsed from
			// the child data shadows.
			JsController jsController = JsController.getInstance(accountId, sessionToken, this.taskInfo.getAppId());
			ScriptTriggerCommand scriptCmd = taskInfo.getCommand();
			// A missing command still ends in onSuccess2.
			if (scriptCmd != null) {
				jsController.runTriggerCommand(scriptCmd);
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
			onFailure(-1, null);
			return;
		}

		onSuccess2();
	}

	@Override
	public int getTaskType() {
		return 5;
	}
}
