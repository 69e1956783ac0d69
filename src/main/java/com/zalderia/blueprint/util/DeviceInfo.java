/*
 * Plain data holder for device details, read and written through its getters and setters.
 */
package com.zalderia.blueprint.util;

/**
 * The device as the web page sees it (HostEnv.device): the device's own data from DeviceUtil plus
 * the SDK version, app key, language and bar heights the host fills in.
 */
@WithoutProguard
public class DeviceInfo {
    /**
     * Filled by DeviceUtil.getDeviceInfo from Settings.Secure.ANDROID_ID.
     */
    private String deviceId;
    private String brand;
    private String model;
    /**
     * Build.VERSION.RELEASE, the user-visible Android version string, not the API level.
     */
    private String osVersion;
    /**
     * Left null by DeviceUtil.getDeviceInfo, as are appKey, lang and both heights, until the host
     * sets them.
     */
    private String sdkVersion;
    private String appKey;
    private String lang;
    /**
     * A boxed Integer, so a height that was never set stays null instead of reading as 0.
     */
    private Integer bottomBarHeight;
    /**
     * Also a boxed Integer, so it likewise stays null until the host sets it.
     */
    private Integer navigationBarHeight;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getBottomBarHeight() {
        return bottomBarHeight;
    }

    public void setBottomBarHeight(Integer bottomBarHeight) {
        this.bottomBarHeight = bottomBarHeight;
    }

    public Integer getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void setNavigationBarHeight(Integer navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
    }
}
