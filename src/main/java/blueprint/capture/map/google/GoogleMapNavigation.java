/*
 * Builds a map directions URL from start and end coordinates, a start label and an optional end
 * label, then opens it with an ACTION_VIEW intent.
 */
package blueprint.capture.map.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class GoogleMapNavigation {

    public static void openNavigation(Activity activity, double stLat, double stLng, double edLat, double edLng,
                                      String start, String end) {
        String url = "";
        if (TextUtils.isEmpty(end)) {
            // Locale.CHINA keeps '.' as the decimal mark, so %f writes 31.2 as 31.200000 on any
            // device; without an end label the destination has no name.
            url = String.format(Locale.CHINA, "http://ditu.google.cn/maps?saddr=%f,%f(%s)&daddr=%f,%f",
                    stLat, stLng, start, edLat, edLng);
        } else {
            url = String.format(Locale.CHINA, "http://ditu.google.cn/maps?saddr=%f,%f(%s)&daddr=%f,%f(%s)",
                    stLat, stLng, start, edLat, edLng, end);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
