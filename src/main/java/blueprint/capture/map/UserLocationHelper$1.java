package blueprint.capture.map;

import com.amap.api.location.AMapLocation;

import java.util.concurrent.CountDownLatch;

/**
 * 将定位结果格式化后追加到字符串, 并释放等待
 *
 */
public class UserLocationHelper$1
    implements UserLocationHelper.OnSearchLocationFinish
{

    public StringBuilder result;
    public CountDownLatch latch;

    @Override
    public void onLocationFinished(AMapLocation aMapLocation) {
        result.append(UserLocationHelper.formatLocation(aMapLocation));
        latch.countDown();
    }
}
