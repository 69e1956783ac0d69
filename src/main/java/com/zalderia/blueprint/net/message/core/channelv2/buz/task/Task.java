/*
 * Describes one request to a server and collects its outcome. Callers set the server key,
 * intervals, channel type and listener, then call execute. execute hands the package from
 * buildRequestPackage to the shared channel maintainer and keeps the returned send task so that
 * cancel can stop it. The maintainer reports back through the IProtocolListener methods. Each of
 * these records the request, response or state and then forwards to the listener if it is still
 * reachable.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz.task;

import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.ISendTask;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.Cancelable;
import com.zalderia.blueprint.util.LogUtil;

import java.lang.ref.WeakReference;

public class Task implements IProtocolListener, Cancelable {
    /**
     * Shared placeholder, recognised by isNull through identity.
     */
    public static final Task NULL = new Task();
    public static final int ERROR_CODE = -1;
    public static final String ERROR_DESC = "未执行";

    private GdpPackage request; // 请求包
    private GdpPackage response;// 回包
    private String serKey; // 该任务Channel所属的server key
    private int[] intervals; // 任务控制间隔
    /**
     * Stays at ERROR_CODE and ERROR_DESC until onError overwrites them, so a task that never ran
     * reads as failed.
     */
    private int stateCode = ERROR_CODE; // 错误码，如果没有执行，也是ERROR_CODE
    private String stateDescr = ERROR_DESC; // 错误信息，如果没有执行，也是ERROR_DESC
    /**
     * Held weakly so that a pending task does not keep its listener alive; setStrongListener also
     * stores it in slistener so it cannot be collected.
     */
    public WeakReference<IListener> listener;
    public IListener slistener; //强引用
    private ISendTask task;
    private IChannel.Type channelType = IChannel.Type.ChannelSession;

    @Override
    public void onError(GdpPackage request, int info, String descr) {
        this.request = request;
        this.stateCode = info;
        this.stateDescr = descr;

        // Skipped when no listener was set or it has been garbage collected; the state is still
        // recorded.
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onError(this);
        }
    }

    @Override
    public void onProcess(GdpPackage request, double done) {
        this.request = request;

        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onProgress(this, done);
        }
    }

    @Override
    public void onResponse(GdpPackage request, GdpPackage response) {
        this.request = request;
        this.response = response;
        try {
            // A parse failure is only logged, and the listener is still notified with the stored
            // response.
            response.parseRaw();
        } catch (Exception e) {
            LogUtil.error(e);
        }

        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onResponse(this);
        }
    }

    @Override
    public final void cancel() {
        ISendTask task = this.task;
        // Null before execute, so cancelling a task that was never executed does nothing.
        if (task != null) {
            task.cancel();
        }
    }

    public final ISendTask execute() {
        // Each call builds a fresh package and replaces the stored send task, so cancel reaches
        // only the latest send.
        task = GDChannelMaintainer.shared().send(getSerKey(), this, buildRequestPackage(), getIntervals(), getChannelType());
        return task;
    }

    public IChannel.Type getChannelType() {
        return channelType;
    }

    public int[] getIntervals() {
        return intervals;
    }

    public IListener getListener() {
        return listener != null ? listener.get() : null;
    }

    public GdpPackage getRequest() {
        return request;
    }

    public GdpPackage getResponse() {
        return response;
    }

    public String getSerKey() {
        return serKey;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getStateDescr() {
        return stateDescr;
    }

    /**
     * 判断是否为占位任务
     *
     * @return True为NULL任务
     */
    public boolean isNull() {
        return this == NULL;
    }

    /**
     * 构造请求包
     *
     * @return 请求包
     */
    public GdpPackage buildRequestPackage() {
        // Returns null here; execute passes whatever this returns straight to the maintainer.
        return null;
    }

    public void setChannelType(IChannel.Type channelType) {
        this.channelType = channelType;
    }

    public void setIntervals(int[] intervals) {
        this.intervals = intervals;
    }

    public void setListener(IListener listener) {
        this.listener = new WeakReference<IListener>(listener);
    }

    public void setSerKey(String serKey) {
        this.serKey = serKey;
    }

    public void setStrongListener(IListener listener) {
        setListener(listener);
        this.slistener = listener;
    }


    /**
     * 网络连接任务监听
     */
    public interface IListener {
        /**
         * 网络错误
         */
        void onError(Task task);

        /**
         * 进度
         */
        void onProgress(Task task, double done);

        /**
         * 成功
         */
        void onResponse(Task task);
    }
}
