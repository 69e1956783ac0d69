/*
 * Netty 3 connection for GDP packages that matches each reply to the request that asked for it.
 * connect resolves and opens the socket off the caller's thread and moves the state through
 * Connecting to Connected or ConnectFail. sendPackage numbers, encodes and writes a package and
 * parks a SendTask that waits for it. A reply, a write error, onDisconnected or the shared timeout
 * timer can end a task, and only the one that wins SendTask.finish calls the listener, always
 * through the executor.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.InetSocketAddressUtil;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.TimerUtil;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * 原始的GDP连接（Netty 3）：给发出的包编号(seq)并编码，按seq把回包交给发送时的监听者，
 * 服务端主动发来的包(messageType=1)交给listener.onReceive；4字节的空包是心跳，回来的空包
 * 对应最早发出的那个空包。
 */
public class GDChannel implements IChannel {
    /** Shared by all channels, so a package resent on a new connection keeps a seq nobody else uses. */
    private static final AtomicInteger seqGenerator = new AtomicInteger(0);
    /** 发出后等回包的时间 */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * One timer thread serves the timeouts of all channels; its tasks only call finish and hand
     * the error to the executor, so they stay short.
     */
    private static final Timer timeoutTimer = TimerUtil.createNamedTimer("GDChannelTimeout", true);
    /** Connects and listener callbacks run here, never on the caller's or Netty's reading thread. */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final IChannelManager manager;
    private final IChannelListener listener;
    private volatile IChannelListener.State state = IChannelListener.State.ChannelInit;
    private volatile Channel channel;
    /**
     * Read in the connect callback, so a close that comes before the socket is open closes the new
     * socket at once.
     */
    private volatile boolean closed;
    private InetSocketAddress address;
    private final Map<Integer, SendTask> sendingTasks = new ConcurrentHashMap<>();
    /**
     * An empty reply carries no seq, so it is matched to the head of this queue, the oldest
     * waiting heartbeat.
     */
    private final Queue<SendTask> emptyTasks = new ConcurrentLinkedQueue<>();

    public GDChannel(IChannelManager manager, IChannelListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void connect(final InetSocketAddress address) {
        this.address = address;
        // The listener hears of Connecting on the caller's thread; resolving runs on the executor,
        // because building a resolved InetSocketAddress looks the host up and may block.
        changeState(IChannelListener.State.ChannelConnecting, 0, "");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // getServerAddress() gives an unresolved address, which a socket cannot connect to
                InetSocketAddress resolved = address.isUnresolved()
                        ? new InetSocketAddress(InetSocketAddressUtil.getHostString(address), address.getPort()) : address;
                manager.connect(resolved).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        if (!future.isSuccess()) {
                            LogUtil.warnTagged("BLUEPRINT_NET", "connect " + address + " failed: " + future.getCause());
                            changeState(IChannelListener.State.ChannelConnectFail, -1, "网络连接失败");
                            return;
                        }
                        channel = future.getChannel();
                        // Registered before the closed check, so even a socket closed at once here
                        // is known to the manager.
                        manager.registerChannel(GDChannel.this, channel);
                        // Pairs with close: close writes closed then reads channel, this writes
                        // channel then reads closed, and both fields are volatile, so at least one
                        // side sees the other and the socket gets closed.
                        if (closed) {
                            channel.close();
                        } else {
                            changeState(IChannelListener.State.ChannelConnected, 0, "");
                        }
                    }
                });
            }
        });
    }

    @Override
    public InetSocketAddress connectAddress() {
        return address;
    }

    @Override
    public void close() {
        closed = true;
        Channel c = channel;
        if (c != null) {
            c.close();
        } else {
            // With no socket yet, the state is set directly and the listener is not told.
            state = IChannelListener.State.ChannelClosed;
        }
    }

    @Override
    public int getSendingTaskCount() {
        return sendingTasks.size() + emptyTasks.size();
    }

    @Override
    public IChannelListener.State state() {
        return state;
    }

    @Override
    public ISendTask sendPackage(final GdpPackage pkg, IProtocolListener listener, int[] progressCmds) {
        Channel c = channel;
        // Fails at once, calling the listener on the caller's thread rather than the executor, and
        // returns no task.
        if (c == null || state != IChannelListener.State.ChannelConnected) {
            if (listener != null) {
                listener.onError(pkg, -1, "网络连接没有建立");
            }
            return null;
        }
        final SendTask task = new SendTask(pkg, listener);
        if (pkg.isEmptyPackage()) {
            if (listener != null) {
                // A heartbeat without a listener is written but not tracked, so no reply or
                // timeout is reported for it.
                emptyTasks.add(task);
            }
        } else {
            if (!pkg.built && pkg.getMessageType() != 2) {
                // a reply keeps the push's seq; a built package (a resend) keeps the seq in its bytes
                pkg.setSeq(seqGenerator.incrementAndGet());
            }
            pkg.prepare();
            // replies to the server's pushes (messageType 2) wait for nothing
            if (pkg.getMessageType() != 2 && listener != null) {
                // put replaces any task already stored under this seq; the older task's finish
                // uses the two-argument remove and cannot take out the newer one.
                sendingTasks.put(pkg.getSeq(), task);
            }
        }
        // Same monitor as the synchronized finish: a reply or write error either finishes the task
        // first, so nothing is scheduled, or after, so it cancels the timeout. Without this,
        // Timer.schedule could get a cancelled TimerTask and throw IllegalStateException.
        synchronized (task) {
            if (task.isWaiting()) {
                timeoutTimer.schedule(task.timeoutTask, TIMEOUT);
            }
        }
        // A failed write fails the task only if it still waits; untracked sends, meaning no
        // listener or a reply, get no error.
        c.write(pkg).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (!future.isSuccess() && task.finish()) {
                    deliverError(task, -1, "发送失败");
                }
            }
        });
        return task;
    }

    @Override
    public void onDisconnected() {
        // 0 when close began the teardown, -1 when the link dropped on its own; waiting tasks fail
        // with -1 in both cases.
        int code = closed ? 0 : -1;
        LogUtil.debugTagged("BLUEPRINT_NET", "channel disconnected " + address + " code=" + code);
        // The concurrent collections' iterators allow finish to remove entries during the loop.
        for (SendTask task : sendingTasks.values()) {
            if (task.finish()) {
                deliverError(task, -1, "网络连接断开");
            }
        }
        for (SendTask task : emptyTasks) {
            if (task.finish()) {
                deliverError(task, -1, "网络连接断开");
            }
        }
        changeState(IChannelListener.State.ChannelClosed, code, code == 0 ? "" : "网络连接断开");
    }

    @Override
    public void onReceivePackage(final GdpPackage pkg) {
        // If the oldest heartbeat has just timed out, finish returns false and this reply is
        // dropped, not given to the next one.
        if (pkg.isEmptyPackage()) {
            SendTask task = emptyTasks.peek();
            if (task != null && task.finish()) {
                deliverResponse(task, pkg);
            }
        } else if (pkg.getMessageType() == 2) {
            // Matched by seq; a reply whose task already timed out, was cancelled or failed finds
            // nothing and is only logged.
            SendTask task = sendingTasks.get(pkg.getSeq());
            if (task != null && task.finish()) {
                deliverResponse(task, pkg);
            } else {
                LogUtil.warnTagged("BLUEPRINT_NET", "no request waits for reply seq=" + pkg.getSeq() + " op=" + pkg.getOpcode());
            }
        } else {
            // Any other message type is a push from the server and goes to the channel listener,
            // not to a send task.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(GDChannel.this, pkg);
                }
            });
        }
    }

    @Override
    public void onReceiveProgress(int sequence, double progress) {
        // Unlike replies, progress is passed on directly on the calling thread, and only while the
        // task still waits.
        SendTask task = sendingTasks.get(sequence);
        if (task != null && task.listener != null) {
            task.listener.onProcess(task.request, progress);
        }
    }

    /**
     * The field is written before the listener is told, so the listener already sees the new state
     * through state(); this runs on whatever thread calls it.
     */
    private void changeState(final IChannelListener.State newState, final int code, final String msg) {
        state = newState;
        listener.onChannelStateChanged(this, code, msg, newState);
    }

    /**
     * Only tasks that won finish reach here, and only tasks with a listener are ever stored, so
     * task.listener is never null.
     */
    private void deliverResponse(final SendTask task, final GdpPackage response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.listener.onResponse(task.request, response);
            }
        });
    }

    private void deliverError(final SendTask task, final int code, final String msg) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.listener.onError(task.request, code, msg);
            }
        });
    }

    /** 一个等回包的发送任务 */
    private class SendTask implements ISendTask {
        final GdpPackage request;
        final IProtocolListener listener;
        final TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (finish()) {
                    // -12 marks a timeout, apart from the -1 used for send failures and
                    // disconnects.
                    deliverError(SendTask.this, -12, "请求超时");
                }
            }
        };

        SendTask(GdpPackage request, IProtocolListener listener) {
            this.request = request;
            this.listener = listener;
        }

        /**
         * Compares by identity, so a newer task stored under the same seq does not make this one
         * count as waiting.
         */
        boolean isWaiting() {
            return sendingTasks.get(request.getSeq()) == this || emptyTasks.contains(this);
        }

        /** Takes the task out of waiting; true only for the first caller, who then tells the listener. */
        synchronized boolean finish() {
            // The non-short-circuit | runs both removals, and the seq entry goes only if it still
            // maps to this task. Cancelling a TimerTask that was never scheduled has no effect.
            boolean waiting = emptyTasks.remove(this) | sendingTasks.remove(request.getSeq(), this);
            timeoutTask.cancel();
            return waiting;
        }

        @Override
        public void cancel() {
            // Sends the listener nothing itself, and once it wins finish no reply, error or
            // timeout reaches the listener either.
            finish();
        }
    }
}
