// Stand-in for PoiSearch (com.amap.api:search), whose place search asks AMap's servers: the calls
// blueprint.capture.map.places.MapPlacesSearchForGaode makes. searchPOIAsyn asks Android's Geocoder on a worker
// thread (a text query by name, else the places around the bound's centre; AMap's category is not applied) and
// answers the listener on the main thread with AMap's codes: 1000 and one page of at most 20 places, 1804 when
// the Geocoder fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return 20;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /**
         * isDistanceSort is dropped here; AMap sorts results by distance from the centre when it
         * is true.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Context context;
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query query = this.query;
        // A query string drops the bound here; AMap searches for the keyword inside the bound when
        // both are set.
        final SearchBound bound = TextUtils.isEmpty(query.getQueryString()) ? this.bound : null;
        final OnPoiSearchListener listener = this.listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<>();
                int code = 1000;
                try {
                    Geocoder geocoder = new Geocoder(context);
                    LatLonPoint center = bound != null ? bound.getCenter() : null;
                    // The query's city and the bound's radius are not applied here, whereas AMap
                    // uses both to scope the search.
                    List<Address> found = center != null
                            ? geocoder.getFromLocation(center.getLatitude(), center.getLongitude(), 20)
                            : geocoder.getFromLocationName(query.getQueryString(), 20);
                    // the Geocoder gives one page only
                    if (found != null && query.getPageNum() == 0) {
                        for (Address address : found) pois.add(toPoiItem(address));
                    }
                } catch (Exception e) {
                    code = 1804;
                }
                final PoiResult result = PoiResult.createPagedResult(query, bound, Collections.<String>emptyList(),
                        null, query.getPageSize(), pois.size(), pois);
                final int rCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPoiSearched(result, rCode);
                    }
                });
            }
        }).start();
    }

    private static PoiItem toPoiItem(Address address) {
        String title = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        LatLonPoint point = new LatLonPoint(address.getLatitude(), address.getLongitude());
        // The place's name doubles as its id here; AMap gives each place its own POI id.
        PoiItem item = new PoiItem(String.valueOf(title), point, title, address.getAddressLine(0));
        item.setProvinceName(address.getAdminArea());
        item.setCityName(address.getLocality());
        item.setAdName(address.getSubLocality());
        return item;
    }
}
