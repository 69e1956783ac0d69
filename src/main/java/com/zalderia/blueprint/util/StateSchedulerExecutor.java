/*
 * Runs submitted tasks on a scheduled thread pool while counting how many are still pending, and
 * reports idleness through the callback. execute raises the counter before handing off a wrapped
 * task. The wrapper lowers the counter when the task ends and, if it reached zero, schedules a
 * check after delay milliseconds. That check calls onIdle only if the count is still zero and a
 * callback is set.
 */
package com.zalderia.blueprint.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StateSchedulerExecutor implements Executor{
	
	/*
	 * 静默后的回调函数
	 */
	public StateCallback callback;
	
	/*
	 * 调度线程池,在一定延时后判断没有需要处理的任务的话,则调用回调函数
	 */
	public ScheduledThreadPoolExecutor scheduler;
	
	/*
	 * 静默后的延时时间
	 */
	public long delay;
	
	/*
	 * 当前需要执行的异步任务数
	 */
	public AtomicInteger pendingCount = new AtomicInteger(0);
	
	public interface StateCallback {
		
		/*
		 * 进入静默的回调函数，可以在此处理堆积的事件
		 */
		public void onIdle();
	}
	
	
	public class RunnableWrapper implements Runnable {
		
		public Runnable task;
		
		public RunnableWrapper(Runnable task) {
			
			this.task = task;
		}
		
		@Override
		public void run() {

			try {
				task.run();
			} catch (Throwable e) {
				// 任务异常只记录日志，不向线程池抛出
				LogUtil.errorTaggedWithThrowable("BLUEPRINT", StateSchedulerExecutor.class.getSimpleName(), e);
			} finally {
				
				// Decrementing in finally means a task that throws still counts down, so it cannot
				// keep the executor from going idle.
				pendingCount.decrementAndGet();
				scheduleIdleCallback();
			}
		}
	}
	
	public StateSchedulerExecutor(int schedulerSize) {
		
		scheduler = new ScheduledThreadPoolExecutor(schedulerSize);
	}
	
	/*
	 * 在最后一次执行后的delay毫秒执行callback;
	 */
	public final void scheduleIdleCallback() {
		
		if(pendingCount.get() == 0) {
			
			scheduler.schedule(new Runnable() {
				
				@Override
				public void run() {

					// Re-checked after the delay: a task submitted in the meantime raises the
					// count, and this check then does nothing.
					if(pendingCount.get() == 0 && callback != null) {
						
						callback.onIdle();
					}
				}
				
			}, delay, TimeUnit.MILLISECONDS);
		}
	}
	
	
	/*
	 * 设置在最后一次执行后的延时时间,超时后会触发callback
	 */
	public void setDelay(long delay) {
		
		this.delay = delay;
	}
	

	@Override
	public void execute(Runnable command) {
		
		if(command == null) {
			return;
		}
		
		// The count is raised before handing off, so an idle check that runs before this task
		// starts already sees it as pending.
		pendingCount.incrementAndGet();
		scheduler.execute(new RunnableWrapper(command));
	}

	public void setCallback(StateCallback callback) {
		
		this.callback = callback;
	}

}
