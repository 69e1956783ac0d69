// Stand-in for CameraUpdateFactory (com.amap.api:3dmap): the camera changes blueprint.capture.map.MapFragment asks
// for, as stand-in CameraUpdates.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate changeLatLng(LatLng latLng) {
        CameraUpdate update = new CameraUpdate();
        update.target = latLng;
        return update;
    }

    public static CameraUpdate zoomTo(float zoom) {
        CameraUpdate update = new CameraUpdate();
        update.zoomTo = zoom;
        return update;
    }

    public static CameraUpdate zoomBy(float amount) {
        CameraUpdate update = new CameraUpdate();
        update.zoomBy = amount;
        return update;
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdate update = new CameraUpdate();
        update.scrollX = xPixel;
        update.scrollY = yPixel;
        return update;
    }

    /**
     * Padding is ignored and the zoom kept, so only the centre moves; AMap's version also zooms so
     * the bounds fit.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        CameraUpdate update = new CameraUpdate();
        update.bounds = bounds;
        return update;
    }
}
