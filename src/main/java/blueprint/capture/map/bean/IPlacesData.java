/*
 * Defines a parcelable place record with name, address, province, city, district and a coordinate;
 * both implementations return getLatLon as (latitude, longitude).
 */
package blueprint.capture.map.bean;

import android.os.Parcelable;
import android.util.Pair;

public interface IPlacesData
    extends Parcelable
{

    String getAddress();

    void setLocation(double latitude, double longitude);

    Pair<Double, Double> getLatLon();

    String getProvince();

    void setDistrict(String district);

    String name();

    void setAddress(String address);

    void setCity(String city);

    void setName(String name);

    void setProvince(String province);


    String getDistrict();


    String getCity();


}
