/*
 * Service base class that runs each start request's intent on a fixed thread pool and stops itself
 * once idle. onStartCommand records the start id and submits a ServiceCommand, which runs
 * onHandleIntent2 on a pool thread and then posts back to the handler to drop its id. When no ids
 * remain, a stop is scheduled after getIdleDelay, and any new start cancels it. onCreate must run
 * before onStartCommand because it builds the set, the pool and the handler.
 */
package com.zalderia.blueprint.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MultiThreadIntentService extends Service {

	public ExecutorService executor;
	public Set<Integer> runningIds;

	public Handler handler;

	@Override
	public void onCreate() {
		LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", getClass().getSimpleName()
				+ "---onCreate()");
		runningIds = Collections.synchronizedSet(new HashSet<Integer>());
		// The pool size is fixed at whatever getThreadCount returns when the service is created,
		// and the counter numbers the threads from 1.
		executor = Executors.newFixedThreadPool(getThreadCount(),
				new ThreadFactory() {
					public AtomicInteger counter = new AtomicInteger();

					public Thread newThread(Runnable r) {
						return new Thread(r, this.getClass().getSimpleName()
								+ "-executor"
								+ "-"
								+ counter.incrementAndGet());
					}
				});
		// Created on the thread running onCreate, the service's main thread, so the posted removal
		// and stop tasks run there too.
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", getClass().getSimpleName()
				+ "---onDestroy()");
		// Commands already queued still run after shutdown, but no new ones are accepted.
		executor.shutdown();
	}

	public Runnable stopSelfTask = new Runnable() {

		public void run() {
			// Rechecks emptiness because a start may have added an id after this stop was
			// scheduled.
			if (runningIds.isEmpty()) {
				stopSelf();
			}
		}
	};

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancels any pending idle stop because new work is arriving.
		handler.removeCallbacks(stopSelfTask);
		// A start id that is already in the set is not submitted again.
		if (runningIds.add(startId)) {
			this.executor.execute(new ServiceCommand(startId, intent));
		}
		// If the process is killed, the system does not recreate the service just to redeliver
		// this intent.
		return START_NOT_STICKY;
	}

	public abstract void onHandleIntent2(Intent intent);

	public abstract int getThreadCount();

	public abstract long getIdleDelay();

	public class ServiceCommand implements Runnable {
		public Intent intent;
		public int startId;

		public ServiceCommand(int startId, Intent intent) {
			this.intent = intent;
			this.startId = startId;
		}

		public void run() {
			try {
				onHandleIntent2(intent);
			} catch (Exception e) {
				LogUtil.errorTaggedWithThrowable("BLUEPRINT",
						getClass().getSimpleName() + "---onHandleIntent()", e);
			} finally {
				// Runs even if onHandleIntent2 throws, so a failing command still releases its id
				// and lets the service stop.
				handler.post(new Runnable() {
					public void run() {
						runningIds.remove(startId);
						if (runningIds.isEmpty()) {
							handler.postDelayed(stopSelfTask, getIdleDelay());
						}
					}
				});
			}
		}
	}
}
