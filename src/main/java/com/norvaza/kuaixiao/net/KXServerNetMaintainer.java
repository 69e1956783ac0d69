/*
 * Runs the app's connection to its message server as a singleton built on the SDK's
 * GDServerNetMaintainer. Login and OAuth success copy the session ids into inherited fields,
 * announce the login on RxBus, start the channel heartbeat and upload the push token, while
 * clearSession drops that session state on logout. Push tokens go out as UserDeviceToken requests
 * on the session channel. AppUpdateListener turns an app-info reply into a Single result.
 */
package com.norvaza.kuaixiao.net;

import android.os.Build;
import android.text.TextUtils;

import com.norvaza.kuaixiao.FlavorAppConfig;
import com.norvaza.kuaixiao.KXConstant;
import com.norvaza.kuaixiao.KXSettingDB;
import com.norvaza.kuaixiao.KXUtil;
import com.norvaza.kuaixiao.model.UserDeviceToken;
import com.norvaza.kuaixiao.protocol.QueryAppInfoByAppIdResponse;
import com.norvaza.kuaixiao.protocol.YjxUserDeviceTokenCreateOrModifyRequest;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.AppDownloadAction;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.net.message.core.LoginAction;
import com.zalderia.blueprint.net.message.core.LogoutAction;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDServerNetMaintainer;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.model.LoginParams;
import com.zalderia.blueprint.util.DeviceUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.MyPreferences;
import com.zalderia.blueprint.util.RxBus;
import com.torrorio.android.umengpush.PushHelper;

import rx.SingleSubscriber;
import rx.functions.Action1;

public class KXServerNetMaintainer extends GDServerNetMaintainer {
    /**
     * Creates the instance on the first call under the class lock, copying host and port from
     * KXConstant at that moment; later changes to those fields don't reach the existing instance.
     */
    public static synchronized KXServerNetMaintainer getInstance() {
        if (instance == null) {
            instance = new KXServerNetMaintainer("kuaixiao", KXConstant.serverHost, KXConstant.serverPort);
        }
        return instance;
    }


    public static KXServerNetMaintainer instance;

    public KXServerNetMaintainer(String appName, String hostname, int port) {
        super(appName, hostname, port);
        setAppId("YOUR_APP_ID");
        // re-upload the device token whenever the push token changes
        PushHelper.tokenSubject.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // The emitted string is not used: uploadPushToken reads the current token from
                // PushHelper.instance and applies its own checks, so a token emitted before login
                // or during a temporary login uploads nothing.
                uploadPushToken();
            }
        });
    }

    /**
     * Drops the session and user ids, closes the connection and clears the login params;
     * loginUserId and tempLogin keep their values until the next onLogin overwrites them.
     */
    public void clearSession() {
        sessionId = null;
        userId = null;
        close();
        setLoginParams(null);
    }

    /**
     * Stores every id before notifying anyone, so listeners see the new user. A v3 heartbeat goes
     * out for any login with its result ignored, but the RxBus event, server key, channel
     * heartbeat and token upload need a non-empty userId; e.g. a temporary login as u1 starts the
     * heartbeat but uploads no token.
     */
    public void onLogin(LoginParams loginParams) {
        setLoginParams(loginParams);
        sessionId = loginParams.getSessionId();
        userId = loginParams.getDomainUserId();
        loginUserId = loginParams.getLoginUserId();
        tempLogin = loginParams.isTemp();
        sessionChannelWorker.sendHeartBeatv3().subscribe();
        if (!TextUtils.isEmpty(userId)) {
            RxBus.getInstance().post(new LoginAction(userId));
            setSerKey(userId);
            GDChannelMaintainer.shared().startHeartbeat();
        }
        if (!TextUtils.isEmpty(userId) && !tempLogin) //如果是temp用户 不上传pushToken
        {
            /*upload push token */
            uploadPushToken();
        }
    }


    public void sendMessage(int msgType, Object msgBody, IProtocolListener listener, IChannel.Type channelType) {
        GdpPackage gdpPackage = MessageSendHelper.buildObjectPackage(msgType, msgBody, null);
        sendPackage(gdpPackage, listener, null, channelType);
    }

    /**
     * Returns without sending for a temporary login, before privacy consent, or while the push
     * token or userId is null; an empty userId passes these checks.
     */
    public void uploadPushToken() {
        if (tempLogin) {
            return;
        }
        if (!MyPreferences.isPrivacyAgreed()) {
            return;
        }

        PushHelper pushHelper = PushHelper.instance;
        if (pushHelper.getDeviceToken() != null && userId != null) {
            uploadDeviceToken(userId, pushHelper.getDeviceToken());
        }


    }


    /**
     * Uses provider 301 unless HMS push is enabled, which gives 302, and lowercases the brand,
     * e.g. ABC is sent as abc. The listener ignores progress, reply and error, so a failed upload
     * is neither reported nor retried here.
     */
    public final void uploadDeviceToken(String userUniId, String token) {
        YjxUserDeviceTokenCreateOrModifyRequest request = new YjxUserDeviceTokenCreateOrModifyRequest();
        UserDeviceToken userDeviceToken = new UserDeviceToken();
        userDeviceToken.setDeviceId(DeviceUtil.getDeviceId());
        userDeviceToken.setProviderType(UserDeviceToken.PROVIDER_TYPE_OF_UMENG);
        if (PushHelper.instance.isHmsPushEnabled()) {
            userDeviceToken.setProviderType(UserDeviceToken.PROVIDER_TYPE_OF_ANDROID_HMS);
        }
        userDeviceToken.setDeviceName(Build.MODEL);
        userDeviceToken.setOsVersion(Build.VERSION.RELEASE);
        userDeviceToken.setToken(token);
        userDeviceToken.setUserUniId(userUniId);
        userDeviceToken.setTeamId("YOUR_TEAM_ID");
        userDeviceToken.setAppId("YOUR_APP_ID");
        userDeviceToken.setBrand(Build.BRAND.toLowerCase());
        request.setUserDeviceToken(userDeviceToken);
        sendMessage(request.operationCode(), request, new IProtocolListener() {
            @Override
            public void onProcess(GdpPackage gdpPackage, double progress) {
            }

            @Override
            public void onResponse(GdpPackage gdpPackage, GdpPackage gdpPackage1) {
            }

            @Override
            public void onError(GdpPackage gdpPackage, int gdpErrorCode, String errorMsg) {
            }
        }, IChannel.Type.ChannelSession);
    }


    @Override
    public void onOauthFailed(int code, String errorMsg) {
        super.onOauthFailed(code, errorMsg);
        // Only positive failure codes post LogoutAction; a zero or negative code stops after the
        // base class handling.
        if (code > 0) {
            RxBus.getInstance().post(new LogoutAction());
        }
    }

    @Override
    public void onOauthSuccess() {
        super.onOauthSuccess();
        RxBus.getInstance().post(new LoginAction(userId));
        uploadPushToken();
        KXSettingDB.getInstance().saveUserUniId(userId);
        setSerKey(userId);
        BpAccount account = new BpAccount();
        account.setUserId(userId);
        account.setName(userId);
        // The account's own server is the default server, known under the empty server id.
        account.addServerInfo("", null);
        AccountManager.getInstance().addAccount(account);
        GDChannelMaintainer.shared().startHeartbeat();
        KXUtil.getInstance().ensureAppInfo(userId);
    }

    /**
     * The subscriber field must be set before the reply arrives, and every outcome ends in
     * onSuccess: an AppDownloadAction when the server version is newer than KXUtil's, otherwise
     * null; e.g. server 1 against local 0 downloads, server 0 yields null.
     */
    public static class AppUpdateListener implements IProtocolListener {
        public SingleSubscriber subscriber;

        @Override
        public void onProcess(GdpPackage gdpPackage, double v) {
            // Progress reports are not the reply: the subscriber waits for onResponse or onError.
        }

        @Override
        public void onResponse(GdpPackage gdpPackage, GdpPackage gdpPackage1) {
            QueryAppInfoByAppIdResponse queryAppInfoByAppIdResponse = JsonUtil.parseBean(gdpPackage1.getBodyText(), QueryAppInfoByAppIdResponse.class);
            if (queryAppInfoByAppIdResponse.isSuccess() && queryAppInfoByAppIdResponse.getAppInfo() != null) {
                if (queryAppInfoByAppIdResponse.getAppInfo().getVersion() <= KXUtil.getInstance().getVersion()) {
                    subscriber.onSuccess(null);
                    return;
                }
                // The domain fields are overwritten with the same id and domain that ensureAppInfo
                // stores before the download step.
                queryAppInfoByAppIdResponse.getAppInfo().setAppIdWithDomain(FlavorAppConfig.appIdWithDomain);
                queryAppInfoByAppIdResponse.getAppInfo().setDomain("0.blueprint");
                AppDownloadAction downloadAction = AppUtil.downloadAppIfNeeded(KXConstant.appStorageDefault, queryAppInfoByAppIdResponse.getAppInfo());
                subscriber.onSuccess(downloadAction);
            } else {
                subscriber.onSuccess(null);
            }
        }

        @Override
        public void onError(GdpPackage gdpPackage, int i, String s) {
            subscriber.onSuccess(null);
        }
    }
}
