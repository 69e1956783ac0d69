/*
 * Lets the user pick a place on a map and returns it to the caller. Camera moves, location fixes
 * and a pick from the search screen each post a delayed what-0 message to the handler. The handler
 * either reverse-geocodes the map center or reuses the initial address. It shows the result as the
 * list header and starts a nearby search, whose pages fill the list through placesDelegate. Row
 * taps move the map and set selectedIndex, and the title bar's confirm button opens a dialog that
 * returns the chosen place as Intent extras. The flags searching, loadingMore and
 * skipNextCameraChange are shared by all these paths and decide which events start new work.
 */
package blueprint.capture.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import blueprint.capture.map.bean.IPlacesData;
import blueprint.capture.map.google.PlacesResponse;
import blueprint.capture.map.places.IMapPlacesSearch;
import blueprint.capture.map.places.MapPlacesSearchForGaode;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 选取地点主页面
 */
public class MapActivityOnChoicePlace extends XBaseFragmentActivity implements GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Request code for the search activity; onActivityResult only acts on results carrying it.
	 */
	public static final int REQUEST_CODE = 10001;
	/**
	 * Extra key under which the search activity returns the chosen IPlacesData parcelable.
	 */
	public static final String REQUEST_DATA = "REQUEST_DATA";
	 /**
	  * Intent extra keys; onCreate reads only KEY_LATITUDE and KEY_LONGITUDE through these
	  * constants, while the initial address and the result extras use string literals with the
	  * same values.
	  */
	 public static final String KEY_ADDRESS_NAME = "name";

	 public static final String KEY_ADDRESS = "address";
	 public static final String KEY_CITY = "city";
	 public static final String KEY_PROVINCE = "province";
	 public static final String KEY_COUNTY = "county";
	 public static final String KEY_LATITUDE = "latitude";
	 public static final String KEY_LONGITUDE = "longitude";

	/* UI */
	public TitleBarView titleBar;
	/**
	 * Header row inflated from the item layout; it shows selectedPlace and occupies the positions
	 * below getHeaderViewsCount.
	 */
	public View headerView;
	public ImageView selectImage;
	public LXSearchBar searchBar;
	public SearchView searchView;
	public ListView listView;

	/* UI-map related */
	public MapFragment mapFragment;

	/* logic-map related */
	public List<IPlacesData> places = new LinkedList<>();
	/**
	 * Backed by places; its getView marks the row whose index equals selectedIndex.
	 */
	public IPlacesDataAdapter adapter;
	/**
	 * True while a nearby search is in flight; it blocks text searches and load-more, and is
	 * cleared by onSearchResult or a failed reverse geocode.
	 */
	public boolean searching;

	/**
	 * -1 means the header place is chosen; otherwise it is an index into places, i.e. list
	 * position minus header count.
	 */
	public int selectedIndex = -1;
	/**
	 * Place shown in the header; isValidLocation checks search results against its exact
	 * coordinates.
	 */
	public IPlacesData selectedPlace;

	/**
	 * Latest query sent; onRegeocodeSearched drops any result whose query is not this same
	 * instance, so a callback for an older center is ignored.
	 */
	public RegeocodeQuery regeocodeQuery;
	public GeocodeSearch geocodeSearch;
	public String initialAddress;
	/**
	 * Starting coordinates from the intent; when the map settles within tolerance of them and
	 * initialAddress exists, that address is reused instead of reverse geocoding.
	 */
	public LatLng initialLatLng;

	/**
	 * Set before a programmatic map move so the resulting camera change does not trigger a new
	 * lookup; the camera listener consumes it once.
	 */
	public boolean skipNextCameraChange;
	public IMapPlacesSearch placesSearch;
	public PlacesResponse placesResponse;

	/**
	 * Prevents queuing more than one next-page load; cleared in onSearchResult.
	 */
	public boolean loadingMore;
	/**
	 * Name of a place picked in the search activity; while non-empty, location fixes are ignored
	 * so the map stays there, and the next user camera change clears it.
	 */
	public String placeName;

	/**
	 * Debounces by what code: 0 carries a LatLng center to resolve, 1 loads the next page, 2
	 * carries search text. The camera, location, scroll and text senders remove pending messages
	 * of their code and delay 200 ms, so only the last event in a burst runs.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// action handler
			switch (msg.what) {
			case 0:
				Object o = msg.obj;
				if (o == null) {
					break;
				}
				LatLng latLng = (LatLng) o;
				/* clean pre search results. */
				placesResponse = null;
				// A list-row selection falls back to the header, and the map fragment is sent
				// event 3.
				if (-1 != selectedIndex) {
					selectedIndex = -1;
					mapFragment.postEvent(MapEvent.create(3));
				}
				places.clear();
				adapter.notifyDataSetChanged();
				// Reset so that onRegeocodeSearched, which returns early while searching is true,
				// starts the nearby search for this new center.
				searching = false;
				// Reverse geocode unless both initial values exist and the center is within
				// tolerance; e.g. initial (39.9, 116.4) and center (39.9000004, 116.4) differ by
				// 4e-7 < 1e-6, so the initial address is reused.
				if (null == initialLatLng
						|| null == initialAddress
						|| !isNear(initialLatLng.latitude, initialLatLng.longitude, latLng.latitude, latLng.longitude)) {
					/*
					 * 正在页面初始化或移动了地图后，重新获取地址
					 */
					regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,
							"autonavi");
					// AMap query with a 200 m radius in "autonavi" coordinates; the answer arrives
					// asynchronously in onRegeocodeSearched.
					geocodeSearch.getFromLocationAsyn(regeocodeQuery);
				} else {
					/* already got addresses */
					IPlacesData data = placesSearch.createPlacesData();
					// The header place has no name, only the initial address and coordinates; once
					// it is shown, the confirm button is enabled.
					data.setName(null);
					data.setAddress(initialAddress);
					data.setLocation(initialLatLng.latitude, initialLatLng.longitude);
					showSelectedPlace(data);
					enableRightButton();

					searching = true;
					// Page-0 nearby search at the header's coordinates; searching stays true until
					// onSearchResult.
					placesSearch.searchNearby(data.getLatLon().first, data.getLatLon().second, 0);
				}
				break;
			case 1:
				/* load more data */
				if (searching || loadingMore) {
					break;
				}
				loadingMore = true;
				placesSearch.loadNextPage();
				break;
			case 2:
				String text = (String) msg.obj;
				// Empty text, and text arriving during an in-flight search, are dropped.
				if (TextUtils.isEmpty(text)) {
					break;
				}
				if (searching) {
					break;
				}
				placesSearch.searchText(text);
				break;
			}
		}
	};

	/**
	 * In degrees; 0.000001 degree of latitude is about 0.11 m.
	 */
	public final double tolerance = 0.000001;

	/**
	 * Both axes must differ by strictly less than tolerance; identical points give true.
	 */
	public final boolean isNear(double lat1, double lng1, double lat2, double lng2) {
		return ((Math.abs(lat1 - lat2) < tolerance) && (Math.abs(lng1 - lng2) < tolerance));
	}

	/**
	 * Callbacks from placesSearch; the checks return whether a response still applies and, when it
	 * does not, empty the list so stale rows are not shown.
	 */
	public IMapPlacesSearch.IMapPlacesSearchDelegate placesDelegate = new IMapPlacesSearch.IMapPlacesSearchDelegate() {
		@Override
		public void onSearchPrepared(boolean isRefresh) {
			// A search that is not a refresh starts from an empty list.
			if (!isRefresh) {
				/* clear historical data. */
				places.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSearchStart(int requestID, int currentRequestID) {
			// Differing IDs mean a newer search replaced the one that just started.
			if (requestID != currentRequestID) {
				/* clear historical data. */
				places.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean isSearchCurrent(int requestID, int currentRequestID) {
			boolean isCurrent = requestID == currentRequestID;
			if (!isCurrent) {
				/* clear historical data. */
				places.clear();
				adapter.notifyDataSetChanged();
			}
			return isCurrent;
		}

		@Override
		public boolean isValidLocation(double latitude, double longitude) {
			// Exact Double.compare equality, not tolerance: results count only for the header
			// place's exact coordinates, which come from the query point or the initial
			// coordinates.
			boolean isValid = Double.compare(latitude, selectedPlace.getLatLon().first) == 0
					&& Double.compare(longitude, selectedPlace.getLatLon().second) == 0;
			if (!isValid) {
				/* clear historical data. */
				places.clear();
				adapter.notifyDataSetChanged();
			}
			return isValid;
		}

		@Override
		public void onSearchResult(int requestID, boolean isRefresh, List<? extends IPlacesData> data) {
			// Non-empty refresh results are appended, so loaded pages accumulate in places.
			if (isRefresh && !CollectionUtil.isEmpty(data)) {
				places.addAll(data);
				adapter.notifyDataSetChanged();
			}
			// Only request ID 200 with an empty refresh shows the no-more-data toast; other IDs
			// stay silent.
			if (200 == requestID && isRefresh && CollectionUtil.isEmpty(data)) {
				UIUtil.showToast(R.string.bp_map_no_more_data);
			}
			// Both flags are cleared on every result, empty or not, which reopens text search and
			// load-more.
			searching = false;
			loadingMore = false;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE == requestCode && RESULT_OK == resultCode && null != data) {

			IPlacesData item = data.getParcelableExtra(REQUEST_DATA);

			if (item == null) {
				return;
			}

			placeName = item.name();
			MapEvent event = MapEvent.createWithZoom(2, 18);
			LatLng latLng = new LatLng(item.getLatLon().first, item.getLatLon().second);
			event.getBundle().putParcelable("BUNDLE_LAT_LNG", latLng);
			skipNextCameraChange = true;
			mapFragment.postEvent(event);

			handler.sendMessageDelayed(handler.obtainMessage(0, latLng), 200);

		}
	}
	
    /**
     * Formats "{address|lat,lng}", preferring the given address when non-empty; e.g. "Main St",
     * 1.5, 2.0 gives "{Main St|1.5,2.0}", and null data gives "".
     */
    public static String resultOfMyLocation(IPlacesData data, String address) {
        StringBuilder result = new StringBuilder();
        if (null != data) {
            result.append('{');
            result.append(TextUtils.isEmpty(address) ? data.getAddress() : address);
            result.append('|');
            result.append(data.getLatLon().first);
            result.append(',');
            result.append(data.getLatLon().second);
            result.append('}');
        }
        return result.toString();
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bp_map_activity_map);
		getWindow().setStatusBarColor(
				getResources().getColor(com.zalderia.blueprint.framework.R.color.bp_title_bar_color));

		// Confirm starts disabled and is enabled once a place has been resolved.
		initTitleBar();

		listView = (ListView) findViewById(R.id.map_address_list);

		// The map fragment is looked up by tag in the inflated layout and configured before its
		// camera listener is set.
		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
		mapFragment.setStaticMarkEnabled(true);
		mapFragment.setFocusMarkEnabled(true);
		mapFragment.setFocusInfoWindowEnabled(false);
		mapFragment.setShowZoomControls(true);
		mapFragment.setOnCameraChangeListener(new MapFragment.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

				// Consumes the flag so exactly one programmatic camera change is ignored.
				if (skipNextCameraChange) {
					skipNextCameraChange = false;
					return;
				}

				handler.removeMessages(0);
				handler.sendMessageDelayed(handler.obtainMessage(0, cameraPosition.target), 200);

				// Any user pan ends the sticky search pick, so location fixes drive the map again.
				if (!TextUtils.isEmpty(placeName)) {
					placeName = "";
				}
			}

			@Override
			public void onLocationUpdated(Location location) {
				
				if (!TextUtils.isEmpty(placeName)) {
					return;
				}

				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				handler.removeMessages(0);
				handler.sendMessageDelayed(handler.obtainMessage(0, latLng), 200);

				// After a fix is queued, event 20 is posted to the map fragment.
				MapEvent event = MapEvent.create(20);
				mapFragment.postEvent(event);
			}
		});

		// Extras default to 0.0; if either coordinate is exactly 0.0, initialLatLng stays null.
		double lat = getIntent().getDoubleExtra(KEY_LATITUDE, 0.0);
		double lng = getIntent().getDoubleExtra(KEY_LONGITUDE, 0.0);
		if (0.0 != lat && 0.0 != lng) {
			initialLatLng = new LatLng(lat, lng);
		}
		initialAddress = getIntent().getStringExtra("address");
		// Reverse geocoding results come back to this activity's onRegeocodeSearched.
		geocodeSearch = new GeocodeSearch(getApplicationContext());
		geocodeSearch.setOnGeocodeSearchListener(this);

		// Nearby, text and paging searches report back through placesDelegate.
		placesSearch = new MapPlacesSearchForGaode(this);
		placesSearch.setDelegate(placesDelegate);

		headerView = getLayoutInflater().inflate(R.layout.bp_map_activity_map_list_item, null);
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);
		adapter = new PlacesDataAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A header tap reselects selectedPlace; a row tap selects places[position -
				// headerCount], e.g. with one header, position 3 selects index 2.
				MapEvent event = null;
				if (position < listView.getHeaderViewsCount()) {
					if (null == selectedPlace) {
						return;
					}
					event = MapEvent.createWithZoom(2, 18);
					Pair<Double, Double> latLon = selectedPlace.getLatLon();
					LatLng latLng = new LatLng(latLon.first, latLon.second);
					event.getBundle().putParcelable("BUNDLE_LAT_LNG", latLng);
					selectedIndex = -1;
				} else {
					selectedIndex = position - listView.getHeaderViewsCount();
					event = MapEvent.createWithZoom(2, 18);
					IPlacesData poiItem = (IPlacesData) adapter.getItem(selectedIndex);
					LatLng latLng = new LatLng(poiItem.getLatLon().first, poiItem.getLatLon().second);
					event.getBundle().putParcelable("BUNDLE_LAT_LNG", latLng);
				}

				// The map move from a tap must not re-resolve the center, which would clear the
				// list and selection.
				skipNextCameraChange = true;
				// The header check mark shows only when the header is selected, and
				// notifyDataSetChanged redraws the row marks.
				selectImage.setVisibility(-1 == selectedIndex ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				mapFragment.postEvent(event);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Last scroll state; reaching the bottom counts only while the list is moving, so
			// layout alone does not trigger load-more.
			public int scrollState;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The bottom is reached when first visible plus visible count covers the total,
				// e.g. 12 + 8 >= 20; this posts a debounced what-1 message.
				if (totalItemCount <= firstVisibleItem + visibleItemCount && scrollState != SCROLL_STATE_IDLE) {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 200);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
		});

		searchView = (SearchView) findViewById(R.id.lbs_list_search);
		searchView.setETHint(getString(R.string.bp_map_search_place));
		searchView.setOnSearchChangeListener(new SearchView.OnSearchChangeListener() {
			@Override
			public void onSearchContentChanged(String text) {
				handler.removeMessages(2);
				handler.sendMessageDelayed(handler.obtainMessage(2, text), 200);
			}
		});
		
		searchBar = (LXSearchBar) findViewById(R.id.searchbar);
        searchBar.setHint(getString(R.string.bp_map_search_place));
		// Opens MapActivityOnSearch; its pick is handled in onActivityResult.
		searchBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MapActivityOnChoicePlace.this, MapActivityOnSearch.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

		mapFragment.setMyLocationEnabled(true);
		// Without initial coordinates the map follows the device location, and its fixes drive the
		// first lookup.
		if (null == initialLatLng) {
			/* 无定位信息时，定位用户位置 */
			mapFragment.setFollowLocation(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending debounced messages so none run after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	// 逆地理编码回调
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is AMap's success code; any other code, or a stale or incomplete result, only
		// clears searching and refreshes the list.
		if (rCode == 1000) {
			if (null != result && result.getRegeocodeQuery() == regeocodeQuery && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				enableRightButton();

				String city = result.getRegeocodeAddress().getCity();
				String formatedAddress = result.getRegeocodeAddress().getFormatAddress();
				// Strips a leading province, then city, then district, each only if it prefixes
				// what remains; e.g. "ProvCityDistStreet 5" becomes "Street 5".
				if (formatedAddress.startsWith(result.getRegeocodeAddress().getProvince())) {
					formatedAddress = formatedAddress
							.substring(result.getRegeocodeAddress().getProvince().length());
				}
				if (formatedAddress.startsWith(result.getRegeocodeAddress().getCity())) {
					formatedAddress = formatedAddress.substring(result.getRegeocodeAddress().getCity().length());
				}
				if (formatedAddress.startsWith(result.getRegeocodeAddress().getDistrict())) {
					formatedAddress = formatedAddress.substring(result.getRegeocodeAddress().getDistrict().length());
				}

				// Coordinates come from the query point, so the header keeps the exact center that
				// isValidLocation compares against.
				LatLonPoint point = result.getRegeocodeQuery().getPoint();

				IPlacesData data = placesSearch.createPlacesData();
				data.setAddress(formatedAddress);
				data.setLocation(point.getLatitude(), point.getLongitude());
				data.setProvince(result.getRegeocodeAddress().getProvince());
				data.setCity(result.getRegeocodeAddress().getCity());
				data.setDistrict(result.getRegeocodeAddress().getDistrict());

				showSelectedPlace(data);

				// With a search already running, the header is updated but no second nearby search
				// starts.
				if (searching) {
					return;
				}
				searching = true;
				// The city scopes the nearby search.
				placesSearch.setCity(city);
				placesSearch.searchNearby(data.getLatLon().first, data.getLatLon().second, 0);

			} else {
				searching = false;
				adapter.notifyDataSetChanged();
			}
		} else {
			searching = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Forward geocoding is never requested here, so its callback does nothing.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * Limits the initial centering to the first onResume.
	 */
	public boolean firstResume = true;

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			if (null != initialLatLng) {
				// Centers on the initial coordinates with zoom value 17 and passes initialAddress
				// as the title, in a fresh bundle.
				MapEvent event = MapEvent.createWithZoom(2, 17);
				event.bundle = new Bundle();
				event.bundle.putParcelable("BUNDLE_LAT_LNG", initialLatLng);
				event.bundle.putString("BUNDLE_TITLE", initialAddress);
				mapFragment.postEvent(event);
			}
		}
	}

	@Nullable
	public Dialog createConfirmDialog() {
		final IPlacesData selected;
		if (selectedIndex < 0) {
			selected = selectedPlace;
		} else {
			selected = (IPlacesData) adapter.getItem(selectedIndex);
		}
		if (null == selected) {
			return null;
		}

		final StringBuilder builder = new StringBuilder();
		builder.append(StringUtil.nullToEmpty(selected.getAddress())).append(
				StringUtil.nullToEmpty(selected.name()));

		return new AlertDialog.Builder(this).setTitle(R.string.bp_map_use_place)
				.setMessage(builder.toString())
				.setPositiveButton(R.string.bp_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Result extras: the key_name string, the coordinates, the name, the
						// address+name text as "address", the province, the city, and the district
						// as "county".
						Intent intent = new Intent();
						intent.putExtra("key_name", resultOfMyLocation(selected, builder.toString()));
						Pair<Double, Double> latLon = selected.getLatLon();
						intent.putExtra("latitude", latLon.first);
                        intent.putExtra("longitude", latLon.second);
                        intent.putExtra("name", selected.name());
                        intent.putExtra("address", builder.toString());
                        intent.putExtra("province", selected.getProvince());
                        intent.putExtra("city", selected.getCity());
                        intent.putExtra("county", selected.getDistrict());
						MapActivityOnChoicePlace.this.setResult(RESULT_OK, intent);
						MapActivityOnChoicePlace.this.finish();
					}
				}).setNegativeButton(R.string.bp_cancel, null).create();
	}

	public void disableRightButton() {
		titleBar.setRightEnable(false);
	}

	/**
	 * Only toggles when the button is currently disabled.
	 */
	public void enableRightButton() {
		if (!titleBar.isRightEnabled()) {
			titleBar.setRightEnable(true);
		}
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.bp_titlebarview);
		titleBar.setTitle(R.string.bp_map_choice_place);
		titleBar.setRightText(R.string.bp_confirm);
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createConfirmDialog().show();
			}
		});
		disableRightButton();
	}

	/**
	 * Called for each newly resolved center; it also refreshes the selectImage reference and sets
	 * its visibility from selectedIndex.
	 */
	public void showSelectedPlace(IPlacesData data) {
		selectedPlace = data;
		TextView tv = (TextView) headerView.findViewById(R.id.map_list_item_title);
		tv.setText(R.string.bp_map_list_item_place);
		tv = (TextView) headerView.findViewById(R.id.map_list_item_content);
		tv.setText(null == data ? "" : StringUtil.nullToEmpty(data.getAddress()));
		selectImage = (ImageView) headerView.findViewById(R.id.map_list_item_select);
		selectImage.setSelected(true);
		selectImage.setVisibility(-1 == selectedIndex ? View.VISIBLE : View.GONE);
	}

	/**
	 * Row views cached in each row's tag so recycled rows skip the lookups.
	 */
	public static class POIHolder {
		public TextView titleView, contentView;
		public ImageView selectView;
	}

	/**
	 * Base adapter over getPlaces(); each item's id is its position.
	 */
	public abstract static class IPlacesDataAdapter extends BaseAdapter {

		public Activity activity;

		public IPlacesDataAdapter(Activity activity) {
			this.activity = activity;
		}

		public abstract List<IPlacesData> getPlaces();

		@Override
		public int getCount() {
			return getPlaces().size();
		}

		@Override
		public Object getItem(int position) {
			return getPlaces().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			POIHolder holder = null;

			// Only new rows are inflated; a recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.bp_map_activity_map_list_item, null);
				holder = new POIHolder();

				holder.titleView = (TextView) convertView.findViewById(R.id.map_list_item_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.map_list_item_content);
				holder.selectView = (ImageView) convertView.findViewById(R.id.map_list_item_select);

				convertView.setTag(holder);
			} else {
				holder = (POIHolder) convertView.getTag();
			}
			IPlacesData item = (IPlacesData) getItem(position);
			holder.titleView.setText(StringUtil.nullToEmpty(item.name()));
			holder.contentView.setText(StringUtil.nullToEmpty(item.getAddress()));
			return convertView;
		}
	}

	/**
	 * Inner class that reads the activity's places and selectedIndex directly.
	 */
	public class PlacesDataAdapter extends IPlacesDataAdapter {

		public PlacesDataAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public List<IPlacesData> getPlaces() {
			return places;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			POIHolder holder = (POIHolder) convertView.getTag();
			// Set on every bind because recycled rows keep the previous visibility.
			holder.selectView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

}
