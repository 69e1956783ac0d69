// Stand-in for UiSettings (com.amap.api:3dmap), the native map's controls: blueprint.capture.map.MapFragment
// switches them; nothing is drawn, so nothing changes.
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    public final void setZoomControlsEnabled(boolean enabled) {
    }

    public final void setMyLocationButtonEnabled(boolean enabled) {
    }
}
