package blueprint.capture.map;

import com.amap.api.location.AMapLocation;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 将定位结果写入Map, 并释放等待
 *
 */
public class UserLocationHelper$2
    implements UserLocationHelper.OnSearchLocationFinish
{

    public Map locationMap;
    public CountDownLatch latch;

    @Override
    public void onLocationFinished(AMapLocation aMapLocation) {
        locationMap.put("address", aMapLocation.getAddress());
        locationMap.put("latitude", String.valueOf(aMapLocation.getLatitude()));
        locationMap.put("longitude", String.valueOf(aMapLocation.getLongitude()));
        locationMap.put("altitude", String.valueOf(aMapLocation.getAltitude()));
        latch.countDown();
    }
}
