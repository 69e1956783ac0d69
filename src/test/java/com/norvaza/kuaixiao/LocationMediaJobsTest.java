package com.norvaza.kuaixiao;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationMediaJobsTest.PlacesGeocoder.class)
public class LocationMediaJobsTest {

    /** The host's geocoder: every Geocoder answers the places listed here, nearest first. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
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

    static Address place(String feature, String line, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(feature);
        a.setAddressLine(0, line);
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        a.setSubLocality("西湖区");
        a.setThoroughfare("文三路");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    static void idle() { org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); }

    @Test
    public void maps() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            Application ctx = RuntimeEnvironment.getApplication();
            shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            PlacesGeocoder.PLACES.add(place("黄龙体育中心", "浙江省杭州市西湖区文三路1号", 30.27, 120.13));
            PlacesGeocoder.PLACES.add(place("浙江大学", "浙江省杭州市西湖区文三路2号", 30.26, 120.12));
            String cb = app.post("selectLocation", new JSONObject().put("latitude", 30.2).put("longitude", 120.1).put("address", "起点"));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            System.out.println("PROBE started " + started.intent + " " + started.requestCode);
            blueprint.capture.map.MapActivityOnChoicePlace picker = org.robolectric.Robolectric.buildActivity(blueprint.capture.map.MapActivityOnChoicePlace.class, started.intent).setup().get();
            for (int i = 0; i < 10; i++) { idle(); Thread.sleep(50); }
            System.out.println("PROBE camera " + picker.mapFragment.aMap.getCameraPosition() + " places=" + picker.places.size() + " selected=" + picker.selectedPlace);
            picker.mapFragment.aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(new com.amap.api.maps.model.LatLng(30.27, 120.13)));
            for (int i = 0; i < 10; i++) { idle(); Thread.sleep(50); }
            System.out.println("PROBE camera " + picker.mapFragment.aMap.getCameraPosition() + " places=" + picker.places.size() + " selected=" + (picker.selectedPlace == null ? null : picker.selectedPlace.getAddress()) + " right=" + picker.titleBar.isRightEnabled());
            picker.listView.performItemClick(null, 2, 2);
            picker.titleBar.rightText.performClick();
            android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("PROBE dialog " + d.getClass() + " " + shadowOf(d).getMessage() + " showing=" + d.isShowing() + " sel=" + picker.selectedIndex);
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            System.out.println("PROBE finishing=" + picker.isFinishing() + " code=" + shadowOf(picker).getResultCode());
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            AppHarness.waitFor(() -> AppHarness.answer(cb) != null);
            System.out.println("ANSWER " + AppHarness.answer(cb));
            String cb2 = app.post("displayLocation", new JSONObject().put("latitude", 30.26).put("longitude", 120.12));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            started = shadowOf(app.activity).getNextStartedActivityForResult();
            System.out.println("PROBE started " + started.intent + " " + started.requestCode);
            org.robolectric.android.controller.ActivityController<blueprint.capture.map.MapActivityOnPlaceDetail> dc = org.robolectric.Robolectric.buildActivity(blueprint.capture.map.MapActivityOnPlaceDetail.class, started.intent).setup();
            blueprint.capture.map.MapActivityOnPlaceDetail detail = dc.get();
            for (int i = 0; i < 10; i++) { idle(); Thread.sleep(50); }
            blueprint.capture.map.MapFragment.InfoItem item = detail.mapFragment.infoWindow.infoItems.get("IDENTIFIER_FOCUS");
            System.out.println("PROBE focus " + detail.mapFragment.getFocusMarker().marker.getPosition() + " shown=" + detail.mapFragment.getFocusMarker().marker.isInfoWindowShown() + " " + item.titleText + " / " + item.content);
            detail.onBackPressed();
            System.out.println("PROBE finishing=" + detail.isFinishing() + " code=" + shadowOf(detail).getResultCode());
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            AppHarness.waitFor(() -> AppHarness.answer(cb2) != null);
            System.out.println("ANSWER " + AppHarness.answer(cb2));
            System.out.println("ANSWER " + app.call("navi", new JSONObject().put("lat", 30.2).put("lon", 120.1).put("name", "西湖")));
            System.out.println("PROBE navi " + shadowOf(app.activity).getNextStartedActivity());
            shadowOf(ctx).checkActivities(true);
            System.out.println("ANSWER " + app.call("navi", new JSONObject().put("name", "西湖").put("app", "baidu")));
            idle();
            android.content.Intent nx; while ((nx = shadowOf(app.activity).getNextStartedActivity()) != null) System.out.println("PROBE started " + nx);
            System.out.println("PROBE toasts " + org.robolectric.shadows.ShadowToast.showedToast("请安装应用") + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            System.out.println("ANSWER " + app.call("navi", new JSONObject()));
        }
    }

    static java.io.File png(String name, int w, int h) throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    @Test
    public void photos() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            String cb = app.post("chooseImage", new JSONObject().put("maxCount", 2).put("thumbnailSize", 50));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            System.out.println("PROBE started " + started.intent + " " + started.requestCode);
            com.luck.picture.lib.entity.LocalMedia a = new com.luck.picture.lib.entity.LocalMedia();
            a.setPath(png("a.png", 400, 300).getPath());
            com.luck.picture.lib.entity.LocalMedia b = new com.luck.picture.lib.entity.LocalMedia();
            b.setPath("content://media/external/images/media/7");
            b.setCompressed(true);
            b.setCompressPath(png("b.png", 300, 400).getPath());
            shadowOf(app.activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(new java.util.ArrayList<>(java.util.Arrays.asList(a, b))));
            AppHarness.waitFor(() -> AppHarness.answer(cb) != null);
            System.out.println("ANSWER " + AppHarness.answer(cb));
            JSONObject res = AppHarness.answer(cb).getJSONObject("responseData");
            String cb2 = app.post("previewImage", new JSONObject().put("urls", res.getJSONArray("localIds")).put("current", res.getJSONArray("localIds").getString(1)).put("enableDeletion", true));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            started = shadowOf(app.activity).getNextStartedActivityForResult();
            System.out.println("PROBE started " + started.intent + " " + started.requestCode + " " + started.intent.getExtras());
            com.zalderia.blueprint.capture.activity.PhotoPreviewActivity pv = org.robolectric.Robolectric.buildActivity(com.zalderia.blueprint.capture.activity.PhotoPreviewActivity.class, started.intent).setup().get();
            System.out.println("PROBE counter " + pv.numberText.getText());
            pv.deleteButton.performClick();
            pv.backButton.performClick();
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(pv).getResultCode(), shadowOf(pv).getResultIntent());
            AppHarness.waitFor(() -> AppHarness.answer(cb2) != null);
            System.out.println("ANSWER " + AppHarness.answer(cb2));
            JSONObject img1 = new JSONObject().put("resourceId", "r1").put("url", res.getJSONArray("localIds").getString(0));
            JSONObject img2 = new JSONObject().put("resourceId", "r2").put("thumbnailUrl", res.getJSONArray("thumbnailUrls").getString(1));
            String cb3 = app.post("previewImage2", new JSONObject().put("images", new org.json.JSONArray().put(img1).put(img2)).put("current", 0).put("enableDeletion", true));
            AppHarness.waitFor(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
            started = shadowOf(app.activity).getNextStartedActivityForResult();
            com.zalderia.blueprint.capture.activity.PhotoPreview2Activity pv2 = org.robolectric.Robolectric.buildActivity(com.zalderia.blueprint.capture.activity.PhotoPreview2Activity.class, started.intent).setup().get();
            System.out.println("PROBE counter " + pv2.numberText.getText());
            pv2.deleteButton.performClick();
            pv2.backButton.performClick();
            System.out.println("PROBE result " + pv2.isFinishing() + shadowOf(pv2).getResultIntent().getExtras() + " params=" + pv2.params.images);
            shadowOf(app.activity).receiveResult(started.intent, shadowOf(pv2).getResultCode(), shadowOf(pv2).getResultIntent());
            AppHarness.waitFor(() -> AppHarness.answer(cb3) != null);
            System.out.println("ANSWER " + AppHarness.answer(cb3));
            System.out.println("ANSWER " + app.call("saveDataURL", new JSONObject().put("guid", "g1").put("dataURL", "data:image/png;base64," + android.util.Base64.encodeToString(new byte[]{1,2,3,4}, android.util.Base64.NO_WRAP))));
            System.out.println("ANSWER " + app.call("saveDataURL", new JSONObject().put("guid", "g1")));
            System.out.println("ANSWER " + app.call("previewImage", new JSONObject()));
        }
    }

    @Test
    public void whereAmI() throws Exception {
        try (AppHarness app = new AppHarness()) {
            app.startMain(true);
            Application ctx = RuntimeEnvironment.getApplication();
            shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager lm = (LocationManager) ctx.getSystemService(ctx.LOCATION_SERVICE);
            PlacesGeocoder.PLACES.add(place("黄龙体育中心", "浙江省杭州市西湖区文三路1号", 30.27, 120.13));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.27); fix.setLongitude(120.13); fix.setAltitude(12); fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            System.out.println("providers=" + lm.getProviders(true));
            JSONObject r = app.call("getLocation", new JSONObject());
            System.out.println("ANSWER " + r);
            r = app.call("getAltitude", new JSONObject());
            System.out.println("ANSWER " + r);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
            r = app.call("getLocation", new JSONObject());
            System.out.println("ANSWER " + r);
        }
    }
}
