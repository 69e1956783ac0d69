/*
 * A place record that stores latitude and longitude as plain doubles; PlacesDataFactory creates it
 * from name, address and coordinates. Its fields are public and are also set through the setters
 * or the four-argument constructor. It is parcelable with one fixed field order shared by
 * writeToParcel and the Parcel constructor, and CREATOR rebuilds instances from it. equals and
 * hashCode cover all seven fields.
 */
package blueprint.capture.map.bean;

import android.os.Parcel;
import android.util.Pair;

import java.util.Objects;

public class PlacesDataOfNormal implements IPlacesData {

    public static final Creator<PlacesDataOfNormal> CREATOR = new Creator<PlacesDataOfNormal>() {
        @Override
        public PlacesDataOfNormal createFromParcel(Parcel source) {
            return new PlacesDataOfNormal(source);
        }

        @Override
        public PlacesDataOfNormal[] newArray(int size) {
            return new PlacesDataOfNormal[size];
        }
    };

    public String name;
    public String address;
    /**
     * Longitude is declared before latitude, but the constructor, getLatLon and the parcel all put
     * latitude first.
     */
    public double longitude;
    public double latitude;
    public String province;
    public String city;
    public String district;

    /**
     * Leaves both coordinates at 0.0, so getLatLon returns (0.0, 0.0) until setLocation is called.
     */
    public PlacesDataOfNormal() {
    }

    public PlacesDataOfNormal(String name,
                              String address,
                              double latitude,
                              double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public Pair<Double, Double> getLatLon() {
        return new Pair<>(latitude, longitude);
    }


    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, address, latitude, longitude,
     * province, city, district.
     */
    public PlacesDataOfNormal(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlacesDataOfNormal that = (PlacesDataOfNormal) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how the boxed Doubles in hashCode behave.
        return Double.compare(that.latitude, latitude) == 0 &&
            Double.compare(that.longitude, longitude) == 0 &&
            Objects.equals(name, that.name) &&
            Objects.equals(address, that.address) &&
            Objects.equals(province, that.province) &&
            Objects.equals(city, that.city) &&
            Objects.equals(district, that.district);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, latitude, longitude, province, city, district);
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
        // This order must stay in step with the Parcel constructor; a mismatch shifts every later
        // field on reading.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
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
