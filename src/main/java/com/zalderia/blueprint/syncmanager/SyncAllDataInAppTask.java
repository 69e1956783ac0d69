/*
 * Builds one cold RxJava chain that first optionally refreshes a server's app list and then
 * optionally runs the down sync. The boolean that the app-list step emits passes through to every
 * down-sync response. A failed response becomes an error in the chain. prepare builds the chain
 * and must run before execute, which subscribes to it and only logs the outcome.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.LogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 同步数据: syncs the app list of a user's server (when syncAppInfo), then fetches missing app packages and
 * down-syncs the data of all apps (appId null) or of one app (when syncData). Emits whether the app list changed.
 */
public class SyncAllDataInAppTask {
    public String userId;
    public String serverId;
    public String appId;
    public boolean syncAppInfo;
    public boolean syncData;
    public Observable<Boolean> observable;

    public SyncAllDataInAppTask(String userId, String serverId, String appId, boolean syncAppInfo, boolean syncData) {
        this.userId = userId;
        this.serverId = serverId;
        this.appId = appId;
        this.syncAppInfo = syncAppInfo;
        this.syncData = syncData;
    }

    /**
     * Stores the chain in observable; execute reads that field, so calling execute without prepare
     * dereferences null.
     */
    public SyncAllDataInAppTask prepare() {
        observable = toObservable();
        return this;
    }

    /**
     * Runs the prepared sync; the result is only logged.
     */
    public void execute() {
        // The emitted flag is ignored here; callers that need it subscribe to observable or
        // toObservable themselves.
        observable.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                LogUtil.debugTagged("BLUEPRINT_NET", "sync finished " + userId + " " + serverId + " " + appId);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.warnTaggedWithThrowable("BLUEPRINT_NET", "sync failed " + userId + " " + serverId + " " + appId, e);
            }

            @Override
            public void onNext(Boolean appListChanged) {
            }
        });
    }

    /**
     * Fetches and unzips the package of each app of this server that is not on disk yet, so that its data models
     * have their tables and down-sync controls before the data is synced.
     */
    public void fetchAppPackages() {
        // Runs synchronously on whichever thread invokes the flatMap function, one app at a time;
        // an app is unzipped only when checkAndDownloadApp returned 0 for it, and any other code
        // skips it silently.
        for (AppInfo appInfo : AppUtil.openAppInfoDb(userId).getAppInfosByServerId(serverId)) {
            if (AppUtil.checkAndDownloadApp(userId, appInfo.getAppIdWithDomainServer(), false) == 0) {
                AppUtil.ensureAppUnzipped(userId, appInfo.getAppIdWithDomainServer(), appInfo.getVersion());
            }
        }
    }

    public Observable<Boolean> toObservable() {
        // The app list is refreshed only for a whole-server sync, so syncAppInfo with a non-null
        // appId still emits FALSE; for example (true, "x") skips the refresh and emits false.
        Observable<Boolean> appSync = syncAppInfo && appId == null
                ? AppUtil.syncAppListRx(userId, serverId) : Observable.just(Boolean.FALSE);
        if (!syncData) {
            // Without syncData the task ends after the app-list step, and fetchAppPackages is
            // never called.
            return appSync;
        }
        return appSync.flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final Boolean appListChanged) {
                fetchAppPackages();
                LantuController controller = LantuController.getInstance(userId, serverId);
                // A null appId syncs every app of the server; otherwise only that app is synced,
                // through the same per-user, per-server controller.
                Observable<NetResponse> downSync = appId == null ? controller.downSyncAll() : controller.downSyncApp(appId);
                return downSync.map(new Func1<NetResponse, Boolean>() {
                    @Override
                    public Boolean call(NetResponse response) {
                        // Turning a failed response into an exception ends the chain through
                        // onError with the state description as its message, so execute logs it as
                        // a failed sync.
                        if (!response.isSuccess()) {
                            throw new RuntimeException(response.getStateDesc());
                        }
                        // Each successful response re-emits the flag from the app-list step, so a
                        // down sync with several responses emits it several times.
                        return appListChanged;
                    }
                });
            }
        });
    }
}
