/*
 * Performs HTTP GET and POST requests for a page through OkHttp and reports the outcome through a
 * DriverCallback. On a background producer, exec either stores the request in a per-user,
 * per-server database when canSendRequest says the network is unsuitable, or sends it at once. A
 * consumer then maps the result JSON onto onSuccess or onFailed. A connectivity receiver
 * registered in the constructor triggers syncCache, which walks every account and server id,
 * resends stored requests whose network rule is now met, and deletes each one that got a reply.
 * The volatile cacheSyncing flag keeps a new sync from starting while one runs.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.db.AjaxDriverCacheDB;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.syncmanager.AjaxDriverCache;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.NetUtil;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxDriver extends AbsDriver {

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * One client serves every request, both direct and resent.
     */
    public OkHttpClient client = new OkHttpClient();

    public volatile boolean cacheSyncing = false;

    @Override
    public String getSign() {
        return "ajax";
    }

    /**
     * The receiver is registered on the application context with PermissionUtil.getDefaultTag() as
     * the permission a sender must hold and no scheduler, so onReceive runs on the main thread.
     */
    public AjaxDriver() {
        // stored requests are resent once the network is back
        ContextUtil.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This fires on every connectivity change. The flag check skips a sync that is
                // already running, and syncCache checks the flag again under its lock.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                        !cacheSyncing && NetUtil.isConnected(context)) {
                    syncCache(context);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), PermissionUtil.getDefaultTag(), null);
    }

    @Override
    public void exec(final IPageContext pageContext, JSONObject args, final DriverCallback callback) {
        // pageContext supplies the context, server id and user id, so a null one fails at once
        // with a null message.
        if (null == pageContext) {
            callback.onFailed(null);
            return;
        }
        // optString and optInt give "" and 0 for missing keys. By default, therefore, delayCommit
        // and mobileData are 0 and nothing is stored.
        final String type = args.optString("type");
        final String url = args.optString("url");
        final String data = args.optString("data");
        final int delayCommit = args.optInt("delayCommit");
        final int mobileData = args.optInt("mobileData");
        final String cookie = args.optString("cookie");
        String rawContentType = args.optString("contentType");
        // An empty contentType falls back to application/json. It is used only for POST bodies and
        // is stored with cached requests.
        final String contentType = TextUtils.isEmpty(rawContentType) ? "application/json" : rawContentType;
        final String serverId = pageContext.getAppIdObj().getServerID();
        ThreadUtil.runAsync(new Producer<JSONObject>() {
            @Override
            public JSONObject produce() {
                // True here means the request is stored for later. For example, delayCommit 1 and
                // mobileData 0 on a cellular connection saves the request and reports only whether
                // the insert worked.
                if (canSendRequest(pageContext.context(), delayCommit, mobileData)) {
                    boolean success = saveToCache(pageContext.getUserUniId(), serverId, type, url, data, mobileData, cookie, contentType);
                    JSONObject result = new JSONObject();
                    try {
                        if (success) {
                            // The cast requires pageContext to be an Activity. This result holds
                            // only errmsg, so the consumer reads errcode as 0 and calls onSuccess
                            // with an empty data string in both branches.
                            result.put("errmsg", ((Activity) pageContext).getString(R.string.bp_save_db_success));
                        } else {
                            result.put("errmsg", ((Activity) pageContext).getString(R.string.bp_save_db_fail));
                        }
                    } catch (JSONException e) {
                        return null;
                    }
                    return result;
                } else {
                    if (TextUtils.equals(type, "get")) {
                        return sendGet(url, data, cookie);
                    }
                    if (TextUtils.equals(type, "post")) {
                        return sendPost(url, data, cookie, contentType);
                    }
                    // Any type other than exactly "get" or "post", which is case-sensitive, yields
                    // null. The consumer turns null into onFailed(null).
                    return null;
                }
            }
        }, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // errcode 0 comes from a 2xx response, whose body string is passed on as data,
                    // or from a stored request. A non-2xx response gives a message such as
                    // "404:Not Found".
                    if (jsonObject.optInt("errcode") == 0) {
                        callback.onSuccess(jsonObject.optString("data"));
                    } else {
                        callback.onFailed(jsonObject.optInt("errcode") + ":" + jsonObject.optString("errmsg"));
                    }
                } else {
                    callback.onFailed(null);
                }
            }
        });
    }

    /**
     * Builds the shared result shape of errcode, errmsg and data. Putting a null data leaves that
     * key out, so optString later returns an empty string.
     */
    public final JSONObject buildResult(int errcode, String msg, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errcode", errcode);
            jsonObject.put("errmsg", msg);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return jsonObject;
    }

    /**
     * A 2xx response yields errcode 0 with the whole body read as a string, which consumes the
     * body. Any other response puts its HTTP status code and reason phrase into errcode and
     * errmsg.
     */
    public final JSONObject parseResponse(Response response) throws EOFException, InterruptedIOException,
            ProtocolException, StreamResetException, IOException {
        if (response.isSuccessful()) {
            return buildResult(0, "success", response.body().string());
        } else {
            return buildResult(response.code(), response.message(), null);
        }
    }

    /**
     * Any exception, such as an invalid URL or an I/O failure, goes to ExceptionHandler and null
     * is returned. Callers treat null as a failure.
     */
    public final JSONObject sendGet(String url, String data, String cookie) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .header("Cookie", cookie)
                    .build();
            Response response = client.newCall(request)
                    .execute();
            return parseResponse(response);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return null;
    }

    /**
     * data is sent as the raw request body with the given content type. Failures are handled as in
     * sendGet.
     */
    public final JSONObject sendPost(String url, String data, String cookie, String contentType) {
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            RequestBody body = RequestBody.create(MediaType.parse(contentType), data);
            Request request = new Request.Builder().url(url)
                    .header("Cookie", cookie)
                    .post(body).build();
            Response response = client.newCall(request)
                    .execute();
            return parseResponse(response);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return null;
    }

    // true when the request is to be stored for a later resend instead of being sent now
    public final boolean canSendRequest(Context context, int delayCommit, int mobileData) {
        // With delayCommit 1, mobileData 1 stores the request only when offline, and mobileData 0
        // stores it whenever the device is not on Wi-Fi. delayCommit 0 never stores.
        boolean connected = NetUtil.isConnected(context);
        boolean wifi = NetUtil.isWifi(context);
        return delayCommit == 1 && (mobileData == 1 && !connected || mobileData == 0 && !wifi);
    }

    public final boolean saveToCache(String userId, String serverId, String type, String url, String data, int mobileData, String cookie, String contentType) {
        // The current time in milliseconds is stored with the request.
        AjaxDriverCache cache = new AjaxDriverCache(type, url, data, mobileData, new Date().getTime(), cookie, contentType);
        return ControllerHolder.getOrCreate(userId, serverId).getAjaxDriverCacheDB().insert(cache);
    }

    public final void resendCached(Context context, String userId, String serverId) {
        AjaxDriverCacheDB cacheDB = ControllerHolder.getOrCreate(userId, serverId).getAjaxDriverCacheDB();
        List<AjaxDriverCache> cachedRequests = cacheDB.getAll();
        JSONObject result;
        // The network state is read once before the loop, so every stored request of this user and
        // server is judged against the same snapshot.
        boolean connected = NetUtil.isConnected(context);
        boolean wifi = NetUtil.isWifi(context);
        for (AjaxDriverCache cache : cachedRequests) {
            result = null;
            int mobileData = cache.getMobileData();
            // This mirrors canSendRequest. A request stored with mobileData 1 goes out on any
            // connection, one with mobileData 0 goes out only on Wi-Fi, and the rest stay stored.
            boolean resend = mobileData == 1 && connected || mobileData == 0 && wifi;
            if (resend) {
                if (TextUtils.equals(cache.getType(), "get")) {
                    result = sendGet(cache.getUrl(), cache.getData(), cache.getCookie());
                }
                if (TextUtils.equals(cache.getType(), "post")) {
                    result = sendPost(cache.getUrl(), cache.getData(), cache.getCookie(), cache.getContentType());
                }
                // Any reply counts, even a non-2xx one. Only a null result, from an exception or
                // an unknown type, keeps the row for another attempt.
                if (result != null) {
                    cacheDB.delete(cache.getId());
                }
            }
        }
    }

    /**
     * The flag is set under the lock and cleared by the worker thread when the walk ends, so a
     * connectivity change during a sync does not start a second one.
     */
    synchronized public void syncCache(final Context context) {
        if (cacheSyncing) {
            return;
        }
        cacheSyncing = true;
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                for (String userId : AccountManager.getInstance().getAccountIdSet()) {
                    for (String serverId : AccountManager.getInstance().getServerIds2(userId)) {
                        resendCached(context, userId, serverId);
                    }
                }
                cacheSyncing = false;
            }
        });

    }

}
