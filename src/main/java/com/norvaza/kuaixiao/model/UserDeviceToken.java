/*
 * Carries one device's push registration, which uploadDeviceToken fills and sends in a
 * create-or-modify request. The system type is fixed per instance, while the provider type, ids,
 * token, device and app details are set through plain accessors.
 */
package com.norvaza.kuaixiao.model;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class UserDeviceToken {

    /**
     * 暂只支持安卓
     */
    public static final int DS_TYPE_OF_ANDROID = 2;





    /**
     * Final and without a setter, so every token reports system type 2; the Apple and other values
     * declared below can't be assigned to this field.
     */
    public final int deviceSystemType = DS_TYPE_OF_ANDROID;

    /**
     * 用户无关的设备id即设备id
     */
    private String deviceId;

    /**
     * 推送类型
     */
    private int providerType;

    /**
     * An unset providerType is 0, which equals this undefined value.
     */
    public static final int PROVIDER_TYPE_OF_UNDEFINED = 0;

    public static final int PROVIDER_TYPE_OF_APN = 100;
    public static final int PROVIDER_TYPE_OF_ANDROID = 200;

    /**
     * uploadDeviceToken picks this value by default and switches to the HMS value when PushHelper
     * reports HMS push enabled.
     */
    public static final int PROVIDER_TYPE_OF_UMENG = 301;

    public static final int PROVIDER_TYPE_OF_ANDROID_HMS = 302;

    public static final int PROVIDER_TYPE_OF_THIRD_PARTY = 300;


    public static final int DS_TYPE_OF_APPLE = 1;

    public static final int DS_TYPE_OF_OTHER = 0;

    private String deviceName;

    private String osVersion;//系统版本例:13.3.1

    private String token;


    /**
     * Filled from the session's userId when the token is uploaded.
     */
    private String userUniId;


    /**
     * uploadDeviceToken leaves id unset, so it stays null on tokens built there.
     */
    private String id;
    private String appId;

    /**
     * 推送客户端品牌
     */
    private String brand;

    private String teamId;

    public UserDeviceToken() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserUniId() {
        return userUniId;
    }

    public void setUserUniId(String userUniId) {
        this.userUniId = userUniId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
