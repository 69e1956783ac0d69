package com.norvaza.kuaixiao;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.framework.ui.util.JSBridge;
import com.zalderia.blueprint.util.MyPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.backend.StandInBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in backend on the manifest's ports, the app started as Android starts it (Robolectric has
 * already run KXApplication.onCreate), page calls handed to the page's JSBridge and their answers read back from the
 * javascript: URLs the native side loads into the WebView.
 */
public class AppHarness implements AutoCloseable {
    private static int callbackSeq;
    public final StandInBackend backend;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppHarness() throws Exception {
        RecordingWebView.URLS.clear();
        // UMeng's ACCS binds its services some seconds after start (in a later test, too); they are not in the manifest,
        // so on a device the bind fails, while Robolectric would connect them with a null ComponentName, which ACCS dereferences.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.taobao.accs.ChannelService"));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.umeng.message.UmengIntentService"));
        backend = new StandInBackend().start();
    }

    /** Starts MainActivity with the privacy consent already given (or not), and waits for the built-in page. */
    public MainActivity startMain(boolean privacyAgreed) throws Exception {
        MyPreferences.INSTANCE.setPrivacyAgreed(privacyAgreed);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> MyPreferences.INSTANCE.getAppVersion() > 0 || activity.isFinishing());
        return activity;
    }

    public WebView webView() {
        return findWebView(activity.getWindow().getDecorView());
    }

    /** The WebView's client told that the page (the last non-javascript: URL) has loaded, as the engine tells it. */
    public void pageLoaded() {
        String url = null;
        synchronized (RecordingWebView.URLS) {
            for (String u : RecordingWebView.URLS) if (!u.startsWith("javascript:")) url = u;
        }
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), url, null);
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A page call {handlerName, callbackId, data:{sign, cmd, host, args}} through JSBridge.postMessage; returns the answer. */
    public JSONObject call(String sign, JSONObject args) throws Exception {
        final String callbackId = post(sign, args);
        final JSONObject[] answer = new JSONObject[1];
        waitFor(() -> (answer[0] = answer(callbackId)) != null);
        return answer[0];
    }

    /** The same page call without waiting (for calls answered after a screen); returns its callbackId. */
    public String post(String sign, JSONObject args) throws Exception {
        final String callbackId = "cb_" + (++callbackSeq);
        JSONObject data = new JSONObject().put("sign", sign).put("cmd", "").put("host", "").put("args", args);
        JSONObject message = new JSONObject().put("handlerName", "IO").put("callbackId", callbackId).put("data", data);
        JSBridge bridge = (JSBridge) shadowOf(webView()).getJavascriptInterface("JSBridge");
        bridge.postMessage(message.toString());
        return callbackId;
    }

    /** The answer the native side dispatched to the page for callbackId, or null. */
    public static JSONObject answer(String callbackId) throws JSONException {
        String prefix = "javascript:LanxinJSBridge._dispatchMessageFromNative('";
        synchronized (RecordingWebView.URLS) {
            for (String url : RecordingWebView.URLS) {
                if (!url.startsWith(prefix)) continue;
                JSONObject m = new JSONObject(unescape(url.substring(prefix.length(), url.length() - 3)));
                if (callbackId.equals(m.optString("responseId"))) return m;
            }
        }
        return null;
    }

    /** The arguments of each native → page event window.ltn.method(...) so far. */
    public static List<String> events(String method) {
        String prefix = "javascript:if(window.ltn && window.ltn." + method + "){window.ltn." + method + "(";
        List<String> found = new ArrayList<>();
        synchronized (RecordingWebView.URLS) {
            for (String url : RecordingWebView.URLS) {
                if (url.startsWith(prefix)) found.add(url.substring(prefix.length(), url.length() - 2));
            }
        }
        return found;
    }

    /** Undoes the ECMAScript string escaping of a dispatched message. */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                out.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(n);
            }
        }
        return out.toString();
    }

    /** Runs the main looper while the background threads work, until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20000);
    }

    /** The same, at most millis (for the client's own time-outs). */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** How many lines of the stand-in server's log hold this text. */
    public static long count(AppHarness app, String logged) {
        return app.backend.log().stream().filter(line -> line.contains(logged)).count();
    }

    /** The page's sign-in (token login over HTTP, then the login driver); the reconnect's GDP login adds the account. */
    public static void signIn(AppHarness app) throws Exception {
        JSONObject message = new JSONObject().put("_url", "/autoLoginByToken").put("token", "token-10001").put("domainUserId", "10001");
        app.call("login", app.call("sendMessage", new JSONObject().put("message", message)).getJSONObject("responseData"));
        waitFor(() -> "10001".equals(app.activity.getUserUniId()));
        long logins = count(app, "reply op=604105");
        app.backend.disconnectAll();
        waitFor(() -> count(app, "reply op=604105") > logins && AccountManager.getInstance().hasAccount("10001"));
    }

    /** A zip of (name, text) pairs. */
    public static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.toByteArray();
    }

    /** Starts the services the app asked Android to start since the last call (onCreate, then onStartCommand); returns their intents. */
    public static List<android.content.Intent> runStartedServices() throws Exception {
        List<android.content.Intent> started = new ArrayList<>();
        android.content.Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, started.size() + 1);
            started.add(intent);
        }
        return started;
    }

    @Override
    public void close() {
        backend.stop();
    }
}
