/*
 * Hosts an AMap map view and drives it through a queue of MapEvent commands. The commands place,
 * update or remove a location marker, a direction marker, a focus marker and identifier-keyed info
 * markers, and can then move the camera. Posted events wait in eventQueue until the map reports it
 * has loaded, and a Handler retries the drain every 500 ms; the same Handler runs the debounced
 * info-window and reverse-geocode work. The location client feeds myLatLng and the orientation
 * sensor rotates the direction marker. buildMap needs mapView and locationPointer from
 * onCreateView, and markers and infoItems are keyed by the same identifiers.
 */
package blueprint.capture.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import blueprint.capture.map.google.GoogleMapNavigation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.SystemServiceFactory;
import com.zalderia.blueprint.util.UIUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MapFragment extends Fragment {
    public View locationPointer;
    public MapView mapView;
    public ProgressDialog progressDialog;
    public OnCameraChangeListener cameraChangeListener;
    public OnMarkerClickedListener markerClickedListener;

    public MyCamera myCamera;
    public MyLocation myLocation;
    public MyMap myMap;
    public MyInfoWindow infoWindow;

    public MyMarker locationMarker;
    public MyMarker directionMarker;

    public ViewGroup customLayer;
    public CustomUISetting customUiSetting = new CustomUISetting();

    public AMap aMap;

    /**
     * Starting camera target and focus-marker position; onCameraChange overwrites it with each new
     * camera target, so it follows the map center.
     */
    public LatLng defaultCenter = new LatLng(39.908584, 116.397461);
    public boolean built;
    public boolean eventsReady;
    public LatLng myLatLng;
    public LatLng targetLatLng;

    /**
     * Identifier-keyed markers. The focus marker sits under IDENTIFIER_FOCUS and hasMarker
     * excludes it, so it never enters overlap or click lists.
     */
    public final Map<String, MyMarker> markers = new HashMap<>();
    private static final String IDENTIFIER_FOCUS = "IDENTIFIER_FOCUS";

    /**
     * Pending events in arrival order, consumed only by drainEvents once eventsReady is true.
     */
    public final LinkedList<MapEvent> eventQueue = new LinkedList<>();
    public int defaultZoomLevel = 5;
    public int locationIntervalMs = 5000;

    public boolean regeocoding;// 是否正在地理反编码

    // "我"的位置
    public boolean myLocationEnabled;
    // 地图中心点是否跟着移动
    public boolean followLocation;
    // 是否显示焦点标记
    public boolean focusMarkEnabled;
    // 是否显示焦点信息窗口
    public boolean focusInfoWindowEnabled;
    // 是否显示静态标记
    public boolean staticMarkEnabled;
    // 是否显示定位按钮
    public boolean showLocationButton;
    // 是否显示放大缩小按钮
    public boolean showZoomControls;

    public SensorManager sensorManager;
    public Sensor sensor;
    public SensorEventListener sensorListener;
    /**
     * Last orientation written to the direction marker, stored negated from the normalized sensor
     * reading.
     */
    public float sensorAngle;
    /**
     * Wall-clock time of the last applied sensor update, used to throttle updates to one per 100
     * ms.
     */
    public long lastSensorTime;
    public boolean sensorRegistered;
    public boolean sensorEnabled = true;

    /**
     * Set when a bounds move needs the pixel offset applied after the camera settles;
     * onCameraChangeFinish consumes it with a scrollBy.
     */
    public boolean offsetPending;
    /**
     * Screen-pixel offset applied to camera moves; (0,0) means no offset, as hasPixelOffset
     * checks.
     */
    public final Point offsetPoint = new Point();

    public GeocodeSearch geocodeSearch;
    /**
     * Drawable of the current focus icon; 0 after the focus is cleared.
     */
    public int iconRes;

    public static boolean isEventEnabled(MapEvent me) {
        return me.isValid();
    }

    public boolean isMapBuilt() {
        return built;
    }


    /**
     * Null events and events whose isValid is false are dropped; accepted ones are queued and a
     * drain is attempted at once.
     */
    public void postEvent(MapEvent event) {
        if (event == null || !isEventAccepted(event))
            return;
        enqueueEvent(event);
    }

    /**
     * 焦点标记
     */
    public final MyMarker getFocusMarker() {
        return markers.get(IDENTIFIER_FOCUS);
    }

    /**
     * Unpacks the event Bundle, applies the marker or client change chosen by the action code, and
     * then, if the event asks for a move, moves the camera. Bundle values left absent fall back to
     * null, -1 for zoom or 0 for pixel deltas, and each of those values disables its part of the
     * move.
     */
    public void handleEvent(MapEvent event) {
        LogUtil.debugTagged("BLUEPRINT_MAP","handle event, action = " + event.getAction() + ", isMove = " + event.isMove());
        Bundle data = event.getData();
        int iconType = event.getIconType();
        boolean needMoveTo = event.isMove();
        LatLng latLng = null;
        if (data.containsKey("BUNDLE_LAT_LNG"))
            latLng = (LatLng) data.getParcelable("BUNDLE_LAT_LNG");
        LatLngBounds bounds = null;
        if (data.containsKey("BUNDLE_BOUNDS"))
            bounds = (LatLngBounds) data.getParcelable("BUNDLE_BOUNDS");
        float zoomLevel = data.getFloat("BOUNDS_ZOOM_LEVEL", -1);
        float dx = data.getFloat("BUNDLE_X_PIXEL", 0);
        float dy = data.getFloat("BUNDLE_Y_PIXEL", 0);
        String identifier = data.getString("BUNDLE_IDENTIFIER");
        String title = data.getString("BUNDLE_TITLE");
        String content = data.getString("BUNDLE_CONTENT");
        MyMarker mMarker;
        InfoItem infoItem;
        switch (event.getAction()) {
            // Clears the focus target and its icon and removes the focus marker from the map; the
            // MyMarker stays in markers with added false, so a later focus event places it again.
            case 3:
                targetLatLng = null;
                iconRes = 0;
                if (getFocusMarker() != null)
                    getFocusMarker().removeMarker();
                break;
            // Places or refreshes the location marker at myLatLng. latLng is replaced by myLatLng,
            // so a move request centers on the user. Nothing happens before the first location
            // fix.
            case 1:
                latLng = myLatLng;
                if (myLatLng != null) {
                    int resId = getIconResource(iconType);
                    if (locationMarker == null)
                        locationMarker = new MyMarker();
                    if (locationMarker.added) {
                        locationMarker.updateIcon(resId, myLatLng);
                    } else {
                        locationMarker.placeMarkerWithIcon(myLatLng, BitmapDescriptorFactory
                                .fromResource(resId), 0.5f, 0.5f);
                    }
                }
                break;
            // Same handling for the direction marker, which the sensor listener rotates. On first
            // placement flag 64 triggers a reverse geocode through message 0.
            case 10:
                latLng = myLatLng;
                if (myLatLng != null) {
                    int resId = getIconResource(iconType);
                    if (directionMarker == null)
                        directionMarker = new MyMarker();
                    if (directionMarker.added) {
                        directionMarker.updateIcon(resId, myLatLng);
                    } else {
                        directionMarker.placeMarkerWithIcon(myLatLng, BitmapDescriptorFactory.fromResource(resId),
                                0.5f, 0.5f);

                        // 设置焦点信息框
                        if (MapUtils.hasFlag(event.getFlags(), 64))
                            handler.sendEmptyMessage(0);
                    }
                }
                break;
            // Shows the focus marker at the event position; it is first placed on the map if
            // removeMarker or a fresh state left it unadded. getFocusMarker returns a marker only
            // when buildMap created one with focusMarkEnabled.
            case 2:
                if (latLng != null) {
                    targetLatLng = latLng;
                    iconRes = getIconResource(iconType);
                    if (!getFocusMarker().added) {
                        getFocusMarker().placeMarkerWithIcon(latLng, BitmapDescriptorFactory.fromResource(iconRes),
                                0.5f, 0.5f);
                        getFocusMarker().marker.setObject(IDENTIFIER_FOCUS);
                    }
                    getFocusMarker().updateIcon(iconRes, targetLatLng);
                    getFocusMarker().marker.setVisible(true);
                    getFocusMarker().marker.setPosition(targetLatLng);
                    // 设置焦点信息框
                    if (MapUtils.hasFlag(event.getFlags(), 64)) {
                        // With flag 64, given text goes straight into the focus info window. When
                        // both title and content are empty, message 0 is rescheduled 100 ms out,
                        // so rapid events collapse into one reverse geocode whose address fills
                        // the window.
                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                            if (focusInfoWindowEnabled) {
                                infoWindow.updateFocusInfo(title, content);
                                getFocusMarker().marker.showInfoWindow();
                            }
                        } else {
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                }
                break;
            // Adds or updates an info marker whose icon is the rendered info view. The InfoItem is
            // stored before buildView runs because buildView returns null for unknown identifiers;
            // the marker is put into markers first so buildView also measures it.
            case 11:
                if (TextUtils.isEmpty(identifier))
                    break;
                mMarker = markers.get(identifier);
                infoItem = new InfoItem();
                infoItem.titleText = data.getString("BUNDLE_TITLE");
                infoItem.content = data.getString("BUNDLE_CONTENT");
                infoItem.mark = data.getBoolean("BUNDLE_MARK");
                infoItem.style = data.getInt("BUNDLE_STYLE", -1);
                InfoItem preItem = infoWindow.infoItems.get(identifier);
                if (mMarker == null) {
                    mMarker = new MyMarker(identifier);
                    markers.put(identifier, mMarker);
                    infoWindow.infoItems.put(identifier, infoItem);
                    mMarker.placeMarkerWithIcon(latLng, BitmapDescriptorFactory.fromView(infoWindow.buildView
                            (identifier)), 0.5f, 1.0f);
                    mMarker.marker.setObject(identifier);
                } else if (!infoItem.equals(preItem)) {
                    infoWindow.infoItems.put(identifier, infoItem);
                    mMarker.updateIconAndPosition(BitmapDescriptorFactory.fromView(infoWindow.buildView(identifier)),
                            latLng);
                } else
                    mMarker.updatePosition(latLng);
                break;
            case 13:
                // Destroys every marker except the focus marker, which is hidden and kept so that
                // later focus events still find it.
                MyMarker focusMarker = getFocusMarker();
                for (MyMarker myMarker : markers.values())
                    if (myMarker != null && myMarker != focusMarker)
                        myMarker.marker.destroy();
                markers.clear();
                if (focusMarker != null) {
                    focusMarker.marker.setVisible(false);
                    markers.put(IDENTIFIER_FOCUS, focusMarker);
                }
                break;
            // Destroys and unmaps one info marker; its InfoItem stays in infoItems.
            case 12:
                if (TextUtils.isEmpty(identifier))
                    break;
                mMarker = markers.get(identifier);
                if (mMarker != null) {
                    mMarker.marker.destroy();
                    markers.remove(identifier);
                }
                break;
            // 100 toggles map controls, 20 stops the location client and 21 starts it.
            case 100:
                applyUiSettings(event);
                break;
            case 20:
                myLocation.stopClient();
                break;
            case 21:
                myLocation.startClient();
                break;
        }
        // Move target priority: an explicit or user position, then bounds, then a raw pixel
        // scroll. The zoom step runs only for a point target and only when the level is positive,
        // so the default -1 leaves zoom alone.
        if (needMoveTo) {
            LogUtil.debugTagged("BLUEPRINT_MAP","is need delta = " + hasPixelOffset());
            if (latLng != null) {
                if (zoomLevel > 0) {
                    myMap.zoomTo(zoomLevel);
                }
                // The offset is converted at the current zoom, so zooming first keeps the pixel
                // shift correct.
                if (hasPixelOffset())
                    latLng = offsetLatLng(latLng);
                LogUtil.debugTagged("BLUEPRINT_MAP","move to " + latLng);
                myMap.moveToLatLng(latLng);
            } else if (bounds != null) {
                LogUtil.debugTagged("BLUEPRINT_MAP","move to " + bounds);
                // Bounds cannot be shifted before the camera fits them, so the offset is deferred
                // to onCameraChangeFinish.
                if (hasPixelOffset())
                    offsetPending = true;
                myMap.moveToBounds(bounds);
            } else if (Float.compare(dx, 0) != 0 || Float.compare(dy, 0) != 0) {
                LogUtil.debugTagged("BLUEPRINT_MAP","move to Pixel" + dx + "," + dy);
                myMap.scrollBy(dx, dy);
            }
        }
    }

    /**
     * Projects the point to the screen, shifts it by offsetPoint and projects back. Centering the
     * camera there leaves the original point offset on screen; with offset (0,100) the camera
     * centers 100 px below the point, which shows 100 px above center.
     */
    public final LatLng offsetLatLng(LatLng latLng) {
        Projection projection = aMap.getProjection();
        Point point = projection.toScreenLocation(latLng);
        point.offset(offsetPoint.x, offsetPoint.y);
        return aMap.getProjection().fromScreenLocation(point);
    }

    /**
     * Flag 256 carries the on/off value; 1024 applies it to the custom location button and 2048 to
     * the zoom controls. With flags 256|2048 the zoom controls turn on and the location button is
     * untouched.
     */
    public void applyUiSettings(MapEvent event) {
        boolean isNeed = MapUtils.hasFlag(event.getFlags(), 256);

        if (MapUtils.hasFlag(event.getFlags(), 1024))
            customUiSetting.setButtonEnabled(isNeed).updateLocationButton();

        if (MapUtils.hasFlag(event.getFlags(), 2048))
            aMap.getUiSettings().setZoomControlsEnabled(isNeed);
    }

    /**
     * Map-load callback and camera-move helpers. Every move uses moveCamera, so it jumps without
     * animation.
     */
    public class MyMap implements AMap.OnMapLoadedListener {

        @Override
        public void onMapLoaded() {
            // Loading the map is what opens the event queue; until this runs, drainEvents keeps
            // rescheduling itself.
            setEventsReady(MapFragment.this, true);
            if (getProgressDialog(MapFragment.this) != null)
                getProgressDialog(MapFragment.this).hide();
        }

        public void moveToBounds(LatLngBounds bounds) {
            // Fits the bounds with 50 dp of padding on each side.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, UIUtil.dip2px(getActivity(), 50)));
        }

        public void scrollBy(float dx, float dy) {
            aMap.moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
        }

        public void moveToLatLng(LatLng latLng) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }

        public void zoomTo(float level) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
        }
    }

    public class MyCamera implements AMap.OnCameraChangeListener {
        /**
         * Keeps defaultCenter on the camera target and forwards the change. While the camera
         * moves, the focus info window is hidden; removing message 1 before reposting it means the
         * window reappears only 100 ms after the last change.
         */
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            LogUtil.debugTagged("BLUEPRINT_MAP", "onCameraChange");
            defaultCenter = aMap.getCameraPosition().target;
            if (cameraChangeListener != null)
                cameraChangeListener.onCameraChange(cameraPosition);

            if (focusInfoWindowEnabled && getFocusMarker() != null) {
                getFocusMarker().marker.hideInfoWindow();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LogUtil.debugTagged("BLUEPRINT_MAP", "onCameraChangeFinish");
            // Clears the flag before scrolling so the change that scrollBy causes does not apply
            // the offset a second time.
            if (offsetPending) {
                offsetPending = false;
                myMap.scrollBy(offsetPoint.x, offsetPoint.y);
            }
        }
    }

    /**
     * Runs the AMap location client and turns each valid fix into owner.myLatLng and marker moves.
     * The client is created lazily and torn down on stop, so start and stop can be called
     * repeatedly.
     */
    public class MyLocation implements LocationSource, AMapLocationListener {
        public AMapLocationClient client;
        public AMapLocation lastLocation;
        public MapFragment owner;

        /**
         * True only after a fix has arrived and while the map is built.
         */
        public boolean hasLocation() {
            return lastLocation != null && owner.isMapBuilt();
        }

        @Override
        public void onLocationChanged(AMapLocation amLocation) {
            LogUtil.debugTagged("BLUEPRINT_MAP",
                    "onLocationChanged----am" + (amLocation == null ? " location is null" : amLocation.toString()));
            if (amLocation == null)
                return;
            // A fix with error info and a non-zero error code is ignored, leaving myLatLng at the
            // previous fix.
            if (amLocation.getErrorInfo() != null && amLocation.getErrorCode() != 0)
                return;
            owner.myLatLng = new LatLng(amLocation.getLatitude(), amLocation
                    .getLongitude());
            if (owner.directionMarker != null && owner.directionMarker.added) {
                owner.directionMarker.updatePosition(owner.myLatLng);
            }
            if (owner.locationMarker != null && owner.locationMarker.added)
                owner.locationMarker.updatePosition(owner.myLatLng);
            if (owner.cameraChangeListener != null)
                owner.cameraChangeListener.onLocationUpdated(amLocation);

            // A drain of the event queue is requested on each fix; removing the pending message
            // first keeps at most one queued.
            lastLocation = amLocation;
            owner.handler.removeMessages(3);
            owner.handler.sendEmptyMessage(3);
        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            LogUtil.debugTagged("BLUEPRINT_MAP", "activate");
            startClient();
        }

        @Override
        public void deactivate() {
            LogUtil.debugTagged("BLUEPRINT_MAP", "deactivate");
            stopClient();
        }

        /**
         * Unregisters the listener and destroys the client; startClient builds a new one
         * afterwards.
         */
        public void stopClient() {
            if (client != null) {
                client.unRegisterLocationListener(this);
                client.onDestroy();
                client = null;
            }
        }

        /**
         * Does nothing while a client exists. The new client asks for high-accuracy fixes every
         * 2000 ms with a 5 m device-mode distance filter; stopLocation before startLocation gives
         * a fresh start.
         */
        public void startClient() {
            if (client == null) {
                client = new AMapLocationClient(ContextUtil.getContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setInterval(2000);
                option.setDeviceModeDistanceFilter(5);
                client.setLocationOption(option);
                client.setLocationListener(this);
                client.stopLocation();
                client.startLocation();
            }
        }
    }

    /**
     * Clicks on info markers are consumed and routed to the info-window click logic; returning
     * false for the focus marker leaves the map's default click handling in place.
     */
    public class MyMarkerListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (!isFocusIdentifier((CharSequence) marker.getObject())) {
                infoWindow.onInfoWindowClick(marker);
                return true;
            }
            return false;
        }

    }

    /**
     * Renders info views from the InfoItem of each identifier, for the focus window and as bitmap
     * icons of info markers, and turns clicks into identifier lists.
     */
    public class MyInfoWindow implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
        public final Map<String, InfoItem> infoItems = new HashMap<>();

        @Override
        @Nullable
        public View getInfoWindow(Marker marker) {
            if (getActivity() == null)
                return null;

            String identifier = (String) marker.getObject();
            return buildView(identifier);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Returns the cached or newly inflated view for the identifier, bound to its current text.
         * It returns null when the fragment is detached, the identifier is null or unknown, or
         * inflation yields nothing.
         */
        public final View buildView(String identifier) {

            if (getActivity() == null)
                return null;

            if (identifier == null)
                return null;
            if (!infoItems.containsKey(identifier))
                return null;
            InfoItem item = infoItems.get(identifier);
            // A cached view is reused only for items with style -1; any other style inflates a new
            // view on every call and rebinds its widgets.
            if (item.view == null || item.style != -1) {
                // inflate
                View inflateView = inflateView(identifier);
                if (inflateView == null) {
                    return null;
                }
                item.view = inflateView;
                item.isBound = false;
            }

            if (!item.isBound) {
                item.isBound = true;
                item.titleTextView = (TextView) item.view
                        .findViewById(R.id.map_info_title);
                item.contentTextView = (TextView) item.view
                        .findViewById(R.id.map_info_content);
                item.clickBtn = item.view.findViewById(R.id.map_info_widget);
                // Only the focus view's button is wired, to start navigation from the user to
                // targetLatLng. Until location is enabled and a fix exists, it shows a wait toast.
                if (isFocusId(identifier)) {
                    item.clickBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!myLocationEnabled || myLocation == null || !myLocation.hasLocation()
                                    || myLatLng == null) {
                                UIUtil.showToast(R.string.bp_please_wait);
                                return;
                            }
                            double myLatitude = myLatLng.latitude;
                            double myLongitude = myLatLng.longitude;
                            // The map's own location, when available, takes precedence over
                            // myLatLng as the start point.
                            Location location = aMap.getMyLocation();
                            if (location != null) {
                                myLatitude = location.getLatitude();
                                myLongitude = location.getLongitude();
                            }

                            GoogleMapNavigation.openNavigation(getActivity(), myLatitude, myLongitude,
                                    targetLatLng.latitude, targetLatLng.longitude,
                                    getString(R.string.bp_map_my_location), item.titleText);

                        }
                    });
                }
            }

            bindInfoItem(item);

            // Info markers are measured at their natural size because the view becomes a bitmap
            // icon with no parent. The measured size goes into the item's bounds for overlap
            // tests, and the action button shows only when mark is set.
            if (hasMarker(identifier)) {
                item.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                item.view.measure(spec, spec);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.view.getLayoutParams();
                params.width = item.view.getMeasuredWidth();
                params.height = item.view.getMeasuredHeight();
                item.setBounds(new Point(item.view.getMeasuredWidth(), item.view.getMeasuredHeight()));

                item.clickBtn.setVisibility(item.mark ? View.VISIBLE : View.GONE);
            }

            return item.view;
        }

        /**
         * Focus items use the map_info layout and info markers use map_info_3 for style 2,
         * otherwise map_info_2. Identifiers that are neither yield null.
         */
        @Nullable
        public View inflateView(String identifier) {
            if (isFocusId(identifier))
                return getActivity().getLayoutInflater().inflate(R.layout.bp_map_activity_map_info, null);
            else if (hasMarker(identifier)) {
                if (infoItems.get(identifier).style == 1) {
                    return getActivity().getLayoutInflater().inflate(R.layout.bp_map_activity_map_info_2, null);
                } else if (infoItems.get(identifier).style == 2) {
                    return getActivity().getLayoutInflater().inflate(R.layout.bp_map_activity_map_info_3, null);
                } else {
                    return getActivity().getLayoutInflater().inflate(R.layout.bp_map_activity_map_info_2, null);
                }
            }
            return null;
        }

        /**
         * Text views are hidden when their text is empty and set to the text or an empty string,
         * so stale text never shows. Unbound items are skipped.
         */
        public void bindInfoItem(InfoItem infoItem) {
            if (!infoItem.isBound)
                return;
            infoItem.titleTextView.setVisibility(TextUtils.isEmpty(infoItem.titleText) ? View.GONE : View.VISIBLE);
            infoItem.contentTextView.setVisibility(TextUtils.isEmpty(infoItem.content) ? View.GONE : View.VISIBLE);
            infoItem.titleTextView.setText(StringUtil.nullToEmpty(infoItem.titleText));
            infoItem.contentTextView.setText(StringUtil.nullToEmpty(infoItem.content));

        }

        // 包含的标记
        public final List<String> findOverlapping(Marker marker) {
            // Builds this marker's screen rectangle from its info bounds and collects every other
            // info marker whose rectangle intersects it, in map iteration order.
            String identifier = (String) marker.getObject();
            Rect myRect = markers.get(identifier).getScreenRect(infoItems.get(identifier).bounds);
            List<String> result = new LinkedList<>();
            for (Map.Entry<String, MyMarker> entry : markers.entrySet()) {
                if (!hasMarker(entry.getKey()))
                    continue;
                if (TextUtils.equals(entry.getKey(), identifier))
                    continue;
                if (Rect.intersects(myRect, entry.getValue().getScreenRect(infoItems.get(entry.getKey()).bounds)))
                    result.add(entry.getKey());
            }
            return result;
        }

        /**
         * Assumes buildMap created the focus InfoItem, which happens only when
         * focusInfoWindowEnabled is set.
         */
        public void updateFocusInfo(String title, String content) {
            InfoItem focusItem = infoItems.get(IDENTIFIER_FOCUS);
            focusItem.titleText = title;
            focusItem.content = content;
            bindInfoItem(focusItem);
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Reports the clicked identifier first, followed by any identifiers drawn over it, so
            // a click on stacked markers reaches all of them. The focus marker is never reported.
            if (hasMarker((String) marker.getObject())) {
                List<String> overlapping = new LinkedList<>();
                overlapping.add((String) marker.getObject());
                overlapping.addAll(findOverlapping(marker));
                markerClickedListener.onMarkersClicked(overlapping);
            }
        }
    }

    public static boolean isFocusId(CharSequence identifier) {
        return TextUtils.equals(IDENTIFIER_FOCUS, identifier);
    }

    /**
     * False for the focus identifier, null or empty strings, and identifiers not in markers.
     */
    public final boolean hasMarker(String identifier) {
        if (isFocusId(identifier))
            return false;
        else if (TextUtils.isEmpty(identifier))
            return false;
        else
            return markers.containsKey(identifier);
    }

    /**
     * Wraps one AMap Marker with an added flag, so callers can tell a marker on the map from one
     * that was removed or never placed.
     */
    public class MyMarker {
        public Marker marker;
        public boolean added;
        public MarkerOptions options;
        public final Rect bounds = new Rect();
        public String id;

        public MyMarker() {
        }

        public MyMarker(String identifier) {
            this.id = identifier;
        }

        public void placeMarker(LatLng latLng) {
            addMarker(latLng);
        }

        public void placeMarkerWithIcon(LatLng latLng, BitmapDescriptor bd, float x, float y) {
            addMarkerWithIcon(latLng, bd, x, y);
        }

        /**
         * Any existing marker is destroyed first, so placing again replaces rather than
         * duplicates. Each marker is draggable and gets a random snippet.
         */
        public final void addMarker(LatLng point) {
            if (marker != null)
                marker.destroy();

            options = new MarkerOptions();
            options.position(point);
            options.snippet("" + UUID.randomUUID().toString());
            options.draggable(true);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bp_map_map_location_projection));
            options.anchor(0.5f, 0.5f);
            marker = aMap.addMarker(options);
            added = true;
        }

        public final void addMarkerWithIcon(LatLng point, BitmapDescriptor bd, float x, float y) {
            if (marker != null)
                marker.destroy();

            options = new MarkerOptions();
            options.position(point);
            options.snippet("" + UUID.randomUUID().toString());
            options.draggable(true);
            options.icon(bd);
            options.anchor(x, y);
            marker = aMap.addMarker(options);
            added = true;
        }

        /**
         * The Marker reference is kept after removal so the wrapper can be placed again.
         */
        public void removeMarker() {
            added = false;
            marker.remove();
        }

        /**
         * Places a rectangle of size dim with its bottom center at the marker's screen point,
         * matching the (0.5, 1.0) anchor. For dim 100x40 and a marker at (300,500) the result is
         * (250,460)-(350,500).
         */
        public Rect getScreenRect(Rect dim) {
            Projection projection = aMap.getProjection();
            Point starPoint = projection.toScreenLocation(marker.getPosition());
            Rect copy = new Rect(dim);
            copy.offset(starPoint.x - (dim.width() >> 1), starPoint.y - dim.height());
            return copy;
        }

        /**
         * Negative resource ids and markers never placed are ignored.
         */
        public void updateIcon(int resId, LatLng latLng) {
            if (resId < 0) {
                return;
            }
            if (marker == null)
                return;
            marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
            marker.setPosition(latLng);
        }

        public void updateIconAndPosition(BitmapDescriptor bd, LatLng latLng) {
            if (marker != null && latLng != null && bd != null) {
                marker.setIcon(bd);
                marker.setPosition(latLng);
            }
        }

        public void updatePosition(LatLng latLng) {
            if (marker != null && latLng != null)
                marker.setPosition(latLng);
        }

    }

    /**
     * Display data of one info marker or of the focus window, plus its cached view and widget
     * references.
     */
    public static class InfoItem {
        public final Rect bounds = new Rect();
        // 标题
        public String titleText;
        // 内容
        public String content;
        // 标记action是否可用
        public boolean mark;
        // 样式
        public int style = -1;
        // 缓存数据
        public View view;
        /**
         * True once the widget references point into the current view; reset whenever a new view
         * is inflated.
         */
        public boolean isBound;
        public TextView titleTextView;
        public TextView contentTextView;
        // action 指将导航
        public View clickBtn;

        public void setBounds(Point size) {
            bounds.set(0, 0, size.x, size.y);
        }

        /**
         * Equality covers only content, mark, style and titleText; view, widgets and bounds are
         * left out so handleEvent can detect a data change.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            InfoItem other = (InfoItem) o;
            if (content == null) {
                if (other.content != null) {
                    return false;
                }
            } else if (!content.equals(other.content)) {
                return false;
            }
            if (mark != other.mark) {
                return false;
            }
            if (style != other.style) {
                return false;
            }
            if (titleText == null) {
                if (other.titleText != null) {
                    return false;
                }
            } else if (!titleText.equals(other.titleText)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int prime = 31;
            int result = 1;
            result = prime * result + ((content == null) ? 0 : content.hashCode());
            // 1231 and 1237 match Boolean.hashCode; the fields hashed are the same ones equals
            // compares.
            result = prime * result + (mark ? 1231 : 1237);
            result = prime * result + style;
            result = prime * result + ((titleText == null) ? 0 : titleText.hashCode());
            return result;
        }

    }

    /**
     * Receives the clicked identifier followed by the identifiers overlapping it on screen.
     */
    public interface OnMarkerClickedListener {
        void onMarkersClicked(List<String> identifiers);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onLocationUpdated(Location location);
    }

    public MapFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A reverse geocode result moves the focus marker back to targetLatLng and fills the focus
        // window with building and formatted address. Results are dropped once the focus has been
        // cleared.
        geocodeSearch = new GeocodeSearch(getActivity().getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                regeocoding = false;
                if (targetLatLng == null || regeocodeResult == null)
                    return;

                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();

                getFocusMarker().marker.setPosition(targetLatLng);

                if (focusInfoWindowEnabled && address != null) {
                    infoWindow.updateFocusInfo(address.getBuilding(), address.getFormatAddress());
                    getFocusMarker().marker.showInfoWindow();
                }
                regeocoding = false;
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        // Arguments override the default flags; missing keys keep current values, so setters
        // called before this point stay in effect.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getBoolean("INIT_MODEL", false);
            staticMarkEnabled = bundle.getBoolean("IsMyStaticMark", staticMarkEnabled);
            myLocationEnabled = bundle.getBoolean("IsMyLocation", myLocationEnabled);
            focusMarkEnabled = bundle.getBoolean("IsFocusMark", focusMarkEnabled);
            focusInfoWindowEnabled = bundle.getBoolean("IsFocusInfoWindow", focusInfoWindowEnabled);
            showLocationButton = bundle.getBoolean("isShowMyLocationButton", showLocationButton);
            showZoomControls = bundle.getBoolean("isShowZoomControls", showZoomControls);
        }
        // Needs mapView and locationPointer, which onCreateView assigns before this callback.
        buildMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the map layout and forwards onCreate to MapView, which needs every lifecycle
        // call to render.
        LayoutInflater mInflater = LayoutInflater.from(getContext().getApplicationContext());
        View view = mInflater.inflate(R.layout.bp_map_map_fragment, container, false);
        mapView = (MapView) view.findViewById(R.id.map_view);
        locationPointer = view.findViewById(R.id.map_location_pointer);
        customLayer = (ViewGroup) view.findViewById(R.id.map_custom_layer);
        mapView.onCreate(savedInstanceState);
        createProgressDialog();
        return view;

    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        // Drops every handler message type so no geocode, info-window or drain work runs after
        // destruction.
        handler.removeMessages(0);
        handler.removeMessages(3);
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onDestroy();
    }

    /**
     * Resets readiness and map state so that buildMap runs in full again for a new view; events
     * queued meanwhile wait until the new map loads.
     */
    @Override
    public void onDestroyView() {
        eventsReady = false;
        built = false;
        aMap = null;
        markers.clear();
        locationMarker = null;
        directionMarker = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        unregisterSensor();
        // The client is stopped on pause but not started on resume; startClient has to run again
        // through event 21 or activate.
        if (myLocation != null)
            myLocation.stopClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The sensor listener returns on resume; registerSensor ignores repeated calls.
        registerSensor();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customUiSetting.setContainer(customLayer);

    }

    public class CustomUISetting {
        public ViewGroup container;
        public boolean enabled;

        public CustomUISetting setContainer(ViewGroup layer) {
            container = layer;
            return this;
        }

        public CustomUISetting setButtonEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void updateLocationButton() {
            if (container == null)
                return;
            View locationButton = container.findViewWithTag("location");
            if (enabled) {
                if (locationButton == null) {
                    locationButton = createLocationButton();
                    if (locationButton != null)
                        container.addView(locationButton);
                }
            } else {
                if (locationButton != null)
                    container.removeView(locationButton);
            }
        }

        @Nullable
        public View createLocationButton() {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return null;

            ImageView button = new ImageView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            int margin = UIUtil.dip2px(activity, 10);
            params.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(params);
            button.setImageResource(R.drawable.bp_map_map_position);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myLatLng != null) {
                        myMap.moveToLatLng(myLatLng);
                    }
                }
            });
            return button;
        }
    }

    /**
     * Static accessors used by the inner classes and the handler to reach fragment state.
     */
    public static void drainEventsOf(MapFragment fragment) {
        fragment.drainEvents();
    }

    public static boolean isFocusIdentifier(CharSequence identifier) {
        return isFocusId(identifier);
    }

    public static MyMarker focusMarkerOf(MapFragment fragment) {
        return fragment.getFocusMarker();
    }

    public static Point offsetPointOf(MapFragment fragment) {
        return fragment.offsetPoint;
    }

    public static boolean hasMarkerOf(MapFragment fragment, String identifier) {
        return fragment.hasMarker(identifier);
    }

    public static boolean isOffsetPending(MapFragment fragment) {
        return fragment.offsetPending;
    }

    public static boolean isEventAccepted(MapEvent event) {
        return isEventEnabled(event);
    }

    public static boolean setOffsetPending(MapFragment fragment, boolean value) {
        fragment.offsetPending = value;
        return value;
    }

    public static ProgressDialog getProgressDialog(MapFragment fragment) {
        return fragment.progressDialog;
    }

    public static boolean setEventsReady(MapFragment fragment, boolean value) {
        fragment.eventsReady = value;
        return value;
    }

    public static float getSensorAngle(MapFragment fragment) {
        return fragment.sensorAngle;
    }

    public static float setSensorAngle(MapFragment fragment, float value) {
        fragment.sensorAngle = value;
        return value;
    }

    public static long getLastSensorTime(MapFragment fragment) {
        return fragment.lastSensorTime;
    }

    public static long setLastSensorTime(MapFragment fragment, long value) {
        fragment.lastSensorTime = value;
        return value;
    }

    public void registerSensor() {
        if (!sensorEnabled)
            return;
        // sensorRegistered blocks double registration; managers without a default orientation
        // sensor were turned off in buildMap.
        if (sensorManager == null || sensorRegistered)
            return;
        sensorRegistered = true;
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setFocusInfoWindowEnabled(boolean focusInfoWindowEnabled) {
        this.focusInfoWindowEnabled = focusInfoWindowEnabled;
    }

    public void setFocusMarkEnabled(boolean focusMarkEnabled) {
        this.focusMarkEnabled = focusMarkEnabled;
    }

    public void setMyLocationEnabled(boolean myLocationEnabled) {
        this.myLocationEnabled = myLocationEnabled;
    }

    public void setStaticMarkEnabled(boolean staticMarkEnabled) {
        this.staticMarkEnabled = staticMarkEnabled;
    }

    public void setFollowLocation(boolean followLocation) {
        this.followLocation = followLocation;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setShowZoomControls(boolean showZoomControls) {
        this.showZoomControls = showZoomControls;
    }

    public void unregisterSensor() {
        if (!sensorEnabled)
            return;
        if (sensorManager == null || !sensorRegistered)
            return;
        sensorRegistered = false;
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Sets up the map once per view: camera, listeners, location layer, sensor, focus marker and
     * info-window adapter. It returns true when already built and false after building.
     */
    public boolean buildMap() {
        LogUtil.debugTagged("BLUEPRINT_MAP", "Map build ");
        if (isMapBuilt()) {
            return true;
        }
        mapView.setVisibility(View.VISIBLE);
        // Set before the rest of setup so drainEvents starts rescheduling and repeated calls
        // return early.
        built = true;
        if (aMap == null) {
            aMap = mapView.getMap();
            // The zoom step runs only the first time aMap is fetched.
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(8);
            aMap.moveCamera(cameraUpdate);
        }
        aMap.getUiSettings().setZoomControlsEnabled(showZoomControls);

        // 地图加载
        myMap = new MyMap();
        aMap.setOnMapLoadedListener(myMap);
        myCamera = new MyCamera();
        aMap.setOnCameraChangeListener(myCamera);
        if (myLocation == null) {
            myLocation = new MyLocation();
            myLocation.owner = this;
        }

        locationPointer.setVisibility(staticMarkEnabled ? View.VISIBLE : View.GONE);
        if (sensorEnabled) {
            sensorManager = SystemServiceFactory.getSensorManager();
            if (sensorManager != null)
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // Without an orientation sensor the feature turns off for good, and getIconResource
            // then swaps the navigation icon for the scope icon.
            if (sensor == null || sensorManager == null)
                sensorEnabled = false;
            if (sensorEnabled) {
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // Readings arriving within 100 ms of the last applied update are
                        // discarded.
                        if (System.currentTimeMillis() - getLastSensorTime(MapFragment.this) < 100)
                            return;
                        boolean needUpdate = false;
                        switch (event.sensor.getType()) {
                            case Sensor.TYPE_ORIENTATION:
                                // Normalizes to the range -180 to 180; a reading of 350 with a
                                // screen rotation term of 0 gives 350, then -10.
                                float newAngle = (event.values[0] + UIUtil.getScreenRotation()) % 360;
                                if (newAngle > 180)
                                    newAngle -= 360;
                                else if (newAngle < -180)
                                    newAngle += 360;

                                // Readings whose computed delta is under 3 are dropped without
                                // updating lastSensorTime, so the next reading is checked right
                                // away.
                                float delta = Math.abs(getSensorAngle(MapFragment.this) - 90 + newAngle);
                                if (delta < 3)
                                    return;

                                needUpdate = true;
                                // The negated angle is stored and used as the marker rotation; for
                                // -10 the marker is rotated by 10.
                                setSensorAngle(MapFragment.this, -newAngle);
                                break;
                        }
                        if (needUpdate) {
                            if (directionMarker != null && directionMarker.added) {
                                directionMarker.marker.setRotateAngle(getSensorAngle(MapFragment.this));
                            }
                            setLastSensorTime(MapFragment.this, System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
            }
        }
        // followLocation picks location type 1 instead of 0 for the blue-dot layer; both use the
        // same icon and glow colors with no stroke.
        if (myLocationEnabled) {
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            MyLocationStyle locationStyle = new MyLocationStyle();
            if (followLocation)
                locationStyle.myLocationType(1);
            else
                locationStyle.myLocationType(0);
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bp_map_map_me));
            locationStyle.strokeColor(getResources().getColor(R.color.bp_map_map_my_location_glow));
            locationStyle.radiusFillColor(getResources().getColor(R.color.bp_map_map_my_location_glow));// 设置圆形的填充颜色
            locationStyle.strokeWidth(0f);// 设置圆形的边框粗细
            aMap.setMyLocationStyle(locationStyle);
            aMap.setMyLocationEnabled(true);
        }
        aMap.setOnMarkerClickListener(new MyMarkerListener());

        // The focus marker is created hidden at defaultCenter, so focus events always find a
        // MyMarker under IDENTIFIER_FOCUS.
        if (focusMarkEnabled) {
            MyMarker mFocusFakeMarker = new MyMarker();
            mFocusFakeMarker.placeMarker(defaultCenter);
            mFocusFakeMarker.marker.setObject(IDENTIFIER_FOCUS);
            mFocusFakeMarker.marker.setVisible(false);
            markers.put(IDENTIFIER_FOCUS, mFocusFakeMarker);
            handler.sendEmptyMessage(0);
        }

        infoWindow = new MyInfoWindow();
        aMap.setInfoWindowAdapter(infoWindow);
        aMap.setOnInfoWindowClickListener(infoWindow);
        // The focus InfoItem exists only when the focus window is enabled; updateFocusInfo relies
        // on it.
        if (focusInfoWindowEnabled) {
            InfoItem item = new InfoItem();
            infoWindow.infoItems.put(IDENTIFIER_FOCUS, item);
        }
        customUiSetting.updateLocationButton();

        return false;
    }

    /**
     * True when either axis of offsetPoint is non-zero.
     */
    public final boolean hasPixelOffset() {
        return offsetPoint.x != 0 || offsetPoint.y != 0;
    }

    // 事件队列
    public final void enqueueEvent(MapEvent data) {
        // Adds the event to the queue and tries to drain at once, so events run synchronously when
        // the map is ready.
        eventQueue.offer(data);
        drainEvents();
    }

    /**
     * Handles queued events oldest first, recursing once per event until the queue is empty.
     * Before the map has loaded it instead schedules message 3 for 500 ms later, only while built,
     * so an unbuilt fragment keeps its queue without polling.
     */
    public final void drainEvents() {
        if (eventQueue.isEmpty())
            return;

        if (!eventsReady) {
            handler.removeMessages(3);
            if (built)
                handler.sendEmptyMessageDelayed(3, 500);
            return;
        }

        handleEvent(eventQueue.poll());
        drainEvents();
    }

    /**
     * Indeterminate wait dialog without a title; onMapLoaded hides it and onDestroyView dismisses
     * it.
     */
    public final void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.bp_please_wait));
        progressDialog.setIndeterminate(true);
    }

    /**
     * Maps an icon type code to a drawable. Type 4 falls back to the scope icon when the sensor is
     * off, and unknown codes get a transparent icon.
     */
    public int getIconResource(int iconType) {
        switch (iconType) {
            case 4:
                return sensorEnabled ? R.drawable.bp_map_map_position_navigation : R.drawable.bp_map_map_scope;
            case 3:
                return R.drawable.bp_map_map_location_projection;
            case 1:
                return R.drawable.bp_map_map_scope;
            case 2:
                return R.drawable.bp_map_map_deviate;
            case 5:
                return R.drawable.bp_map_map_me;
            case 6:
                return R.drawable.bp_map_map_me2;
        }
        return R.drawable.bp_map_icon_transparent;
    }

    /**
     * Main-thread message loop for deferred work: 0 reverse-geocodes the focus target, 1 shows the
     * focus info window, 2 shows every info marker's window, and 3 drains the event queue.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The regeocoding flag lets only one reverse geocode run at a time. The flag
                    // is cleared in onRegeocodeSearched whenever a result arrives.
                    if (!focusMarkEnabled || regeocoding || targetLatLng == null)
                        return;
                    regeocoding = true;
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(targetLatLng.latitude, targetLatLng
                            .longitude), 200, "autonavi");
                    geocodeSearch.getFromLocationAsyn(query);
                    break;
                // Message 1 is posted by onCameraChange 100 ms after the last camera change, to
                // reopen the focus window.
                case 1:
                    if (!focusMarkEnabled)
                        return;
                    focusMarkerOf(MapFragment.this).marker.showInfoWindow();
                    break;
                // Markers never placed on the map are skipped, as is the focus marker.
                case 2:
                    for (Map.Entry<String, MyMarker> entry : markers.entrySet()) {
                        if (isFocusIdentifier(entry.getKey()))
                            continue;
                        if (entry.getValue().marker == null)
                            continue;
                        entry.getValue().marker.showInfoWindow();
                    }
                    break;
                // Message 3 comes from drainEvents retries and from location fixes.
                case 3:
                    drainEventsOf(MapFragment.this);
                    break;
            }
        }
    };
}
