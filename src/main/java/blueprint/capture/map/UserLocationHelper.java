/*
 * Wraps an AMap location client to fetch device locations and offers blocking helpers built on it.
 * requestLocation configures and starts the client with this object as listener, and
 * onLocationChanged stores lastLocation and forwards each result to the callback that
 * requestLocation stored while the helper was not started. getUserLocation and getAddressByLatLon
 * start asynchronous work, then wait on their result map for at most 30 seconds and return it,
 * filled or empty. destroy stops and releases the client, and finalize calls it.
 */
package blueprint.capture.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 用户位置信息帮助类
 *
 */
public class UserLocationHelper
    implements AMapLocationListener
{


    public interface OnSearchLocationFinish {

        void onLocationFinished(AMapLocation aMapLocation);
    }

    public AMapLocation lastLocation;
    public AMapLocationClient locationClient;
    /**
     * Defaults to 5000 ms; requestLocation overwrites it only with values above 5000 or below 0,
     * and onLocationChanged treats a value of 0 or less as single-shot.
     */
    public long interval = 5000;
    /**
     * Set by requestLocation and cleared only by a single-shot result; while it is true, further
     * requestLocation calls are ignored.
     */
    public boolean started;
    public OnSearchLocationFinish locationCallback;

    public UserLocationHelper(Context context) {
        locationClient = new AMapLocationClient(ContextUtil.getContext());
    }

    /**
     * 将传入的位置信息(AMapLocation)转换成String类型
     *
     * @param location 位置信息
     * @return String类型的位置信息
     */
    public static String formatLocation(AMapLocation location) {
        StringBuilder ans = new StringBuilder();
        // Example: address "Main St", latitude 30.5 and longitude 120.25 give "{Main
        // St|30.5,120.25}"; a null location gives an empty string.
        if (location != null) {
            ans.append('{');
            ans.append(StringUtil.nullToEmpty(location.getAddress()));
            ans.append('|');
            ans.append(location.getLatitude());
            ans.append(',');
            ans.append(location.getLongitude());
            ans.append('}');
        }
        return ans.toString();
    }

    /**
     * 根据输入的经纬度获得地址
     *
     * @param context 上下文
     * @param latitude 纬度
     * @param longitude 经度
     * @return Map类型数据, address->格式化地址
     */
    @WithoutProguard
    public static Map<String, Object> getAddressByLatLon(Context context, double latitude, double longitude) {
        final Map<String, Object> addressMap = new HashMap<>();

        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The address is stored only when rCode is 1000 and the result carries a formatted
                // address, but the waiter is notified in every case, so a failed lookup wakes it
                // with an empty map.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                        addressMap.put("address", result.getRegeocodeAddress().getFormatAddress());
                    }
                }
                synchronized (addressMap) {
                    addressMap.notify();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        // 参数依次为经纬度、范围、坐标类型
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
        // Returns after a notify, the timeout or an interrupt, so the map may lack the "address"
        // key; an interrupt is logged, not rethrown.
        synchronized (addressMap) {
            try {
                addressMap.wait(30 * 1000);//最多等待30s
            } catch (InterruptedException e) {
                LogUtil.error(e);
            }
        }
        return addressMap;
    }

    /**
     * 获得用户位置信息
     *
     * @param context 上下文
     * @return Map类型的用户位置信息
     */
    @WithoutProguard
    public static Map<String, Object> getUserLocation(final Context context) {

        final Map<String, Object> locationMap = new HashMap<>();

        // The helper is created and started inside the posted task; its callback fills the map,
        // wakes the caller and then stops the client.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                final UserLocationHelper helper = new UserLocationHelper(context);
                // Interval -1 asks for a single fix: the option becomes once-only, and
                // onLocationChanged clears started and unregisters after the first result.
                helper.requestLocation(new OnSearchLocationFinish() {
                    @Override
                    public void onLocationFinished(AMapLocation aMapLocation) {
                        // A null location leaves the map empty but still wakes the waiting caller.
                        if (aMapLocation != null) {
                            locationMap.put("latitude", aMapLocation.getLatitude());
                            locationMap.put("longitude", aMapLocation.getLongitude());
                            locationMap.put("altitude", aMapLocation.getAltitude());
                            locationMap.put("address", aMapLocation.getAddress());
                            locationMap.put("time", aMapLocation.getTime());
                            locationMap.put("accuracy", aMapLocation.getAccuracy());
                            locationMap.put("bearing", aMapLocation.getBearing());
                            locationMap.put("speed", aMapLocation.getSpeed());
                            locationMap.put("adCode", aMapLocation.getAdCode());
                            locationMap.put("province", aMapLocation.getProvince());
                            locationMap.put("city", aMapLocation.getCity());
                            locationMap.put("cityCode", aMapLocation.getCityCode());
                            locationMap.put("district", aMapLocation.getDistrict());
                            locationMap.put("street", aMapLocation.getStreet());
                            locationMap.put("floor", aMapLocation.getFloor());
                        }
                        synchronized (locationMap) {
                            locationMap.notify();
                        }
                        helper.stopLocation();
                    }
                }, -1);
            }
        });

        // The caller blocks here up to 30 seconds; the map is returned as it stands, possibly
        // empty, even after an interrupt.
        synchronized (locationMap) {
            try {
                locationMap.wait(30 * 1000);//最多等待30s
            } catch (InterruptedException e) {
                LogUtil.error(e);
            }
        }
        return locationMap;
    }

    /**
     * 销毁当前定位
     */
    public synchronized void destroy() {
        // Stopping comes before onDestroy; locationClient is then nulled, so this helper cannot be
        // started again.
        stopLocation();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    /**
     * 启动定位
     *
     * @param callback 回调函数
     * @param interval 时间间隔,大于5000或者小于0则为单次定位
     */
    public void requestLocation(OnSearchLocationFinish callback, long interval) {
        if (!started) {
            this.locationCallback = callback;
            AMapLocationClientOption mAMapLocationClientOption = new AMapLocationClientOption();
            mAMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Worked cases: -1 stores -1 and sets once-only; 10000 stores 10000 and sets
            // once-only; 3000 or 0 leaves this.interval as it was (5000 by default) and keeps
            // repeated updates.
            if (interval > 5000 || interval < 0) {
                this.interval = interval;
                mAMapLocationClientOption.setOnceLocation(true);
            }
            mAMapLocationClientOption.setInterval(this.interval);
            mAMapLocationClientOption.setDeviceModeDistanceFilter(10);
            locationClient.setLocationOption(mAMapLocationClientOption);
            locationClient.setLocationListener(this);
            // Stopping first makes any running client restart under the new option and listener.
            locationClient.stopLocation();
            locationClient.startLocation();
            started = true;
        }
    }

    public void stopLocation() {
        locationClient.stopLocation();
    }

    @Override
    public void finalize()
        throws Throwable {
        destroy();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {

        // Only an interval of 0 or less ends here: started is cleared and the listener
        // unregistered, so the next requestLocation reconfigures; with a positive interval the
        // listener stays registered and every update reaches the callback.
        if (this.interval <= 0) {
            started = false;
            locationClient.unRegisterLocationListener(this);
        }
        this.lastLocation = amapLocation;
        if (locationCallback != null) {
            locationCallback.onLocationFinished(amapLocation);
        }
    }

    /**
     * 将定位结果格式化后追加到字符串, 并释放等待
     *
     */
    public static class LocationTextCollector
        implements UserLocationHelper.OnSearchLocationFinish
    {

        /**
         * Both fields must be set before the collector is handed to requestLocation; each callback
         * appends one formatted entry and counts the latch down once.
         */
        public StringBuilder result;
        public CountDownLatch latch;

        @Override
        public void onLocationFinished(AMapLocation aMapLocation) {
            // A null location appends nothing, since formatLocation returns an empty string for
            // it, yet still counts down.
            result.append(UserLocationHelper.formatLocation(aMapLocation));
            latch.countDown();
        }
    }

    /**
     * 将定位结果写入Map, 并释放等待
     *
     */
    public static class LocationMapCollector
        implements UserLocationHelper.OnSearchLocationFinish
    {

        public Map locationMap;
        public CountDownLatch latch;

        @Override
        public void onLocationFinished(AMapLocation aMapLocation) {
            // Coordinates are stored as strings, unlike the boxed numbers in getUserLocation; the
            // location must be non-null, as no null check is made.
            locationMap.put("address", aMapLocation.getAddress());
            locationMap.put("latitude", String.valueOf(aMapLocation.getLatitude()));
            locationMap.put("longitude", String.valueOf(aMapLocation.getLongitude()));
            locationMap.put("altitude", String.valueOf(aMapLocation.getAltitude()));
            latch.countDown();
        }
    }
}
