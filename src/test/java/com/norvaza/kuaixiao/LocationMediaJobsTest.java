package com.norvaza.kuaixiao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import blueprint.capture.map.MapActivityOnChoicePlace;
import blueprint.capture.map.MapActivityOnPlaceDetail;
import blueprint.capture.map.MapFragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalderia.blueprint.capture.activity.PhotoPreview2Activity;
import com.zalderia.blueprint.capture.activity.PhotoPreviewActivity;
import com.zalderia.blueprint.capture.activity.RecordVoiceActivity;
import com.zalderia.blueprint.capture.view.NoticeVoiceView;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13–J17: location, maps, photos, video and voice, each from a page call through the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMediaJobsTest.HostGeocoder.class)
public class LocationMediaJobsTest {

    /** The host's geocoder (Robolectric's answers per instance; the AMap stand-ins make their own): the places near any point. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(PLACES.subList(0, Math.min(maxResults, PLACES.size())));
        }
    }

    static void addPlace(String name, String line, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setSubLocality("西湖区");
        a.setThoroughfare("文三路");
        a.setLatitude(lat);
        a.setLongitude(lng);
        HostGeocoder.PLACES.add(a);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user at (30.27, 120.13) by GPS, two places near. */
    static void locateUser() {
        HostGeocoder.PLACES.clear();
        addPlace("黄龙体育中心", "浙江省杭州市西湖区文三路1号", 30.27, 120.13);
        addPlace("浙江大学", "浙江省杭州市西湖区文三路2号", 30.26, 120.12);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.13);
        fix.setAltitude(12);
        fix.setTime(System.currentTimeMillis());
        // the pages' activities and the SDK (set up once per process: the first application of this JVM) both locate
        for (Application host : new Application[]{app(), (Application) ContextUtil.getContext()}) {
            shadowOf(host).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) host.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    /** Runs the main looper (debounced map messages included) while the worker threads answer, until the condition holds. */
    static void settle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The screen the driver started for a result. */
    static IntentForResult started(AppHarness app) throws Exception {
        AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        return shadowOf(app.activity).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result to the page's activity, as Android does, and waits for the page's answer. */
    static JSONObject handBack(AppHarness app, IntentForResult started, Activity screen, String callbackId) throws Exception {
        assertTrue(screen.isFinishing());
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return answer(callbackId);
    }

    static JSONObject answer(String callbackId) throws Exception {
        AppHarness.waitFor(() -> AppHarness.answer(callbackId) != null);
        return AppHarness.answer(callbackId);
    }

    static File file(String name, int bytes) throws Exception {
        File f = new File(app().getCacheDir(), name);
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    static File path(String url) {
        return new File(Uri.parse(FileUtil.httpUrl2FileUrl(url)).getPath());
    }

    @Test
    public void whereAmI() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            locateUser();
            JSONObject fix = app.call("getLocation", new JSONObject()).getJSONObject("responseData");
            assertEquals("浙江省杭州市西湖区文三路1号", fix.getString("name"));
            assertEquals(30.27, fix.getDouble("latitude"), 1e-9);
            assertEquals(120.13, fix.getDouble("longitude"), 1e-9);
            assertEquals("杭州市 西湖区 文三路", fix.getString("city") + " " + fix.getString("district") + " " + fix.getString("street"));
            assertEquals("{\"altitude\":12,\"latitude\":30.27,\"longitude\":120.13}",
                    app.call("getAltitude", new JSONObject()).getJSONObject("responseData").toString());
            // every provider switched off: the page is told to turn location on
            LocationManager manager = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, false);
            assertEquals("请打开GPS", app.call("getLocation", new JSONObject()).getString("responseData"));
        }
    }

    @Test
    public void maps() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            locateUser();
            // the picker centres on the user, names the spot and lists the places near; the user takes the second
            String cb = app.post("selectLocation", new JSONObject());
            IntentForResult started = started(app);
            assertEquals(11005, started.requestCode);
            MapActivityOnChoicePlace picker = Robolectric.buildActivity(MapActivityOnChoicePlace.class, started.intent).setup().get();
            settle(() -> picker.places.size() == 2 && picker.titleBar.isRightEnabled());
            assertEquals("文三路1号", picker.selectedPlace.getAddress());
            picker.listView.performItemClick(null, 2, 2);
            picker.titleBar.rightText.performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("{\"city\":\"杭州市\",\"county\":\"西湖区\",\"latitude\":30.26,\"longitude\":120.12,\"name\":\"浙江省杭州市西湖区文三路2号浙江大学\",\"province\":\"浙江省\"}",
                    handBack(app, started, picker, cb).getJSONObject("responseData").toString());

            // the detail screen marks the point with its address, and answers when left
            cb = app.post("displayLocation", new JSONObject().put("latitude", 30.26).put("longitude", 120.12));
            started = started(app);
            MapActivityOnPlaceDetail detail = Robolectric.buildActivity(MapActivityOnPlaceDetail.class, started.intent).setup().get();
            MapFragment.InfoItem info = detail.mapFragment.infoWindow.infoItems.get("IDENTIFIER_FOCUS");
            settle(() -> info.content != null);
            assertEquals("黄龙体育中心 浙江省杭州市西湖区文三路1号", info.titleText + " " + info.content);
            assertEquals(30.26, detail.mapFragment.getFocusMarker().marker.getPosition().latitude, 1e-9);
            assertTrue(detail.mapFragment.getFocusMarker().marker.isInfoWindowShown());
            detail.onBackPressed();
            assertEquals("success", handBack(app, started, detail, cb).getString("status"));

            // navigation goes to the map app; without one installed, a toast; without a destination, refused
            assertEquals("success", app.call("navi", new JSONObject().put("lat", 30.26).put("lon", 120.12).put("name", "浙大")).getString("status"));
            assertEquals("amapuri://route/plan/?dev=0&t=0&dlat=30.26&dlon=120.12&dname=浙大",
                    shadowOf(app.activity).getNextStartedActivity().getData().toString());
            shadowOf(app()).checkActivities(true);
            app.call("navi", new JSONObject().put("name", "浙大").put("app", "baidu"));
            settle(() -> ShadowToast.showedToast("请安装应用"));
            assertEquals("缺少目的地信息", app.call("navi", new JSONObject().put("app", "baidu")).getString("responseData"));
        }
    }

    @Test
    public void photos() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            // two pictures come back from PictureSelector, one of them compressed: both are stored with thumbnails
            String cb = app.post("chooseImage", new JSONObject().put("maxCount", 2).put("thumbnailSize", 50));
            IntentForResult started = started(app);
            assertEquals(11002, started.requestCode);
            LocalMedia shot = new LocalMedia();
            shot.setPath(png("a.png").getPath());
            LocalMedia compressed = new LocalMedia();
            compressed.setPath("content://media/external/images/media/7");
            compressed.setCompressed(true);
            compressed.setCompressPath(png("b.png").getPath());
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
                    PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(shot, compressed))));
            JSONObject chosen = answer(cb).getJSONObject("responseData");
            JSONArray localIds = chosen.getJSONArray("localIds");
            assertEquals(2, localIds.length());
            assertEquals(png("b.png").length(), path(localIds.getString(1)).length());
            assertTrue(path(chosen.getJSONArray("thumbnailUrls").getString(0)).length() > 0);

            // preview from the second, delete it, go back: the first remains
            cb = app.post("previewImage", new JSONObject().put("urls", localIds).put("current", localIds.get(1)).put("enableDeletion", true));
            started = started(app);
            PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, started.intent).setup().get();
            assertEquals("2/2", preview.numberText.getText().toString());
            preview.deleteButton.performClick();
            preview.backButton.performClick();
            assertEquals(FileUtil.httpUrl2FileUrl(localIds.getString(0)),
                    handBack(app, started, preview, cb).getJSONObject("responseData").getJSONArray("remains").getString(0));

            // the newer preview of the page's files reports the deleted resource ids
            JSONArray images = new JSONArray().put(new JSONObject().put("resourceId", "r1").put("url", localIds.get(0)))
                    .put(new JSONObject().put("resourceId", "r2").put("thumbnailUrl", chosen.getJSONArray("thumbnailUrls").get(1)));
            cb = app.post("previewImage2", new JSONObject().put("images", images).put("enableDeletion", true));
            started = started(app);
            PhotoPreview2Activity preview2 = Robolectric.buildActivity(PhotoPreview2Activity.class, started.intent).setup().get();
            preview2.deleteButton.performClick();
            preview2.backButton.performClick();
            assertEquals("{\"deleteIds\":[\"r1\"]}", handBack(app, started, preview2, cb).getJSONObject("responseData").toString());

            // a data URL saved as a file; without its guid, refused
            String png = "data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
            String url = app.call("saveDataURL", new JSONObject().put("guid", "g1").put("dataURL", png)).getJSONObject("responseData").getString("url");
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
            String svg = "data:image/svg+xml;base64," + Base64.encodeToString(new byte[]{4, 5, 6}, Base64.NO_WRAP);
            url = app.call("saveDataURL", new JSONObject().put("guid", "g2").put("dataURL", svg)).getJSONObject("responseData").getString("url");
            assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
            assertEquals("参数错误", app.call("saveDataURL", new JSONObject().put("dataURL", png)).getString("responseData"));
        }
    }

    static File png(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        if (!f.exists()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return f;
    }

    @Test
    public void video() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            // the camera records into the file the driver names
            String cb = app.post("recordVideo", new JSONObject().put("durationLimit", 10).put("thumbnailSize", 100));
            IntentForResult started = started(app);
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
            String output = started.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(output).toPath(), new byte[2048]);
            ShadowMediaMetadataRetriever.addFrame(output, 0, frame);
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            JSONObject recorded = answer(cb).getJSONObject("responseData");
            assertEquals(output, path(recorded.getString("url")).getPath());
            assertEquals(2048, recorded.getLong("size"));
            assertTrue(path(recorded.getString("thumbnailUrl")).length() > 0);

            // a video picked from the album is copied into the store
            cb = app.post("chooseVideo", new JSONObject().put("sourceType", new JSONArray().put("album")).put("durationLimit", 60));
            started = started(app);
            assertEquals(11023, started.requestCode);
            Uri picked = video("picked.mp4", "12000", frame);
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
            JSONObject info = answer(cb).getJSONObject("responseData").getJSONArray("videoInfos").getJSONObject(0);
            assertEquals(12, info.getLong("duration"));
            assertEquals(4096, info.getLong("size"));
            assertTrue(path(info.getString("thumbnailUrl")).length() > 0);

            // the stored video opens in a player through the FileProvider
            assertEquals("success", app.call("openVideo", new JSONObject().put("url", info.getString("url"))).getString("status"));
            Intent view = shadowOf(app.activity).getNextStartedActivity();
            assertEquals("video/* com.torvivo.hjx.fileprovider", view.getType() + " " + view.getData().getAuthority());

            assertEquals("error source type", app.call("chooseVideo", new JSONObject().put("sourceType", new JSONArray().put("file"))).getString("responseData"));
        }
    }

    /** A video file the retriever knows: duration in ms, 640x480 at 1 Mbit/s, a first frame. */
    static Uri video(String name, String durationMs, Bitmap frame) throws Exception {
        Uri uri = Uri.fromFile(file(name, 4096));
        DataSource source = DataSource.toDataSource(app(), uri);
        String[][] metadata = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs}, {"" + MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480"},
                {"" + MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000"}};
        for (String[] m : metadata) ShadowMediaMetadataRetriever.addMetadata(source, Integer.parseInt(m[0]), m[1]);
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        return uri;
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voice() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // the recorder lists the clip the page has (an empty entry is skipped), records a second, returns both
            File old = file("old.amr", 1300);
            String cb = app.post("openVoiceRecorder", new JSONObject().put("urls", new JSONArray().put("").put(FileUtil.fileUrl2HttpUrl(Uri.fromFile(old).toString()))));
            IntentForResult started = started(app);
            assertEquals(11014, started.requestCode);
            RecordVoiceActivity recorder = Robolectric.buildActivity(RecordVoiceActivity.class, started.intent).setup().get();
            assertEquals(1, recorder.voiceList.getChildCount());
            touch(recorder.pressButton, MotionEvent.ACTION_DOWN);
            Files.write(new File(recorder.recordHelper.audioFilePath).toPath(), new byte[2000]); // what the microphone gave
            touch(recorder.pressButton, MotionEvent.ACTION_UP);
            assertEquals(2, recorder.voiceList.getChildCount());
            recorder.titleBar.rightText.performClick();
            JSONObject clips = handBack(app, started, recorder, cb).getJSONObject("responseData");
            assertEquals("[1300,2000]", clips.getJSONArray("sizes").toString());
            JSONArray urls = clips.getJSONArray("urls");
            assertEquals(old, path(urls.getString(0)));
            // a time-out releases the press on the UI thread; a release cancels it, so it does not end the next press
            recorder.pressButton.setTimeOut(1000);
            touch(recorder.pressButton, MotionEvent.ACTION_DOWN);
            touch(recorder.pressButton, MotionEvent.ACTION_UP);
            Thread.sleep(600);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            touch(recorder.pressButton, MotionEvent.ACTION_DOWN);
            Thread.sleep(600);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertTrue(recorder.pressButton.pressed);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(false, recorder.pressButton.pressed);

            // the player lists the same clips without recording, and plays the one tapped
            assertEquals("success", app.call("openVoicePlayer", new JSONObject().put("urls", urls)).getString("status"));
            started = started(app);
            RecordVoiceActivity player = Robolectric.buildActivity(RecordVoiceActivity.class, started.intent).setup().get();
            assertEquals(View.GONE, player.pressButton.getVisibility());
            assertEquals(2, player.voiceList.getChildCount());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(urls.getString(1)).getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            NoticeVoiceView second = player.voiceList.getChildAt(1).findViewById(R.id.bp_voice);
            second.voiceContainer.performClick();
            assertTrue(second.presenter.isPlaying());
        }
    }

    @Test
    public void failuresAnswerThePage() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // a picker left without choosing cancels the call
            String cb = app.post("selectLocation", new JSONObject());
            IntentForResult started = started(app);
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertEquals("cancel", answer(cb).getString("status"));

            // a picture that cannot be copied fails the whole choice
            cb = app.post("chooseImage", new JSONObject());
            started = started(app);
            LocalMedia gone = new LocalMedia();
            gone.setPath(new File(app().getCacheDir(), "gone.png").getPath());
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(gone))));
            assertEquals("图片处理失败!", answer(cb).getString("responseData"));

            // previews need pictures, and their current one among them
            assertEquals("预览图片不能为空", app.call("previewImage", new JSONObject()).getString("responseData"));
            assertEquals("当前图片不在图片列表中", app.call("previewImage",
                    new JSONObject().put("urls", new JSONArray().put("file:///a.png")).put("current", "file:///b.png")).getString("responseData"));

            // a picked video longer than the limit is refused with the limit
            cb = app.post("chooseVideo", new JSONObject().put("sourceType", new JSONArray().put("album")).put("durationLimit", 10));
            started = started(app);
            Uri tooLong = video("long.mp4", "12000", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(tooLong));
            assertEquals("视频时长超过限制（10 秒）", answer(cb).getString("responseData"));

            // a recording that the camera app cancelled
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            cb = app.post("recordVideo", new JSONObject());
            started = started(app);
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertEquals("cancel", answer(cb).getString("status"));
        }
    }
}
