/*
 * Runs the app under Robolectric through AppHarness and checks push notifications and WeChat calls
 * end to end. Each test owns one AppHarness in try-with-resources, starts MainActivity, and signs
 * in through the page's "login" call against StandInBackend where needed. Push tests drive the
 * UMeng PushAgent callbacks, HmsPushService and MfrMessageActivity directly, then read the outcome
 * from the shadow NotificationManager, the application's started-activity queue and
 * backend.deviceTokens. WeChat tests install WeChatStandIn's package, post a page call, let
 * WeChatStandIn answer the intent the SDK started, and run the app's reply activity on that
 * answer.
 */
package com.norvaza.kuaixiao;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.norvaza.kuaixiao.push.NotificationUtil;
import com.torrorio.android.umengpush.HmsPushService;
import com.torrorio.android.umengpush.PushHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.backend.StandInBackend;
import standin.wechat.WeChatStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 push notifications and J12 WeChat, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushWeChatJobsTest {
    /**
     * Robolectric's application, whose shadow records every activity the app starts; the tests
     * consume that queue in order.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Used both to flip the shadow's notifications-enabled flag and to read posted notifications
     * and their channels.
     */
    private final NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

    /**
     * Binds session "s1" in the backend to a new user u1 with token tok1, then sends the page's
     * login call with the same ids; the app must already be started, and anything but status
     * "success" fails the test.
     */
    private static void login(AppHarness app) throws Exception {
        app.backend.sessions.put("s1", app.backend.addUser("u1", "d1", "13800000000", "pw", "salt", "tok1"));
        JSONObject args = new JSONObject().put("sessionId", "s1").put("domainUserId", "u1").put("loginUserId", "u1").put("token", "tok1");
        assertEquals("success", app.call("login", args).getString("status"));
    }

    /**
     * True only when one stored entry matches both the token and the providerType, so a token
     * uploaded under another provider does not count; it iterates while holding the map's monitor
     * because it is polled by waitFor while the upload may still be writing.
     */
    private static boolean uploaded(StandInBackend backend, String token, int providerType) {
        synchronized (backend.deviceTokens) {
            for (com.alibaba.fastjson.JSONObject t : backend.deviceTokens.values()) {
                if (token.equals(t.getString("token")) && t.getIntValue("providerType") == providerType) return true;
            }
        }
        return false;
    }

    /** A message as the UMeng SDK hands it to the app's message handler. */
    private static UMessage message(int builderId, String appExtraData) throws Exception {
        // The builder_id chooses the channel in these tests: 0 lands on "1001" and 2 on "1002".
        JSONObject body = new JSONObject().put("title", "新订单").put("text", "订单 7").put("builder_id", builderId).put("after_open", "go_app");
        // badge is a string here, yet the posted notification carries it as number 3; appExtraData
        // travels on to the click.
        JSONObject extra = new JSONObject().put("badge", "3").put("appExtraData", appExtraData);
        return new UMessage(new JSONObject().put("msg_id", "uabc").put("display_type", "notification").put("body", body).put("extra", extra));
    }

    /**
     * Builds the android.resource URI of a raw resource in this package, the form a channel's
     * sound is compared against.
     */
    private Uri sound(int raw) {
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + raw);
    }

    @Test
    public void pushNotificationsFromStart() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // Turned off before start so the app shows NotificationDisabledFragment once the user
            // is logged in; it is turned back on before any push is posted.
            shadowOf(notifications).setNotificationsEnabled(false);
            app.startMain(true);
            app.pageLoaded();
            login(app);
            AppHarness.waitFor(() -> app.activity.getSupportFragmentManager().findFragmentByTag("NotificationDisabledFragment") != null);
            shadowOf(notifications).setNotificationsEnabled(true);

            // UMeng hands the device token to the callback PushHelper registered; it reaches the backend
            PushAgent.getInstance(ctx).getRegisterCallback().onSuccess("umeng-token-1");
            // 301 is the providerType this token must be stored under.
            AppHarness.waitFor(() -> uploaded(app.backend, "umeng-token-1", 301));

            PushAgent.getInstance(ctx).getMessageHandler().handleMessage(ctx, message(2, "{\"orderId\":7}"));
            // get(0) is the only notification posted so far in this test.
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("1002", shown.getChannelId());
            assertEquals(sound(R.raw.neworder), notifications.getNotificationChannel("1002").getSound());
            // The string badge "3" became the notification's number.
            assertEquals(3, shown.number);

            // Firing the content intent only records a start of MainActivity; the test then hands
            // that intent to the running activity through newIntent, as the system would.
            shown.contentIntent.send();
            AppHarness.waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);
            Intent open = shadowOf(ctx).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            app.controller.newIntent(open);
            // The page gets a "clickPush" event whose argument is the appExtraData string
            // JSON-quoted again, so {"orderId":7} arrives as "{\"orderId\":7}".
            AppHarness.waitFor(() -> AppHarness.events("clickPush").contains("\"{\\\"orderId\\\":7}\""));
        }
    }

    @Test
    public void pushChannelsAndVendorPaths() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            // no builder id: the default channel; a second push stays beside the first
            PushAgent.getInstance(ctx).getMessageHandler().handleMessage(ctx, message(0, ""));
            // Message with builder id 0 goes to channel "1001".
            assertEquals("1001", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
            PushAgent.getInstance(ctx).getMessageHandler().handleMessage(ctx, message(0, ""));
            // Both posts are kept, so the second one was not posted over the first.
            assertEquals(2, shadowOf(notifications).getAllNotifications().size());

            // the prompt: not while every channel is on; a channel without its sound counts as off
            NotificationUtil.INSTANCE.promptIfDisabled(app.activity);
            // Runs any commit promptIfDisabled queued; without it the null check below would pass
            // even if the prompt were on its way.
            app.activity.getSupportFragmentManager().executePendingTransactions();
            assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("NotificationDisabledFragment"));
            NotificationChannel muted = notifications.getNotificationChannel("1003");
            // Channel "1003" loses its sound; re-creating it stores this changed copy in the
            // shadow manager so promptIfDisabled sees it.
            muted.setSound(null, null);
            notifications.createNotificationChannel(muted);
            NotificationUtil.INSTANCE.promptIfDisabled(app.activity);
            AppHarness.waitFor(() -> app.activity.getSupportFragmentManager().findFragmentByTag("NotificationDisabledFragment") != null);

            // a vendor-channel tap: agoo hands MfrMessageActivity the message body
            MfrMessageActivity mfr = Robolectric.buildActivity(MfrMessageActivity.class).get();
            // The body's extra.appExtraData is itself a JSON string; MfrMessageActivity passes it
            // on unchanged as the appExtraData extra of a MainActivity start and then finishes.
            mfr.onMessage(new Intent().putExtra("body", "{\"extra\":{\"appExtraData\":\"{\\\"orderId\\\":8}\"}}"));
            Intent open = shadowOf(ctx).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("{\"orderId\":8}", open.getStringExtra("appExtraData"));
            assertTrue(mfr.isFinishing());

            // HMS tokens count only on Huawei/Honor phones, and are uploaded as HMS tokens
            login(app);
            HmsPushService hms = Robolectric.buildService(HmsPushService.class).create().get();
            // Kept to show that neither a token on a non-Huawei brand nor an empty token replaces
            // the current one.
            String before = PushHelper.instance.getDeviceToken();
            hms.onNewToken("hms-token-0");
            assertEquals(before, PushHelper.instance.getDeviceToken());
            // Changes Build.BRAND for the rest of this test, which makes the next tokens eligible.
            ShadowBuild.setBrand("HUAWEI");
            hms.onNewToken("");
            assertEquals(before, PushHelper.instance.getDeviceToken());
            hms.onNewToken("hms-token-1");
            assertEquals("hms-token-1", PushHelper.instance.getDeviceToken());
            // 302 is the providerType an HMS token must be stored under.
            AppHarness.waitFor(() -> uploaded(app.backend, "hms-token-1", 302));
        }
    }

    /** Posts the page call, lets the WeChat stand-in answer the request the SDK sent, and hands the reply to the app's entry. */
    private JSONObject viaWeChat(AppHarness app, String sign, JSONObject args) throws Exception {
        // post returns the id under which the app's answer to this call can later be read.
        String callbackId = app.post(sign, args);
        AppHarness.waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);
        // answer must recognise the request the SDK started; it then queues its reply intent,
        // taken on the next line.
        assertTrue(WeChatStandIn.answer(ctx, shadowOf(ctx).getNextStartedActivity()));
        Intent reply = shadowOf(ctx).getNextStartedActivity();
        // The reply names one of the app's activities; setup runs it through create and resume,
        // which is where the app reads WeChat's response.
        Robolectric.buildActivity(Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class), reply).setup();
        AppHarness.waitFor(() -> AppHarness.answer(callbackId) != null);
        // The reply activity hands control back to MainActivity; this consumes that start so the
        // queue is empty for the next call.
        assertEquals(MainActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
        return AppHarness.answer(callbackId);
    }

    /**
     * Fixed request fields for the weixinPay call; the test only checks the errCode the reply
     * carries.
     */
    private static JSONObject payArgs() throws Exception {
        return new JSONObject().put("partnerId", "1900000109").put("prepayId", "wx201410272009395522657a690389285100")
                .put("nonceStr", "5K8264ILTKCH16CQ").put("timeStamp", "1700000000").put("packageValue", "Sign=WXPay").put("sign", "C380BEC2BFD7");
    }

    @Test
    public void weChatFromStart() throws Exception {
        try (AppHarness app = new AppHarness()) {
            // With WeChat's package present, weixinPay is listed as the first payment channel.
            shadowOf(ctx.getPackageManager()).installPackage(WeChatStandIn.packageInfo());
            app.startMain(true);
            JSONObject channels = app.call("paymentChannels", new JSONObject()).getJSONObject("responseData");
            assertEquals("weixinPay", channels.getJSONArray("channels").getJSONObject(0).getString("sign"));

            JSONObject auth = viaWeChat(app, "wxOauthCode", new JSONObject()).getJSONObject("responseData");
            assertEquals(0, auth.getInt("stateCode"));
            // code and stateDesc are the values WeChatStandIn puts in its authorisation reply.
            assertEquals("standin-code", auth.getString("code"));
            assertEquals("wechat_sdk_demo_test", auth.getString("stateDesc"));

            // The pay reply comes back with errCode -2, which the app passes to the page
            // unchanged.
            assertEquals(-2, viaWeChat(app, "weixinPay", payArgs()).getJSONObject("responseData").getInt("errCode"));

            JSONObject share = new JSONObject().put("target", 1).put("msgType", 1).put("title", "订单").put("content", "订单 7 已发货");
            // sendWX answers success right away without a reply round trip, so it is called with
            // call rather than viaWeChat.
            assertEquals("success", app.call("sendWX", share).getString("status"));
            Intent toWeChat = shadowOf(ctx).getNextStartedActivity();
            assertEquals(WeChatStandIn.PACKAGE, toWeChat.getComponent().getPackageName());
            // target 1 becomes the request's scene extra 1, and with msgType 1 the content is sent
            // as the text object's text.
            assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("订单 7 已发货", toWeChat.getStringExtra("_wxtextobject_text"));
        }
    }
}
