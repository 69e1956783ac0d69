package com.zalderia.blueprint.base;

/**
 * Holds a single process-wide schema name, null until something assigns it.
 */
public class BpSchema {

    public static String schemaName = null;

    /**
     * SDK version, set by BpSDKInstance.init.
     */
    public static String sdkVersion = null;

}
