/*
 * Throttles execute() so it runs at most once per delayMs window. The first trigger runs at once
 * and opens a window, and triggers inside the window merge into one pending run that starts the
 * next window. With delayMs 100, triggers at 0, 30 and 60 ms give one execute at 0 and one at
 * about 100.
 */
package com.zalderia.blueprint.util;

import java.util.Timer;
import java.util.TimerTask;

public class RateLimitRunner {
	
	public static final Timer timer = TimerUtil.createNamedTimer("RateLimitRunner",true);

	public long delayMs;
	
	public int pending = 0;
	public int scheduled = 0;
	
	public RateLimitRunner(long delayMs) {
		this.delayMs = delayMs;
	}

	public final synchronized void onDelayElapsed() {
		scheduled = 0;
		if(pending == 1){
			pending = 0;
			trigger();
		}
	}
	
	public final synchronized void scheduleDelay() {
		scheduled = 1;
		// One timer thread serves every instance, and execute for a pending run happens on it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try{
					// Errors are swallowed because an exception escaping a TimerTask would end the
					// shared Timer thread.
					onDelayElapsed();
				}catch(Throwable t){}
			}
		}, delayMs);
	}

	public synchronized void trigger() {
		if (scheduled == 0) {
			scheduleDelay();
			execute();
		}
		else{
			pending = 1;
		}
	}
	
	public void execute() {
	}
}
