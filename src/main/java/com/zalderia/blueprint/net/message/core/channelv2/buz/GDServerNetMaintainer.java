/*
 * Manages one client's connections to a GD server through two workers. The session worker logs in
 * by itself; the second worker, created lazily, carries requests that need no session. Outgoing
 * packages are queued as WaitingTask entries and sent by tryRun once checkChannel has built a
 * secure channel and it reports ChannelConnected. On the session worker, a connect starts
 * oAuthOperation from the stored LoginParams, and a successful login stores sessionId and userId
 * and reruns tryRun, which stamps the session into held requests and sends them. A failed or
 * closed channel fails every queued task with the channel's error code, and a state code 104 reply
 * clears sessionId and queues the request once more.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.business.GdpDispatcher;
import com.zalderia.blueprint.net.message.core.channelv2.GDOioChannelBuilder;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IChannelListener;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.ISendTask;
import com.zalderia.blueprint.net.message.core.protocol.DomainSessionTestNetRequest;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.net.message.model.AuthTokenLoginRequest;
import com.zalderia.blueprint.net.message.model.LoginParams;
import com.zalderia.blueprint.net.message.model.MobileDomainLoginResponse;
import com.zalderia.blueprint.net.message.model.MobileDomainLoginResquest;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.Base64Util;
import com.zalderia.blueprint.util.DeviceUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.MD5Util;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.ThreadUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 * 与GD服务器的连接管理
 *
 */
public class GDServerNetMaintainer implements IGDServerNetMaintainer {

    /**
     * Only stored and returned here; login requests take their app id from loginParams instead.
     */
    private String appId;
    private ConnectivityManager connManager;
    /**
     * Stored and exposed, but not read anywhere in this class.
     */
    private boolean hostEncryption;

    // 对话
    public String sessionId;
    /**
     * Set from the login response's getLoginUserId and nulled on a login failure with a positive
     * code.
     */
    public String userId;
    /**
     * Neither this field nor tempLogin is assigned within this class.
     */
    public String loginUserId;
    public boolean tempLogin; // 游客

    /**
     * Credentials for the automatic login; while null, oAuthOperation returns without sending.
     * Restored lazily by getLoginParams and nulled when the server rejects a login with a positive
     * code.
     */
    private LoginParams loginParams;
    // 加解密
    private String serKey;

    // 用于收发无需会话的数据
    public AtomicReference<TempChannelWorker> nosessionChannelWorker = new AtomicReference<>();

    // 长连接用于收发带有对话数据短数据(使用同一个channel对象，在其中维护一个链接队列）
    public SessionChannelWorker sessionChannelWorker;

    /**
     * Fixed at construction; getServerAddress builds a new unresolved address from these on every
     * call.
     */
    private String serverIp;
    private int serverPort;

    /**
     * Only the session worker is created here, and it has no channel until its first tryRun runs
     * checkChannel.
     */
    public GDServerNetMaintainer(String serKey, String serverIp, int serverPort) {
        this.serKey = serKey;
        sessionChannelWorker = new SessionChannelWorker();
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    @Override
    public void close() {
        // Closes only the session worker's channel; a worker held in nosessionChannelWorker keeps
        // its channel.
        try {
            sessionChannelWorker.close();
        } catch (NullPointerException e) {
            // 忽略关闭时的空指针异常
        }
    }

    public String getAppId() {
        return appId;
    }

    public LoginParams getLoginParams() {
        // The store is read only while the in-memory copy is null, so when nothing is stored this
        // returns null and reads the store again on the next call.
        if (loginParams == null) {
            // 从本地取
            String json = DBController.getInstance().getConfigSettings()
                    .getString("lgi", null);
            if (json != null) {
                loginParams = JsonUtil.parseBean(json, LoginParams.class);
            }
        }
        return loginParams;
    }

    public String getSerKey() {
        return serKey;
    }

    public InetSocketAddress getServerAddress() {
        // createUnresolved does no DNS lookup here, so name resolution is left to whatever
        // connects with this address.
        return InetSocketAddress.createUnresolved(serverIp, serverPort);
    }

    @Override
    public String getServerIp() {
        return this.serverIp;
    }

    @Override
    public int getServerPort() {
        return this.serverPort;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public boolean isHostEncryption() {
        return hostEncryption;
    }


    @Override
    public boolean isSessionChannelConnected() {
        // True only when the session worker's channel is exactly ChannelConnected; this does not
        // mean login has finished, because sessionId may still be null.
        if (sessionChannelWorker != null
                && sessionChannelWorker.innerChannel != null
                && sessionChannelWorker.innerChannel.state()
                == IChannelListener.State.ChannelConnected) {
            return true;
        }
        return false;
    }

    /**
     * 刷新sessionid
     *
     * @param sessionId
     */
    public void refreshSessionId(String sessionId) {
        // A blank id is ignored, so the current session is kept.
        if (StringUtil.isBlank(sessionId)) {
            return;
        }
        this.sessionId = sessionId;
        // Right after adopting the id, a session test carrying it is sent with no listener; if the
        // server answers 104, SessionProtocolListener clears sessionId again.
        DomainSessionTestNetRequest request = new DomainSessionTestNetRequest();
        request.setSessionId(sessionId);
        GdpPackage gPkg = MessageSendHelper.buildObjectPackage(
                request.operationCode(), request, null);
        this.sessionChannelWorker.sendPackage(gPkg, null, null);
    }

    @Override
    public Single<Boolean> sendHeartBeat() {
        // With no session the v2 heartbeat sends an empty package; with one, v3 sends a session
        // test, so the heartbeat also checks that the session is still valid.
        if (this.sessionId == null) {
            return this.sessionChannelWorker.sendHeartBeatv2();
        } else {
            return this.sessionChannelWorker.sendHeartBeatv3();
        }
    }

    /**
     * 发送心跳包
     */
    public void sendHeartbeat() {
        // Returns at once; the worker's heartbeat, which may run the synchronized login and send
        // paths, runs on a ThreadUtil thread.
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                GDServerNetMaintainer.this.sessionChannelWorker.sendHeartbeat();
            }
        });

    }

    @Override
    public ISendTask sendPackage(GdpPackage request, IProtocolListener listener,
                                 int[] reTryIntervals, IChannel.Type type) {
        SessionChannelWorker channelWorker = null;
        // Temp, session and long types all go to the session worker, so they get login gating and
        // the single retry on 104; only ChannelNoSession uses the separate worker.
        switch (type) {
            case ChannelTemp:
            case ChannelSession:
            case ChannelLong:
                channelWorker = sessionChannelWorker;
                ISendTask task = channelWorker.sendPackage(request, listener,
                        reTryIntervals);
                return task;
            case ChannelNoSession:
                TempChannelWorker tempChannelWorker = nosessionChannelWorker
                        .get();
                // If two threads get here together, compareAndSet lets only the first new worker
                // in, and get() re-reads it so both threads use the same worker.
                if (tempChannelWorker == null) {
                    nosessionChannelWorker.compareAndSet(null,
                            new TempChannelWorker());
                    tempChannelWorker = nosessionChannelWorker.get();
                }
                ISendTask itask = tempChannelWorker.sendPackage(request,
                        listener, reTryIntervals);
                return itask;
            default:
                // An unknown type is reported as error -6 and no task is returned.
                listener.onError(request, -6, "错误链接类型");
                return null;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHostEncryption(boolean hostEncryption) {
        this.hostEncryption = hostEncryption;
    }

    public void setLoginParams(LoginParams loginParams) {
        // By default the params are persisted unless isTemp() is true; passing null also persists,
        // which erases the stored copy. Example: isTemp() true gives isSave false, so they live in
        // memory only.
        setLoginParams(loginParams, loginParams == null || !loginParams.isTemp());
    }

    @Override
    public void setSerKey(String serKey) {
        this.serKey = serKey;
    }

    public void setSessionId(String session) {
        sessionId = session;
    }

    public void setLoginParams(LoginParams loginParams, boolean isSave) {
        this.loginParams = loginParams;
        if (isSave) {
            // Written under the same key getLoginParams reads; a null value is written as null.
            DBController.getInstance().getConfigSettings()
                    .putString("lgi",
                            loginParams == null ? null : JsonUtil.toJsonString(loginParams));
        }
    }

    // 身份验证失败后逻辑
    public void onOauthFailed(int errCode, String errMsg) {

    }

    // 身份验证成功后逻辑
    public void onOauthSuccess() {

    }

    /**
     * Wraps the caller's listener for each package sent through the session worker's sendPackage,
     * keeping the original request and intervals so that request can be sent once more.
     */
    public class SessionProtocolListener implements IProtocolListener {
        private SessionChannelWorker sessionChannelWorker;
        private GdpPackage request;
        private IProtocolListener listener;
        private int[] intervals;

        public SessionProtocolListener(SessionChannelWorker channelWorker, GdpPackage request, IProtocolListener listener, int[] intervals) {
            sessionChannelWorker = channelWorker;
            this.request = request;
            this.listener = listener;
            this.intervals = intervals;
        }

        @Override
        public void onError(GdpPackage request, int errCode, String errMsg) {
            if (listener != null) {
                listener.onError(request, errCode, errMsg);
            }
        }

        @Override
        public void onProcess(GdpPackage request, double rate) {
            if (listener != null) {
                listener.onProcess(request, rate);
            }
        }

        @Override
        public void onResponse(GdpPackage request, GdpPackage response) {
            // Every reply is parsed as SessionNetResponse whatever the request was; replies that
            // don't parse, or carry any code other than 104, go to the caller unchanged.
            SessionNetResponse netResp = JsonUtil.parseBean(response.getBodyText(), SessionNetResponse.class);
            // 会话失效（104）时清除会话并重发请求
            if (netResp != null && netResp.getStateCode() == 104) {
                // With sessionId cleared, tryRun holds this and any other SessionNetRequest back
                // until a later login succeeds, for example one started by sendHeartbeat.
                sessionId = null;
                // The request is queued again with the caller's bare listener, so a second 104
                // goes to the caller instead of looping.
                sessionChannelWorker.sendPackageWithoutResend(this.request, listener, intervals);
            } else {
                if (listener != null) {
                    listener.onResponse(request, response);
                }
            }
        }
    }

    /**
     * Adds login gating to the base worker: a connect starts oAuthOperation, and waiting requests
     * whose body is a SessionNetRequest are held until sessionId exists.
     */
    public class SessionChannelWorker extends TempChannelWorker {
        /**
         * The last address that connected; checkChannel prefers it, and it is cleared on a connect
         * failure so the next attempt uses the configured address. lastFailAddress and requestPkg
         * are only written within this class.
         */
        private InetSocketAddress lastAddress;
        public InetSocketAddress lastFailAddress;
        public GdpPackage requestPkg;
        /**
         * Receives the result of the login request that oAuthOperation sends.
         */
        private IProtocolListener oAuthOperationListener = new IProtocolListener() {

            @Override
            public void onError(GdpPackage request, int errCode, String errMsg) {
                // The in-progress flag is cleared first so a later oAuthOperation can start again.
                oauthing.compareAndSet(true, false);
                // Only positive codes, such as a server state code, drop the credentials and
                // session; -1, used here for an unparseable reply or an exception, keeps
                // loginParams so login can be tried again.
                if (errCode > 0) {
                    // 明确失败，取消静默登录
                    loginParams = null;
                    // 会话清理
                    sessionId = null;
                    userId = null;
                }
                // 取消所有等待的任务
                cancelAllTask(errCode, errMsg);
                // By now cancelAllTask has closed the channel and removed every queued task; their
                // errors are sent out on a background thread.
                onOauthFailed(errCode, errMsg);
            }

            @Override
            public void onProcess(GdpPackage request, double rate) {
            }

            @Override
            public void onResponse(GdpPackage request, GdpPackage response) {
                MobileDomainLoginResponse resp = JsonUtil.parseBean(response.getBodyText(), MobileDomainLoginResponse.class);
                // On success the session is stored before tryRun, so tryRun takes its session
                // branch and releases the held requests with the new id stamped in.
                if (resp != null && resp.isSuccess()) {
                    sessionId = resp.getSessionId();
                    userId = resp.getLoginUserId();
                    oauthing.compareAndSet(true, false);
                    tryRun();
                    onOauthSuccess();
                } else {
                    if (resp != null) {
                        // A parsed but unsuccessful reply passes the server's own state code on; a
                        // reply that can't be parsed becomes -1.
                        onError(request, resp.getStateCode(), resp.getStateDesc());
                    } else {
                        onError(request, -1, "身份认证失败!");
                    }
                }
            }
        };

        /**
         * Keeps at most one login request in flight. oAuthOperation sets it with
         * compareAndSet(false, true), and both the success and error paths clear it.
         */
        public AtomicBoolean oauthing = new AtomicBoolean(false);
        /**
         * Any heartbeat error closes the channel; queued tasks stay, and the next tryRun builds a
         * new channel. Replies are ignored.
         */
        private IProtocolListener heartbeatListener = new IProtocolListener() {

            @Override
            public void onError(GdpPackage request, int errCode, String errMsg) {
                close();
            }

            @Override
            public void onProcess(GdpPackage request, double rate) {

            }

            @Override
            public void onResponse(GdpPackage request, GdpPackage response) {
            }

        };

        /**
         * Returns null if either input is null. Otherwise it hashes password plus salt with MD5,
         * hashes that string with MD5 again, and Base64-encodes the result.
         */
        private String encryptMiddlePasswordWithSalt(String psw, String salt) {
            if (psw == null || salt == null) {
                return null;
            }
            String pswMD5 = MD5Util.md5OfString(psw + salt);
            String pswBase64 = Base64Util.encode(MD5Util.md5OfString(pswMD5));
            return pswBase64;
        }

        /**
         * Only SessionNetRequest bodies and JSONObject bodies get the current sessionId; any other
         * body is left as is. A JSONException is reported and the request is still sent.
         */
        private void setRequestObjSessionId(Object obj) {
            if (obj instanceof SessionNetRequest) {
                ((SessionNetRequest) obj).setSessionId(sessionId);
            } else if (obj instanceof JSONObject) {
                try {
                    ((JSONObject) obj).put("sessionId", sessionId);
                } catch (JSONException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        @Override
        public synchronized void checkChannel() {
            // Like the base version it acts only when there is no channel, but it first tries the
            // last address that connected.
            if (innerChannel == null) {
                innerChannel = newChannel();
                // 优先连接上次连接成功的地址
                InetSocketAddress address = getLastAddress();
                if (address != null) {
                    doConnect(address);
                } else {
                    doConnect(getServerAddress());
                }
            }
        }

        @Override
        public void close() {
            // Queued tasks are kept, so the next tryRun reconnects and sends them.
            super.close();
            requestPkg = null;
        }

        public void doConnect(InetSocketAddress address) {
            // newChannel registers this worker as the listener, so the outcome arrives in
            // onChannelStateChanged.
            innerChannel.connect(address);
        }


        public InetSocketAddress getLastAddress() {
            return lastAddress;
        }


        /**
         * 身份验证操作
         */
        public void oAuthOperation() {
            // A call made while a login is already in flight returns at once.
            if (oauthing.compareAndSet(false, true)) {

                // A local copy is checked for null, so a concurrent setLoginParams(null) cannot
                // pass the check.
                LoginParams _loginParams = loginParams;
                if (_loginParams == null) {
                    // With no credentials nothing is sent, and session requests stay queued.
                    oauthing.compareAndSet(true, false);
                    return;
                }
                GdpPackage request = null;
                try {
                    NetRequest authReq = null;
                    // No token means a password login with the mobile number and the salted,
                    // hashed password; otherwise a token login is sent. Both use client type 1 and
                    // the same device, domain, version and app fields.
                    if (loginParams.getToken() == null) {
                        MobileDomainLoginResquest req = new MobileDomainLoginResquest();
                        authReq = req;
                        req.setClientType(1);
                        req.setMobile(_loginParams.getLoginName());
                        req.setPassword(encryptMiddlePasswordWithSalt(
                                _loginParams.getPassword(), _loginParams.getSalt()));
                        req.setDeviceId(DeviceUtil.getDeviceId());
                        req.setDomainId(loginParams.getDomainId());
                        req.setDomainUserId(loginParams.getDomainUserId());
                        req.setAppVersion(loginParams.getAppVersion());
                        req.setDeviceType(loginParams.getDeviceType());
                        req.setClientVersion(loginParams.getClientVersion());
                        req.setAppId(loginParams.getAppId());
                    } else {
                        AuthTokenLoginRequest req = new AuthTokenLoginRequest();
                        authReq = req;
                        req.setClientType(1);
                        req.setToken(loginParams.getToken());
                        req.setDeviceId(DeviceUtil.getDeviceId());
                        req.setDomainId(loginParams.getDomainId());
                        req.setDomainUserId(loginParams.getDomainUserId());
                        req.setAppVersion(loginParams.getAppVersion());
                        req.setDeviceType(loginParams.getDeviceType());
                        req.setClientVersion(loginParams.getClientVersion());
                        req.setAppId(loginParams.getAppId());
                    }
                    request = MessageSendHelper.buildObjectPackage(authReq.operationCode(), authReq, null);
                    // The login goes through this worker's own queue and tryRun, and its reply
                    // reaches oAuthOperationListener through a SessionProtocolListener.
                    sendPackage(request, oAuthOperationListener, null);
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                    // Any exception while building or queueing is reported as -1, which clears
                    // oauthing but keeps the credentials.
                    oAuthOperationListener.onError(request, -1, "身份认证失败!");
                }
            }
        }


        @Override
        public void onChannelStateChanged(IChannel channel, int errCode,
                                          String errMsg, State state) {

            LogUtil.debugTagged("BLUEPRINT_NET", "onChannelStateChanged" + state.name());
            // Events from a channel that has already been replaced or closed are ignored here; the
            // base handler checks the same way.
            if (channel == innerChannel) {
                if (state == IChannelListener.State.ChannelConnectFail) {
                    // Records the failed address, forgets the last good one so the configured
                    // address is tried next, and fails all queued tasks. cancelAllTask also closes
                    // the channel and nulls it.
                    this.lastFailAddress = channel.connectAddress();
                    setLastAddress(null);
                    cancelAllTask(errCode, errMsg);
                } else if (state == IChannelListener.State.ChannelClosed) {
                    cancelAllTask(errCode, errMsg);
                    // A nonzero close code reconnects through sendHeartbeat, which queues a login
                    // or an empty package and so runs checkChannel; a zero code does not
                    // reconnect.
                    if (errCode != 0) {
                        sendHeartbeat();
                    }
                } else if (state == IChannelListener.State.ChannelConnected) {
                    // Records the address that worked and starts login; the super call below then
                    // runs tryRun, which can send only requests that need no session.
                    setLastAddress(channel.connectAddress());
                    oAuthOperation();
                }
            }
            // The base handler runs tryRun on connect and cancelAllTask on close or failure; after
            // the branches above, the queue it cancels is already empty.
            super.onChannelStateChanged(channel, errCode, errMsg, state);
        }


        @Override
        public void onReceive(IChannel channel, GdpPackage inData) {
            // Same dispatch as the base worker: incoming packages go to GdpDispatcher keyed by
            // serKey.
            GdpDispatcher.getInstance().dispatchPackage(serKey, inData);
        }


        /**
         * Nothing is sent until subscription, and each subscription sends one empty package; an
         * error first closes the channel through heartbeatListener and then emits false, and any
         * reply emits true.
         */
        public Single<Boolean> sendHeartBeatv2() {
            return Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                    LogUtil.debugTagged("BLUEPRINT_NET", "heartbeat");
                    sendPackage(GdpPackage.EMPTY,
                            new IProtocolListener() {
                                @Override
                                public void onError(GdpPackage gdpPackage, int i, String s) {
                                    heartbeatListener.onError(gdpPackage, i, s);
                                    singleSubscriber.onSuccess(false);
                                }

                                @Override
                                public void onProcess(GdpPackage gdpPackage, double v) {

                                }

                                @Override
                                public void onResponse(GdpPackage gdpPackage, GdpPackage gdpPackage2) {
                                    heartbeatListener.onResponse(gdpPackage, gdpPackage2);
                                    singleSubscriber.onSuccess(true);
                                }
                            }, null);
                }
            });
        }

        /**
         * Works like sendHeartBeatv2 but sends a session test, and sessionId is read when the
         * Single is subscribed. Because it goes through sendPackage, a 104 reply clears the
         * session and the result of the resend decides true or false.
         */
        public Single<Boolean> sendHeartBeatv3() {
            return Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(final SingleSubscriber<? super Boolean> booleanSingleSubscriber) {
                    LogUtil.debugTagged("BLUEPRINT_NET", "heartbeat");
                    DomainSessionTestNetRequest request = new DomainSessionTestNetRequest();
                    request.setSessionId(sessionId);
                    GdpPackage gdpPackage = MessageSendHelper.buildStringPackage(0, JsonUtil.toJsonString(request));
                    sendPackage(gdpPackage, new IProtocolListener() {
                        @Override
                        public void onError(GdpPackage gdpPackage, int i, String s) {
                            heartbeatListener.onError(gdpPackage, i, s);
                            booleanSingleSubscriber.onSuccess(false);
                        }

                        @Override
                        public void onProcess(GdpPackage gdpPackage, double v) {

                        }

                        @Override
                        public void onResponse(GdpPackage gdpPackage, GdpPackage gdpPackage2) {
                            heartbeatListener.onResponse(gdpPackage, gdpPackage2);
                            booleanSingleSubscriber.onSuccess(true);
                        }
                    }, null);
                }
            });
        }


        /**
         * Without a session this starts a login instead of a heartbeat; with one, it sends an
         * empty package whose error closes the channel.
         */
        public void sendHeartbeat() {
            if (TextUtils.isEmpty(sessionId)) {
                oAuthOperation();
            } else {
                sendPackage(GdpPackage.EMPTY, heartbeatListener, null);
            }

        }

        /**
         * 直接发送，当没连接时，发送失败
         *
         * @param request
         * @param listener
         * @param reTryIntervals
         * @return
         */
        public ISendTask sendImmedietly(GdpPackage request,
                                        IProtocolListener listener, int[] reTryIntervals) {
            // Skips the queue, login gating, sessionId stamping and the 104 retry. It sends only
            // on a connected channel; otherwise the listener gets -1 and null is returned.
            if ((innerChannel != null)
                    && (innerChannel.state() == IChannelListener.State.ChannelConnected)) {
                return innerChannel.sendPackage(request, listener,
                        reTryIntervals);
            } else {
                if (listener != null) {
                    listener.onError(request, -1, "网络连接没有建立");
                }
            }
            return null;

        }

        @Override
        public ISendTask sendPackage(GdpPackage request,
                                     IProtocolListener listener, int[] reTryIntervals) {
            // Every send on this worker, including login and heartbeats, gets a
            // SessionProtocolListener, so a 104 reply triggers the one resend.
            return super.sendPackage(request, new SessionProtocolListener(this, request, listener, reTryIntervals), reTryIntervals
            );
        }


        public ISendTask sendPackageWithoutResend(GdpPackage request,
                                                  IProtocolListener listener, int[] reTryIntervals) {
            // The base send path without the wrapper; SessionProtocolListener uses it for the
            // single resend after 104.
            return super.sendPackage(request, listener, reTryIntervals);
        }

        public void setLastAddress(InetSocketAddress lastAddress) {
            this.lastAddress = lastAddress;
        }


        @Override
        public synchronized void tryRun() {
            // The first send opens the connection here; while the channel is not yet connected,
            // tasks wait until ChannelConnected calls tryRun.
            checkChannel();

            if ((innerChannel != null)
                    && (innerChannel.state() == State.ChannelConnected)) {
                if (!TextUtils.isEmpty(sessionId)) {
                    // With a session, the queue is copied and cleared under the lock, and every
                    // task is stamped with the current sessionId and sent.
                    List<WaitingTask> list = new ArrayList<>(
                            waitingTaskList);
                    waitingTaskList.clear();
                    for (WaitingTask waitingTask : list) {
                        setRequestObjSessionId(waitingTask.getRequest()
                                .getBodyObject());
                        // 104后重发的包已按旧会话编码：有请求对象（无附件）的重新编码
                        if (waitingTask.getRequest().getBodyObject() != null
                                && waitingTask.getRequest().attachment == null) {
                            // Clearing built makes the package encode again, so the newly stamped
                            // sessionId reaches the wire; packages with an attachment or no body
                            // object go out as already built.
                            waitingTask.getRequest().built = false;
                        }
                        ISendTask task = innerChannel.sendPackage(
                                waitingTask.getRequest(),
                                waitingTask.getListener(),
                                waitingTask.getIntervals());
                        // Attaching links the WaitingTask returned to the caller with the
                        // channel's real send task.
                        waitingTask.attach(task);
                    }
                } else {
                    // 没有会话时，只发送不需要会话的请求
                    Iterator<WaitingTask> iterator = waitingTaskList.iterator();
                    // Without a session, only requests whose body is not a SessionNetRequest are
                    // sent and removed. Example: a queue of A (a SessionNetRequest) and B (a
                    // JSONObject) sends B and leaves A for the tryRun after login.
                    while (iterator.hasNext()) {
                        WaitingTask waitingTask = iterator.next();
                        Object bodyOjbect = waitingTask.getRequest()
                                .getBodyObject();
                        if (bodyOjbect != null
                                && bodyOjbect instanceof SessionNetRequest) {
                            continue;
                        }
                        ISendTask task = innerChannel.sendPackage(
                                waitingTask.getRequest(),
                                waitingTask.getListener(),
                                waitingTask.getIntervals());
                        waitingTask.attach(task);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the list.
                        iterator.remove();
                    }
                    waitingTaskList.size();
                }
            }
        }


        /**
         * Always 0 for this worker.
         */
        public int getServerType() {
            return 0;
        }
    }

    /**
     * The base worker keeps a FIFO queue of WaitingTasks and builds its channel lazily. It sends
     * the whole queue on connect and fails it when the channel closes or fails to connect; it is
     * used directly for requests that need no session.
     */
    public class TempChannelWorker implements IChannelListener {
        public IChannel innerChannel;
        /**
         * The list is synchronized and is passed to each WaitingTask it holds.
         */
        public List<WaitingTask> waitingTaskList = Collections
                .synchronizedList(new LinkedList<>());


        /**
         * The channel is closed first, and errors for the copied tasks go out on a ThreadUtil
         * thread, so listeners don't run inside this lock. removeAll drops only the copied tasks,
         * so tasks added later are kept.
         */
        public synchronized void cancelAllTask(final int errCode,
                                               final String errMsg) {
            close();
            final List<WaitingTask> waitingTasks = new ArrayList<>(
                    waitingTaskList);

            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    for (WaitingTask task : waitingTasks) {
                        if (task.getListener() != null) {
                            task.getListener().onError(task.getRequest(), errCode,
                                    errMsg);
                        }
                    }
                }
            });
            waitingTaskList.removeAll(waitingTasks);
        }


        public synchronized void checkChannel() {
            // Builds a channel only when none exists and always connects to the configured
            // address.
            if (innerChannel == null) {
                innerChannel = newChannel();
                innerChannel.connect(getServerAddress());
            }

        }


        public synchronized void close() {
            // Nulling the channel lets the next checkChannel build a new one and makes later
            // events from the old one fail the channel == innerChannel check.
            if (innerChannel != null) {
                innerChannel.close();
                innerChannel = null;
            }
        }

        /**
         * -1 means there is no connected channel, which sets it apart from 0 tasks in progress.
         */
        public int getSendingTaskCount() {
            if ((innerChannel != null)
                    && (innerChannel.state() == IChannelListener.State.ChannelConnected)) {
                return innerChannel.getSendingTaskCount();
            }
            return -1;
        }

        public int getWaitingTaskCount() {
            return waitingTaskList.size();
        }

        /**
         * Each channel is built with the serKey current at that moment, so setSerKey affects only
         * channels built later.
         */
        public IChannel newChannel() {
            return GDOioChannelBuilder.share().buildSecureChannel(this,
                    serKey);
        }


        @Override
        public void onChannelStateChanged(IChannel channel, int errCode,
                                          String errMsg, State state) {
            // Events from a channel that is no longer current are ignored.
            if (channel == innerChannel) {
                if (state == IChannelListener.State.ChannelConnected) {
                    tryRun();
                } else if (state == IChannelListener.State.ChannelClosed
                        || state == IChannelListener.State.ChannelConnectFail) {
                    cancelAllTask(errCode, errMsg);
                }
            }
        }


        @Override
        public void onReceive(IChannel channel, GdpPackage inData) {
            GdpDispatcher.getInstance().dispatchPackage(serKey, inData);
        }

        /**
         * Every request is queued before tryRun, so the returned WaitingTask is the caller's
         * handle whether it is sent now or after a later connect.
         */
        public synchronized ISendTask sendPackage(GdpPackage request,
                                                  IProtocolListener listener, int[] reTryIntervals) {
            WaitingTask task = new WaitingTask(waitingTaskList, request, reTryIntervals,
                    listener);
            waitingTaskList.add(task);
            tryRun();
            return task;
        }


        public synchronized void tryRun() {
            checkChannel();
            if ((innerChannel != null)
                    && (innerChannel.state() == State.ChannelConnected)) {
                // The sent tasks are copied first, and only those are removed, after all of them
                // have been sent.
                List<WaitingTask> list = new ArrayList<>(waitingTaskList);
                for (WaitingTask waitingTask : list) {
                    ISendTask task = innerChannel.sendPackage(
                            waitingTask.getRequest(), waitingTask.getListener(),
                            waitingTask.getIntervals());
                    waitingTask.attach(task);
                }
                waitingTaskList.removeAll(list);
            }
        }

    }

}
