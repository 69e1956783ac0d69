/*
 * Holds process-wide SDK settings in one shared object.
 */
package com.zalderia.blueprint.util;

/**
 * SDK settings that are not per user.
 */
public class BpConfig {

    /**
     * Created eagerly when the class loads, and shared by every user of the SDK.
     */
    public static final BpConfig instance = new BpConfig();

    /**
     * The bridge object added to a web view that is not Android's own WebView; it needs a public
     * constructor taking the CordovaWebviewJsbridgeWrapper.
     */
    private String jsBridgeClassName = "com.zalderia.blueprint.framework.ui.util.JSBridge";

    public String getJsBridgeClassName() {
        return jsBridgeClassName;
    }
}
