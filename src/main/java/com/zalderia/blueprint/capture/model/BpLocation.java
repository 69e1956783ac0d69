/*
 * Serializable bean for one location: the raw fix values and the address parts, each with a plain
 * getter and setter, plus two text forms. toWaterMarkString prefers the address over the
 * coordinates, and toString lists every field. Being Serializable, it can go into intent extras or
 * a Bundle as it is.
 */
package com.zalderia.blueprint.capture.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A location fix with its reverse-geocoded address fields, as the location capture reports it.
 */
public class BpLocation implements Serializable {

    /**
     * Coordinates are 0.0 until set; with no address, an unset location prints as 0.0,0.0 in the
     * watermark.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * accuracy, bearing and speed are floats while the coordinates and altitude are doubles;
     * nothing here converts them or checks their ranges.
     */
    private float accuracy;
    private float bearing;
    private float speed;
    /**
     * Stored and returned as given; this class fixes no unit for it.
     */
    private long time;
    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either makes the watermark fall
     * back to the coordinates.
     */
    private String address;
    /**
     * The address parts are kept separately and are never combined into address here; setting them
     * leaves address unchanged.
     */
    private String adCode;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String floor;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * The text a watermark shows for this place: the address, or the coordinates when there is
     * none.
     */
    public String toWaterMarkString() {
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        // Plain string joining with no rounding or format: latitude 30.5 and longitude 114.25 give
        // 30.5,114.25, and a value such as 31.2304163 keeps all its digits.
        return latitude + "," + longitude;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and a null one prints as 'null'; numbers
        // print in Java's default form.
        return "BpLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", time=" + time +
                ", address='" + address + '\'' +
                ", adCode='" + adCode + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", floor='" + floor + '\'' +
                '}';
    }
}
