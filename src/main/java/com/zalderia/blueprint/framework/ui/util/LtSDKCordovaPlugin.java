/*
 * Bridges a Cordova web page to the native host. It forwards app-wide bus events to JavaScript,
 * injects a host script into page loads and routes Cordova asset URLs to local files. Cordova
 * calls initialize first, which creates the bridge wrapper. afterInitialize must follow, because
 * it uses that wrapper to attach the page context and a driver handler and to start the event
 * subscription. A push payload from the launching intent is delivered to JavaScript once, and only
 * after the page has finished loading.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalderia.blueprint.ConnectionChangeAction;
import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.DriverBridgeHandler;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.framework.ui.activity.ICordovaAppPage;
import com.zalderia.blueprint.host.model.NotifyAppAction;
import com.zalderia.blueprint.netnotify.DefaultServerRequestAction;
import com.zalderia.blueprint.netnotify.ServerNotifyAction;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.webview.IBpWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LtSDKCordovaPlugin extends CordovaPlugin {

    public static String PLUGIN_NAME = "ltsdk";

    public CordovaWebviewJsbridgeWrapper jsbridgeWrapper;
    public CordovaInterface cordova;
    public IPageContext pageContext;
    public CordovaWebView cordovaWebView;
    public IBpWebViewClient bpWebViewClient;
    /**
     * Holds one pending push payload. sendAppExtraData clears it after delivery, so each payload
     * reaches JavaScript at most once.
     */
    public String appExtraData;
    /**
     * Becomes true on the page-finished message. Until then, sendAppExtraData holds the payload
     * back.
     */
    public boolean pageLoadFinish = false;
    private Subscription actionSubscription;

    /**
     * Stays null until afterInitialize runs, which is why onActivityResult checks it.
     */
    public DriverBridgeHandler driverBridgeHandler;



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        appExtraData = intent.getStringExtra("appExtraData");
        // Removing the extra keeps the same payload from being read and delivered again later.
        intent.removeExtra("appExtraData");
        // If the page has not finished loading, nothing is sent yet; the payload waits for the
        // delayed send scheduled on page finish.
        sendAppExtraData();
    }

    /**
     * Relies on jsbridgeWrapper and cordova, both of which initialize assigns, so it must be
     * called after initialize.
     */
    public void afterInitialize(IPageContext pageContext) {
        this.pageContext = pageContext;
        jsbridgeWrapper.setPageContext(pageContext);
        //新建一个驱动管理器，并绑定到jsbridgeWrapper的bridgeHandler上。
        driverBridgeHandler = new DriverBridgeHandler(pageContext);
        jsbridgeWrapper.setBridgeHandler(driverBridgeHandler);

        Bundle intentData = pageContext.getIntentData();
        if (intentData != null) {
            this.appExtraData = intentData.getString("appExtraData");
            cordova.getActivity().getIntent().removeExtra("appExtraData");
        }

        final IPageContext context = pageContext;
        // Events are handled on the Android main thread, and events arriving before the web view
        // is set are ignored.
        actionSubscription = RxBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object action) {
                if (action == null) return;
                if (cordovaWebView == null) return;

                // The current user is read again for every event, so a user change on the context
                // is honoured without resubscribing.
                String userUniId = context.getUserUniId();
                if (action instanceof AppDataChangeAction) {
                    AppDataChangeAction dataChange = (AppDataChangeAction) action;
                    // Drops changes that belong to another user. TextUtils.equals treats two nulls
                    // as equal, so a null id on both sides still passes.
                    if (!TextUtils.equals(dataChange.getUserUniId(), userUniId)) return;
                    // Forwards only when at least one counter is positive. With every counter at
                    // zero, JavaScript hears nothing.
                    if (dataChange.getAppInfoChanged() > 0 || dataChange.getAppSettingChanged() > 0 || dataChange.getRoleTagsChanged() > 0 || dataChange.getDataChanged() > 0) {
                        jsbridgeWrapper.callJs("dataChanged", dataChange);
                    }

                } else if (action instanceof NotifyAppAction) {
                    NotifyAppAction notifyAction = (NotifyAppAction)action;
                    if(!TextUtils.equals(notifyAction.getUserUniId(),userUniId)) return;
                    // The notification type itself is used as the JavaScript event name.
                    jsbridgeWrapper.callJs(notifyAction.getType(),notifyAction.getData());
                } else if (action instanceof ConnectionChangeAction) {
                    ConnectionChangeAction connectionChange = (ConnectionChangeAction) action;
                    // Connection and server events are forwarded without the per-user check.
                    jsbridgeWrapper.callJs("connectionChanged", connectionChange);
                } else if (action instanceof ServerNotifyAction) {
                    ServerNotifyAction serverNotify = (ServerNotifyAction) action;
                    jsbridgeWrapper.callJs("serverNotify",serverNotify.getRequest());
                } else if (action instanceof DefaultServerRequestAction) {
                    DefaultServerRequestAction serverRequest = (DefaultServerRequestAction)action;
                    jsbridgeWrapper.callJs("serverPush",serverRequest.getOperationCode(),serverRequest.getContent());
                }
            }
        });

    }

    /**
     * Reads the launch payload and address from the intent data, builds the host script and wraps
     * the source and that UTF-8 script in a CatInputStream. On any exception it logs and returns
     * the source unchanged.
     */
    public InputStream appendHost(InputStream source) {
        try {
            // This local shadows the field, so the injected script's copy never clears or sets the
            // pending push payload.
            String appExtraData = null;
            String appAddress = null;
            Bundle intentData = pageContext.getIntentData();
            if (intentData != null) {
                appExtraData = intentData.getString("appExtraData");
                cordova.getActivity().getIntent().removeExtra("appExtraData");
                appAddress = intentData.getString("appAddress");
            }
            LogUtil.warn("inject " + appExtraData);
            String hostScript = JsInjectUtil.buildHostScript(pageContext, appExtraData, appAddress);
            InputStream hostStream = new ByteArrayInputStream(hostScript.getBytes("utf-8"));
            InputStream resultStream = new CatInputStream(source,hostStream);
            return resultStream;
        } catch (Exception e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT", "injecthost error ", e);
            return source;
        }
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        LogUtil.info("BLUEPRINT_JS", "cordova ltsdk init");
        cordovaWebView = webView;
        this.cordova = cordova;
        jsbridgeWrapper = new CordovaWebviewJsbridgeWrapper(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is null when afterInitialize never ran. The check also skips a second
        // unsubscribe.
        if (null != actionSubscription && !actionSubscription.isUnsubscribed()) {
            actionSubscription.unsubscribe();
        }
        actionSubscription = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (driverBridgeHandler != null) {
            // Passes the result on to the driver handler so that it reaches whichever driver
            // started the activity.
            driverBridgeHandler.dispatchActivityResult(pageContext, requestCode, resultCode, intent);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (id == "onPageStarted") {
            if (this.bpWebViewClient != null) {
                this.bpWebViewClient.onPageStarted((String) data);
            }
        } else if (id == "onPageFinished") {
            // Only pages that implement ICordovaAppPage have a cover view. It is hidden 100 ms
            // later on the UI thread.
            if (pageContext instanceof ICordovaAppPage) {
                LogUtil.debugTagged("BLUEPRINT_UI", "onPageFinished");
                ThreadUtil.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ICordovaAppPage) pageContext).hideCoverView();
                    }
                }, 100);
            }
            if (this.bpWebViewClient != null) {
                this.bpWebViewClient.onPageFinished((String) data);
            }
            // The flag is set before the send is scheduled. The delayed run therefore passes the
            // pageLoadFinish check, and any payload that arrives meanwhile waits for it.
            pageLoadFinish = true;
            ThreadUtil.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAppExtraData();
                }
            }, 1000);

            fitScreenRoundedCornor();
        }
        // Every message is handled for its side effects, and the method always returns null.
        return null;
    }

    /**
     * Looks up the system bottom corner radius dimension. getIdentifier returns 0 when the
     * resource does not exist, which leaves the radius at 0 and sends no setSafeArea call.
     */
    private void fitScreenRoundedCornor(){
        int cornerRadiusBottom = 0;
        int resourceId = cordovaWebView.getContext().getResources().getIdentifier("rounded_corner_radius_bottom", "dimen", "android");
        if (resourceId > 0) {
            cornerRadiusBottom = cordovaWebView.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        if (cornerRadiusBottom > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("cornerRadiusBottom", cornerRadiusBottom);
                // Sends the radius in pixels, for example {"cornerRadiusBottom": 96}.
                getJsBridgeWrapper().callJs("setSafeArea", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendAppExtraData() {
        // Sends only after the page has loaded and when the payload is not blank.
        if (!pageLoadFinish || StringUtil.isBlank(appExtraData)) return;
        jsbridgeWrapper.callJs("clickPush", appExtraData);
        appExtraData = null;
    }


    @Override
    public boolean onOverrideUrlLoading(String url) {
        // tel: links open the dialer instead of loading in the web view. Returning true tells
        // Cordova that the URL has been handled.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            cordova.getActivity().startActivity(intent);
            return true;
        }
        return super.onOverrideUrlLoading(url);
    }


    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return true;
    }


    @Override
    public Boolean shouldAllowRequest(String url) {
        return super.shouldAllowRequest(url);
    }

    @Override
    public Uri remapUri(Uri uri) {
        String url = uri.toString();
        // This test runs first, so an inject script URL is never mapped to an asset even if it
        // contains "plugins/".
        if (JsInjectUtil.isInjectScript(url)) {
            return Uri.parse("cdvplugin://ltsdk/" + uri.toString());
        } else if (url.contains("cordova.js")) {
            return Uri.parse("file:///android_asset/www/cordova.js");
        } else if (url.contains("cordova_plugins.js")) {
            return Uri.parse("file:///android_asset/www/cordova_plugins.js");
        }else if(url.contains("plugins/")){
            // Keeps everything from "plugins/" onward and drops the remote prefix before it.
            return Uri.parse("file:///android_asset/www/"+url.substring(url.indexOf("plugins/")));
        }
        return null;
    }

    public CordovaWebviewJsbridgeWrapper getJsBridgeWrapper() {
        return jsbridgeWrapper;
    }

    public JSBridge getJsBridge() {
        return jsbridgeWrapper.getJsBridge();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "home":
                goHome(args, callbackContext);
                return true;
        }
        return super.execute(action, args, callbackContext);
    }


    /**
     * Opens the device home screen through the page context and then reports success with an empty
     * JSON object.
     */
    private void goHome(CordovaArgs args, CallbackContext callbackContext) {
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        pageContext.context().startActivity(mHomeIntent);
        callbackContext.success(new JSONObject());
    }


    /**
     * Receives the page-started and page-finished callbacks relayed by onMessage. It can stay
     * null, which onMessage tolerates.
     */
    public void setBpWebViewClient(IBpWebViewClient bpWebViewClient) {
        this.bpWebViewClient = bpWebViewClient;
    }
}
