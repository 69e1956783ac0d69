/*
 * Creates a Timer whose worker thread renames itself on its first, immediately scheduled task.
 */
package com.zalderia.blueprint.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

	public static Timer createNamedTimer(final String name, final boolean isDaemon){
		Timer t = new Timer(isDaemon);
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Thread.currentThread().setName(name);
			}

		}, 0);
		return t;
	}

}
