/*
 * Builds the HostEnv handed to an app. createHostEnv gathers the version name, device info
 * extended with the app key and host global properties, the user when a user id is given, a new
 * AppEnv and the parsed start parameters. Lookups of the app key, package info and manifest
 * meta-data are caught and reported or logged. A failure there leaves the affected value empty
 * instead of stopping the build.
 */
package com.zalderia.blueprint.framework.appenv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.DeviceInfo;
import com.zalderia.blueprint.util.DeviceUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.Map;

public class HostEnvUtil {

	public static HostEnv createHostEnv(String userId, AppID appID, String startParameters, int serverPort) {
		HostEnv hostEnv = new HostEnv();
		String sdkVersion = getAppVersionName();
		hostEnv.setNativeVersion(sdkVersion);
		// The version name is stored on the device info as its sdk version, so both report the
		// same string.
		DeviceInfo deviceInfo = DeviceUtil.getDeviceInfo();
		deviceInfo.setSdkVersion(sdkVersion);
		hostEnv.setNativeVersion(sdkVersion);
		try {
			// A failure to read the app key goes to the exception handler, and the device info is
			// left without it.
			deviceInfo.setAppKey(Hoster.getAppKey());
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		fillDeviceInfo(deviceInfo);
		hostEnv.setDevice(deviceInfo);

		if (!TextUtils.isEmpty(userId)) {
			hostEnv.setUser(Hoster.getHostUserInfo(AccountManager.getInstance().getAccount(userId), userId));
		}

		// The AppEnv starts with every field null.
		hostEnv.setAppEnv(new AppEnv());
		if (!TextUtils.isEmpty(startParameters)) {
			hostEnv.setStartParameters(JsonUtil.createJsonObject(startParameters));
		}
		return hostEnv;
	}

	public static String getAppVersionName(){
        PackageManager manager = ContextUtil.getContext().getPackageManager();
        // Starting from "" means a package lookup failure returns an empty string rather than
        // null.
        String name="";
        try {
			PackageInfo info = manager.getPackageInfo(ContextUtil.getContext().getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return name;
    }

	public static String getWebServerUrl(){
		String webServerUrl = null;
		try {
			Context context = Hoster.getContext();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads web_server_url from the manifest meta-data. If there is no meta-data bundle,
			// the resulting exception is caught and null is returned.
			webServerUrl = ai.metaData.getString("web_server_url");
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return webServerUrl;
	}

	public static void fillDeviceInfo(DeviceInfo deviceInfo) {

		// Without global properties, the device info keeps what DeviceUtil gave it.
		Map<String, Object> globalPropertis = Hoster.getGlobalProperties();
		if (globalPropertis != null) {
			// 语言
			Object langObj = globalPropertis.get("lang");
			// Each property is applied only when it has the expected type: lang must be a String
			// and the bar heights must be Integer. A Long height, for example, is ignored, and the
			// device info keeps its own value.
			if (langObj != null && langObj instanceof String) {
				deviceInfo.setLang((String) langObj);
			}

			// 底部栏高度
			Object bottomBarHeightObj = globalPropertis.get("bottomBarHeight");
			if (bottomBarHeightObj != null && bottomBarHeightObj instanceof Integer) {
				deviceInfo.setBottomBarHeight((Integer) bottomBarHeightObj);
			}

			// 导航栏高度
			Object navigationBarHeightObj = globalPropertis.get("navigationBarHeight");
			if (navigationBarHeightObj != null && navigationBarHeightObj instanceof Integer) {
				deviceInfo.setNavigationBarHeight((Integer) navigationBarHeightObj);
			}
		}
	}

}
