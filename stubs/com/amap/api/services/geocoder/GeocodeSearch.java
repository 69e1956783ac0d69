// Stand-in for GeocodeSearch (com.amap.api:search), whose reverse geocoding asks AMap's servers: the calls
// blueprint.capture.map (UserLocationHelper, MapFragment, MapActivityOnChoicePlace) make. getFromLocationAsyn asks
// Android's Geocoder on a worker thread and answers the listener on the main thread with AMap's codes: 1000 and
// the address (empty fields as "", as AMap gives them; no address when the Geocoder knows none), 1804 when the
// Geocoder fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public final void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = 1000;
                try {
                    // Only the query's point is read; AMap also applies the query's search radius
                    // and coordinate type.
                    List<Address> found = new Geocoder(context).getFromLocation(query.getPoint().getLatitude(),
                            query.getPoint().getLongitude(), 1);
                    if (found != null && !found.isEmpty()) address = toRegeocodeAddress(found.get(0));
                } catch (Exception e) {
                    code = 1804;
                }
                final RegeocodeResult result = new RegeocodeResult(query, address);
                final int rCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onRegeocodeSearched(result, rCode);
                    }
                });
            }
        }).start();
    }

    private static RegeocodeAddress toRegeocodeAddress(Address found) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(orEmpty(found.getAddressLine(0)));
        address.setCountry(orEmpty(found.getCountryName()));
        address.setProvince(orEmpty(found.getAdminArea()));
        address.setCity(orEmpty(found.getLocality()));
        address.setDistrict(orEmpty(found.getSubLocality()));
        address.setBuilding(orEmpty(found.getFeatureName()));
        return address;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
