/*
 * Manages locally installed apps: it syncs each server's app list, settings and user role tags
 * into the per-user app database, and downloads, unpacks and locates versioned app packages on
 * disk. A sync stores the app rows through updateAppInfos first, and only then runs
 * syncAppSettings and syncUserRoleTags, because both of those read the stored rows for the server
 * back from the database. Packages go through downloadFile into a zip, then unzipApp or
 * unzipDownloadedResource turn it into a version folder that isAppDirValid accepts. Work on one
 * app version is serialized by a shared ReentrantLock from getAppLock, and i18n strings read from
 * unpacked packages are kept in a small shared LRU cache.
 */
package com.zalderia.blueprint.appmanager;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.LruCache;

import com.zalderia.blueprint.appmanager.db.AppInfoDB;
import com.zalderia.blueprint.appmanager.db.AppInitDB;
import com.zalderia.blueprint.appmanager.protocol.AppProtocol;
import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchByIdResponse;
import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchResponse;
import com.zalderia.blueprint.appmanager.protocol.model.AppSettingsSyncResponse;
import com.zalderia.blueprint.apppackage.AppFileUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.apppackage.model.AppSyncCtl;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.database.AppConfigModel;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.database.DBSchema;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpAppServerInfo;
import com.zalderia.blueprint.net.message.Protocol;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.model.RoleIdentity;
import com.zalderia.blueprint.net.message.model.UserRoleTagsOperationResponse;
import com.zalderia.blueprint.remoteresource.download.StateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.SettingDBWrapper;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.DeviceNetUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.ZipUtils;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Static helpers only; every method takes the user host string that selects the per-user database
 * and file locations, and all mutable state lives in the static fields below.
 */
public class AppUtil {

    /**
     * Matches a whole value of the form [r$name] and captures the non-whitespace part after the
     * dollar sign, so "[r$icon.png]" yields group 1 "icon.png"; a value with spaces or extra text
     * around it does not match.
     */
    public static final Pattern resRefPattern = Pattern.compile("^\\[r\\$(\\S+)\\]$");
    /**
     * Like resRefPattern but the prefix is captured too and must be lowercase letters, so
     * "[img$logo.png]" gives group 1 "img" and group 2 "logo.png", while "[Img$x]" does not match.
     */
    public static final Pattern typedRefPattern = Pattern.compile("^\\[([a-z]+)\\$(\\S+)\\]$");
    /**
     * One lock per app version, keyed by appId followed directly by the version number; only
     * getAppLock reads or writes this plain HashMap, and it does so under the class monitor.
     */
    public static Map<String, ReentrantLock> appLocks = new HashMap<>();
    /**
     * Incremented once per downloadFile call so that concurrent downloads of the same target get
     * distinct temporary file names.
     */
    public static AtomicInteger downloadCounter = new AtomicInteger(0);
    /**
     * Holds at most 8 entries, each one the parsed strings of one host, app, version and language,
     * as built in getI18nStrings.
     */
    public static LruCache<String, Map<String, String>> i18nCache = new LruCache<>(8);

    /**
     * Copies values from newCfgs into the matching entries of oldUserCfgs, but only for entries
     * the user may edit; syncAppSettings passes the locally stored settings as newCfgs and the
     * server list as oldUserCfgs, so local user edits survive into the list that is saved.
     */
    public static void mergeUserConfigValues(List<AppConfigModel> newCfgs, List<AppConfigModel> oldUserCfgs) {
        // Nothing changes when the target list is null or there are no values to copy from.
        if (oldUserCfgs != null && !CollectionUtil.isEmpty(newCfgs)) {
            for (AppConfigModel old : oldUserCfgs) {
                String userType = old.getUserType();
                // An entry without a user type is treated like an administrator-only entry and
                // keeps its own value.
                if (userType == null) {
                    continue;
                }

                switch (userType) {
                    case "AdminAndUser":
                    case "User":
                        // Matching is by name; the first entry in newCfgs with an equal name wins,
                        // and an entry with no match keeps the value it came with.
                        for (AppConfigModel newCfg : newCfgs) {
                            if (TextUtils.equals(old.getName(), newCfg.getName())) {
                                old.setValue(newCfg.getValue());
                                break;
                            }
                        }
                        break;
                    // Administrator entries and any unknown user type keep the value the target
                    // list already holds.
                    case "Administrator":
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Fetches a URL into saveFile and returns true only when the whole body was written and moved
     * into place; any failure is logged and reported as false rather than thrown.
     */
    public static boolean downloadFile(String downloadUrl, File saveFile) {
        LogUtil.debugTagged("BLUEPRINT_NET", "download app from " + downloadUrl + " to " + saveFile.getAbsolutePath());
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // The parent folder is created first so that both the temporary file and the final
            // rename have a directory to land in.
            File tmpFile = saveFile.getParentFile();
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            // The body is written to a sibling temporary file, for example "app.zip.download7",
            // and renamed at the end, so saveFile only appears once the stream has been fully
            // read.
            tmpFile = new File(saveFile.getAbsoluteFile() + ".download" + downloadCounter.incrementAndGet());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            // Checked after the temporary path is prepared but before any request, so an offline
            // device returns false without touching the network.
            if (!DeviceNetUtil.isNetworkAvailable()) {
                return false;
            }

            Request.Builder builder = new Request.Builder();
            builder.url(downloadUrl);
            // A new client per call with a 30 second connect timeout and 300 second read and write
            // timeouts, long enough for large packages on slow links.
            OkHttpClient okHttpClient = (new OkHttpClient.Builder()).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(300L, TimeUnit.SECONDS).writeTimeout(300L, TimeUnit.SECONDS).build();
            Response response = okHttpClient.newCall(builder.build()).execute();
            // Any non-2xx status counts as failure and nothing is written.
            if (!response.isSuccessful()) {
                return false;
            }

            // 8 KB chunks, so the progress line below appears roughly every 800 KB.
            byte[] buffer = new byte[8192];
            is = response.body().byteStream();
            fos = new FileOutputStream(tmpFile);
            int downloadLen = 0;

            // progress is logged every 100 chunks
            int i = 0;
            int count;
            // Stops when read returns -1 at end of stream; each chunk is written before the
            // running total is updated.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                downloadLen += count;
                if (++i == 100) {
                    LogUtil.debugTagged("BLUEPRINT_NET", "download app " + downloadLen);
                    i = 0;
                }
            }

            fos.flush();
            // The result of renameTo is not checked, so result becomes true once the stream has
            // been copied.
            tmpFile.renameTo(saveFile);
            result = true;
        } catch (Exception ex) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET", "download app error ", ex);
        } finally {
            // Both streams are closed here on every path, including the early returns above; close
            // failures go to the shared exception handler instead of changing the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeEx) {
                    ExceptionHandler.getInstance().handle(closeEx);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeEx) {
                    ExceptionHandler.getInstance().handle(closeEx);
                }
            }

            LogUtil.debugTagged("BLUEPRINT_NET", "download app from " + downloadUrl + " to " + saveFile.getAbsolutePath() + " result = " + result);
        }

        return result;
    }

    /**
     * Loads one stored app row and fills in its combined id fields before returning; returns null
     * when no row exists for appId.
     */
    public static AppInfo getAppInfo(String host, String appId) {
        AppInfoDB appInfoDB = openAppInfoDb(host);
        AppInfo appInfo = appInfoDB.getAppInfo(appId);
        if(appInfo != null) {
            appInfo.buildAppIdWithDomain();
            appInfo.buildAppIdWithDomainServer();
        }

        return appInfo;
    }

    /**
     * Returns the view model for one stored app, or null when the database has no row for appId.
     */
    public static BpApp getBpApp(String host, String appId) {
        AppInfoDB appInfoDB = openAppInfoDb(host);
        AppInfo appInfo = appInfoDB.getAppInfo(appId);
        if(appInfo != null) {
            BpApp bpApp = toBpApp(host, appInfo);
            return bpApp;
        } else {
            return null;
        }
    }

    /**
     * Never returns null: with no stored apps the result is a new empty list.
     */
    public static List<BpApp> getAllBpApps(String host) {
        AppInfoDB appInfoDB = openAppInfoDb(host);
        List<AppInfo> appInfoList = appInfoDB.getAllAppInfos();
        if(!CollectionUtil.isEmpty(appInfoList)) {
            List<BpApp> bpAppList = new ArrayList<BpApp>();

            for (AppInfo appInfo : appInfoList) {
                BpApp bpApp = toBpApp(host, appInfo);
                if(bpApp != null) {
                    bpAppList.add(bpApp);
                }
            }

            return bpAppList;
        } else {
            return new ArrayList<BpApp>();
        }
    }

    /**
     * Asks the server for the user's role tags on every stored app of serverId and saves each
     * app's tag list as JSON on its row; resultConsumer always gets the raw response, or null when
     * the server has no stored apps.
     */
    public static void syncUserRoleTags(String host, final String serverId, final Consumer<NetResponse> resultConsumer) {
        final AppInfoDB appInfoDB = openAppInfoDb(host);
        List<AppInfo> appInfoList = appInfoDB.getAppInfosByServerId(serverId);
        if(!CollectionUtil.isEmpty(appInfoList)) {
            // The request names apps by their id with domain, without the server part, which is
            // how the server keys its reply.
            List<String> appIds = new ArrayList<String>();

            for (AppInfo appInfo : appInfoList) {
                String appIdWithDomain = appInfo.getAppIdWithDomain();
                appIds.add(appIdWithDomain);
            }

            Consumer<NetResponse> tagsConsumer = new Consumer<NetResponse>() {
                @Override
                public void accept(NetResponse response) {
                    if(response.isSuccess() && response instanceof UserRoleTagsOperationResponse) {
                        Map<String, List<RoleIdentity>> userRoleTagMap = ((UserRoleTagsOperationResponse) response).getUserRoleTags();
                        if(!CollectionUtil.isMapEmpty(userRoleTagMap)) {
                            for (Map.Entry<String, List<RoleIdentity>> entry : userRoleTagMap.entrySet()) {
                                String appId = entry.getKey();
                                String roleTagsJsonStr = JsonUtil.toJsonString(entry.getValue());
                                // Each key of the reply is turned back into the full local id by
                                // adding serverId, because rows are updated by the id that
                                // includes the server.
                                AppID parsedAppId = AppID.fromStringAndServer(appId, serverId);
                                appInfoDB.updateUserRoleTags(parsedAppId.getAppIdWithDomainServer(), roleTagsJsonStr);
                            }
                        }
                    }

                    // Called after the rows are updated, whether or not the response succeeded, so
                    // callers can chain the next step on it.
                    if(resultConsumer != null) {
                        resultConsumer.accept(response);
                    }

                }
            };
            Protocol.sendUserRoleTagsOperation(host, serverId, appIds, tagsConsumer);
        } else if (resultConsumer != null) {
            resultConsumer.accept(null);
        }
    }

    /**
     * Rewrites source/index.html inside an unpacked app so every base tag's href becomes a single
     * backslash; returns false if the file is missing or any read or write fails.
     */
    public static boolean rewriteIndexHtml(File unzipFolder) {
        boolean result = false;
        BufferedReader br = null;
        FileWriter fwriter = null;

        try {
            File indexHtml = new File(unzipFolder, "source/index.html");
            // The whole file is read into memory and the reader closed before the writer is
            // opened, because opening a FileWriter truncates the file that is still being read.
            br = new BufferedReader(new FileReader(indexHtml));
            CharArrayWriter content = new CharArrayWriter();

            String line;
            while((line = br.readLine()) != null) {
                // The non-greedy pattern replaces each base tag on a line separately, for example
                // <base href="/app/"> becomes <base href="\">; the doubled escapes are needed
                // because the replacement string also treats backslashes specially.
                line = line.replaceAll("<base href=\".+?\">", "<base href=\"\\\\\">");
                content.write(line);
                // Every line, including the last, ends with the platform line separator, so the
                // original line endings are not preserved.
                content.append(System.getProperty("line.separator"));
            }

            br.close();
            fwriter = new FileWriter(indexHtml);
            content.writeTo(fwriter);
            fwriter.close();
            result = true;
        } catch (Exception ex) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT", "\u89e3\u538bapp\u5931\u8d25", ex);
        } finally {
            // These closes repeat the ones in the try block for the error paths; closing an
            // already closed reader or writer is harmless.
            if(br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                    ;
                }
            }

            if(fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException ignored) {
                    ;
                }
            }

        }

        return result;
    }

    /**
     * Stores the whole list as JSON; once it is non-empty, syncAppList and syncAppListRx switch to
     * fetching apps by id instead of by sync time.
     */
    public static void saveAppServerInfos(String host, List<BpAppServerInfo> list) {
        DBController.getInstance().getAppSettings(host).putString(DBSchema.KEY_APP_SERVER_INFOS, JsonUtil.toJsonString(list));
    }

    /**
     * Stores the app list of a server: apps no longer listed lose their data, the rest keep their local state.
     */
    public static boolean updateAppInfos(String host, String serverId, List<AppInfo> appInfos, long syncTime) {
        // database and appInfoDB refer to the same per-user app database, so the transaction
        // opened below covers the row changes made through appInfoDB.
        ISQLiteDatabase2 database = getDatabase(host);
        AppInfoDB appInfoDB = openAppInfoDb(host);
        for (AppInfo appInfo : appInfos) {
            // Incoming rows get the server id and both combined ids stamped on them first, because
            // matching against local rows and the later insert both use the id that includes the
            // server.
            AppID id = AppID.build(appInfo.getAppId(), appInfo.getDomain(), serverId);
            appInfo.setServerId(serverId);
            appInfo.setAppIdWithDomain(id.getAppIdWithDomain());
            appInfo.setAppIdWithDomainServer(id.getAppIdWithDomainServer());
        }
        List<AppInfo> localInfos = appInfoDB.getAppInfosByServerId(serverId);
        List<AppInfo> keptInfos = new ArrayList<>();
        // For each incoming app, the local row with the same full id is passed with it to
        // copyLocalFields and remembered as kept; an incoming app without a local row is simply
        // new.
        for (AppInfo appInfo : appInfos) {
            for (AppInfo localInfo : localInfos) {
                if (TextUtils.equals(localInfo.getAppIdWithDomainServer(), appInfo.getAppIdWithDomainServer())) {
                    AppInfoDB.copyLocalFields(localInfo, appInfo);
                    keptInfos.add(localInfo);
                    break;
                }
            }
        }
        // After removing the kept rows, localInfos holds only apps the server no longer lists;
        // with an empty appInfos every local row of this server ends up here.
        localInfos.removeAll(keptInfos);
        database.beginTransaction();
        boolean result;
        try {
            // Model tables of dropped apps are removed one by one, and a failure on one app is
            // only reported so the remaining drops and the list replacement still run.
            for (AppInfo removedInfo : localInfos) {
                try {
                    AppInitDB.dropModelTables(database, removedInfo.getAppIdWithDomainServer());
                } catch (SQLException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
            // The server's rows are replaced wholesale: all are deleted, then the incoming list is
            // inserted, so the stored order and contents match the server reply exactly.
            appInfoDB.deleteByServerId(serverId);
            for (AppInfo appInfo : appInfos) {
                appInfoDB.insert(appInfo);
            }
            // The sync time is written inside the same transaction, so it only advances when the
            // new list was stored; by-id callers pass 0.
            new SettingDBWrapper(database).putLong("appInfoSyncTime", syncTime);
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            result = false;
        } finally {
            // Without setTransactionSuccessful having run, ending the transaction rolls back the
            // deletes and inserts, so on false the old list stays intact.
            database.endTransaction();
        }
        return result;
    }

    /**
     * Refreshes the app list of one server and then, in order, its settings and user role tags,
     * handing the resulting list to resultConsumer, or null when the list request failed or the
     * server has no configured apps.
     */
    public static void syncAppList(final String host, final String serverId, final Consumer<List<AppInfo>> resultConsumer) {
        LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList");
        // A non-empty stored server list selects by-id mode; otherwise the incremental mode
        // further down sends the last sync time.
        List<BpAppServerInfo> serverInfos = getAppServerInfos(host);
        if (serverInfos.size() > 0) {
            List<String> appIds = new ArrayList<>();
            List<AppSyncCtl> syncCtls = new ArrayList<>();
            // Apps configured without a domain use the domain derived from the host by
            // StringUtil.substringAfterAt.
            String defaultDomain = StringUtil.substringAfterAt(host);
            for (BpAppServerInfo serverInfo : serverInfos) {
                // Only entries of the requested server are used; if the stored list names other
                // servers but not this one, appIds stays empty.
                if (serverInfo.getServerId().equals(serverId)) {
                    syncCtls.add(new AppSyncCtl(serverInfo.getAppId(),
                            serverInfo.getDomain() == null ? defaultDomain : serverInfo.getDomain(),
                            serverInfo.getServerId(), serverInfo.getVersion()));
                    appIds.add(serverInfo.getAppId());
                }
            }
            // No configured apps for this server means every stored app of the server is removed,
            // listeners are told when that succeeded, and the consumer then gets null.
            if (appIds.size() == 0) {
                try {
                    if (updateAppInfos(host, serverId, new ArrayList<>(), 0L)) {
                        Hoster.notifyAppListChanged(host);
                    }
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
                // The null result is posted through ThreadUtil rather than delivered inline, so
                // the consumer is never called before syncAppList returns on this path.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultConsumer != null) {
                            resultConsumer.accept(null);
                        }
                    }
                });
            } else {
                AppProtocol.syncAppInfoById(host, serverId, appIds.toArray(new String[0]),
                        syncCtls.toArray(new AppSyncCtl[0]), new Consumer<NetResponse>() {
                            @Override
                            public void accept(NetResponse response) {
                                LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList finish");
                                if (response.isSuccess() && response instanceof AppInfoSynchByIdResponse) {
                                    AppInfoSynchByIdResponse byIdResponse = (AppInfoSynchByIdResponse) response;
                                    final List<AppInfo> appInfoList;
                                    if (byIdResponse.getAppInfoList() != null) {
                                        appInfoList = byIdResponse.getAppInfoList();
                                    } else {
                                        appInfoList = new ArrayList<>();
                                    }
                                    try {
                                        // By-id results are stored with sync time 0, since this
                                        // mode does not use incremental timestamps.
                                        if (updateAppInfos(host, serverId, appInfoList, 0L)) {
                                            Hoster.notifyAppListChanged(host);
                                        }
                                    } catch (Exception e) {
                                        ExceptionHandler.getInstance().handle(e);
                                    }
                                    // Settings and tags are synced only after the new rows are
                                    // stored, because both read this server's apps from the
                                    // database; the consumer receives the list at the end of the
                                    // chain, whatever those two steps returned.
                                    syncAppSettings(host, serverId, new Consumer<NetResponse>() {
                                        @Override
                                        public void accept(NetResponse settingsResponse) {
                                            syncUserRoleTags(host, serverId, new Consumer<NetResponse>() {
                                                @Override
                                                public void accept(NetResponse tagsResponse) {
                                                    if (resultConsumer != null) {
                                                        resultConsumer.accept(appInfoList);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else if (resultConsumer != null) {
                                    resultConsumer.accept(null);
                                }
                            }
                        });
            }
            // Prevents by-id mode from falling through into the incremental request below.
            return;
        }
        final SettingDBWrapper wrapper = new SettingDBWrapper(getDatabase(host));
        // The stored time, 0 on first use, lets the server answer with changes since the last
        // successful sync.
        AppProtocol.syncAppInfo(host, serverId, wrapper.getLong("appInfoSyncTime", 0L), new Consumer<NetResponse>() {
            @Override
            public void accept(NetResponse response) {
                LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList finish");
                if (response.isSuccess() && response instanceof AppInfoSynchResponse) {
                    AppInfoSynchResponse syncResponse = (AppInfoSynchResponse) response;
                    final List<AppInfo> appInfoList;
                    if (syncResponse.getAppInfoList() != null) {
                        appInfoList = syncResponse.getAppInfoList();
                    } else {
                        appInfoList = new ArrayList<>();
                    }
                    try {
                        long timestamp = syncResponse.getTimestamp();
                        // With hasUpdate equal to 1 the list replaces the stored rows and the new
                        // timestamp is saved in the same transaction; otherwise only the timestamp
                        // advances and the rows stay untouched.
                        if (syncResponse.getHasUpdate() == 1) {
                            if (updateAppInfos(host, serverId, appInfoList, timestamp)) {
                                Hoster.notifyAppListChanged(host);
                            }
                        } else {
                            wrapper.putLong("appInfoSyncTime", timestamp);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                    syncAppSettings(host, serverId, new Consumer<NetResponse>() {
                        @Override
                        public void accept(NetResponse settingsResponse) {
                            syncUserRoleTags(host, serverId, new Consumer<NetResponse>() {
                                @Override
                                public void accept(NetResponse tagsResponse) {
                                    if (resultConsumer != null) {
                                        resultConsumer.accept(appInfoList);
                                    }
                                }
                            });
                        }
                    });
                } else if (resultConsumer != null) {
                    resultConsumer.accept(null);
                }
            }
        });
    }

    /**
     * Rx form of the by-id sync for one server, emitting true when the server returned an app
     * list; it does not notify list listeners or sync settings and tags.
     */
    public static Observable<Boolean> syncAppListByIds(final String host, final String serverId, List<BpAppServerInfo> serverInfos) {
        final List<String> appIds = new ArrayList<>();
        final List<AppSyncCtl> syncCtls = new ArrayList<>();
        String defaultDomain = StringUtil.substringAfterAt(host);
        for (BpAppServerInfo serverInfo : serverInfos) {
            if (serverInfo.getServerId().equals(serverId)) {
                syncCtls.add(new AppSyncCtl(serverInfo.getAppId(),
                        serverInfo.getDomain() == null ? defaultDomain : serverInfo.getDomain(),
                        serverInfo.getServerId(), serverInfo.getVersion()));
                appIds.add(serverInfo.getAppId());
            }
        }
        // The empty case clears the server's apps immediately, when this method is called rather
        // than on subscription, and emits true without any request.
        if (appIds.size() == 0) {
            try {
                updateAppInfos(host, serverId, new ArrayList<>(), 0L);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
            return Observable.just(Boolean.TRUE);
        }
        // Observable.create runs the request once per subscription, so subscribing twice sends two
        // requests and may store the list twice.
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(final Subscriber<? super NetResponse> subscriber) {
                LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList");
                AppProtocol.syncAppInfoById(host, serverId, appIds.toArray(new String[0]),
                        syncCtls.toArray(new AppSyncCtl[0]), new Consumer<NetResponse>() {
                            @Override
                            public void accept(NetResponse response) {
                                LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList finish");
                                if (response.isSuccess() && response instanceof AppInfoSynchByIdResponse) {
                                    AppInfoSynchByIdResponse byIdResponse = (AppInfoSynchByIdResponse) response;
                                    List<AppInfo> appInfoList = byIdResponse.getAppInfoList() != null
                                            ? byIdResponse.getAppInfoList() : new ArrayList<>();
                                    try {
                                        // Rows are updated before the subscriber hears of the
                                        // result, so a downstream step already sees the new list
                                        // in the database.
                                        updateAppInfos(host, serverId, appInfoList, 0L);
                                    } catch (Exception e) {
                                        ExceptionHandler.getInstance().handle(e);
                                    }
                                }
                                if (response.isSuccess()) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                } else {
                                    // Any unsuccessful response ends the stream with an error, so
                                    // the false branch of the map below is only reached for a
                                    // successful response of another type.
                                    subscriber.onError(new NetworkErrorException());
                                }
                            }
                        });
            }
        }).map(new Func1<NetResponse, Boolean>() {
            @Override
            public Boolean call(NetResponse response) {
                if (response.isSuccess() && response instanceof AppInfoSynchByIdResponse) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        });
    }

    /**
     * Chooses the same mode as syncAppList; in incremental mode it emits whether the server
     * reported an update, and in by-id mode it delegates to syncAppListByIds.
     */
    public static Observable<Boolean> syncAppListRx(final String host, final String serverId) {
        List<BpAppServerInfo> serverInfos = getAppServerInfos(host);
        if (serverInfos.size() <= 0) {
            return Observable.create(new Observable.OnSubscribe<NetResponse>() {
                @Override
                public void call(final Subscriber<? super NetResponse> subscriber) {
                    LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList");
                    // The stored sync time is read at subscription, not when the Observable is
                    // built, so a late subscriber sends the latest timestamp.
                    final SettingDBWrapper wrapper = new SettingDBWrapper(getDatabase(host));
                    long syncTime = wrapper.getLong("appInfoSyncTime", 0L);
                    AppProtocol.syncAppInfo(host, serverId, syncTime, new Consumer<NetResponse>() {
                        @Override
                        public void accept(NetResponse response) {
                            LogUtil.debugTagged("BLUEPRINT_NET", "syncAppList finish");
                            if (response.isSuccess() && response instanceof AppInfoSynchResponse) {
                                AppInfoSynchResponse syncResponse = (AppInfoSynchResponse) response;
                                List<AppInfo> appInfoList = syncResponse.getAppInfoList() != null
                                        ? syncResponse.getAppInfoList() : new ArrayList<>();
                                try {
                                    long timestamp = syncResponse.getTimestamp();
                                    if (syncResponse.getHasUpdate() == 1) {
                                        updateAppInfos(host, serverId, appInfoList, timestamp);
                                    } else {
                                        wrapper.putLong("appInfoSyncTime", timestamp);
                                    }
                                } catch (Exception e) {
                                    ExceptionHandler.getInstance().handle(e);
                                }
                            }
                            if (response.isSuccess()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NetworkErrorException());
                            }
                        }
                    });
                }
            }).map(new Func1<NetResponse, Boolean>() {
                @Override
                public Boolean call(NetResponse response) {
                    if (response.isSuccess() && response instanceof AppInfoSynchResponse) {
                        // True only when hasUpdate is 1; a successful reply with no changes emits
                        // false.
                        return ((AppInfoSynchResponse) response).getHasUpdate() == 1;
                    }
                    return Boolean.FALSE;
                }
            });
        }
        return syncAppListByIds(host, serverId, serverInfos);
    }

    /**
     * Rx form of syncAppSettings that emits the server's settings map, an empty map when the
     * server has no stored apps, or an error carrying the response's state description when the
     * request failed.
     */
    public static Observable<Map<String, List<AppConfigModel>>> syncAppSettingsRx(final String host, final String serverId) {
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(final Subscriber<? super NetResponse> subscriber) {
                syncAppSettings(host, serverId, new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse response) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                });
            }
        }).map(new Func1<NetResponse, Map<String, List<AppConfigModel>>>() {
            @Override
            public Map<String, List<AppConfigModel>> call(NetResponse response) {
                // A null response is what syncAppSettings delivers when there were no apps to ask
                // about.
                if (response == null) {
                    return new HashMap<>();
                }
                if (!response.isSuccess()) {
                    throw new RuntimeException(response.getStateDesc());
                }
                // Success responses are assumed to be AppSettingsSyncResponse; the map returned is
                // the list after the local user values were merged into it.
                return ((AppSettingsSyncResponse) response).getAppSettings();
            }
        });
    }

    /**
     * Rx form of syncUserRoleTags with the same rules: an empty map when no apps exist, an error
     * on failure, otherwise the tags keyed by app id as the server sent them.
     */
    public static Observable<Map<String, List<RoleIdentity>>> syncUserRoleTagsRx(final String host, final String serverId) {
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(final Subscriber<? super NetResponse> subscriber) {
                syncUserRoleTags(host, serverId, new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse response) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                });
            }
        }).map(new Func1<NetResponse, Map<String, List<RoleIdentity>>>() {
            @Override
            public Map<String, List<RoleIdentity>> call(NetResponse response) {
                if (response == null) {
                    return new HashMap<>();
                }
                if (!response.isSuccess()) {
                    throw new RuntimeException(response.getStateDesc());
                }
                return ((UserRoleTagsOperationResponse) response).getUserRoleTags();
            }
        });
    }

    /**
     * Unpacks a downloaded resource zip into the app's version folder and returns true when the
     * folder ends up valid; rows that fail isValidSeverAppInfo or are null are rejected with
     * false.
     */
    public static boolean unzipDownloadedResource(String host, AppInfo appInfo) {
        boolean result = false;
        if (appInfo != null && appInfo.isValidSeverAppInfo()) {
            // The lock key uses the full id with server, so it is shared with other unpack paths
            // only when they use that same id and version.
            ReentrantLock lock = getAppLock(appInfo.getAppIdWithDomainServer(), appInfo.getVersion());
            lock.lock();
            try {
                File downloadFile = LantuFileLocationConfig.newInstance().getDownloadFile(appInfo.getResourceId());
                File appDir = LantuFileLocationConfig.newInstance()
                        .getApplicationDirFile(host, appInfo.getAppIdWithDomainServer(), appInfo.getVersion());
                // An already valid folder wins: the zip is deleted and nothing is unpacked again,
                // which makes repeated calls cheap.
                if (isAppDirValid(appDir)) {
                    FileUtil.deleteFile(downloadFile);
                    return true;
                }
                try {
                    // unzip into a temporary folder first, then move it into place
                    File tempDir = getTempDir(appDir);
                    if (tempDir != null && tempDir.exists()) {
                        FileUtil.deleteDirectory(tempDir);
                    }
                    result = ZipUtils.unzipFile(downloadFile.getAbsolutePath(), tempDir.getAbsolutePath());
                    if (result) {
                        // The old folder is removed before the rename, and validity is checked
                        // again at the final location, so a failed move also counts as failure.
                        FileUtil.deleteFile(appDir);
                        tempDir.renameTo(appDir);
                        result = isAppDirValid(appDir);
                    }
                    if (!result) {
                        FileUtil.deleteFile(appDir);
                    }
                    // The zip is deleted whether the unpack worked or not, so a failed package has
                    // to be downloaded again.
                    FileUtil.deleteFile(downloadFile);
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            } finally {
                lock.unlock();
            }
            return result;
        }
        return false;
    }

    /**
     * Unpacks an app zip straight into its version folder, rewrites its index page and stores its
     * native script data; a step that fails removes the folder, and the zip is deleted afterwards
     * in every case.
     */
    public static boolean unzipApp(String host, String appId, int version) {
        ReentrantLock lock = getAppLock(appId, version);
        lock.lock();
        boolean result;
        try {
            File downloadAppZip = LantuFileLocationConfig.newInstance().getDownloadAppZip(host, appId, version);
            File appDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(host, appId, version);
            // An already valid folder is kept and the zip discarded, so calling this again after
            // success does no work.
            if (isAppDirValid(appDir)) {
                FileUtil.deleteFile(downloadAppZip);
                return true;
            }
            result = false;
            try {
                // Each step runs only if the one before succeeded: unzip, app.json present,
                // index.html rewritten, then native scripts saved.
                result = ZipUtils.unzipFile(downloadAppZip.getAbsolutePath(), appDir.getAbsolutePath());
                if (result) {
                    result = isAppDirValid(appDir);
                }
                if (result) {
                    result = rewriteIndexHtml(appDir);
                }
                if (result) {
                    saveAppFileInfo(host, appId, version, appDir);
                }
                if (!result) {
                    FileUtil.deleteFile(appDir);
                }
                FileUtil.deleteFile(downloadAppZip);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Returns true when the version folder is valid or there is no zip to unpack, and otherwise
     * tries unzipApp; the lock makes the check and the unpack one step.
     */
    public static boolean ensureAppUnzipped(String host, String appId, int version) {
        File appDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(host, appId, version);
        File downloadAppZip = LantuFileLocationConfig.newInstance().getDownloadAppZip(host, appId, version);
        // unzipApp takes the same lock again on this thread; ReentrantLock allows that, so the
        // nested call does not block.
        ReentrantLock lock = getAppLock(appId, version);
        lock.lock();
        try {
            // A missing zip also returns true, so callers must still check the folder themselves.
            if (isAppDirValid(appDir) || !downloadAppZip.exists()) {
                return true;
            }
            if (unzipApp(host, appId, version)) {
                return true;
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Writes value through AppInfoDB.updateNativeScriptStatus and returns what it reports.
     */
    public static boolean updateAppValue(String host, String appId, String value) {
        return openAppInfoDb(host).updateNativeScriptStatus(appId, value);
    }

    public static boolean updateAppTop(String host, String appId, boolean top, long topTime) {
        return openAppInfoDb(host).updateTop(appId, top, topTime);
    }

    /**
     * Fetches server settings for every stored app of serverId, merges the user-editable values
     * from the local copy into them and saves the result as JSON; resultConsumer gets the raw
     * response, or null synchronously when the server has no stored apps.
     */
    public static void syncAppSettings(String host, final String serverId, final Consumer<NetResponse> resultConsumer) {
        final AppInfoDB appInfoDB = openAppInfoDb(host);
        List<AppInfo> appInfoList = appInfoDB.getAppInfosByServerId(serverId);
        final Map<String, List<AppConfigModel>> localSettings = new HashMap<>();
        if (!CollectionUtil.isEmpty(appInfoList)) {
            for (AppInfo appInfo : appInfoList) {
                // Local settings are keyed by the id with domain, which is also the key the server
                // reply uses.
                localSettings.put(appInfo.getAppIdWithDomain(), appInfo.getAppSettings());
            }
            AppProtocol.syncAppSettings(host, serverId, localSettings.keySet().toArray(new String[0]), new Consumer<NetResponse>() {
                @Override
                public void accept(NetResponse response) {
                    if (response.isSuccess() && response instanceof AppSettingsSyncResponse) {
                        Map<String, List<AppConfigModel>> appSettings = ((AppSettingsSyncResponse) response)
                                .getAppSettings();
                        if (!CollectionUtil.isMapEmpty(appSettings)) {
                            for (Map.Entry<String, List<AppConfigModel>> entry : appSettings.entrySet()) {
                                String key = entry.getKey();
                                List<AppConfigModel> value = entry.getValue();
                                // For example, a local entry named "theme" with value "dark"
                                // overwrites the server value of a "theme" entry only when the
                                // server marks that entry User or AdminAndUser.
                                mergeUserConfigValues(localSettings.get(key), value);
                                // The server's list, after merging, replaces the stored settings;
                                // apps missing from the reply keep their old settings.
                                appInfoDB.updateAppSettings(AppID.fromStringAndServer(key, serverId).getAppIdWithDomainServer(),
                                        JsonUtil.toJsonString(value));
                            }
                        }
                    }
                    if (resultConsumer != null) {
                        resultConsumer.accept(response);
                    }
                }
            });
        } else if (resultConsumer != null) {
            resultConsumer.accept(null);
        }
    }

    /**
     * Builds the view model from a stored row; the model's app id is the full id with server, and
     * its name follows the current language when a translation exists.
     */
    public static BpApp toBpApp(String host, AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        BpApp bpApp = new BpApp();
        bpApp.setAppId(appInfo.getAppIdWithDomainServer());
        bpApp.setName(getLocalizedName(appInfo));
        bpApp.setDescription(appInfo.getAppDesc());
        bpApp.setVersion(appInfo.getVersion());
        bpApp.setIcon(appInfo.getIcon());
        bpApp.setTop(appInfo.isTop());
        bpApp.setTopTime(appInfo.getTopTime());
        bpApp.setUpdateTime(appInfo.getUpdateTime());
        bpApp.setIsHidden(appInfo.getIsHidden());
        return bpApp;
    }

    /**
     * Downloads the package zip only when the version is neither unpacked nor already downloaded
     * and the verify status is 0; on success it posts an AppDownloadAction on RxBus and returns
     * it, otherwise returns null.
     */
    public static AppDownloadAction downloadAppIfNeeded(String host, AppInfo appInfo) {
        File appDir = LantuFileLocationConfig.newInstance()
                .getApplicationDirFile(host, appInfo.buildAppIdWithDomainServer(), appInfo.getVersion());
        File downloadAppZip = LantuFileLocationConfig.newInstance()
                .getDownloadAppZip(host, appInfo.buildAppIdWithDomainServer(), appInfo.getVersion());
        if (!isAppDirValid(appDir) && !downloadAppZip.exists() && appInfo.getVerifyStatus() == 0) {
            // Only the zip is fetched here; unpacking is left to unzipApp or ensureAppUnzipped,
            // which find the zip by the same host, id and version.
            boolean downloaded = downloadFile(appInfo.getFilePath(), downloadAppZip);
            if (downloaded && verifyDownloadedApp(host, appInfo, downloadAppZip)) {
                AppDownloadAction action = new AppDownloadAction();
                action.host = host;
                action.appId = appInfo.buildAppIdWithDomainServer();
                action.version = appInfo.getVersion();
                RxBus.getInstance().post(action);
                return action;
            }
        }
        return null;
    }

    /**
     * Resolves the app's icon to a local file on a worker thread and passes it to consumer, which
     * receives null when the row is null or the download fails.
     */
    public static void loadAppIcon(final AppInfo appInfo, final Consumer<File> consumer) {
        ThreadUtil.execute(new Producer<File>() {
            @Override
            public File produce() {
                if (appInfo == null) {
                    return null;
                }
                String separator = File.separator;
                // Icons are cached under the download folder as icon/<appId>/<version>, so a new
                // version fetches a new icon while the same version is served from disk.
                File iconFile = new File(LantuFileLocationConfig.newInstance().getDownloadDir(),
                        "icon" + separator + appInfo.getAppId() + separator + appInfo.getVersion());
                if (iconFile.isFile()) {
                    return iconFile;
                }
                if (downloadFile(appInfo.getIcon(), iconFile)) {
                    return iconFile;
                }
                return null;
            }
        }, new Consumer<File>() {
            @Override
            public void accept(File file) {
                if (consumer != null) {
                    consumer.accept(file);
                }
            }
        });
    }

    /**
     * @return 0 if nothing had to be done or the download succeeded, -1 if the download failed,
     *         -2 if the downloaded package was rejected
     */
    public static int checkAndDownloadApp(String host, String appId, boolean notify) {
        AppInfo appInfo = openAppInfoDb(host).getAppInfo(appId);
        int state = 0;
        if (appInfo == null) {
            return 0;
        }
        File appDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(host, appId, appInfo.getVersion());
        File downloadAppZip = LantuFileLocationConfig.newInstance().getDownloadAppZip(host, appId, appInfo.getVersion());
        // Zips count as present, so with "3" and "4.zip" on disk a stored version of 4 returns 0
        // at once, while a stored version of 5 goes on to the download checks.
        if (getLatestVersion(host, appId, true) >= appInfo.getVersion()) {
            return 0;
        }
        // Returns 0 without downloading when a valid folder or zip for the stored version already
        // exists or the verify status is not 0.
        if (!isAppDirValid(appDir) && !downloadAppZip.exists() && appInfo.getVerifyStatus() == 0) {
            boolean success = downloadFile(appInfo.getFilePath(), downloadAppZip);
            if (success) {
                success = verifyDownloadedApp(host, appInfo, downloadAppZip);
                if (!success) {
                    state = -2;
                }
            } else {
                state = -1;
            }
            // No action is posted when notify is false, which is how getI18nStrings uses this
            // method.
            if (notify && success) {
                AppDownloadAction action = new AppDownloadAction();
                action.host = host;
                action.appId = appId;
                action.version = appInfo.getVersion();
                RxBus.getInstance().post(action);
            }
        }
        return state;
    }

    /**
     * Lists the entries of dir whose names are positive version numbers, optionally with a .zip
     * suffix; for "3", "4.zip" and "3temp" it returns "3" and, with includeZip, "4.zip", and a
     * non-folder gives an empty array.
     */
    public static String[] listAppVersionNames(File dir, final boolean includeZip) {
        if (dir != null && dir.isDirectory()) {
            return dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    boolean isZip = name.endsWith(".zip");
                    if (isZip && !includeZip) {
                        return false;
                    }
                    return parseVersion(name, includeZip) > 0;
                }
            });
        }
        return new String[0];
    }

    /**
     * Deletes every installed app package of the user.
     */
    public static boolean deleteAppFiles(String host) {
        return FileUtil.deleteDirectory(new File(LantuFileLocationConfig.newInstance().getApplicationDirOfUser(host)));
    }

    /**
     * Drops the cached i18n strings of all apps.
     */
    public static void clearCache() {
        i18nCache.evictAll();
    }

    /**
     * A new wrapper on each call over the host's app database from DBController.
     */
    public static AppInfoDB openAppInfoDb(String host) {
        return new AppInfoDB(DBController.getInstance().getAppDatabase(host));
    }

    /**
     * Picks the app name for the language in the host's global "lang" property, trying the full
     * code and then the part before the first underscore, so "zh_CN" falls back to the "zh" table.
     */
    public static String getLocalizedName(AppInfo appInfo) {
        String name = null;
        if (appInfo == null) {
            return null;
        }
        Map<String, Map<String, String>> localization = appInfo.getLocalization();
        if (localization != null) {
            Map<String, Object> hostParams = Hoster.getGlobalProperties();
            if (hostParams != null) {
                Object langValue = hostParams.get("lang");
                if (langValue != null && langValue instanceof String) {
                    String lang = (String) langValue;
                    Map<String, String> strings = localization.get(lang);
                    if (strings == null && lang.contains("_")) {
                        strings = localization.get(lang.substring(0, lang.indexOf("_")));
                    }
                    if (strings != null) {
                        name = strings.get("name");
                    }
                }
            }
        }
        // The stored name is used when there is no localization, no language, no matching table or
        // no "name" entry.
        return name == null ? appInfo.getName() : name;
    }

    /**
     * Only unpacked folders count here, so a version present only as a zip is ignored, and 0 means
     * nothing is unpacked and null is returned.
     */
    public static synchronized ApplicationResManager getLatestResManager(String host, String appId) {
        int version = getLatestVersion(host, appId, false);
        if (version == 0) {
            return null;
        }
        return getResManager(host, appId, version);
    }

    /**
     * Like getAppLock and getLatestResManager, this holds the AppUtil class monitor, so these
     * three never run at the same time.
     */
    public static synchronized ApplicationResManager getResManager(String host, String appId, int version) {
        return ApplicationResManager.getOrCreate(appId, version,
                LantuFileLocationConfig.newInstance().getApplicationDir(host, appId, version));
    }

    /**
     * Creates the lock for a key on first use and returns the same instance afterwards, for
     * example key "app13" for appId "app1" and version 3.
     */
    public static synchronized ReentrantLock getAppLock(String appId, int version) {
        String key = appId + version;
        ReentrantLock lock = appLocks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            appLocks.put(key, lock);
        }
        return lock;
    }

    /**
     * Returns the list stored by saveAppServerInfos, or a new empty list when nothing was stored
     * yet.
     */
    public static List<BpAppServerInfo> getAppServerInfos(String host) {
        String jsonStr = DBController.getInstance().getAppSettings(host).getString(DBSchema.KEY_APP_SERVER_INFOS, null);
        List<BpAppServerInfo> emptyList = new ArrayList<>();
        return jsonStr != null ? JsonUtil.parseArray(jsonStr, BpAppServerInfo.class) : emptyList;
    }

    /**
     * Returns the strings of the app's i18n file for lang from its newest version, or an empty map
     * when the download check fails, the folder cannot be unpacked, the file is missing or
     * anything throws.
     */
    public static Map<String, String> getI18nStrings(String host, String appId, String lang) {
        Map strings = Collections.emptyMap();
        try {
            // Makes sure the current version is present first; a download or verification failure
            // gives the empty map.
            if (checkAndDownloadApp(host, appId, false) == 0) {
                int version = getLatestVersion(host, appId, true);
                // For host "u@d", app "app1", version 3 and lang "en" the key is "u@d_app1_3_en",
                // so a new version or language misses the cache.
                String cacheKey = String.format("%s_%s_%d_%s", host, appId, Integer.valueOf(version), lang);
                Map<String, String> cached = i18nCache.get(cacheKey);
                if (cached != null) {
                    strings = cached;
                } else if (ensureAppUnzipped(host, appId, version)) {
                    File appDir = LantuFileLocationConfig.newInstance().getApplicationDirFile(host, appId, version);
                    // The file is looked up at source/assets/i18n/<lang>.json inside the version
                    // folder.
                    File file = new File(appDir, "source/assets/i18n" + File.separator + lang + ".json");
                    if (file.isFile()) {
                        strings = JsonUtil.parseMap(FileUtil.readFile(file.getAbsolutePath()));
                        // Cached maps are shared between callers, so they are made read-only; a
                        // missing file is not cached and is looked up again next time.
                        strings = Collections.unmodifiableMap(strings);
                        i18nCache.put(cacheKey, strings);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return strings;
    }

    /**
     * Scans the app's root folder and returns the highest version parsed from its entry names, or
     * 0 when no entry parses.
     */
    public static int getLatestVersion(String host, String appId, boolean includeZip) {
        String appRootDir = LantuFileLocationConfig.newInstance().getApplicationDir(host, appId);
        String[] names = new File(appRootDir).list();
        boolean empty = CollectionUtil.isArrayEmpty(names);
        int latest = 0;
        if (!empty) {
            for (String name : names) {
                int version = parseVersion(name, includeZip);
                if (version > latest) {
                    latest = version;
                }
            }
        }
        return latest;
    }

    /**
     * For a folder ".../12" returns ".../12temp", a sibling that listAppVersionNames and
     * getLatestVersion never count as a version.
     */
    public static File getTempDir(File appDir) throws Exception {
        return new File(appDir.getAbsolutePath() + "temp");
    }

    public static ISQLiteDatabase2 getDatabase(String host) {
        return DBController.getInstance().getAppDatabase(host);
    }

    /**
     * Turns an entry name into a version number: "12" gives 12, "12.zip" gives 12 only with
     * includeZip, and "abc", an empty name or a skipped zip give 0.
     */
    public static int parseVersion(String name, boolean includeZip) {
        try {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            boolean isZip = name.endsWith(".zip");
            if (isZip && !includeZip) {
                return 0;
            }
            // Integer.parseInt accepts a sign, so "-3" gives -3; callers only accept results above
            // 0.
            return Integer.parseInt(isZip ? name.substring(0, name.length() - 4) : name);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Upgrades the app's model tables from what the package's resource manager describes; a null
     * manager, such as for a version that is not present, does nothing.
     */
    public static void initAppDb(String host, ApplicationResManager manager, String appId) throws SQLException {
        if (manager == null) {
            return;
        }
        AppInitDB.upgradeDatabase(getDatabase(host), appId, manager);
    }

    public static void initAppDbForVersion(String host, String appId, int version) throws SQLException {
        initAppDb(host, getResManager(host, appId, version), appId);
    }

    /**
     * Stores native script data only when both the script config and the scripts read from the
     * folder are non-empty.
     */
    public static void saveAppFileInfo(String host, String appId, int version, File appDir) {
        String config = AppFileUtil.readNativeScriptConfig(appDir);
        if (!TextUtils.isEmpty(config)) {
            String scripts = AppFileUtil.readNativeScripts(appDir);
            if (!TextUtils.isEmpty(scripts)) {
                openAppInfoDb(host).updateNativeScript(appId, version, config, scripts);
            }
        }
    }

    /**
     * A folder counts as an installed version only when it exists and holds an app.json file; this
     * is the test every unpack and download path uses to skip work.
     */
    public static boolean isAppDirValid(File appDir) {
        boolean valid = false;
        if (appDir != null && appDir.exists()) {
            File appJson = new File(appDir, "app.json");
            if (appJson.exists() && appJson.isFile()) {
                valid = true;
            }
        }
        return valid;
    }

    // Downloaded packages are currently accepted without further checks.
    public static boolean verifyDownloadedApp(String host, AppInfo appInfo, File downloadFile) {
        return true;
    }

    /**
     * Download listener that unpacks the resource once it is available; host and appInfo must be
     * set before any callback arrives.
     */
    public static final class UnzipOnDownloadListener implements StateListener {
        public String host;
        public AppInfo appInfo;

        /**
         * Start, ready and success all lead to unzipDownloadedResource, which returns early when
         * the folder is already valid, so repeated calls do not unpack twice.
         */
        @Override
        public void onDownloadStart(String id, String path) {
            onSuccess(id);
        }

        @Override
        public void onResourceReady(String id, ResourceInfo info) {
            onSuccess(id);
        }

        @Override
        public void onSuccess(String id) {
            unzipDownloadedResource(host, appInfo);
        }

        /**
         * Errors, pauses and cancels leave the files untouched.
         */
        @Override
        public void onError(String id, Exception e) {}

        @Override
        public void onPaused(String id) {}

        @Override
        public void onCancel(String id) {}
    }
}
