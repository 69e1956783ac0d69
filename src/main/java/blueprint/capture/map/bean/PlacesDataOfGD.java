/*
 * A place record that keeps its coordinate as an AMap LatLonPoint and implements both IPlacesData
 * and IPlacesDataOfGaoDe. Its fields are public and are filled through the setters after the
 * no-argument constructor; setLocation wraps the two doubles in a new point. It is parcelable:
 * writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds instances
 * from it. equals and hashCode cover the same six fields.
 */
package blueprint.capture.map.bean;

import android.os.Parcel;
import android.util.Pair;

import com.amap.api.services.core.LatLonPoint;

import java.util.Objects;

public class PlacesDataOfGD implements IPlacesData, IPlacesDataOfGaoDe {

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Creator<PlacesDataOfGD> CREATOR = new Creator<PlacesDataOfGD>() {
        @Override
        public PlacesDataOfGD createFromParcel(Parcel source) {
            return new PlacesDataOfGD(source);
        }

        @Override
        public PlacesDataOfGD[] newArray(int size) {
            return new PlacesDataOfGD[size];
        }
    };
    public String name;
    public String address;
    public LatLonPoint latLonPoint;
    public String province;
    public String city;
    public String district;

    public PlacesDataOfGD() {
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        this.latLonPoint = new LatLonPoint(latitude, longitude);
    }


    @Override
    public Pair<Double, Double> getLatLon() {
        // latLonPoint stays null until setLocation or unparceling sets it, and this call needs it
        // to be set.
        return new Pair<>(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }


    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlacesDataOfGD that = (PlacesDataOfGD) o;
        // All six fields are compared; hashCode below hashes the same ones, so equal objects hash
        // alike.
        return Objects.equals(name, that.name) &&
            Objects.equals(address, that.address) &&
            Objects.equals(latLonPoint, that.latLonPoint) &&
            Objects.equals(province, that.province) &&
            Objects.equals(city, that.city) &&
            Objects.equals(district, that.district);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, latLonPoint, province, city, district);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order; a new field has to go in
        // at the same position in both.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeParcelable(this.latLonPoint, 0);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
    }

    public PlacesDataOfGD(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        // The LatLonPoint class loader is passed so the nested parcelable written by
        // writeParcelable can be rebuilt.
        this.latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
    }


    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public String getCity() {
        return city;
    }
}
