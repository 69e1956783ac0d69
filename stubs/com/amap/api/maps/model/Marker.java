// Stand-in for Marker (com.amap.api:3dmap), a marker the native map draws: it keeps what
// blueprint.capture.map.MapFragment sets on it (position, visibility, info window shown, object); nothing is drawn,
// so icon and angle are not kept.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private boolean visible;
    private boolean infoWindowShown;
    private boolean removed;
    private Object object;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        visible = options.isVisible();
    }

    public final void setPosition(LatLng latLng) {
        position = latLng;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final void setIcon(BitmapDescriptor descriptor) {
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible && !removed;
    }

    public final void showInfoWindow() {
        infoWindowShown = true;
    }

    public final void hideInfoWindow() {
        infoWindowShown = false;
    }

    public final boolean isInfoWindowShown() {
        return infoWindowShown && isVisible();
    }

    public final void setObject(Object object) {
        this.object = object;
    }

    public final Object getObject() {
        return object;
    }

    public final void setRotateAngle(float angle) {
    }

    public final void remove() {
        removed = true;
    }

    public final void destroy() {
        removed = true;
    }
}
