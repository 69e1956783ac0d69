/*
 * Holds four strings with plain getters and setters and no checks, so any of them may be null or
 * empty when sent. Nothing is worked out here: every value comes from whoever fills the object.
 * Because the class has no constructor of its own, the default one leaves every field null until
 * its setter runs.
 */
package com.zalderia.blueprint.base;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * Describes this client to the server when a connection is set up (InitConnectionRequest.clientInfo);
 * filled by DeviceUtil.getClientInfo().
 */
@WithoutProguard
public class ClientInfo {

    private String deviceId;

    private String deviceName;

    private String osVersion;

    private String brand;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
