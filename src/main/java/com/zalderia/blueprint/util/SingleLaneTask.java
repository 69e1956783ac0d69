/*
 * Runs at most one execute at a time and hands its result to every callback queued for that run.
 * Callbacks enqueued during a run join the current batch, or wait for the next run when state is
 * 1. When execute's callback fires, drainQueue delivers the result to the batch, and onFinished
 * starts another run if callbacks remain. If execute never calls its callback, running stays true
 * and later callbacks only pile up.
 */
package com.zalderia.blueprint.util;

import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.List;

abstract public class SingleLaneTask<T> {
	public List<Consumer<T>> currentQueue = new ArrayList<Consumer<T>>();
	public List<Consumer<T>> nextQueue = new ArrayList<Consumer<T>>();
	public boolean running = false;
	public boolean pendingRun = false;
	public int state = 0;

	abstract public void execute(Consumer<T> callback);

	public void enqueue(Consumer<T> callback) {
		synchronized (this) {
			if (running) {
				if (state == 1) {
					pendingRun = true;
					nextQueue.add(callback);
				} else {
					// If it is added before the running batch is drained, the callback gets that
					// run's result; if added after, it lands in the fresh list and onFinished
					// starts a new run for it.
					currentQueue.add(callback);
				}
				return;
			}
			running = true;
			currentQueue.add(callback);
		}
		// Called outside this method's lock block, but when reached through onFinished, that
		// method's lock is still held.
		execute(new Consumer<T>(){
			@Override
			public void accept(T t) {
				drainQueue(t);
				onFinished();
			}
		});
	}

	public final synchronized void onFinished() {
		running = false;
		if (pendingRun) {
			pendingRun = false;
			// Waiting callbacks join the list before the emptiness check, so they trigger the next
			// run.
			currentQueue.addAll(nextQueue);
			nextQueue = new ArrayList<Consumer<T>>();
		}
		if (!currentQueue.isEmpty()) {
			// A null callback restarts execute for the callbacks waiting in currentQueue;
			// drainQueue skips the null.
			enqueue(null);
		}
	}

	public final void drainQueue(T t) {
		List<Consumer<T>> queue = null;
		synchronized (this) {
			queue = currentQueue;
			// Swapped under the lock and then called outside it, so other threads can enqueue
			// while the callbacks run.
			currentQueue = new ArrayList<Consumer<T>>();
		}
		for (Consumer<T> callback : queue) {
			if (callback != null) {
				callback.accept(t);
			}
		}
	}
}
