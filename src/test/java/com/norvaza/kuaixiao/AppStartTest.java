package com.norvaza.kuaixiao;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ionicframework.cordova.webview.IonicWebViewEngine;
import com.norvaza.kuaixiao.push.KXUPushClickHandler;
import com.norvaza.kuaixiao.push.KXUPushMessageHandler;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.DriverHolder;
import com.zalderia.blueprint.capture.driver.base.IDriver;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.framework.ui.util.JSBridge;
import com.zalderia.blueprint.net.message.core.business.GdpDispatcher;
import com.zalderia.blueprint.netnotify.DefaultServerRequestOperation;
import com.zalderia.blueprint.netnotify.NotifyBatchSynchOperation;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MyPreferences;
import com.zalderia.blueprint.util.RxBus;

import blueprint.capture.map.LocationDriver;
import com.norvaza.kuaixiao.driver.DefaultSendWXCapture;
import com.norvaza.kuaixiao.net.HeartbeatOperation;
import com.norvaza.kuaixiao.notify.NotifyMessageOperation;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01–J04: the app started as Android starts it, its web app shown, privacy consent, the page ↔ native bridge. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the SDK registers its receivers once a JVM, on the first test's Application
public class AppStartTest {

    /** J01: KXApplication.onCreate (run by the host before the test) in the main process. */
    @Test
    public void startInMainProcess() {
        assertTrue(BpSDKInstance.getInstance() != null && ContextUtil.isForeground());
        Set<String> signs = new HashSet<>();
        for (IDriver driver : DriverHolder.getInstance().getDrivers()) signs.add(driver.getSign());
        for (IDriver driver : DriverHolder.getInstance().defaultDrivers) assertTrue(driver.getSign(), signs.contains(driver.getSign()));
        for (String sign : new String[]{"sendMessage", "login", "wxOauthCode", "logout", "updateWebApp", "openApp", "paymentChannels",
                "weixinPay", "uploadBehaviorData", "executeTask", "downloadFile", "setStatusBar"}) assertTrue(sign, signs.contains(sign));
        assertTrue(Capture.locationCapture instanceof LocationDriver && Capture.sendWXCapture instanceof DefaultSendWXCapture);
        assertTrue(GdpDispatcher.operations.get(5201) instanceof NotifyBatchSynchOperation);
        assertTrue(GdpDispatcher.operations.get(5202) instanceof NotifyMessageOperation);
        assertTrue(GdpDispatcher.defaultOperation instanceof DefaultServerRequestOperation);
        assertTrue(GDChannelMaintainer.shared().getHeartBeatOperation() instanceof HeartbeatOperation);
        assertChannels(RuntimeEnvironment.getApplication());
    }

    /** J01 in UMeng's ":channel" process: only the context, push and the notification channels are set up. */
    @Test
    public void startInChannelProcess() {
        Application main = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[]{"1001", "1002", "1003"}) manager.deleteNotificationChannel(id);
        ShadowApplication.setProcessName(main.getPackageName() + ":channel");
        UMConfigure.isInit = false;
        KXApplication channel = new KXApplication();
        shadowOf(channel).callAttach(main.getBaseContext());
        channel.onCreate();
        assertTrue(KXApplication.Companion.getInstance() == channel && ContextUtil.getContext() == channel);
        assertTrue(UMConfigure.getInitStatus());
        assertChannels(channel);
        ShadowApplication.setProcessName(main.getPackageName());
    }

    private static void assertChannels(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[]{"1001", "1002", "1003"}) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            assertTrue(id, channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH && channel.getSound() != null);
        }
    }

    /** J02: the first start installs the built-in web app and shows it; a later start loads the stored version. */
    @Test
    public void webAppInstalledThenStoredVersionLoaded() throws Exception {
        try (AppHarness app = new AppHarness()) {
            freshInstall();
            app.startMain(true);
            assertEquals(1, MyPreferences.INSTANCE.getAppVersion());
            File source = new File(LantuFileLocationConfig.newInstance().getApplicationDir("1"), "source");
            assertTrue(new File(source, "index.html").isFile());
            waitForBasePath(app, source.getPath());

            File v2 = new File(LantuFileLocationConfig.newInstance().getApplicationDir("2"));
            assertTrue(new File(source.getParentFile(), "source").renameTo(new File(v2, "source")));
            MyPreferences.INSTANCE.setAppVersion(2);
            app.controller.pause().stop().destroy();
            app.startMain(true);
            waitForBasePath(app, new File(v2, "source").getPath());
        }
    }

    /** J02 error path: the built-in web app can't be unpacked (no room for its folder): toast, no page. */
    @Test
    public void failedInstallToasts() throws Exception {
        try (AppHarness app = new AppHarness()) {
            freshInstall();
            File apps = new File(LantuFileLocationConfig.newInstance().getApplicationDir());
            assertTrue(apps.delete() && apps.createNewFile());
            app.controller = Robolectric.buildActivity(MainActivity.class).setup();
            AppHarness.waitFor(() -> ShadowToast.showedToast("初始化应用失败"));
            assertEquals(0, MyPreferences.INSTANCE.getAppVersion());
            assertFalse(RecordingWebView.URLS.contains("http://localhost"));
            assertTrue(apps.delete());
        }
    }

    /** J03: the privacy dialog stays until agreed; agreeing stores it and starts push; it is not shown again. */
    @Test
    public void privacyShownUntilAgreed() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // push not started, as in a fresh process (another test of this JVM may have started it)
            UMConfigure.isInit = false;
            PushAgent.getInstance(RuntimeEnvironment.getApplication()).setMessageHandler(null);
            app.startMain(false);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing() && app.activity.getSupportFragmentManager().findFragmentByTag("PrivacyFragment") != null);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(dialog.isShowing() && !MyPreferences.INSTANCE.isPrivacyAgreed());
            assertFalse(PushAgent.getInstance(app.activity).getMessageHandler() instanceof KXUPushMessageHandler);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!dialog.isShowing() && MyPreferences.INSTANCE.isPrivacyAgreed());
            assertTrue(UMConfigure.getInitStatus());
            assertTrue(PushAgent.getInstance(app.activity).getMessageHandler() instanceof KXUPushMessageHandler);
            assertTrue(PushAgent.getInstance(app.activity).getNotificationClickHandler() instanceof KXUPushClickHandler);

            app.controller.pause().stop().destroy();
            app.controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(app.controller.get().getSupportFragmentManager().findFragmentByTag("PrivacyFragment"));
        }
    }

    /** J04: a page call reaches its driver and is answered with its id; an unknown or empty sign is unsupported. */
    @Test
    public void pageCallReachesDriverAndAnswers() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            JSONObject answer = app.call("bpLog", new JSONObject().put("level", 4).put("msg", "from the page"));
            assertEquals("success", answer.getString("status"));
            // a call from the app's own host (manifest bpAppKey) with no host JS API also goes to the drivers
            JSONObject data = new JSONObject().put("sign", "bpLog").put("host", "kuaixiao").put("args", new JSONObject().put("msg", "own host"));
            ((JSBridge) shadowOf(app.webView()).getJavascriptInterface("JSBridge"))
                    .postMessage(new JSONObject().put("handlerName", "IO").put("callbackId", "own_1").put("data", data).toString());
            AppHarness.waitFor(() -> AppHarness.answer("own_1") != null);
            assertEquals("success", AppHarness.answer("own_1").getString("status"));
            for (String sign : new String[]{"noSuchDriver", ""}) {
                answer = app.call(sign, new JSONObject());
                assertEquals("fail", answer.getString("status"));
                assertEquals(1, answer.getJSONObject("responseData").getInt("stateCode"));
                assertEquals("不支持的操作!", answer.getJSONObject("responseData").getString("stateDesc"));
            }
        }
    }

    /** J04: native events reach the page: connectionChanged, dataChanged, clickPush (serverNotify, serverPush: BackendJobsTest). */
    @Test
    public void eventsReachPage() throws Exception {
        try (AppHarness app = new AppHarness()) {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("appExtraData", "{\"orderId\":\"o1\"}");
            MyPreferences.INSTANCE.setPrivacyAgreed(true);
            app.controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            app.activity = app.controller.get();
            AppHarness.waitFor(() -> RecordingWebView.URLS.contains("http://localhost"));
            assertTrue(AppHarness.events("clickPush").isEmpty()); // held until the page has loaded
            app.pageLoaded();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppHarness.waitFor(() -> AppHarness.events("clickPush").contains("\"{\\\"orderId\\\":\\\"o1\\\"}\""));
            assertFalse(app.activity.getIntent().hasExtra("appExtraData")); // taken once: a reload or a new activity sends it no more
            app.controller.newIntent(new Intent().putExtra("appExtraData", "o2"));
            AppHarness.waitFor(() -> AppHarness.events("clickPush").contains("\"o2\""));

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHarness.waitFor(() -> AppHarness.events("connectionChanged").toString().contains("\"connected\":true"));

            AppDataChangeAction other = AppDataChangeAction.newInstance("other&app1");
            other.setUserUniId("another-user");
            RxBus.getInstance().post(other);
            AppDataChangeAction change = AppDataChangeAction.newInstance("order&app1");
            change.setUserUniId(app.activity.getUserUniId());
            RxBus.getInstance().post(change);
            AppHarness.waitFor(() -> AppHarness.events("dataChanged").toString().contains("order&app1"));
            assertFalse(AppHarness.events("dataChanged").toString().contains("other&app1"));
        }
    }

    /** A fresh install: nothing stored, no web app unpacked. */
    private static void freshInstall() {
        MyPreferences.INSTANCE.setAppVersion(0);
        com.zalderia.blueprint.util.FileUtil.deleteFile(new File(LantuFileLocationConfig.newInstance().getApplicationDir()));
    }

    private static IonicWebViewEngine engine(MainActivity activity) {
        return (IonicWebViewEngine) ((CordovaWebView) ReflectionHelpers.getField(activity, "appView")).getEngine();
    }

    private static void waitForBasePath(AppHarness app, String path) throws Exception {
        AppHarness.waitFor(() -> path.equals(engine(app.activity).getServerBasePath()));
        assertTrue(RecordingWebView.URLS.contains("http://localhost"));
    }
}
