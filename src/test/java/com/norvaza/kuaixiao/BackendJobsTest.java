package com.norvaza.kuaixiao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ionicframework.cordova.webview.IonicWebViewEngine;
import com.norvaza.kuaixiao.net.KXServerNetMaintainer;
import com.torrorio.android.umengpush.PushHelper;
import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.service.BlueprintPushJobService;
import com.zalderia.blueprint.net.message.service.PushService;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MyPreferences;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.norvaza.kuaixiao.AppHarness.count;
import static com.norvaza.kuaixiao.AppHarness.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J05–J10 from the app's start against the stand-in backend, then the rules and error paths they rest on. In name order,
 * as the stored web app version carries over: webAppUpdate (versions 2, 3) before webAppUpdateRejected (5, 6).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackendJobsTest {
    private static final String PAGE = "<html><head><base href=\"/\"></head></html>";
    private final File appDir = new File(LantuFileLocationConfig.newInstance().getApplicationDir());

    /** The page's login: the token login over HTTP, then its answer handed to the login driver. */
    static JSONObject login(AppHarness app) throws Exception {
        JSONObject session = autoLogin(app, "token-10001");
        assertEquals("success", app.call("login", session).getString("status"));
        return session;
    }

    static JSONObject autoLogin(AppHarness app, String token) throws Exception {
        JSONObject message = new JSONObject().put("_url", "/autoLoginByToken").put("token", token).put("domainUserId", "10001");
        return app.call("sendMessage", new JSONObject().put("message", message)).getJSONObject("responseData");
    }

    static boolean tokenStored(AppHarness app, String token) {
        return app.backend.deviceTokens.values().stream().anyMatch(t -> token.equals(t.getString("token")) && "10001".equals(t.getString("userUniId")));
    }

    /** The scheduler the SDK took at its first start (its singletons outlive Robolectric's application of one test). */
    static JobScheduler jobs() {
        return ReflectionHelpers.getField(GDChannelMaintainer.shared(), "jobScheduler");
    }

    static String servedPath(MainActivity activity) {
        CordovaWebView view = ReflectionHelpers.getField(activity, "appView");
        return ((IonicWebViewEngine) view.getEngine()).getServerBasePath();
    }

    /** Each test starts signed out: what the logout driver undoes, the SDK's singletons would keep for the next test. */
    @After
    public void signOut() {
        BpSDKInstance.getInstance().removeAllAccount();
        KXServerNetMaintainer.getInstance().clearSession();
    }

    @Test
    public void webAppUpdate() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.backend.setWebApp(2, zip("source/index.html", PAGE));
            app.startMain(true);
            // at start: the newer version is fetched, checked (base href rewritten), installed and stored
            AppHarness.waitFor(() -> MyPreferences.INSTANCE.getAppVersion() == 2);
            String index = new String(Files.readAllBytes(new File(appDir, "2/source/index.html").toPath()), StandardCharsets.UTF_8);
            assertTrue(index, index.contains("<base href=\"\\\">"));
            // the page's updateWebApp: the dialog installs version 3 and reloads the page from it
            app.backend.setWebApp(3, zip("source/index.html", PAGE));
            assertEquals("success", app.call("updateWebApp", new JSONObject()).getString("status"));
            AppHarness.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(new File(appDir, "3/source").getPath(), servedPath(app.activity));
            assertEquals(3, MyPreferences.INSTANCE.getAppVersion());
            // the next start shows version 3 and deletes the older ones
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHarness.waitFor(() -> !new File(appDir, "1").exists() && !new File(appDir, "2").exists() && !new File(appDir, "2.zip").exists());
            assertEquals(new File(appDir, "3/source").getPath(), servedPath(next));
        }
    }

    @Test
    public void webAppUpdateRejected() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.backend.setWebApp(5, zip("index.html", PAGE)); // no source/index.html: not a web app
            app.startMain(true);
            int shown = MyPreferences.INSTANCE.getAppVersion();
            app.call("updateWebApp", new JSONObject());
            AppHarness.waitFor(() -> app.activity.getSupportFragmentManager().findFragmentByTag("UpdateWebAppFragment") != null);
            Fragment dialog = app.activity.getSupportFragmentManager().findFragmentByTag("UpdateWebAppFragment");
            AppHarness.waitFor(() -> dialog.getView() != null && dialog.getView().findViewById(R.id.re_update).getVisibility() == View.VISIBLE);
            assertEquals(shown, MyPreferences.INSTANCE.getAppVersion());
            assertFalse(new File(appDir, "5/source/index.html").exists());
            // the server publishes a good version: the dialog's retry installs it
            app.backend.setWebApp(6, zip("source/index.html", PAGE));
            dialog.getView().findViewById(R.id.re_update).performClick();
            AppHarness.waitFor(() -> MyPreferences.INSTANCE.getAppVersion() == 6);
        }
    }

    @Test
    public void pageLogin() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            JSONObject session = login(app);
            // the session is tested on the GDP connection, the page gets the user, the heartbeat job is scheduled
            AppHarness.waitFor(() -> count(app, "type=1 {\"sessionId\":\"" + session.getString("sessionId") + "\"}") == 2);
            AppHarness.waitFor(() -> "10001".equals(app.activity.getUserUniId()));
            assertEquals(session.getString("sessionId"), KXServerNetMaintainer.getInstance().getSessionId());
            assertEquals(BlueprintPushJobService.class.getName(), jobs().getAllPendingJobs().get(0).getService().getClassName());
        }
    }

    @Test
    public void refusedLogin() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            // arguments that are no login answer "登录失败"
            JSONObject answer = app.call("login", new JSONObject().put("deviceType", "phone"));
            assertEquals("登录失败", answer.getString("responseData"));
            // the server refuses the token at the GDP login (on the next connection): session dropped, page signed out
            login(app);
            app.backend.user("10001").token = "token-renewed";
            long closed = count(app, "gdp closed");
            app.backend.disconnectAll();
            AppHarness.waitFor(() -> count(app, "gdp reply op=604105") == 1 && app.activity.getUserUniId() == null);
            assertNull(KXServerNetMaintainer.getInstance().getSessionId());
            // and the refused connection is closed
            AppHarness.waitFor(() -> count(app, "gdp closed") == closed + 2);
        }
    }

    @Test
    public void pageSendMessage() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            JSONObject first = login(app);
            // /autoLoginByToken: the server's JSON is the answer, and its session replaces the client's
            JSONObject answer = autoLogin(app, "token-10001");
            assertEquals("13800000000", answer.getString("loginName"));
            assertFalse(answer.getString("sessionId").equals(first.getString("sessionId")));
            assertEquals(answer.getString("sessionId"), KXServerNetMaintainer.getInstance().getSessionId());
            assertEquals(2, autoLogin(app, "stale-token").getInt("stateCode"));
            // no server: the page hears of a network failure
            app.backend.stop();
            answer = autoLogin(app, "token-10001");
            assertEquals(-1, answer.getInt("stateCode"));
            assertEquals("网络异常", answer.getString("stateDesc"));
        }
    }

    @Test
    public void sessionExpiry() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            login(app);
            // the server forgets the session: a request sent meanwhile is answered 104 and waits for a session
            app.backend.sessions.clear();
            PushHelper.instance.onTokenReceived("umeng-token-2");
            AppHarness.waitFor(() -> count(app, "\"stateCode\":104") > 0 && KXServerNetMaintainer.getInstance().getSessionId() == null);
            // the page's /autoLoginByToken gives a new session, and the waiting request goes out under it
            String sessionId = autoLogin(app, "token-10001").getString("sessionId");
            AppHarness.waitFor(() -> tokenStored(app, "umeng-token-2"));
            assertEquals(sessionId, KXServerNetMaintainer.getInstance().getSessionId());
        }
    }

    @Test
    public void pageLogout() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            login(app);
            app.backend.disconnectAll(); // the reconnect logs in over GDP, which adds the account
            AppHarness.waitFor(() -> AccountManager.getInstance().hasAccount("10001"));
            long closed = count(app, "gdp closed");
            assertEquals("success", app.call("logout", new JSONObject()).getString("status"));
            assertEquals("", app.activity.getUserUniId());
            assertFalse(AccountManager.getInstance().hasAccount("10001"));
            assertTrue(jobs().getAllPendingJobs().isEmpty());
            assertNull(KXServerNetMaintainer.getInstance().getSessionId());
            assertNull(KXServerNetMaintainer.getInstance().getLoginParams());
            AppHarness.waitFor(() -> count(app, "gdp closed") > closed);
        }
    }

    @Test
    public void stayConnected() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            login(app);
            AppHarness.waitFor(() -> count(app, "gdp reply op=0") == 2); // the login's session tests
            assertEquals(1, count(app, "gdp reply op=7108"));
            // the scheduled job sends the session heartbeat and finishes when the server answers it
            long answered = 2;
            BlueprintPushJobService job = Robolectric.setupService(BlueprintPushJobService.class);
            assertTrue(job.onStartJob(null));
            AppHarness.waitFor(() -> shadowOf(job).getIsJobFinished());
            assertEquals(answered + 1, count(app, "gdp reply op=0"));
            // the alarm's service (before Android 5) does the same under a wake lock
            Robolectric.buildService(PushService.class).create().startCommand(0, 1);
            AppHarness.waitFor(() -> count(app, "gdp reply op=0") == answered + 2 && !ShadowPowerManager.getLatestWakeLock().isHeld());
            // the server drops the connection: the client reconnects, inits and logs in over GDP
            app.backend.disconnectAll();
            AppHarness.waitFor(() -> count(app, "gdp reply op=604105") == 1 && AccountManager.getInstance().hasAccount("10001"));
            assertEquals(2, count(app, "gdp reply op=7108"));
        }
    }

    @Test
    public void connectionFaults() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            login(app);
            // a frame that is no GDP frame: the client drops the connection, reconnects and logs in
            app.backend.sendRaw("10001", "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            AppHarness.waitFor(() -> count(app, "gdp reply op=604105") == 1);
            // an unanswered heartbeat times out (30 s): the client closes the connection and the next heartbeat reconnects
            app.backend.unansweredOps.add(0);
            BlueprintPushJobService job = Robolectric.setupService(BlueprintPushJobService.class);
            job.onStartJob(null);
            AppHarness.waitFor(() -> shadowOf(job).getIsJobFinished() && count(app, "gdp closed") == 2, 40000);
            app.backend.unansweredOps.clear();
            BlueprintPushJobService next = Robolectric.setupService(BlueprintPushJobService.class);
            next.onStartJob(null);
            AppHarness.waitFor(() -> shadowOf(next).getIsJobFinished() && count(app, "gdp reply op=604105") == 2);
            assertEquals(3, count(app, "gdp reply op=7108"));
        }
    }

    @Test
    public void serverPushes() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            login(app);
            AppHarness.waitFor(() -> app.backend.push("10001", 5201, "{\"synchType\":1}") == 1);
            AppHarness.waitFor(() -> AppHarness.events("serverNotify").contains("{\"synchType\":1}"));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                    .anyMatch(sync -> "ACTION_SYNC_DOWN".equals(sync.getAction()) && "10001".equals(sync.getStringExtra("userId"))));

            app.backend.push("10001", 5202, "{\"title\":\"新订单\",\"content\":\"订单 42 已支付\"}");
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            AppHarness.waitFor(() -> shadowOf(manager).size() == 1);
            Notification n = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("订单 42 已支付", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

            app.backend.push("10001", 7001, "{\"orderId\":42}");
            AppHarness.waitFor(() -> AppHarness.events("serverPush").contains("7001,\"{\\\"orderId\\\":42}\""));
            // 5201 and 5202 are answered, other op codes are not
            AppHarness.waitFor(() -> app.backend.pushReplies.size() == 2);
            assertEquals(0, app.backend.pushReplies.get(0).getJSONObject("body").getIntValue("stateCode"));
            assertEquals(5202, app.backend.pushReplies.get(1).getIntValue("op"));
        }
    }
}
