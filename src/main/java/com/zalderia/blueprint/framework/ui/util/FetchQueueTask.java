/*
 * Makes the page's LanxinJSBridge send its queued messages by loading _fetchQueue; wrapper must be
 * set first, and run must be on the UI thread because it calls loadUrl.
 */
package com.zalderia.blueprint.framework.ui.util;

public class FetchQueueTask implements Runnable {
    public CordovaWebviewJsbridgeWrapper wrapper;


    @Override
    public void run() {
        CordovaWebviewJsbridgeWrapper.getCordovaWebView(wrapper).loadUrl("javascript:LanxinJSBridge._fetchQueue();");
    }


}
