/*
 * Keeps one process-wide registry of per-server network maintainers, keyed by a composite
 * "ip#appId" key, and drives periodic heartbeats through the default maintainer. Servers are
 * added, replaced, closed and removed through the registry map, with compound updates done while
 * holding a lock on that map. The default maintainer is held in its own field and is also stored
 * under the key "default". Heartbeats run as a periodic JobScheduler job on Lollipop and above, or
 * as a repeating alarm that starts PushService below it. A connectivity receiver also sends a
 * heartbeat when the network becomes available, and server versions that arrive over RxBus are
 * cached for lookup.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zalderia.blueprint.net.message.core.channelv2.GDOioChannelBuilder;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.ISendTask;
import com.zalderia.blueprint.net.message.core.channelv2.ServerVersionAction;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.service.BlueprintPushJobService;
import com.zalderia.blueprint.net.message.service.PushService;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.OsVersionUtils;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Single;
import rx.functions.Action1;
import rx.functions.Func0;

public class GDChannelMaintainer implements ISessionClose {

    /**
     * startJob schedules with this id and stopHeartbeat cancels with it, so scheduling again
     * replaces the existing job instead of adding a second one.
     */
    public static final int JOB_SERVICE_ID = 1048560;

    private static GDChannelMaintainer instance;

    /**
     * Synchronized so that concurrent first calls build only one instance, because the constructor
     * registers a broadcast receiver and an RxBus subscription.
     */
    public static synchronized GDChannelMaintainer shared() {
        if (instance == null)
            instance = new GDChannelMaintainer();
        return instance;
    }

    /**
     * 构建复杂的服务器key</br>
     * <p>
     * 如果有appid,那么key构建为ip#appid<br/>
     * 如果没有appid,则退化为ip
     * </p>
     */
    public static String buildComplexServerKey(String ip, String appId) {
        // For example, ("host", "a1") gives "host#a1", while a null or blank appId gives just
        // "host".
        if (StringUtil.isBlank(appId))
            return ip;
        else
            return ip + "#" + appId;
    }

    /**
     * 分离出来自appid的ip
     */
    public static Pair<String, String> split(String complexServerKey) {
        // Splits at the first '#', so "host#a1#b" gives ("host", "a1#b"). Because the check is
        // flagIndex > 0, a key with no '#' or with '#' at index 0 is returned whole with an empty
        // appId. The key must not be null.
        int flagIndex = complexServerKey.indexOf("#");
        if (flagIndex > 0) {
            String ip = complexServerKey.substring(0, flagIndex);
            String appId = complexServerKey.substring(flagIndex + 1);
            return new Pair<>(ip, appId);
        } else
            return new Pair<>(complexServerKey, "");
    }

    /**
     * Single reads rely on ConcurrentHashMap, while get-then-put and snapshot-then-clear sequences
     * hold a lock on this map.
     */
    private Map<String, IGDServerNetMaintainer> serverNetMaintainers = new ConcurrentHashMap<>();

    // 是否已开始心跳
    private AtomicBoolean isHeartbeat = new AtomicBoolean(false);
    // 默认的服务器
    private IGDServerNetMaintainer defaultNetMaintainer;
    // 临时使用的服务器，此值可为空
    private IGDServerNetMaintainer tempNetMaintainer;

    /**
     * Created only on the pre-Lollipop path of startHeartbeat and stays null on the job path.
     */
    private PendingIntent sender;
    private AlarmManager alarmManager;
    private JobScheduler jobScheduler;

    private ConnectivityManager connManager;

    private Func0<Single<Boolean>> heartBeatOperation;


    /**
     * 是否使用长连接标志,默认为false
     */
    private boolean useHostLongSession;

    private ISessionClose sessionCloseListener;

    /**
     * 270 * 1000 ms is 270000 ms, or 4.5 minutes, and is used as both the job period and the alarm
     * interval.
     */
    private static final long INTERVAL = 270 * 1000;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            NetworkInfo otherNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // When both are known but their types differ, the broadcast concerns a network other
            // than the active one and is ignored. If either is null, the check is skipped.
            if (activeNetInfo != null && otherNetInfo != null) {
                //并不是网络状态真的发生了改变，不处理
                if (activeNetInfo.getType() != otherNetInfo.getType()) {
                    return;

                }
            }

            // sendHeartbeat itself does nothing when no default maintainer has been set.
            if (activeNetInfo != null && activeNetInfo.isAvailable())
                sendHeartbeat();
        }
    };

    /**
     * A plain HashMap that the RxBus subscriber fills; a later ServerVersionAction for the same
     * key overwrites the earlier version.
     */
    private Map<String,String> serVersion = new HashMap<>();

    private GDChannelMaintainer() {
        // Below Lollipop jobScheduler stays null, and stopHeartbeat checks for that.
        if (OsVersionUtils.isLollipopOrAbove()) {
            jobScheduler = (JobScheduler) ContextUtil.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        alarmManager = (AlarmManager) ContextUtil.getContext().getSystemService(Context.ALARM_SERVICE);
        registerReceiver();

        // Receives every RxBus event but keeps only ServerVersionAction ones.
        RxBus.getInstance().observe().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(o instanceof ServerVersionAction){
                    ServerVersionAction action =  (ServerVersionAction)o;
                    serVersion.put(action.serKey,action.serVersion);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startJob(Context context) {
        ComponentName jobService = new ComponentName(context, BlueprintPushJobService.class);
        // The job requires some network, so it does not run while the device is offline.
        JobInfo jobInfo = new JobInfo.Builder(JOB_SERVICE_ID, jobService)
                .setPeriodic(INTERVAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    private void registerReceiver() {
        Context context = ContextUtil.getContext();
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //添加自定义的广播接收者给系统
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The broadcast permission comes from PermissionUtil.getDefaultTag(), so only senders
        // holding it reach the receiver; the null handler means delivery happens on the main
        // thread.
        context.registerReceiver(mReceiver, filter, PermissionUtil.getDefaultTag(), null);
    }

    private void unregisterReceiver() {
        ContextUtil.getContext().unregisterReceiver(mReceiver);
    }

    public void addServer(String complexServerKey, String ip, int port, boolean crypt) {
        // An empty key or ip is ignored silently.
        if (TextUtils.isEmpty(complexServerKey) || TextUtils.isEmpty(ip)) {
            return;
        }

        synchronized (serverNetMaintainers) {
            IGDServerNetMaintainer old = serverNetMaintainers.get(complexServerKey);
            // A new maintainer replaces the old one only when the ip or port differs. With the
            // same ip and port the old one is kept, even if crypt differs. The new entry is put
            // before the old one is closed.
            if (old == null || !(TextUtils.equals(old.getServerIp(), ip) && old.getServerPort() == port)) {
                GDServerNetMaintainer newNetMaintainer = new GDServerNetMaintainer(complexServerKey, ip, port);
                newNetMaintainer.setHostEncryption(crypt);
                serverNetMaintainers.put(complexServerKey, newNetMaintainer);
                if (old != null) {
                    old.close();
                }
            }
        }
    }

    public void close() {
        // The registry is copied and cleared under the lock, and each maintainer is closed after
        // the lock is released.
        GDServerNetMaintainer[] snSet = new GDServerNetMaintainer[] {};
        synchronized (serverNetMaintainers) {
            snSet = serverNetMaintainers.values().toArray(snSet);
            serverNetMaintainers.clear();
        }

        for (GDServerNetMaintainer sn : snSet) {
            sn.close();
        }
        if (this.defaultNetMaintainer != null) {
            defaultNetMaintainer.close();
        }
    }

    /**
     * 断开所有的会话状态的通道
     */
    public void closeAllChannel() {
        // Same as close, but the registry entries are kept, and the channel bootstrap is
        // re-initialised at the end.
        GDServerNetMaintainer[] snSet = new GDServerNetMaintainer[] {};
        synchronized (serverNetMaintainers) {
            snSet = serverNetMaintainers.values().toArray(snSet);
        }

        for (GDServerNetMaintainer sn : snSet) {
            sn.close();
        }
        if (this.defaultNetMaintainer != null) {
            defaultNetMaintainer.close();
        }
        GDOioChannelBuilder.share().reInitBootStrap();
    }

    /**
     * 断开特定服务器的会话状态的通道
     */
    public void closeSessionChannel(String serId) {
        // An unknown id is ignored. The entry stays in the map, and removeServer removes it
        // afterwards.
        IGDServerNetMaintainer sm = serverNetMaintainers.get(serId);
        if (sm != null) {
            sm.close();
        }
    }

    public Func0<Single<Boolean>> getHeartBeatOperation() {
        return heartBeatOperation;
    }

    public Map<String, IGDServerNetMaintainer> getServerNetMaintainers() {
        // Returns a copy, so callers cannot change the registry and later changes do not show in
        // it.
        return new HashMap<>(serverNetMaintainers);
    }

    public String getServerVersion(String serId){
        return serVersion.get(serId);
    }

    public ISessionClose getSessionCloseListener() {
        return sessionCloseListener;
    }

    public String getSessionId(String serId) {
        IGDServerNetMaintainer serMaintiner = serverNetMaintainers.get(serId);
        // Null means no maintainer is registered under serId.
        if (serMaintiner == null) {
            return null;
        } else {
            return serMaintiner.getSessionId();
        }
    }

    public IGDServerNetMaintainer getTempNetMaintainer() {
        return tempNetMaintainer;
    }

    public boolean isUseHostLongSession() {
        return useHostLongSession;
    }

    @Override
    public void onSessionClosedPassively(String complexServerKey) {
        // Forwards the passive close to the listener if one is set; otherwise it does nothing.
        if (sessionCloseListener != null)
            sessionCloseListener.onSessionClosedPassively(complexServerKey);
    }

    public void removeAccount(String accountId) {
        // The keys are copied first, then each key that starts with accountId is closed and
        // removed.
        String[] servers = serverNetMaintainers.keySet().toArray(new String[] {});
        for (String server : servers) {
            if (server.startsWith(accountId)) {
                removeServer(server);
            }
        }
    }

    public void removeAllAccount() {
        removeAllServer();
    }

    public void removeAllServer() {
        // Stops heartbeat scheduling, then closes every channel including the default one, then
        // empties the registry.
        stopHeartbeat();
        closeAllChannel();
        serverNetMaintainers.clear();
    }

    public void removeServer(String complexKey) {
        closeSessionChannel(complexKey);
        serverNetMaintainers.remove(complexKey);
    }

    public ISendTask send(String accountId, IProtocolListener l, GdpPackage gdpPackage, int[] retryTimes, IChannel.Type channelType) {
        // Every package goes through the default maintainer and accountId is not used, so
        // setDefaultServer must have been called before this.
        return defaultNetMaintainer.sendPackage(gdpPackage, l, retryTimes, channelType);
    }

    public void sendHeartbeat() {
        // subscribe() with no handlers starts the heartbeat Single and discards its result.
        if (defaultNetMaintainer != null)
            defaultNetMaintainer.sendHeartBeat().subscribe();
    }

    public void setDefaultServer(IGDServerNetMaintainer defaultNetMaintainer) {
        this.defaultNetMaintainer = defaultNetMaintainer;
        // Storing it under "default" as well makes it part of close, removeServer and
        // getServerNetMaintainers.
        setServer("default", defaultNetMaintainer);
    }

    public void setHeartBeatOperation(Func0<Single<Boolean>> heartBeatOperation) {
        this.heartBeatOperation = heartBeatOperation;
    }

    public void setServer(String complexKey, IGDServerNetMaintainer sn) {
        // Replaces any existing entry without closing it, unlike addServer.
        synchronized (serverNetMaintainers) {
            serverNetMaintainers.put(complexKey, sn);
        }
    }

    public void setSessionCloseListener(ISessionClose sessionCloseListener) {
        this.sessionCloseListener = sessionCloseListener;
    }

    public void setTempNetMaintainer(IGDServerNetMaintainer tempNetMaintainer) {
        this.tempNetMaintainer = tempNetMaintainer;
    }

    public void setUseHostLongSession(boolean useHostLongSession) {
        this.useHostLongSession = useHostLongSession;
    }

    /**
     * 开始心跳信息
     */
    public void startHeartbeat() {

        // With the host's long session in use, no heartbeat is scheduled here at all.
        if (useHostLongSession)
            // 使用主机的长连接
            return;
        synchronized (isHeartbeat) {
            // The check and the later set happen under the same lock, so repeated calls schedule
            // only once until stopHeartbeat resets the flag.
            if (isHeartbeat.get())
                // 已经整好了，不做什么
                return;
            Context context = ContextUtil.getContext();
            if (OsVersionUtils.isLollipopOrAbove()) {
                startJob(context);
            } else {
                // 定时向服务器发送心跳信息
                Intent intent = new Intent();
                intent.setClass(context, PushService.class);
                // The alarm first fires at the current elapsed time, then roughly every 270 s, and
                // wakes the device.
                sender = PendingIntent.getService(context, 0, intent, 0);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), INTERVAL, sender);
            }
            // The flag is set only after the scheduling calls have returned.
            isHeartbeat.set(true);
        }

    }

    /**
     * 停止心跳信息
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopHeartbeat() {
        synchronized (isHeartbeat) {
            // Cancels whichever mechanism matches the OS level, then clears the flag so that
            // startHeartbeat can schedule again.
            if (OsVersionUtils.isLollipopOrAbove()) {
                if (jobScheduler != null)
                    jobScheduler.cancel(JOB_SERVICE_ID);
            } else {
                if (alarmManager != null)
                    alarmManager.cancel(sender);
            }
            isHeartbeat.set(false);
        }
    }
}
