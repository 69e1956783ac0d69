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
            d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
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
            System.out.println("PROBE toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            System.out.println("ANSWER " + app.call("navi", new JSONObject()));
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
