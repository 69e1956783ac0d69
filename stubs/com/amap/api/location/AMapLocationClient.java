// Stand-in for AMapLocationClient (com.amap.api:location), whose fixes come from AMap's servers: the calls
// blueprint.capture.map.UserLocationHelper and MapFragment make. The fix comes from Android's LocationManager (the
// newest last-known location of the enabled providers, else the next update), the address fields from Android's
// Geocoder; the listener hears on the main thread, once (option "once") or at each update, as AMap calls it.
// With no provider enabled, or without the location permission, it answers an AMapLocation with AMap's error
// code 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient implements LocationListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = manager.getProviders(true);
            Location last = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            }
            if (providers.isEmpty()) {
                deliver(error("no location provider is enabled"));
                return;
            }
            if (last != null) {
                deliver(toAMapLocation(last));
                if (option.isOnceLocation()) return;
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.getInterval(), 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(error(e.getMessage()));
        }
    }

    public void stopLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (option.isOnceLocation()) stopLocation();
        deliver(toAMapLocation(location));
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }

    private static AMapLocation error(String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(12);
        location.setErrorInfo(info);
        return location;
    }

    private AMapLocation toAMapLocation(Location fix) {
        // Coordinates pass through as Android's LocationManager gives them, in WGS-84. AMap's
        // client answers in GCJ-02 coordinates inside mainland China.
        AMapLocation location = new AMapLocation(fix);
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                location.setAddress(address.getAddressLine(0));
                location.setCountry(address.getCountryName());
                location.setProvince(address.getAdminArea());
                location.setCity(address.getLocality());
                location.setDistrict(address.getSubLocality());
                location.setStreet(address.getThoroughfare());
            }
        } catch (Exception e) {
            // no address: the fix alone, as AMap answers when its reverse geocoding fails
        }
        return location;
    }
}
