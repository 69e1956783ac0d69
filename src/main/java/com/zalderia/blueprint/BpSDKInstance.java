/*
 * A singleton SDK entry point, created by init. On its first call, init sets up file locations,
 * BpInstance, the framework and a connectivity receiver. The public methods cover accounts, sync,
 * app lists, notifications and page opening, and mostly log and then hand off to BpInstance,
 * AppUtil, AccountManager and Hoster. App identity passes through AppID: a raw appId is joined
 * with a domain (from params or from the userId via StringUtil.substringAfterAt) and a server ID
 * to form the appIdWithDomainServer string. App lookups and CordovaAppActivity intents use that
 * string. The sync entry points also depend on the foreground flag that onAppBackToFore and
 * onAppForeToBack set.
 */
package com.zalderia.blueprint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.base.BpSchema;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.capture.ILocationCapture;
import com.zalderia.blueprint.capture.capture.ISendWXCapture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverHolder;
import com.zalderia.blueprint.framework.FrameworkInstance;
import com.zalderia.blueprint.framework.debug.DebugActivity;
import com.zalderia.blueprint.framework.ui.activity.AppSettingActivity;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.host.BpHost;
import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.IEncryption;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpAppServerInfo;
import com.zalderia.blueprint.host.model.NotifyAppAction;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.netnotify.ServerNotify;
import com.zalderia.blueprint.syncmanager.AppManager;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@WithoutProguard
public class BpSDKInstance {
    private final static String TAG = "BpSDKInstance";

    /**
     * Stays null until the first init call finishes, so getInstance returns null before then.
     */
    private static BpSDKInstance INSTANCE;

    private BpSDKInstance() {

    }

    /**
     * Builds the full ID only from the JSON's appId, serverId and appDomain. Unlike the
     * three-argument overload, it never falls back to the user's domain, so a missing appDomain is
     * passed to setDomain as an empty string.
     */
    private String buildAppIdWithServerId(JSONObject jsonObject) {
        String appId = jsonObject.optString("appId");
        String serverId = jsonObject.optString("serverId");
        String appDomain = jsonObject.optString("appDomain");
        AppID appIdObj = AppID.fromFormatString(appId);
        appIdObj.setDomain(appDomain);
        appIdObj.setServerID(serverId);
        return appIdObj.getAppIdWithDomainServer();
    }

    /**
     * Turns the info JSON and optional params into the extras CordovaAppActivity is started with.
     * It returns null when the info cannot be parsed or when both appId and appAddress are empty,
     * and the caller then opens nothing.
     */
    private Bundle buildOpenAppParameters(@NonNull String userId, @NonNull String infoString, Map<String, Object> params) {
        JSONObject info = JsonUtil.createJsonObject(infoString);
        if(info == null) return null;
        String appId = info.optString("appId");
        String serverId = info.optString("serverId");
        AppID appIdObj = AppID.fromFormatString(appId);
        appIdObj.setServerID(serverId);
        JSONObject parameters = info.optJSONObject("parameters");
        String appAddress = info.optString("appAddress");
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(appAddress)) return null;

        String debugUrl = null;
        // Domain precedence is as follows: params appDomain is applied first, even when it is
        // null; params domain is used only if no domain is set yet; the user's domain comes last.
        if (!CollectionUtil.isMapEmpty(params)) {
            String appDomain = (String) params.get("appDomain");
            appIdObj.setDomain(appDomain);

            Object domainObj = params.get("domain");
            if (domainObj != null) {
                String domain = domainObj.toString();
                if (!appIdObj.isAppIdWithDomain()) {
                    appIdObj.setDomain(domain);
                }
            }

            Object debugUrlObj = params.get("debugUrl");
            if (debugUrlObj != null) {
                debugUrl = debugUrlObj.toString();
            }

        }

        // An ID that already has a domain keeps it, and its server ID is checked against the
        // account's domain instead.
        if (!appIdObj.isAppIdWithDomain()) {
            appIdObj.setDomain(StringUtil.substringAfterAt(userId));
        } else {
            appIdObj.validServerIDWithAccountDomain(StringUtil.substringAfterAt(userId));
        }
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        try {
            // Every opened app gets a source in its extra data, defaulting to {"type":0}. If
            // params source is not a JSONObject, the cast fails and the exception is handled, so
            // the extra data is stored without a source.
            if (parameters == null) {
                parameters = new JSONObject();
            }
            JSONObject source = null;
            if (!CollectionUtil.isMapEmpty(params)) {
                source = (JSONObject) params.get("source");
            }
            if (source == null) {
                source = new JSONObject();
                source.put("type", 0);
            }
            parameters.put("source", source);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        bundle.putString("appExtraData", JsonUtil.toJsonString(parameters));

        // appAddress doubles as the debugUrl, and params debugUrl overwrites it when present.
        if (!TextUtils.isEmpty(appAddress)) {
            bundle.putString("appAddress", appAddress);
            bundle.putString("debugUrl", appAddress);
        }
        if (!TextUtils.isEmpty(debugUrl)) {
            bundle.putString("debugUrl", debugUrl);
        }
        // With no appId, the app ID is taken from the appid query parameter of debugUrl, or of
        // appAddress when there is no debugUrl. Parse failures are only logged.
        if (TextUtils.isEmpty(appId)) {
            try {
                Uri uri = null;
                if (!TextUtils.isEmpty(debugUrl)) {
                    uri = Uri.parse(debugUrl);
                } else if (!TextUtils.isEmpty(appAddress)) {
                    uri = Uri.parse(appAddress);
                }
                if (uri != null) {
                    appIdObj.setAppId(uri.getQueryParameter("appid"));
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        bundle.putString("appIdWithDomainServer", appIdObj.getAppIdWithDomainServer());
        return bundle;
    }

    /**
     * Returns null until init has run.
     */
    public static BpSDKInstance getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the versionName of the package that ContextUtil's context belongs to, and returns an
     * empty string if the package is not found.
     */
    private static String getSkdVersion() {
        String SkdVersion = "";
        PackageManager manager = ContextUtil.getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ContextUtil.getContext().getPackageName(), 0);
            SkdVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return SkdVersion;
    }

    /**
     * Same as the three-argument init with no root or blueprint directory names.
     */
    public static synchronized void init(BpHost host) {
        init(host, null, null);
    }

    /**
     * Registers the server infos stored for this user by setAppList with AccountManager; its
     * result becomes addAccount's result.
     */
    private boolean initHostBpServerInfo(String userId) {
        return AccountManager.getInstance().addAccountServers(userId, AppUtil.getAppServerInfos(userId));
    }

    /**
     * Called only from init's first run, so a single receiver listens for connectivity changes;
     * the broadcast permission comes from PermissionUtil.getDefaultTag.
     */
    private static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new ConnectionChangeReceiver(), filter, PermissionUtil.getDefaultTag(), null);
    }

    /**
     * setFlags replaces all flags. From a CordovaAppActivity already showing the same app, the
     * flag lets that activity be reused. From a CordovaAppActivity showing a different app, no
     * flag is set and a new activity starts. From any other context, the flag is always set.
     */
    private void setIfNeedSingleTop(@NonNull Context context, @NonNull String appIdWithDomainServer, Intent intent) {
        if (context instanceof CordovaAppActivity) {
            if (((CordovaAppActivity) context).getAppIdObj().getAppIdWithDomainServer().equals(appIdWithDomainServer)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * The bitmap goes into a static field of CordovaAppActivity. This method never clears it, so
     * it stays until another bitmap is passed in.
     */
    private void setLoadingBackground(Map<String, Object> params) {
        if (!CollectionUtil.isMapEmpty(params)) {
            Object object = params.get("loadingBackground");
            if (object != null && object instanceof Bitmap) {
                CordovaAppActivity.loadingBackground = (Bitmap) object;
            }
        }
    }

    public boolean addAccount(final BpAccount bpAccount) {
        LogUtil.info("BLUEPRINT", "addAccount:" + JsonUtil.toJsonString(bpAccount));
        boolean res = BpInstance.getInstance().addAccount(bpAccount);
        // The host callback runs on a background thread whether or not the account was added.
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Hoster.onAccountAdded(bpAccount, bpAccount.getUserId());
            }
        });
        // Server infos are registered only after a successful add, so true means both steps
        // succeeded.
        if (res) {
            res = initHostBpServerInfo(bpAccount.getUserId());
        }
        return res;
    }


    public void enableLog() {
        LogUtil.setLevel(Log.DEBUG);
    }

    public boolean execFunc(int func, String params, Callback callback) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:execFunc:" + func + ";" + params);
        // Only func -1 is handled; any other value returns false and the callback is never called.
        if (func != -1) return false;
        Object result;
        try {
            JSONObject jsonObject = JsonUtil.createJsonObject(params);
            String userId = jsonObject.optString("userId");
            String appId = this.buildAppIdWithServerId(jsonObject);
            String requestBody = jsonObject.optString("lang");
            // If userId, the built ID or lang is empty, the callback gets a fixed error text
            // instead of the i18n strings.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(requestBody)) {
                result = "参数错误";
            } else {
                result = AppUtil.getI18nStrings(userId, appId, requestBody);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            // Any exception thrown while reading params or fetching strings is handled, and the
            // exception object itself is passed to the callback.
            result = e;
        }
        callback.onCallback(result);
        return true;
    }

    public List<BpApp> getAllAppList(String userId) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:getAllAppList:" + userId);
        // Returns an empty list before init. If BpInstance has no list it returns null, otherwise
        // every app in the list has its unread count refreshed from AppManager.
        if (BpInstance.getInstance() == null) {
            return new ArrayList<>();
        }
        List<BpApp> list = BpInstance.getInstance().getAppList(userId);
        if (list != null) {
            for (BpApp app : list) {
                app.setUnreadCount(AppManager.getInstance().getUnreadCount(userId, app.getAppId()));
            }
        }
        return list;
    }

    public List<BpApp> getAppList(String userId) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:getAppList:" + userId);
        if (AppUtil.getAppServerInfos(userId).size() > 0) {
            return new ArrayList<>();
        }
        // 返回指定域的开放应用
        List<BpApp> list = getAllAppList(userId);
        List<BpApp> pubList = new ArrayList<>();
        if (list != null) {
            for (BpApp app : list) {
                String appDomain = AppID.fromFormatString(app.getAppId()).getDomain();
                String userDomain = StringUtil.substringAfterAt(userId);
                // Keeps apps in the user's own domain whose isHidden lowest bit is clear. For
                // example, isHidden 2 gives 2&1=0 and the app is kept; isHidden 3 gives 1 and the
                // app is dropped.
                if (TextUtils.equals(userDomain, appDomain) && ((app.getIsHidden() & 1) == 0)) {
                    pubList.add(app);
                }
            }
        }
        return pubList;
    }

    public boolean hasAccount(String userId) {
        LogUtil.info("BLUEPRINT", "hasAccount:" + userId);
        return BpInstance.getInstance().hasAccount(userId);
    }

    /**
     * The domain argument replaces the ID's domain, and null also goes to setDomain. The user's
     * domain is used when no domain results, and the app counts as available if AppUtil finds it
     * under the full ID.
     */
    public boolean isAppAvailable(@NonNull String userId, @NonNull String appId, String domain) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:isAppAvailable:" + userId + ";" + appId + ";" + domain);
        if (BpInstance.getInstance() == null || userId == null || appId == null) return false;
        AppID appIdObj = AppID.fromFormatString(appId);
        appIdObj.setDomain(domain);
        if (!appIdObj.isAppIdWithDomain()) {
            appIdObj.setDomain(StringUtil.substringAfterAt(userId));
        }
        BpApp app = AppUtil.getBpApp(userId, appIdObj.getAppIdWithDomainServer());
        return app != null;
    }

    /**
     * Unparsable data is ignored. syncType syncBehavior syncs data, application syncs apps, and
     * any other value, null included, starts a full sync for that server.
     */
    public void notify(String userId, String data) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:notify:" + userId + ";" + data);
        ServerNotify notify = JsonUtil.parseBean(data, ServerNotify.class);
        if (notify == null) return;
        if (TextUtils.equals("syncBehavior", notify.getSyncType())) {
            BpInstance.getInstance().syncData(userId, notify.getServerId());
        } else if (TextUtils.equals("application", notify.getSyncType())) {
            BpInstance.getInstance().syncApp(userId, notify.getServerId());
        } else {
            BpInstance.getInstance().startSync(userId, notify.getServerId());
        }
    }

    /**
     * Availability is checked with the raw appId, but the posted action carries the ID built from
     * params and the user's domain.
     */
    public boolean notifyApp(String appId, Object data, String type, String userId, Map<String, Object> params) {

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(userId) && this.isAppAvailable(userId, appId)) {
            NotifyAppAction notifyAppAction = NotifyAppAction.newInstance(userId, buildAppIdWithServerId(appId, userId, params), type, data);
            RxBus.getInstance().post(notifyAppAction);
            return true;
        }

        return false;
    }

    /**
     * Posts the appId exactly as given, with no domain or server resolution.
     */
    public boolean notifyApp(String appId, Object data, String type, String userId) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:notifyApp:" + appId + ";" + userId + ";" + type + ";" + data);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(userId) && this.isAppAvailable(userId, appId)) {
            NotifyAppAction notifyAppAction = NotifyAppAction.newInstance(userId, appId, type, data);
            RxBus.getInstance().post(notifyAppAction);
            return true;
        }

        return false;
    }

    public void onAppBackToFore() {
        // The flag is set before syncing, because startSync and syncAppList do nothing while it is
        // false.
        ContextUtil.setForeground(true);
        BpInstance.getInstance().syncAllAccount();
    }

    public void onAppForeToBack() {
        ContextUtil.setForeground(false);
    }

    public void onLowMemory() {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:onLowMemory");
    }

    @Deprecated
    public void openAppPage(@NonNull Context context, @NonNull String userId, @NonNull String appIdWithDomainServer) {
        LogUtil.info("BLUEPRINT_UI", "openPage:" + userId + ";" + appIdWithDomainServer);
        AppID targetAppIdObj = AppID.fromFormatString(appIdWithDomainServer);
        if (!targetAppIdObj.isAppIdWithDomain()) {
            targetAppIdObj.setDomain(StringUtil.substringAfterAt(userId));
        }
        openAppPage(context, userId, targetAppIdObj.getAppIdWithDomainServer(), null);
    }

    public void openAppSettingPage(@NonNull Context context, @NonNull String userId, @NonNull String appIdWithDomainServer) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:openAppSettingPage:" + userId + ";" + appIdWithDomainServer);
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("appIdWithDomainServer", appIdWithDomainServer);
        intent.setClass(context, AppSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens an app from its info JSON ({appId, serverId, parameters, appAddress}); params may carry
     * appDomain, domain, debugUrl, source and loadingBackground.
     */
    public void openAppPage3(@NonNull Context context, @NonNull String userId, @NonNull String infoString, Map<String, Object> params) {
        LogUtil.info("BLUEPRINT_UI", "openAppPage3:" + userId + ";" + infoString);
        // If the bundle cannot be built, the method returns before the loading background is
        // stored or any activity starts.
        Bundle bundle = buildOpenAppParameters(userId, infoString, params);
        if (bundle == null) return;
        setLoadingBackground(params);
        Intent intent = new Intent(context, CordovaAppActivity.class);
        setIfNeedSingleTop(context, bundle.getString("appIdWithDomainServer"), intent);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void openDebugActivity(@NonNull Context context, String debugUrl) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("debugUrl", debugUrl);
        context.startActivity(intent);
    }


    /**
     * Covers all apps from getAllAppList, with no domain or hidden filtering. Each entry carries
     * the ID in getAppIdWithServer form, plus its domain, server ID and unread count as separate
     * keys.
     */
    public List<Map<String, Object>> queryUnreadCount(String userId) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:queryUnreadCount:" + userId);
        List<Map<String, Object>> list = new ArrayList<>();
        List<BpApp> apps = getAllAppList(userId);
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                BpApp app = apps.get(i);
                AppID appID = AppID.fromFormatString(app.getAppId());
                map.put("appId", appID.getAppIdWithServer());
                map.put("appDomain", appID.getDomain());
                map.put("serverId", appID.getServerID());
                map.put("unreadCount", app.getUnreadCount());
                list.add(map);
            }
        }
        return list;
    }

    public void registerCapture(ILocationCapture capture) {
        Capture.setLocationCapture(capture);
    }

    public void registerDriver(AbsDriver driver) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:registerDriver:" + driver);
        DriverHolder.getInstance().register(driver);
    }

    public void registerEncryption(IEncryption encryption) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:registerEncryption:" + encryption);
        Hoster.setEncryption(encryption);
    }

    public void removeAccount(String userId) {
        LogUtil.info("BLUEPRINT", "removeAccount:" + userId);
        BpInstance.getInstance().removeAccount(userId);
    }

    public void removeAllAccount() {
        LogUtil.info("BLUEPRINT", "removeAllAccount");
        BpInstance.getInstance().removeAllAccount();
    }

    /**
     * bpServers maps each domain to JSON strings of BpAppServerInfo. Each parsed entry takes the
     * map key as its domain, and its address and server ID are checked against the user's domain.
     */
    public void setAppList(String userId, Map<String, List<String>> bpServers) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:setAppList:" + userId);
        List<BpAppServerInfo> infoList = new ArrayList<>();
        String userDomain = StringUtil.substringAfterAt(userId);
        for (String domain : bpServers.keySet()) {
            List<String> serverInfoList = bpServers.get(domain);
            for (String str : serverInfoList) {
                BpAppServerInfo info = JsonUtil.parseBean(str, BpAppServerInfo.class);
                info.validBpServerAddress();
                info.setDomain(domain);
                info.validServerId(userDomain);
                infoList.add(info);
            }
        }
        // Saving first means a later addAccount reads this same list through
        // AppUtil.getAppServerInfos; after registering it, the app list is synced.
        AppUtil.saveAppServerInfos(userId, infoList);
        AccountManager.getInstance().addAccountServers(userId, infoList);
        BpInstance.getInstance().syncApp(userId);
    }

    public void setProperties(Map<String, Object> params) {
        LogUtil.info("BLUEPRINT", "setProperties:" + JsonUtil.toJsonString(params));
        Hoster.setGlobalProperties(params);
    }

    public void startSync(String userId) {
        LogUtil.info("BLUEPRINT", "startSync:" + userId);
        // While the app is in the background this does nothing, and nothing is queued for later.
        if (ContextUtil.isForeground()) {
            BpInstance.getInstance().startSync(userId);
        }
    }

    public void syncAppList(String userId) {
        LogUtil.info("BLUEPRINT", "syncAppList:" + userId);
        if (ContextUtil.isForeground()) {
            BpInstance.getInstance().syncApp(userId);
        }
    }

    public boolean updateAppTop(String userId, String appId, boolean value, long date) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:updateAppTop:" + userId + ";" + appId + ";" + value + ";" + date);
        return AppUtil.updateAppTop(userId, appId, value, date);
    }

    public void useHostLongSession() {
        GDChannelMaintainer.shared().setUseHostLongSession(true);
    }

    public void registerCapture(ISendWXCapture capture) {
        Capture.setSendWXCapture(capture);
    }

    @Deprecated
    public void openAppPage(@NonNull Context context, @NonNull String userId, @NonNull String appIdWithDomainServer, @NonNull Object appExtraData) {
        LogUtil.info("BLUEPRINT_UI", "openPage:" + userId + ";" + appIdWithDomainServer + ";" + JsonUtil.toJsonString(appExtraData));
        Intent intent = new Intent();
        setIfNeedSingleTop(context, appIdWithDomainServer, intent);
        intent.putExtra("userId", userId);
        intent.putExtra("appIdWithDomainServer", appIdWithDomainServer);
        // A null appExtraData leaves the extra out entirely, which is what the three-argument
        // overload relies on.
        if (appExtraData != null) {
            String value = JsonUtil.toJsonString(appExtraData);
            intent.putExtra("appExtraData", value);
        }
        intent.setClass(context, CordovaAppActivity.class);
        context.startActivity(intent);
        // The current user is recorded after the activity is started.
        AccountManager.getInstance().setCurrentUserId(userId);
    }

    /**
     * Synchronized and effective only once: later calls do nothing, even with different
     * directories. INSTANCE is assigned only after all setup steps have run.
     */
    public static synchronized void init(BpHost host, String rootDir, String blueprintDirName) {
        if (INSTANCE == null) {
            LantuFileLocationConfig.init(host.getContext(), rootDir, blueprintDirName);
            BpInstance.init(host);
            FrameworkInstance.init();
            registerReceiver(host.getContext());
            INSTANCE = new BpSDKInstance();
            BpSchema.sdkVersion = getSkdVersion();
        }
    }

    /**
     * Returns null for an empty appId. When params is non-empty, its serverId is applied, even
     * when it is null, after the same domain precedence used in buildOpenAppParameters. The user's
     * domain is used when no domain is set.
     */
    private String buildAppIdWithServerId(String originAppId, String userId, Map<String, Object> params) {
        if (TextUtils.isEmpty(originAppId)) {
            return null;
        }
        String appId = originAppId;
        AppID appIdObj = AppID.fromFormatString(appId);
        if (!CollectionUtil.isMapEmpty(params)) {
            String appDomain = (String) params.get("appDomain");
            appIdObj.setDomain(appDomain);

            Object domainObj = params.get("domain");
            if (domainObj != null) {
                String domain = domainObj.toString();
                if (!appIdObj.isAppIdWithDomain()) {
                    appIdObj.setDomain(domain);
                }
            }
            String serverId = (String) params.get("serverId");
            appIdObj.setServerID(serverId);
        }

        if (!appIdObj.isAppIdWithDomain()) {
            appIdObj.setDomain(StringUtil.substringAfterAt(userId));
        } else {
            appIdObj.validServerIDWithAccountDomain(StringUtil.substringAfterAt(userId));
        }
        return appIdObj.getAppIdWithDomainServer();
    }

    public boolean isAppAvailable(@NonNull String userId, @NonNull String appId) {
        LogUtil.info("BLUEPRINT", "BpSDKInstance:isAppAvailable:" + userId + ";" + appId);
        return isAppAvailable(userId, appId, null);
    }
}
