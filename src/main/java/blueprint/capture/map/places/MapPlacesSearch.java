/*
 * Holds the state shared by place search implementations and turns the public calls into abstract
 * start and fetch hooks. A new nearby or text search records its point or keyword and tells the
 * delegate the previous state. It then sets searchState to 1 or 2. loadNextPage adds the 4 flag
 * and dispatches by the base type, and subclasses supply the next-page key and the requests.
 */
package blueprint.capture.map.places;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.zalderia.blueprint.util.LogUtil;

import java.util.Collections;

public abstract class MapPlacesSearch implements IMapPlacesSearch {
    public Context context;
    public String keyword;
    public Pair<Double, Double> location;
    public IMapPlacesSearchDelegate delegate;
    // 1 = nearby search, 2 = text search, 4 = load-more flag
    public int searchState = 0;

    public MapPlacesSearch(Context context) {
        this.context = context;
    }

    /**
     * Sets the city to search in; does nothing by default.
     */
    @Override
    public void setCity(String city) {
    }

    @Override
    public void setDelegate(IMapPlacesSearchDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void searchNearby(double lat, double lng, long radius) {
        // Nearby and text searches clear each other's input, so a text search for a keyword that
        // was set before a nearby search runs again.
        this.location = new Pair<>(lat, lng);
        this.keyword = null;

        // onSearchStart receives the state from before this search, e.g. 5 after loading more
        // nearby results.
        if (delegate != null)
            delegate.onSearchStart(1, searchState);

        searchState = 1;
        startNearbySearch(lat, lng, radius, 1);
    }

    @Override
    public void loadNextPage() {
        String nKey = getNextPageKey();
        // An empty or null key means no more pages, and the delegate gets an empty successful
        // result instead of a request.
        if (TextUtils.isEmpty(nKey)) {
            if (delegate != null)
                delegate.onSearchResult(200, true, Collections.emptyList());
            return;
        }
        // From nearby state 1 this gives 5; removeFlag(5) yields 1 for dispatch, while 5 travels
        // with the request so its callback can be compared with searchState.
        searchState |= 4;
        int searchType = removeFlag(searchState);
        if (1 == searchType) {
            fetchNearbyPage(nKey, location.first, location.second, searchState);
        } else if (2 == searchType) {
            fetchTextPage(nKey, keyword, searchState);
        }
    }

    @Nullable
    public String getNextPageKey() {
        return null;
    }

    @Override
    public void searchText(String info) {
        // Repeating the current keyword reports an empty successful result and sends no request.
        if (TextUtils.equals(keyword, info)) {
            if (delegate != null)
                delegate.onSearchResult(200, true, Collections.emptyList());
            return;
        }
        LogUtil.debugTagged("BLUEPRINT_MAP", "start search text");
        this.keyword = info;
        this.location = null;

        if (delegate != null)
            delegate.onSearchStart(2, searchState);

        searchState = 2;
        startTextSearch(info, 2);
    }

    public abstract void startNearbySearch(double lat, double lng, long radius, int searchType);

    public abstract void startTextSearch(String info, int searchType);

    public abstract void fetchNearbyPage(String nKey, Double latitude, Double longitude, int searchType);

    public abstract void fetchTextPage(String nKey, String info, int searchType);

    public static int removeFlag(int type) {
        return type & ~4;
    }
}
