/*
 * Receives progress values and messages from a RateTask, identified by the task's tag.
 */
package com.zalderia.blueprint.util;

import android.os.Message;

public interface RateTaskListener {

	public void onProgress(String tag, int progress);

	public void onMessage(String tag, Message msg);

}
