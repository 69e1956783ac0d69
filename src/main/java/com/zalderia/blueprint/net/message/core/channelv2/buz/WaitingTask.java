/*
 * Holds a queued request until a real send task is attached, and fails it if none arrives in time.
 * The constructor schedules a timeout on a shared daemon timer. attach cancels that timeout. If
 * the timeout fires with no task attached, it removes this entry from the shared waiting list and
 * reports an error to the listener. The delay is one static value shared by every instance: each
 * timeout adds 15 seconds and each attach resets it to 30, so after two timeouts in a row the next
 * task waits 60 seconds.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz;

import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.ISendTask;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.TimerUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 请求队列等待任务
 */
public class WaitingTask implements ISendTask {
    private static final Timer checkTimer = TimerUtil.createNamedTimer("WaitingTaskChecker", true);

    private ISendTask actTask;
    private int[] intervals; // 重试间隔
    private IProtocolListener listener;
    private GdpPackage request;
    private List<WaitingTask> waitingContainer;

    private TimerTask timeOutTask = new TimerTask() {
        @Override
        public void run() {
            try {
                // The error fires only when no real task was attached; any throwable is swallowed
                // so one failure cannot stop the shared timer thread.
                if (actTask == null) {
                    onTimeOut();
                }
            } catch (Throwable ignored) {

            }
        }
    };

    private static int timeout = 30; // 默认30秒

    public WaitingTask(List<WaitingTask> waitingContainer, GdpPackage request, int[] intervals, IProtocolListener listener) {
        this.waitingContainer = waitingContainer;
        this.request = request;
        this.intervals = intervals;
        this.listener = listener;
        checkTimer.schedule(timeOutTask, getTimeOut());
    }

    private int getTimeOut() {
        return timeout * 1000;
    }

    private void onTimeOut() {
        timeout += 15;
        // The error is reported only if this task was still in the list, so a task already
        // cancelled or removed reports nothing.
        if (waitingContainer.remove(this)) {
            getListener().onError(getRequest(), -12, "请求超时");
        }
    }

    public void attach(ISendTask actTask) {
        timeOutTask.cancel();
        this.actTask = actTask;
        timeout = 30; //如果成功，则恢复初始
        // Drops the cancelled timeout from the timer's queue.
        checkTimer.purge();
    }

    public int[] getIntervals() {
        return intervals;
    }

    public IProtocolListener getListener() {
        return listener;
    }

    public GdpPackage getRequest() {
        return request;
    }

    @Override
    public void cancel() {
        timeOutTask.cancel();
        ISendTask actTask = this.actTask;
        if (actTask != null) {
            actTask.cancel();
        }
        waitingContainer.remove(this);
    }
}
