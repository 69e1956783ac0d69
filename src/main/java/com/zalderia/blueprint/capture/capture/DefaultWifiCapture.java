/*
 * Reads the current Wi-Fi connection into a JSON string, after checking that the app holds the
 * Wi-Fi state permission. getWifiInfo checks its context and the permission, then gets the Wi-Fi
 * manager and connection info. A missing manager, missing info or an IP of zero each return an
 * empty JSON object. Otherwise it writes ssid, bssid and ipAddress.
 */
package com.zalderia.blueprint.capture.capture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureInvalidParamException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureSecurityException;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.SystemServiceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWifiCapture {

    public DefaultWifiCapture() {
    }

    public String getWifiInfo(Context context) throws BpCaptureException {
        // A null context throws the invalid-parameter exception before any permission lookup.
        if (context == null) {
            throw BpCaptureInvalidParamException.newInstance("context");
        }

        {
            // 权限
            boolean hasPermission = context.getPackageManager().checkPermission(
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                throw new BpCaptureSecurityException("no wifi permission");
            }
        }

        JSONObject json = new JSONObject();

        WifiManager wifiManager = SystemServiceFactory.getWifiManager();
        if (wifiManager == null) {
            return json.toString();
        }

        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // An IP of 0 is treated as no active connection, so no SSID or BSSID is reported either.
        if (wifiinfo == null || wifiinfo.getIpAddress() == 0) {
            return json.toString();
        }

        try {
            String ssid = wifiinfo.getSSID();
            // SSID 可能带有双引号，去掉
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // Strips the surrounding quotes, for example "\"Office\"" becomes "Office"; an
                // SSID without both quotes is kept as is.
                ssid = ssid.substring(1, ssid.length() -1);
            }
            json.put("ssid", ssid);
            json.put("bssid", wifiinfo.getBSSID());
            // Stored as the raw int from WifiInfo, not as dotted text.
            json.put("ipAddress", wifiinfo.getIpAddress());
        } catch (JSONException e) {
            // On a JSON error the object holds only the keys put before the failure, and it is
            // still returned.
            ExceptionHandler.getInstance().handleException(e);
        }

        return json.toString();
    }

}
