/*
 * Joins a Cordova web view to the JavaScript bridge in both directions. The constructor calls
 * initJsBridge, which registers an object named "JSBridge" on the view. Messages posted through it
 * reach handleMessage, which either completes a pending native callback by responseId or sends a
 * page call through handleJsCall. handleJsCall routes the call to the host JS API or to
 * bridgeHandler. Results go back through DefaultCallback as a response Message, dispatched to the
 * page's LanxinJSBridge. callJs is a separate one-way path into window.ltn functions. Set
 * pageContext and bridgeHandler before page calls arrive, or calls fall back to the activity or
 * fail.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.util.BpConfig;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.Reflector;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.text.StringEscapeUtils;
import com.zalderia.blueprint.webview.BridgeHandler;
import com.zalderia.blueprint.webview.BridgeUtil;
import com.zalderia.blueprint.webview.CallBackFunction;
import com.zalderia.blueprint.webview.IBpWebViewClient;
import com.zalderia.blueprint.webview.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class CordovaWebviewJsbridgeWrapper {
    public CordovaWebView cordovaWebView;
    /**
     * Set only when the view is a system WebView; a bridge object loaded by class name for other
     * views is not stored here.
     */
    public JSBridge jsBridge;
    public IPageContext pageContext;
    public BridgeHandler bridgeHandler;
    public List<IBpWebViewClient> webViewClients = new ArrayList<IBpWebViewClient>();


    public CordovaWebviewJsbridgeWrapper(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
        initJsBridge();
    }

    public void setPageContext(IPageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setBridgeHandler(BridgeHandler bridgeHandler) {
        this.bridgeHandler = bridgeHandler;
    }

    /**
     * Pending callbacks keyed by response id. handleResponse removes each entry as it fires, so a
     * callback runs at most once.
     */
    public Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();

    /**
     * Builds a guarded call. For method m with args a and b the script is javascript:if(window.ltn
     * && window.ltn.m){window.ltn.m(A,B)}, where A and B are their JSON forms. If the page has no
     * such function, nothing happens. The method name is inserted as it is.
     */
    public void callJs(String method, final Object... args) {
        LogUtil.debugTagged("BLUEPRINT_JS", "callltn:" + method);
        if (cordovaWebView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append("if(window.ltn && window.ltn.");
            sb.append(method);
            sb.append("){");
            sb.append("window.ltn.");
            sb.append(method);
            sb.append("(");
            for (int i = 0; i < args.length; i++) {
                sb.append(JsonUtil.toJsonString(args[i]));
                if (i != args.length - 1) {
                    sb.append(',');
                }
            }
            sb.append(")");
            sb.append("}");
            final String script = sb.toString();
            // WebView.loadUrl must run on the UI thread, so the script is posted there whatever
            // thread the caller is on.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordovaWebView.loadUrl(script);
                }
            });
        }
    }


    public final void dispatchToJs(Message m) {
        String messageJSON = JsonUtil.toJsonString(m);
        // The message JSON is escaped for ECMAScript so quotes and line breaks cannot end the
        // single-quoted string literal early.
        final String javascriptCommand = String.format("javascript:LanxinJSBridge._dispatchMessageFromNative('%s');", StringEscapeUtils.escapeEcmaScript(messageJSON));

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cordovaWebView.loadUrl(javascriptCommand);
            }
        });
    }


    /**
     * Returns a native result to the page call that asked for it. callbackId is sent back as
     * responseId so the page can match the reply to its request.
     */
    public class DefaultCallback implements CallBackFunction {
        public WeakReference<CordovaWebviewJsbridgeWrapper> wrapperRef;
        public String handlerName;
        public String callbackId;

        public DefaultCallback(String handlerName, String callbackId, CordovaWebviewJsbridgeWrapper wrapper) {
            this.handlerName = handlerName;
            this.callbackId = callbackId;
            // Held weakly so a callback that is still waiting does not keep the wrapper alive; if
            // the wrapper has been collected, the result is dropped.
            this.wrapperRef = new WeakReference<CordovaWebviewJsbridgeWrapper>(wrapper);
        }

        @Override
        public void onCallBack(Object data, String status) {
            LogUtil.debugTagged("BLUEPRINT_JS", "js call " + handlerName + " result: " + status + ", data=" + JsonUtil.toJsonString(data));
            CordovaWebviewJsbridgeWrapper wrapper = wrapperRef != null ? wrapperRef.get() : null;
            if (wrapper == null) return;
            Message m = new Message();
            m.setResponseId(callbackId);
            m.setResponseData(data);
            m.setStatus(status);
            wrapper.sendMessageToJs(m);
        }
    }

    public JSBridge getJsBridge() {
        return jsBridge;
    }


    public static CordovaWebView getCordovaWebView(CordovaWebviewJsbridgeWrapper cordovaWebviewJsbridgeWrapper) {
        return cordovaWebviewJsbridgeWrapper.cordovaWebView;
    }

    /**
     * The callback runs with the response data and a null status.
     */
    public void handleResponse(Message m) {
        if (m == null) return;
        try {
            String responseId = m.getResponseId();
            final CallBackFunction cb = callbacks.remove(responseId);
            if (cb != null) {
                cb.onCallBack(m.getResponseData(), null);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * A non-empty responseId marks a reply to a native request; any other message is a call from
     * the page. A call without a callbackId gets a null callback.
     */
    public void handleMessage(Message m) {
        if (m == null) return;

        String responseId = m.getResponseId();

        try {
            if (!TextUtils.isEmpty(responseId)) {
                handleResponse(m);
            } else {
                final CallBackFunction cb;
                final String callbackId = m.getCallbackId();
                if (!TextUtils.isEmpty(callbackId)) {
                    cb = new DefaultCallback(m.getHandlerName(), callbackId, this);
                } else {
                    cb = null;
                }
                LogUtil.debugTagged("BLUEPRINT_JS","js call:" + m.toString());
                final JSONObject data = m.getData();
                // Calls with no data or no "sign" field are dropped without any answer.
                if ( data == null ||  data.getString("sign") == null) {
                    return;
                }
                // The fastjson object is turned into an org.json object by a string round trip,
                // because handleJsCall takes org.json.
                handleJsCall(new org.json.JSONObject(data.toJSONString()), cb);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * A call goes to the host JS API only when its host equals Hoster.getAppKey() and its sign is
     * one of the API's handler names. Every other call is wrapped in a Message with handler name
     * "IO" and passed to bridgeHandler. Failures answer with code 2 "failed", and a missing
     * bridgeHandler answers with code 1.
     */
    public void handleJsCall(org.json.JSONObject data, final CallBackFunction cb) {

        try {
            LogUtil.debugTagged("BLUEPRINT_JS", "js call:" + data.toString());
            String sign = data.optString("sign");
            org.json.JSONObject args = data.optJSONObject("args");
            String host = data.optString("host");
            boolean isOwn = null != host && host.equals(Hoster.getAppKey());
            if (isOwn && null != Hoster.getJsApi() && null != Hoster.getJsApi().getHandleNames() && Hoster.getJsApi().getHandleNames().contains(sign)) {
                if (null != pageContext) {
                    try {
                        Hoster.getJsApi().handle(pageContext, pageContext.getUserUniId(), sign, null != args ? args.toString() : null, cb);
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                        cb.onCallBack(BridgeUtil.createResponse(2, "failed"), "fail");
                    }
                } else {
                    // With no pageContext, the call falls back to the activity. If the context is
                    // not a CordovaAppActivity, the call is dropped and the callback is never
                    // invoked.
                    if (cordovaWebView.getContext() instanceof CordovaAppActivity) {
                        CordovaAppActivity cap = (CordovaAppActivity) cordovaWebView.getContext();
                        try {
                            Hoster.getJsApi().handle(cap, cap.getUserUniId(), sign, null != args ? args.toString() : null, cb);
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                            cb.onCallBack(BridgeUtil.createResponse(2, "failed"), "fail");
                        }
                    }

                }
            } else {
                if (null != bridgeHandler) {
                    try {
                        Message m = new Message();
                        m.setData(JSON.parseObject(data.toString()));
                        m.setHandlerName("IO");
                        bridgeHandler.handle(m, cb);
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                        cb.onCallBack(BridgeUtil.createResponse(2, "failed"), "fail");
                    }
                } else {
                    cb.onCallBack(BridgeUtil.createResponse(1, "not register handler!"), "fail");
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            cb.onCallBack("error!", "fail");
        }
    }


    /**
     * addJavascriptInterface is called through Reflector because the view is only known as a View.
     * In the else branch, the configured class must have a public constructor that takes a
     * CordovaWebviewJsbridgeWrapper.
     */
    public void initJsBridge() {
        View view = cordovaWebView.getView();
        if (view instanceof WebView) {
            jsBridge = new JSBridge(this);
            Reflector.invokePublic(view,"addJavascriptInterface", new Reflector.TypedObject(jsBridge, Object.class), new Reflector.TypedObject("JSBridge", String.class));
        } else {
            // Non-system web views get a configured bridge class loaded by name
            String className = BpConfig.instance.getJsBridgeClassName();
            try{
                Class<?> jsBridgeCls = ContextUtil.getContext().getClassLoader().loadClass(className);
                Object jsBridge = jsBridgeCls.getConstructor(new Class[]{CordovaWebviewJsbridgeWrapper.class}).newInstance(this);
                Reflector.invokePublic(view,"addJavascriptInterface", new Reflector.TypedObject(jsBridge, Object.class), new Reflector.TypedObject("JSBridge", String.class));
            } catch (Exception e){
            }
        }
    }

    /**
     * DefaultCallback sends its responses through this method.
     */
    public void sendMessageToJs(Message msg) {
        dispatchToJs( msg);
    }


}
