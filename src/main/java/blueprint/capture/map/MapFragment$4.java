/*
 * Animates a map marker from startLatLng toward the fragment's current defaultCenter over 1500 ms.
 * Each run sets one interpolated position, then reposts itself on the handler about every 16 ms
 * until the interpolated fraction reaches 1.
 */
package blueprint.capture.map;

import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapFragment$4 implements Runnable {
    public long startTime;
    public TimeInterpolator interpolator;
    public LatLng startLatLng;
    public Marker marker;
    public Handler handler;
    public MapFragment fragment;

    MapFragment$4() {
    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - this.startTime;
        float t = this.interpolator.getInterpolation(((float) elapsed) / 1500.0f);
        // Linear blend weighted by t. With t 0.25, start latitude 30 and center latitude 40, the
        // latitude is 0.25*40 + 0.75*30 = 32.5. defaultCenter is read on every frame, so camera
        // moves during the animation shift the destination.
        this.marker.setPosition(new LatLng((((double) t) * this.fragment.defaultCenter.latitude) + (((double) (1.0f - t)) * this.startLatLng.latitude), (((double) t) * this.fragment.defaultCenter.longitude) + (((double) (1.0f - t)) * this.startLatLng.longitude)));
        if (((double) t) < 1.0d) {
            this.handler.postDelayed(this, 16);
        }
    }
}
