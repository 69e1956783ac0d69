// Stand-in for MapView (com.amap.api:3dmap), which draws AMap's map with native code: a plain FrameLayout that
// draws nothing and gives the stand-in AMap (camera, markers, my location) to blueprint.capture.map.MapFragment.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        if (map != null) map.setMyLocationEnabled(false);
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }
}
