/*
 * Runs each device-facing page call against Robolectric's shadows. The page posts a call through
 * AppHarness and the SDK starts a screen or touches a system service. The test then plays the
 * Android side: it builds the started activity, feeds it camera frames, touches, NFC intents,
 * locations or broadcasts, and hands its result back to MainActivity. Calls that answer at once
 * use app.call; calls that wait on a screen use app.post, whose returned id is later looked up
 * with AppHarness.answer. For each screen, started must run before finish, because started
 * consumes the pending start and finish passes that same intent back. Each test also checks the
 * driver's error text for missing arguments or absent hardware.
 */
package com.norvaza.kuaixiao;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.zalderia.blueprint.capture.activity.HandWriteActivity;
import com.zalderia.blueprint.capture.activity.NFCActivity;
import com.zalderia.blueprint.capture.capture.DefaultBluetoothCapture;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.printer.H5BluetoothPrinterDriver;
import com.zalderia.blueprint.remoteresource.download.DownUploadService;
import com.zalderia.blueprint.util.ContextUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J18–J23: QR codes, hand signature, NFC, device helpers, files and page values, each a page call from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Robolectric's application for this test; most permission grants, package features and
     * broadcasts go through it.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    /** The context the SDK keeps from its first start (its singletons outlive Robolectric's application of each test). */
    private final Application sdkCtx = (Application) ContextUtil.getContext();

    /**
     * peek only looks, so the wait leaves the start in place; get then removes it, and the next
     * started() sees the following screen.
     */
    private static ShadowActivity.IntentForResult started(Activity page) throws Exception {
        AppHarness.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** Hands the screen's result back to the page as Android does, and waits for the page call's answer. */
    private static JSONObject finish(Activity page, ShadowActivity.IntentForResult started, Activity screen, String callbackId) throws Exception {
        // The code and intent are whatever the screen set before finishing. Delivering them lets
        // the page answer the call whose id is callbackId.
        shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHarness.waitFor(() -> AppHarness.answer(callbackId) != null);
        return AppHarness.answer(callbackId);
    }

    /**
     * Asserts that the answer failed and returns its message text.
     */
    private static String error(JSONObject answer) throws Exception {
        assertEquals("fail", answer.getString("status"));
        return answer.getString("responseData");
    }

    /** The camera's preview frame (NV21, luminance first) showing img in its top-left corner. */
    private static byte[] frame(BufferedImage img, Camera camera) {
        // The frame is sized from the camera's own preview parameters, so it always matches what
        // the scanner expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, so width ×
        // height × 3 / 2 bytes; at 640 × 480 that would be 460800.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // 0xff makes every pixel the image does not cover white.
        Arrays.fill(yuv, (byte) 0xff);
        // A null image skips the loop entirely and leaves a blank white frame. A larger image is
        // clipped to the preview size.
        for (int y = 0; img != null && y < Math.min(img.getHeight(), size.height); y++) {
            for (int x = 0; x < Math.min(img.getWidth(), size.width); x++) {
                // The low byte of the RGB value, its blue channel, serves as luminance, which is
                // exact for pure black and white pixels such as a QR code's.
                yuv[y * size.width + x] = (byte) (img.getRGB(x, y) & 0xff);
            }
        }
        return yuv;
    }

    /** Android has made the scanner's preview surface. */
    private static void surfaceCreated(SurfaceView view) {
        // Calls every callback registered on the holder, so the scanner reacts as if a surface had
        // been made; the test reads scanner.openCamera only after this.
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
    }

    private static void stroke(View pad) {
        // Down at (20,20), a move to (80,60) 10 ms later, and up there at 20 ms: one straight line
        // on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 60, 0));
    }

    @Test
    public void qrCodeMadeAndScanned() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            String text = "kx://order/42?shop=7";
            // makeCode writes a PNG and answers its file URI as localId. The test later reads that
            // PNG as the image to scan.
            JSONObject made = app.call("makeCode", new JSONObject().put("codeValue", text));
            File png = new File(Uri.parse(made.getJSONObject("responseData").getString("localId")).getPath());
            // Without codeValue there is nothing to encode and the call fails.
            assertEquals("二维码创建失败", error(app.call("makeCode", new JSONObject())));

            shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            // One camera at index 0 gives the scanner something to open.
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            // post returns the callback id at once; the answer arrives only when the scanner
            // finishes.
            String scan = app.post("scanQRCode", new JSONObject());
            ShadowActivity.IntentForResult started = started(main);
            ScanKitActivity scanner = Robolectric.buildActivity(ScanKitActivity.class, started.intent).setup().get();
            surfaceCreated(scanner.surfaceView);
            Camera camera = scanner.openCamera.getCamera();
            shadowOf(camera).invokePreviewCallback(frame(null, camera)); // nothing in view yet: keeps scanning
            assertFalse(scanner.isFinishing());
            shadowOf(camera).invokePreviewCallback(frame(ImageIO.read(png), camera)); // the code made above
            JSONObject answer = finish(main, started, scanner, scan);
            // The decoded text comes back exactly, query string included.
            assertEquals(text, answer.getJSONObject("responseData").getString("resultStr"));
        }
    }

    @Test
    public void handSignatureWithWatermarkAndStars() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            // Permissions and the LocationManager come from sdkCtx, the context on which the SDK
            // registers its location listener.
            shadowOf(sdkCtx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locations = (LocationManager) sdkCtx.getSystemService(Application.LOCATION_SERVICE);
            // Edge watermark mode with three stars offered. The first OK below shows that this
            // watermark needs a location before the pad can close.
            String call = app.post("handWrite", new JSONObject().put("watermarkMode", "Edge").put("maxStars", 3));
            ShadowActivity.IntentForResult started = started(main);
            HandWriteActivity pad = Robolectric.buildActivity(HandWriteActivity.class, started.intent).setup().get();
            stroke(pad.paintView);
            pad.ratingBar.setRating(2); // star 2 of the page's 3
            pad.findViewById(R.id.tablet_ok).performClick(); // the address watermark waits for a location fix
            assertFalse(pad.isFinishing());
            // With no location yet, the pad shows the location failure text and stays open.
            assertEquals(ctx.getString(R.string.bp_get_location_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            // A location can only be delivered once the pad has registered for updates, so the
            // test waits for a listener first.
            AppHarness.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.27);
            fix.setLongitude(120.13);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            // userInfoLoaded is the pad's flag that the watermark text is ready, so OK is pressed
            // again only after it.
            AppHarness.waitFor(() -> pad.userInfoLoaded);
            pad.findViewById(R.id.tablet_ok).performClick();
            JSONObject signed = finish(main, started, pad, call).getJSONObject("responseData");
            assertEquals(2, signed.getInt("stars"));
            // The watermark ends with latitude then longitude, comma-joined, taken from the
            // simulated location.
            assertTrue(pad.watermarkBuffer.toString(), pad.watermarkBuffer.toString().endsWith("\n30.27,120.13"));
            BufferedImage png = ImageIO.read(new File(Uri.parse(signed.getString("handWriteUrl")).getPath()));
            // The saved PNG is exactly as wide as the paint view.
            assertEquals(pad.paintView.getWidth(), png.getWidth());

            // OK on an empty pad without stars: nothing drawn, nothing rated, an empty answer
            call = app.post("handWrite", new JSONObject());
            started = started(main);
            HandWriteActivity empty = Robolectric.buildActivity(HandWriteActivity.class, started.intent).setup().get();
            empty.findViewById(R.id.tablet_ok).performClick();
            assertEquals("{}", finish(main, started, empty, call).getJSONObject("responseData").toString());
        }
    }

    @Test
    public void nfcTagRead() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            // With the NFC feature on, the reader proceeds, unlike in missingDevicesAndViewers
            // where it cancels.
            shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            String call = app.post("checkNFC", new JSONObject());
            ShadowActivity.IntentForResult started = started(main);
            ActivityController<NFCActivity> reader = Robolectric.buildActivity(NFCActivity.class, started.intent).setup();
            // The reader has enabled foreground dispatch on itself, so tag intents go to it.
            assertEquals(reader.get(), shadowOf(NfcAdapter.getDefaultAdapter(ctx)).getEnabledActivity());
            NdefMessage ndef = new NdefMessage(NdefRecord.createMime("text/plain", "shelf A-12".getBytes(StandardCharsets.US_ASCII)));
            // The tag reaches the already running reader as a new intent, which is how foreground
            // dispatch delivers it.
            reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xa2, 0x1f})
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {ndef}));
            JSONObject tag = finish(main, started, reader.get(), call).getJSONObject("responseData");
            // The id bytes print in reverse order as lowercase hex pairs: 04 a2 1f becomes '1f a2
            // 04'.
            assertEquals("1f a2 04", tag.getString("nfcid"));
            // The single MIME record's payload, read back as text.
            assertEquals("shelf A-12", tag.getString("nfcdata"));

            // a tag that carries no NDEF message: only its id
            call = app.post("checkNFC", new JSONObject());
            started = started(main);
            reader = Robolectric.buildActivity(NFCActivity.class, started.intent).setup();
            reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x0b}));
            // Only nfcid appears in the answer, and the one byte 0x0b prints as '0b'.
            assertEquals("{\"nfcid\":\"0b\"}", finish(main, started, reader.get(), call).getJSONObject("responseData").toString());
        }
    }

    @Test
    public void deviceHelpers() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("Office"); // Android reports it quoted: "\"Office\""
            shadowOf(wifi).setBSSID("00:11:22:33:44:55");
            shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("192.168.1.1"));
            shadowOf((WifiManager) sdkCtx.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(wifi);
            JSONObject info = app.call("wifiDeviceInfo", new JSONObject()).getJSONObject("responseData");
            // The driver strips the quotes around the SSID.
            assertEquals("Office", info.getString("ssid"));
            assertEquals(0x0101a8c0, info.getInt("ipAddress"));

            app.call("call", new JSONObject().put("phoneNumber", "10086"));
            // The driver opens the dialer rather than placing the call, so the intent is
            // ACTION_DIAL with a tel: URI.
            Intent dial = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getData());
            assertEquals("参数为空！", error(app.call("call", new JSONObject())));

            app.call("sendSMS", new JSONObject().put("phoneNumber", "10086").put("content", "TD"));
            Intent sms = shadowOf(main).getNextStartedActivity();
            // The number goes in an sms: URI and the text in the sms_body extra.
            assertEquals("sms:10086 TD", sms.getData() + " " + sms.getStringExtra("sms_body"));
            assertEquals("参数为空！", error(app.call("sendSMS", new JSONObject())));

            // A fake launcher registered for the badge action gives the driver a receiver it can
            // resolve.
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "launcher";
            launcher.activityInfo.name = "launcher.BadgeReceiver";
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
            app.call("setAppBadge", new JSONObject().put("badge", 3));
            // The newest broadcast is the badge update, carrying the count and the class name of
            // the app's launcher activity.
            Intent badge = shadowOf(ctx).getBroadcastIntents().get(shadowOf(ctx).getBroadcastIntents().size() - 1);
            assertEquals(3, badge.getIntExtra("badge_count", 0));
            assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

            app.call("setStatusBar", new JSONObject().put("textColor", 0).put("backgroundColorString", "#336699"));
            // '#336699' is parsed with full alpha, giving 0xff336699.
            assertEquals(0xff336699, main.getWindow().getStatusBarColor());
            // textColor 0 asks for dark status bar icons, which is the light-status-bar flag.
            assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

            // The levels follow android.util.Log: 6 is ERROR and 3 is DEBUG.
            app.call("bpLog", new JSONObject().put("level", 6).put("msg", "page failed"));
            app.call("bpLog", new JSONObject().put("level", 3).put("msg", "page detail")); // below the release filter (ERROR)
            // The newest BLUEPRINT_JS entry is still the error, so the debug message was not
            // logged.
            assertEquals("page failed", ShadowLog.getLogsForTag("BLUEPRINT_JS").get(ShadowLog.getLogsForTag("BLUEPRINT_JS").size() - 1).msg);

            // 'store' maps to a fixed package, and the remaining args travel as a JSON string in
            // the appExtraData extra.
            assertEquals("success", app.call("openApp", new JSONObject().put("app", "store").put("goods", "g1")).getString("status"));
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("com.torvivo.tzg.customer", store.getComponent().getPackageName());
            assertEquals("g1", new JSONObject(store.getStringExtra("appExtraData")).getString("goods"));

            app.call("notify", new JSONObject().put("title", "新订单").put("content", "订单 42 已付款"));
            Notification shown = shadowOf((NotificationManager) ctx.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0); // the only one posted
            assertEquals("订单 42 已付款", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // A title without content is refused.
            assertEquals("参数为空！", error(app.call("notify", new JSONObject().put("title", "t"))));

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Bluetooth is on, the adapter is named my-phone, and P1 is bonded; the driver looks
            // the printer up by that name.
            shadowOf(adapter).setEnabled(true);
            adapter.setName("my-phone");
            BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
            shadowOf(printer).setName("P1");
            shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
            assertEquals("success", app.call("h5BluetoothPrinter", new JSONObject().put("name", "P1").put("content", "小票 42")).getString("status"));
            // Reads back what the driver wrote to the printer's SPP socket.
            InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(H5BluetoothPrinterDriver.SPP_UUID)).getOutputStreamSink();
            // The receipt text must arrive as its GBK bytes, not UTF-8, so the expected bytes use
            // the same encoding.
            byte[] expected = "小票 42".getBytes("GBK");
            byte[] got = new byte[expected.length];
            assertEquals(expected.length, printed.read(got));
            assertArrayEquals(expected, got);
            // Without content the call fails.
            assertEquals("参数为空！", error(app.call("h5BluetoothPrinter", new JSONObject().put("name", "P1"))));

            shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH);
            String scan = app.post("checkBlueTooth", new JSONObject().put("names", new JSONArray().put("P1").put("P2")));
            // An ordinary broadcast reaches only receivers already registered, so the test waits
            // for the capture's receiver before sending.
            AppHarness.waitFor(() -> {
                for (ShadowApplication.Wrapper w : shadowOf(ctx).getRegisteredReceivers()) {
                    if (w.broadcastReceiver instanceof DefaultBluetoothCapture.CheckBlueToothReceiver) return true;
                }
                return false;
            });
            // P1 is found, then discovery finishes, and the call answers after that.
            ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
            ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            AppHarness.waitFor(() -> AppHarness.answer(scan) != null);
            // Only P1 of the two wanted names was seen, so names lists P1 alone; localName is the
            // adapter name set above.
            assertEquals("{\"localName\":\"my-phone\",\"names\":[\"P1\"]}", AppHarness.answer(scan).getJSONObject("responseData").toString());
            // A blank name counts as missing.
            assertEquals("参数为空！", error(app.call("checkBlueTooth", new JSONObject().put("names", new JSONArray().put("")))));
        }
    }

    @Test
    public void filesPickedOpenedAndDownloaded() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            String pick = app.post("exploreFile", new JSONObject());
            ShadowActivity.IntentForResult picker = started(main);
            // The picker is the GET_CONTENT chooser. The test answers it with a content URI whose
            // stream it registered just below.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            Uri doc = Uri.parse("content://docs.example/document/report.pdf");
            shadowOf(ctx.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("%PDF-1.4".getBytes(StandardCharsets.UTF_8)));
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(doc));
            AppHarness.waitFor(() -> AppHarness.answer(pick) != null);
            String copied = AppHarness.answer(pick).getJSONObject("responseData").getString("url");
            // The document is copied to a local file that keeps its name, and the copy holds the
            // same bytes.
            assertTrue(copied, copied.startsWith("file://") && copied.endsWith("/report.pdf"));
            assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(Uri.parse(copied).getPath()).toPath()), StandardCharsets.UTF_8));

            app.call("openFile", new JSONObject().put("url", copied));
            Intent viewer = shadowOf(main).getNextStartedActivity();
            // The copy is handed to the viewer as a FileProvider content URI with the PDF MIME
            // type, although only the file's name says PDF.
            assertEquals(Intent.ACTION_VIEW + " application/pdf content://com.torvivo.hjx.fileprovider", viewer.getAction() + " " + viewer.getType()
                    + " " + viewer.getData().getScheme() + "://" + viewer.getData().getAuthority());

            // downloads go through DownUploadService, bound as Android binds it, after the page's login
            app.backend.putResource("res-1", "notes.txt", "text/plain", "hello file".getBytes(StandardCharsets.UTF_8));
            // The service is built and its binder registered for its component, so the SDK's
            // bindService receives this instance.
            DownUploadService service = Robolectric.buildService(DownUploadService.class).create().get();
            shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, DownUploadService.class), service.onBind(null));
            // autoLoginByToken answers a sessionId, which login needs together with the same user
            // and token.
            JSONObject session = app.call("sendMessage", new JSONObject().put("message", new JSONObject().put("_url", "/autoLoginByToken")
                    .put("token", "token-10001").put("domainUserId", "10001"))).getJSONObject("responseData");
            app.call("login", new JSONObject().put("sessionId", session.getString("sessionId")).put("domainUserId", "10001")
                    .put("loginUserId", "10001").put("token", "token-10001"));
            // Before the download the resource is not present locally.
            assertFalse(app.call("fileExist", new JSONObject().put("resourceId", "res-1")).getJSONObject("responseData").getBoolean("exist"));
            String file = app.call("downloadFile", new JSONObject().put("resourceId", "res-1")).getJSONObject("responseData").getString("file");
            // The downloaded file is served from a local http path that ends in the resource id
            // and the file name.
            assertTrue(file, file.startsWith("http://localhost/_app_file_/") && file.endsWith("/res-1/notes.txt"));
            JSONObject exist = app.call("fileExist", new JSONObject().put("resourceId", "res-1")).getJSONObject("responseData");
            // totalSize 10 is the byte length of 'hello file', and the url matches the one
            // downloadFile returned.
            assertEquals(file + " 10", exist.getString("url") + " " + exist.getLong("totalSize"));
            // An id the server does not have and a missing id fail with different messages.
            assertEquals("操作失败!", error(app.call("downloadFile", new JSONObject().put("resourceId", "no-such-res"))));
            assertEquals("资源Id为空!", error(app.call("downloadFile", new JSONObject())));
        }
    }

    @Test
    public void pageValuesInConfigDatabase() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            // Values are kept per key, and writing one key leaves the others alone.
            app.call("setGlobalData", new JSONObject().put("key", "lastShop").put("value", "shop-7"));
            app.call("setGlobalData", new JSONObject().put("key", "theme").put("value", "dark"));
            assertEquals("shop-7", app.call("getGlobalData", new JSONObject().put("key", "lastShop")).getString("responseData"));
            // Writing JSON null removes the key: the next read still succeeds but has no
            // responseData.
            app.call("setGlobalData", new JSONObject().put("key", "lastShop").put("value", JSONObject.NULL));
            JSONObject removed = app.call("getGlobalData", new JSONObject().put("key", "lastShop"));
            assertEquals("success", removed.getString("status"));
            assertFalse(removed.has("responseData"));
            assertEquals("dark", app.call("getGlobalData", new JSONObject().put("key", "theme")).getString("responseData"));
            // A missing key fails both the read and the write.
            assertEquals("key为空！", error(app.call("getGlobalData", new JSONObject())));
            assertEquals("key为空！", error(app.call("setGlobalData", new JSONObject().put("value", "v"))));
        }
    }

    /** Screens that cannot do their work answer cancel or stay open; devices that are off or missing answer their error. */
    @Test
    public void missingDevicesAndViewers() throws Exception {
        try (AppHarness app = new AppHarness()) {
            MainActivity main = app.startMain(true);
            shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            // With no camera registered, the scanner finishes with a cancel once its surface
            // exists.
            ShadowCamera.clearCameraInfo();
            String scan = app.post("scanQRCode", new JSONObject());
            ShadowActivity.IntentForResult started = started(main);
            ScanKitActivity scanner = Robolectric.buildActivity(ScanKitActivity.class, started.intent).setup().get();
            surfaceCreated(scanner.surfaceView);
            assertEquals("cancel", finish(main, started, scanner, scan).getString("status")); // no camera

            // With the NFC feature off, the reader cancels instead of waiting for a tag.
            shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
            String nfc = app.post("checkNFC", new JSONObject());
            started = started(main);
            NFCActivity reader = Robolectric.buildActivity(NFCActivity.class, started.intent).setup().get();
            assertEquals("cancel", finish(main, started, reader, nfc).getString("status")); // no NFC hardware

            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            assertEquals("蓝牙没有打开", error(app.call("h5BluetoothPrinter", new JSONObject().put("name", "P1").put("content", "x"))));
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // This time the printer is chosen by address; an address that matches no bonded device
            // gives the not-found error.
            assertEquals("未找到打印机", error(app.call("h5BluetoothPrinter", new JSONObject().put("address", "00:00:00:00:00:01").put("content", "x"))));
            shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH);
            // The permission is granted, so the only thing missing is an enabled adapter.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            assertEquals("蓝牙没有打开", error(app.call("checkBlueTooth", new JSONObject().put("names", new JSONArray().put("P1")))));

            // With checkActivities on, starting an intent that nothing resolves fails, and both
            // drivers answer that with their own error text.
            shadowOf(ctx).checkActivities(true); // nothing installed that handles the intents
            assertEquals("没有app能打开该文件！", error(app.call("openFile", new JSONObject().put("url", "file:///sdcard/a.xyz"))));
            assertEquals("请先安装示例应用！", error(app.call("openApp", new JSONObject().put("app", "store"))));
        }
    }
}
