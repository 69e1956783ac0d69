/*
 * Takes the point from two double extras and sets up the map fragment found in the layout. The
 * first onResume posts one focus event, which carries the point and zoom level 17, and MapFragment
 * shows the info window for it. The activity reads no other state, and the result is fixed before
 * any user action.
 */
package blueprint.capture.map;

import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

/**
 * 位置详情页面: shows one point on the map, with its address (reverse geocoded by MapFragment) in
 * the marker's info window. Leaving the page answers the caller with RESULT_OK.
 */
public class MapActivityOnPlaceDetail extends XBaseFragmentActivity {
	public static final String INTENT_KEY_LATITUDE = "INTENT_KEY_LATITUDE";
	public static final String INTENT_KEY_LONGITUDE = "INTENT_KEY_LONGITUDE";

	public TitleBarView titleBar;
	public MapFragment mapFragment;
	public LatLng latLng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_map_activity_place_detail);
		// The result is set right at creation, so back key, title bar and any other exit all
		// return it.
		setResult(RESULT_OK);

		titleBar = (TitleBarView) findViewById(R.id.bp_titlebarview);
		titleBar.setTitle(R.string.bp_map_place_detail);

		// A missing extra falls back to 0.0, so a caller that omits both extras gets the point (0,
		// 0).
		latLng = new LatLng(getIntent().getDoubleExtra(INTENT_KEY_LATITUDE, 0.0),
				getIntent().getDoubleExtra(INTENT_KEY_LONGITUDE, 0.0));

		// The fragment is found by the "map_fragment" tag, so the layout has to give it that tag.
		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
		mapFragment.setStaticMarkEnabled(false);
		mapFragment.setFocusMarkEnabled(true);
		mapFragment.setFocusInfoWindowEnabled(true);
		mapFragment.setShowZoomControls(true);
		mapFragment.setMyLocationEnabled(true);
	}

	/**
	 * Cleared on the first resume, so returning to the page later does not refocus the map or move
	 * the camera.
	 */
	public boolean firstResume = true;

	@Override
	public void onResume() {
		super.onResume();
		// Posted once the map fragment is built (as MapActivityOnChoicePlace does), so the event
		// queue retries until the map has loaded.
		if (firstResume) {
			firstResume = false;
			// Flag 64 asks for the info window; with no title given, MapFragment fills it from a
			// reverse geocode of the point.
			MapEvent event = MapEvent.createWithZoom(2, 17);
			event.flags = 64;
			// The point goes into the bundle that createWithZoom already made, under the key
			// MapFragment reads for it.
			event.getBundle().putParcelable("BUNDLE_LAT_LNG", latLng);
			mapFragment.postEvent(event);
		}
	}
}
