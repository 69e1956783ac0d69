/*
 * A plain mutable holder that callers fill and MapFragment reads. create() makes a bare event with
 * no bundle, and createWithZoom() also sets move, the zoom level and an empty bundle. getBundle()
 * creates the bundle on first use, and getData() hands MapFragment that bundle with the zoom
 * added.
 */
package blueprint.capture.map;

import android.os.Bundle;

/**
 * One command for MapFragment's event queue. action: 1 my location, 2 focus point, 3 clear focus,
 * 10 direction, 11/12/13 add/remove/clear markers, 20/21 stop/start locating, 100 UI settings.
 * bundle carries the arguments (BUNDLE_LAT_LNG, BUNDLE_TITLE, ...); flags are bit flags read with
 * MapUtils.hasFlag (64 info window, 256/1024/2048 UI settings).
 */
public class MapEvent {

    public int action;
    public int flags;
    public int iconType;
    /**
     * Whether the camera moves to the event's point; a zoom above 0 is applied on the way.
     */
    public boolean move;
    /**
     * 0 by default, which means no zoom level is passed on.
     */
    public float zoom;
    public Bundle bundle;

    public MapEvent(int action) {
        this.action = action;
    }

    public static MapEvent create(int action) {
        return new MapEvent(action);
    }

    /**
     * An event that also moves the camera to its point at the given zoom level.
     */
    public static MapEvent createWithZoom(int action, int zoom) {
        // The int zoom widens to float, and the bundle is made up front so the caller can put
        // arguments in at once.
        MapEvent event = new MapEvent(action);
        event.move = true;
        event.zoom = zoom;
        event.bundle = new Bundle();
        return event;
    }

    public int getAction() {
        return action;
    }

    public int getFlags() {
        return flags;
    }

    public int getIconType() {
        return iconType;
    }

    public boolean isMove() {
        return move;
    }

    /**
     * Only events with an action are handled.
     */
    public boolean isValid() {
        // A new MapEvent always sets action, so only an event whose action was set to 0 afterwards
        // fails here.
        return action != 0;
    }

    public Bundle getBundle() {
        // Created on first use, so events from create() can still take arguments without a null
        // check.
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * The bundle as MapFragment reads it: the zoom level is put in under BOUNDS_ZOOM_LEVEL, so a
     * bundle replaced after createWithZoom keeps it.
     */
    public Bundle getData() {
        Bundle data = getBundle();
        // For example, createWithZoom(2, 17) yields BOUNDS_ZOOM_LEVEL = 17.0; each call writes the
        // same value again.
        if (zoom > 0) {
            data.putFloat("BOUNDS_ZOOM_LEVEL", zoom);
        }
        return data;
    }
}
