/*
 * Holds app-wide settings as static fields, with built-in defaults for the message server and web
 * server that loadServerConfig can overwrite from manifest meta-data.
 */
package com.norvaza.kuaixiao;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalderia.blueprint.Constant;

public class KXConstant {
    public static final String appStorageDefault = Constant.APP_STORAGE_DEFAULT;
    public static String serverHost = "192.168.1.79";
    public static int serverPort = 62715;

    public static String debugIndexUrl = null;

    public static String webServerUrl = "http://192.168.1.79:5000";

    public static String appName = "kuaixiao";

    /**
     * Must run before the first KXServerNetMaintainer.getInstance call, because that instance
     * copies serverHost and serverPort only when it is created.
     */
    public static void loadServerConfig(Application application) {
        PackageManager packageManager = application.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            serverHost = applicationInfo.metaData.getString("server_host");
            serverPort = applicationInfo.metaData.getInt("server_port");
            webServerUrl = applicationInfo.metaData.getString("web_server_url");
            debugIndexUrl = applicationInfo.metaData.getString("debug_index_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
