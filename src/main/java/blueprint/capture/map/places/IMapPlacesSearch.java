/*
 * Declares a places search that runs nearby or text searches, pages through results and builds
 * place data. It reports to a delegate that validates locations, judges whether a search is still
 * current and receives results.
 */
package blueprint.capture.map.places;

import blueprint.capture.map.bean.IPlacesData;

import java.util.List;

public interface IMapPlacesSearch {

    void setCity(String city);

    void searchNearby(double lat, double lng, long radius);

    void searchText(String info);

    void loadNextPage();

    IPlacesData createPlacesData();

    void setDelegate(IMapPlacesSearchDelegate delegate);

    interface IMapPlacesSearchDelegate {
        boolean isValidLocation(double lat, double lng);

        void onSearchPrepared(boolean textSearch);

        boolean isSearchCurrent(int type, int current);

        void onSearchStart(int type, int current);

        void onSearchResult(int code, boolean isSuccess, List<? extends IPlacesData> list);
    }
}
