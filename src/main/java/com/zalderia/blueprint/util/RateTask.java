/*
 * Runnable base for a task that reports progress and messages, labelled with its tag, to an
 * optional RateTaskListener; without a listener the notifications are dropped.
 */
package com.zalderia.blueprint.util;

import android.os.Message;

abstract public class RateTask implements Runnable {

	public RateTaskListener listener;
	public String tag;
	public boolean cancelled = false;

    public void notifyProgress(int progress) {
		if(listener!=null) {
			listener.onProgress(tag, progress);
		}
	}

	public void notifyMessage(Message msg) {
		if(listener!=null) {
			listener.onMessage(tag,msg);
		}
	}

    public void setListener(RateTaskListener listener) {
		this.listener = listener;
	}

}
