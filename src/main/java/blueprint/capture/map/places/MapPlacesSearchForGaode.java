/*
 * Runs place searches through the AMap PoiSearch service, implementing the nearby, text and paging
 * hooks of MapPlacesSearch. Every request builds a fresh query for the current city and installs
 * it and a new listener on the one shared PoiSearch. It then starts an asynchronous search. The
 * listener reports through the delegate and, on success, stores the total page count, which
 * getNextPageKey compares with currentPage to decide whether another page exists. Each listener
 * carries the search state it was started with, so its result can be checked against the state
 * current when it arrives.
 */
package blueprint.capture.map.places;

import android.content.Context;
import android.util.Pair;

import blueprint.capture.map.R;
import blueprint.capture.map.bean.IPlacesData;
import blueprint.capture.map.bean.PlacesDataFactory;
import blueprint.capture.map.bean.PlacesDataOfGD;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.UIUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MapPlacesSearchForGaode extends MapPlacesSearch {
    /**
     * Initial query with the fixed POI type and no city; it is only used to construct poiSearch,
     * and every request replaces it.
     */
    public PoiSearch.Query query = new PoiSearch.Query("", "餐饮", "");
    /**
     * One PoiSearch reused for all requests; its query, bound and listener are reset before each
     * search.
     */
    public final PoiSearch poiSearch;

    /**
     * Radius in meters kept from startNearbySearch so that fetchNearbyPage reuses it.
     */
    public long radius;
    /**
     * Total pages from the last successful result; while it is 0, getNextPageKey returns an empty
     * key.
     */
    public int pageCount;
    /**
     * Zero-based page number of the latest request.
     */
    public int currentPage;
    /**
     * City used as the search area of every query; null until setCity is called.
     */
    public String city;
    public MapPlacesSearchForGaode(Context context) {
        super(context);
        poiSearch = new PoiSearch(context.getApplicationContext(), this.query);
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public IPlacesData createPlacesData() {
        return new PlacesDataOfGD();
    }

    @Override
    public void startNearbySearch(double lat, double lng, long radius, int searchType) {
        // A radius of 0 falls back to 2000 meters; the value is cast to int for the search bound.
        this.radius = radius == 0 ? 2000 : radius;
        // Resets paging so the new search starts at page 0 and no next page exists until a result
        // sets pageCount.
        this.currentPage = 0;
        pageCount = 0;
        this.query = new PoiSearch.Query("", "餐饮", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageNum(currentPage);// 设置查询页码
        poiSearch.setQuery(this.query);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(lat, lng),
                (int) this.radius, true);//            第一个参数表示一个Point(纬度，经度)  第二个参数表示范围（米）  第三个参数表示是否按照距离排序
        poiSearch.setBound(searchBound);
        // The listener keeps this request's point so the delegate can validate it when results
        // arrive.
        poiSearch.setOnPoiSearchListener(new MyPoiSearchListener(new Pair<>(lat, lng), searchType));
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void startTextSearch(String info, int searchType) {
        this.currentPage = 0;
        pageCount = 0;
        this.query = new PoiSearch.Query(info, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageNum(currentPage);// 设置查询页码
        poiSearch.setQuery(this.query);
        // false marks the first page of a text search, and fetchTextPage passes true; the flag is
        // only handed to onSearchPrepared.
        poiSearch.setOnPoiSearchListener(new MyPoiSearchListenerOnText(false, searchType));
        poiSearch.searchPOIAsyn();
    }

    @Override
    public String getNextPageKey() {
        // With 3 pages, currentPage 0 gives key "0" and currentPage 1 gives "1", but currentPage 2
        // gives 3 >= 3, so an empty key tells loadNextPage that nothing is left.
        if (currentPage + 1 >= pageCount)
            return "";
        // The key is the page just loaded, and the fetch methods add 1 to it.
        return String.valueOf(currentPage);
    }

    @Override
    public void fetchNearbyPage(String nKey, Double latitude, Double longitude, int searchType) {
        // Key "1" requests page 2.
        this.currentPage = Integer.parseInt(nKey) + 1;
        this.query = new PoiSearch.Query("", "餐饮", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageNum(currentPage);// 设置查询页码
        poiSearch.setQuery(this.query);
        // Uses the stored radius, so later pages keep the first page's bound.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude),
                (int) radius, true);//            第一个参数表示一个Point(纬度，经度)  第二个参数表示范围（米）  第三个参数表示是否按照距离排序
        poiSearch.setBound(searchBound);
        poiSearch.setOnPoiSearchListener(new MyPoiSearchListener(new Pair<>(latitude, longitude), searchType));
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void fetchTextPage(String nKey, String info, int searchType) {
        this.currentPage = Integer.parseInt(nKey) + 1;
        this.query = new PoiSearch.Query(info, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageNum(currentPage);// 设置查询页码
        poiSearch.setQuery(this.query);
        poiSearch.setOnPoiSearchListener(new MyPoiSearchListenerOnText(true, searchType));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Handles nearby-search results for the first page and for later pages.
     */
    public class MyPoiSearchListener implements PoiSearch.OnPoiSearchListener {

        public Pair<Double, Double> location;
        /**
         * Search state captured at request time, e.g. 1 for a first page or 5 for a loaded-more
         * nearby page.
         */
        public int searchType;

        public MyPoiSearchListener(Pair<Double, Double> location, int searchType) {
            this.location = location;
            this.searchType = searchType;
        }

        @Override
        public void onPoiSearched(PoiResult result, int code) {
            List<IPlacesData> list = Collections.emptyList();
            boolean isSuccess = false;
            if (code == 1000) {
                if (result != null && result.getQuery() != null) {
                    // Without a delegate this comparison is computed, but isValidLocation stays
                    // false, so the result is not successful.
                    boolean isCurrentSearch = searchType == MapPlacesSearchForGaode.super.searchState;
                    boolean isValidLocation = false;
                    if (location != null && delegate != null) {
                        isValidLocation = delegate.isValidLocation(location.first, location.second);
                        // The delegate's answer replaces the plain comparison above.
                        isCurrentSearch = delegate.isSearchCurrent(searchType, searchState);
                    }
                    isSuccess = isValidLocation && isCurrentSearch;
                    if (isSuccess) {
                        // pageCount changes only on success, so a rejected result leaves paging as
                        // it was.
                        pageCount = result.getPageCount();
                        list = toPlacesData(result.getPois());
                    }
                }
            } else {
                UIUtil.showToast(R.string.bp_err_net_invalid);
            }
            // Code 1000 with a null result or failed checks still reports 200, with isSuccess
            // false and an empty list.
            if (delegate != null) {
                // 200 on success, 303 on a failed request
                delegate.onSearchResult(code == 1000 ? 200 : 303, isSuccess, list);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }

        /**
         * Maps each PoiItem to place data through PlacesDataFactory from its title, snippet and
         * coordinates, then fills province, city and district from the item; an empty input gives
         * a new empty list.
         */
        public final List<IPlacesData> toPlacesData(Collection<PoiItem> poiItems) {
            List<IPlacesData> ret = new LinkedList<>();
            if (CollectionUtil.isEmpty(poiItems))
                return ret;
            for (PoiItem p: poiItems) {
                IPlacesData data = PlacesDataFactory.create(p.getTitle(), p.getSnippet(),
                        p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude());
                data.setProvince(p.getProvinceName());
                data.setCity(p.getCityName());
                data.setDistrict(p.getAdName());
                ret.add(data);
            }
            return ret;
        }
    }


    /**
     * Handles text-search results; unlike the nearby listener it does no location check and first
     * calls onSearchPrepared with the page flag.
     */
    public class MyPoiSearchListenerOnText implements PoiSearch.OnPoiSearchListener {

        public boolean isTextSearch;
        public int searchType;

        public MyPoiSearchListenerOnText(boolean isTextSearch, int searchType) {
            this.isTextSearch = isTextSearch;
            this.searchType = searchType;
        }

        @Override
        public void onPoiSearched(PoiResult result, int code) {
            List<IPlacesData> list = Collections.emptyList();
            boolean isSuccess = false;
            if (code == 1000) {
                if (result != null && result.getQuery() != null) {
                    // Without a delegate the result succeeds only if its captured state still
                    // equals searchState.
                    isSuccess = searchType == searchState;
                    if (delegate != null) {
                        delegate.onSearchPrepared(isTextSearch);
                        // onSearchPrepared has already run at this point, even for results that
                        // are then rejected as no longer current.
                        isSuccess = delegate.isSearchCurrent(searchType, searchState);
                    }
                    if (isSuccess) {
                        pageCount = result.getPageCount();
                        list = toPlacesData(result.getPois());
                    }
                }
            } else {
                UIUtil.showToast(R.string.bp_err_net_invalid);
            }
            if (delegate != null) {
                // 200 on success, 303 on a failed request
                delegate.onSearchResult(code == 1000 ? 200 : 303, isSuccess, list);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }

        /**
         * Same conversion as the nearby listener's toPlacesData, building a new list each call.
         */
        public final List<IPlacesData> toPlacesData(Collection<PoiItem> poiItems) {
            List<IPlacesData> ret = new LinkedList<>();
            if (CollectionUtil.isEmpty(poiItems))
                return ret;
            for (PoiItem p: poiItems) {
                IPlacesData data = PlacesDataFactory.create(p.getTitle(), p.getSnippet(),
                        p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude());
                data.setProvince(p.getProvinceName());
                data.setCity(p.getCityName());
                data.setDistrict(p.getAdName());
                ret.add(data);
            }
            return ret;
        }
    }
}
