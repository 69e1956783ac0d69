package com.zalderia.blueprint.database;

public class DBSchema {

    /**
     * Mutable static name; any code can reassign it at runtime.
     */
    public static String settingHostAppListTable = "setting_host_app_list";

    /**
     * Settings key of a user's app server list (JSON array of BpAppServerInfo).
     */
    public static final String KEY_APP_SERVER_INFOS = "appServerInfos";

}
