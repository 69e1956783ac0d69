/*
 * Reads this device's id, brand, model and Android release and packs them either into the
 * DeviceInfo seen by web pages or into the ClientInfo sent to the server.
 */
package com.zalderia.blueprint.util;

import android.os.Build;
import android.provider.Settings;

import com.zalderia.blueprint.base.ClientInfo;

/**
 * Identity and description of this device, from Android's own APIs.
 */
public class DeviceUtil {

    /**
     * Settings.Secure.ANDROID_ID: stable for this app signing key, user and device.
     */
    public static String getDeviceId() {
        // Read again on every call, not cached; needs ContextUtil.init first because it uses the
        // stored context's resolver.
        return Settings.Secure.getString(ContextUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(getDeviceId());
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        // Only these four fields are filled; the rest of DeviceInfo stays null for the caller to
        // set.
        return deviceInfo;
    }

    /**
     * Sent to the server when a connection is set up (InitConnectionRequest).
     */
    public static ClientInfo getClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setDeviceId(getDeviceId());
        // The model string doubles as the device name, so two devices of the same model report the
        // same name.
        clientInfo.setDeviceName(Build.MODEL);
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setBrand(Build.BRAND);
        return clientInfo;
    }
}
