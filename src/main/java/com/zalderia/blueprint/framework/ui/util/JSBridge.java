/*
 * Object the page's JavaScript sees as "JSBridge". postMessage parses a JSON message and passes it
 * to the wrapper's handleMessage.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;
import com.zalderia.blueprint.webview.Message;

@WithoutProguard
public class JSBridge {
    private CordovaWebviewJsbridgeWrapper wrapper;

    public JSBridge(CordovaWebviewJsbridgeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void setWrapper(CordovaWebviewJsbridgeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, not the UI thread. The
     * empty string and the literals "null" and "undefined" are ignored before parsing, as is a
     * message that parses to null.
     */
    @JavascriptInterface
    public void postMessage(String msgJson) {
        if (TextUtils.isEmpty(msgJson) || msgJson.equals("null") || msgJson.equals("undefined")) {
            return;
        }
        Message m = JsonUtil.parseBean(msgJson, Message.class);
        if (m == null) return;
        wrapper.handleMessage(m);
    }


}
