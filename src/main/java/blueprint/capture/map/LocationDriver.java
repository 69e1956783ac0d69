package blueprint.capture.map;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.capture.capture.ILocationCapture;
import com.zalderia.blueprint.capture.model.BpLocation;
import com.zalderia.blueprint.util.ContextUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Adapts the map of values from UserLocationHelper into BpLocation objects, and opens the map
 * activities for showing or choosing a place.
 */
public class LocationDriver implements ILocationCapture {

    @Override
    public BpLocation getLocation(Activity activity) throws Exception {
        BpLocation bpLocation = null;

        // The activity argument is not used, which is why getAltitude can pass null.
        Map<String, Object> addressMap = UserLocationHelper.getUserLocation(ContextUtil.getContext());
        // Returns null unless both coordinates are present. Optional numeric fields are only set
        // when present, so BpLocation keeps its own defaults for them.
        if (addressMap != null
                && addressMap.get("latitude") != null
                && addressMap.get("longitude") != null) {
            bpLocation = new BpLocation();
            // Each value must already have the boxed type it is cast to (Double, Float or Long). A
            // different numeric type throws ClassCastException.
            bpLocation.setLatitude((double) addressMap.get("latitude"));
            bpLocation.setLongitude((double) addressMap.get("longitude"));

            if (addressMap.get("altitude") != null) {
                bpLocation.setAltitude((double) addressMap.get("altitude"));
            }
            bpLocation.setAddress((String) addressMap.get("address"));

            if (addressMap.get("accuracy") != null) {
                bpLocation.setAccuracy((float) addressMap.get("accuracy"));
            }
            if (addressMap.get("bearing") != null) {
                bpLocation.setBearing((float) addressMap.get("bearing"));
            }
            if (addressMap.get("speed") != null) {
                bpLocation.setSpeed((float) addressMap.get("speed"));
            }
            if (addressMap.get("time") != null) {
                bpLocation.setTime((long) addressMap.get("time"));
            }
            bpLocation.setAdCode((String) addressMap.get("adCode"));
            bpLocation.setProvince((String) addressMap.get("province"));
            bpLocation.setCity((String) addressMap.get("city"));
            bpLocation.setCityCode((String) addressMap.get("cityCode"));
            bpLocation.setDistrict((String) addressMap.get("district"));
            bpLocation.setStreet((String) addressMap.get("street"));
            bpLocation.setFloor((String) addressMap.get("floor"));
        }
        return bpLocation;
    }

    @Override
    public BpLocation getAltitude() throws Exception {
        // The altitude comes from the same full location lookup.
        return getLocation(null);
    }

    @Override
    public BpLocation decodeLocation(Activity activity, double latitude, double longitude) throws Exception {
        BpLocation bpLocation = null;
        Map<String, Object> addressMap = UserLocationHelper.getAddressByLatLon(activity, latitude, longitude);
        // Only the given coordinates and the address are filled in. It returns null when the
        // lookup returns no map.
        if (addressMap != null) {
            bpLocation = new BpLocation();
            bpLocation.setLatitude(latitude);
            bpLocation.setLongitude(longitude);
            bpLocation.setAddress((String) addressMap.get("address"));
        }
        return bpLocation;
    }

    @Override
    public void displayLocation(Activity activity, double latitude, double longitude) throws Exception {
        Intent intent = new Intent();
        intent.setClass(activity, MapActivityOnPlaceDetail.class);
        intent.putExtra("INTENT_KEY_LATITUDE", latitude);
        intent.putExtra("INTENT_KEY_LONGITUDE", longitude);
        activity.startActivityForResult(intent, 11007);
    }

    @Override
    public void selectLocation(Activity activity, int requestCode, JSONObject jsonObject) throws Exception {
        Intent intent = new Intent();
        intent.setClass(activity, MapActivityOnChoicePlace.class);
        // A null jsonObject opens the chooser with no initial place. Missing coordinates default
        // to 0 and a missing address to an empty string.
        if (jsonObject != null) {
            double latitude = jsonObject.optDouble("latitude", 0);
            double longitude = jsonObject.optDouble("longitude", 0);
            String address = jsonObject.optString("address");
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("address", address);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
