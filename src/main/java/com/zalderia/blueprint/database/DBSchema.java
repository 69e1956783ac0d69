package com.zalderia.blueprint.database;

public class DBSchema {

    /**
     * Mutable static name; any code can reassign it at runtime.
     */
    public static String settingHostAppListTable = "setting_host_app_list";

}
