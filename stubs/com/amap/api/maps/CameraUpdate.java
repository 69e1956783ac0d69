// Stand-in for CameraUpdate (com.amap.api:3dmap), whose native form only the native map can apply: a camera change
// (new centre, zoom to or by, pixel scroll, or bounds) that the stand-in AMap applies to its camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    LatLng target;
    LatLngBounds bounds;
    float zoomTo = -1;
    float zoomBy;
    float scrollX;
    float scrollY;

    CameraUpdate() {
    }

    CameraPosition apply(CameraPosition camera, Projection projection) {
        LatLng center = camera.target;
        if (target != null) center = target;
        if (bounds != null) center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        if (scrollX != 0 || scrollY != 0) {
            Point point = projection.toScreenLocation(center);
            point.offset(Math.round(scrollX), Math.round(scrollY));
            center = projection.fromScreenLocation(point);
        }
        float zoom = zoomTo >= 0 ? zoomTo : camera.zoom + zoomBy;
        return CameraPosition.fromLatLngZoom(center, Math.max(3, Math.min(20, zoom)));
    }
}
