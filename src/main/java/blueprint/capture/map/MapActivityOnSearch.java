/*
 * Text typed in the search view restarts a 200 ms delay on a main-thread Handler. When the delay
 * runs out, searchTask sends the text to a places search, whose delegate callbacks clear and
 * refill the shared places list and refresh the adapter. Tapping a row puts that place into the
 * result Intent and closes the page.
 */
package blueprint.capture.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import blueprint.capture.map.bean.IPlacesData;
import blueprint.capture.map.places.IMapPlacesSearch;
import blueprint.capture.map.places.MapPlacesSearchForGaode;

import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索地点页面: places found for the typed text; a tap returns the place to
 * MapActivityOnChoicePlace under REQUEST_DATA.
 */
public class MapActivityOnSearch extends XBaseFragmentActivity {

	public TitleBarView titleBar;
	public SearchView searchView;
	public ListView listView;

	/**
	 * The adapter reads this list through getPlaces(), and only the delegate changes it; each
	 * change is followed by notifyDataSetChanged so the list view stays in step.
	 */
	public List<IPlacesData> places = new LinkedList<>();
	public MapActivityOnChoicePlace.IPlacesDataAdapter adapter;
	public IMapPlacesSearch placesSearch;
	/**
	 * Created with the activity, so searchTask and its removal both run on the main thread.
	 */
	public Handler handler = new Handler();

	public IMapPlacesSearch.IMapPlacesSearchDelegate placesDelegate = new IMapPlacesSearch.IMapPlacesSearchDelegate() {
		@Override
		public boolean isValidLocation(double lat, double lng) {
			// No place is filtered out by its location.
			return true;
		}

		@Override
		public void onSearchPrepared(boolean isRefresh) {
			// A new, non-refresh search empties the list at once, before any reply arrives.
			if (!isRefresh) {
				places.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean isSearchCurrent(int requestID, int currentRequestID) {
			// A reply counts as current only when its request id equals the newest one.
			return requestID == currentRequestID;
		}

		@Override
		public void onSearchStart(int requestID, int currentRequestID) {
			places.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onSearchResult(int requestID, boolean isRefresh, List<? extends IPlacesData> data) {
			// Only refresh results that are not empty are appended. A non-refresh result leaves
			// the list as the earlier callbacks left it.
			if (isRefresh && !CollectionUtil.isEmpty(data)) {
				places.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Searches the latest text once typing pauses for 200 ms.
	 */
	public Runnable searchTask = new Runnable() {
		@Override
		public void run() {
			String text = searchView.getSearchContent();
			// Empty text starts no search, and the list keeps whatever it last showed.
			if (!TextUtils.isEmpty(text)) {
				placesSearch.searchText(text);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_map_activity_search);

		titleBar = (TitleBarView) findViewById(R.id.bp_titlebarview);
		titleBar.setTitle(R.string.bp_map_search_place);

		placesSearch = new MapPlacesSearchForGaode(this);
		// The delegate is attached before any text can be typed, so the first search already
		// reports to it.
		placesSearch.setDelegate(placesDelegate);

		listView = (ListView) findViewById(R.id.map_search_list);
		// Reuses the place-picker adapter over this page's list; getView hides each row's
		// selection mark, which assumes the base getView sets a POIHolder as the row tag.
		adapter = new MapActivityOnChoicePlace.IPlacesDataAdapter(this) {
			@Override
			public List<IPlacesData> getPlaces() {
				return places;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = super.getView(position, convertView, parent);
				((MapActivityOnChoicePlace.POIHolder) convertView.getTag()).selectView.setVisibility(View.GONE);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent data = new Intent();
				// The tapped item is the place object itself; MapActivityOnChoicePlace reads it
				// back under REQUEST_DATA.
				data.putExtra(MapActivityOnChoicePlace.REQUEST_DATA, (IPlacesData) adapter.getItem(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		searchView = (SearchView) findViewById(R.id.lbs_list_search);
		searchView.setETHint(getString(R.string.bp_map_search_place));
		searchView.setOnSearchChangeListener(new SearchView.OnSearchChangeListener() {
			@Override
			public void onSearchContentChanged(String text) {
				// Removing before posting restarts the delay. Typing "a", "ab" and "abc" less than
				// 200 ms apart gives one search for "abc", 200 ms after the last key.
				handler.removeCallbacks(searchTask);
				handler.postDelayed(searchTask, 200);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a search still waiting, so none starts after the page is gone.
		handler.removeCallbacks(searchTask);
	}
}
