/*
 * Base Cordova activity for blueprint app pages. onCreate sets a layout holding a top view, cover,
 * progress indicator, title bar and a bp_fragment container, and initView prepares the Cordova web
 * view and its LtSDK plugin. When the intent carries appIdWithDomainServer, a CordovaAppPresenter
 * pointing back at this page is created, resolves the app version and continues in the background.
 * The cover and progress methods post their view changes to the UI thread. Permission results in
 * the 12000–12100 range fan out to a set of callbacks, and activity results for JS API and plugin
 * request codes are routed before Cordova handles them.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.appmanager.AppDownloadAction;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.framework.ui.util.LtSDKCordovaPlugin;
import com.zalderia.blueprint.framework.ui.view.NewerAppDialog;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.DialogUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.MessageException;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Action0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

/**
 * 蓝图处理CordovaActivity的基类
 */
public class CordovaAppActivity extends CordovaActivity
        implements ICordovaAppPage, IPageContext, PermissionUtil.PermissionCallbackHolder {


    /**
     * Filled from the intent's userId in initView, or through setUserUniId.
     */
    public String userUniId;
    public View topView;
    public View coverView;
    public View progressView;
    public TitleBarView titleBarView;
    public ProgressDialogHelper progressDialogHelper;
    public CordovaAppPresenter presenter;
    public int version = 0;
    /**
     * hideCoverView sets this before posting its runnable, so a showCoverView runnable that runs
     * later still sees it and stays hidden.
     */
    public boolean coverHidden = false;// 标记一下，避免在hideCoverView后被showCoverView又显示出来


    /**
     * Reacts only to request code 12000 and unregisters itself on its first result. Any denied
     * permission shows an alert whose action closes the page; a full grant calls the
     * onPermissionGranted hook.
     */
    public PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onRequestPermissionResult(IPageContext pageContext, int requestCode, int[] grantResults) {
            if (requestCode != 12000) {
                return;
            }
            removePermissionCallback(permissionCallback);
            if (!PermissionUtil.allGranted(grantResults)) {
                DialogUtil.showAlert(pageContext.context(), getString(R.string.bp_base_permission_denied_alert), new Action0() {
                    @Override
                    public void call() {
                        finish();
                    }
                });
                return;
            }
            onPermissionGranted();
        }
    };
    /**
     * Collections.synchronizedSet makes single add and remove calls synchronized; being a set,
     * registering the same callback twice keeps one entry.
     */
    public Set<PermissionUtil.PermissionCallback> permissionCallbacks = Collections.synchronizedSet(new HashSet<PermissionUtil.PermissionCallback>());



    // 加载网页时显示的背景
    public static Bitmap loadingBackground = null;

    @Override
    public AppID getAppIdObj() {
        // Without a presenter an empty AppID is returned instead of null.
        return presenter != null ? presenter.getAppId() : new AppID();
    }

    @Override
    public void setUserUniId(String userUniId) {
        this.userUniId = userUniId;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    public String getPageRandomKey() {
        return "";
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Bundle getIntentData() {
        return getIntent().getExtras();
    }

    @Override
    public void removePermissionCallback(PermissionUtil.PermissionCallback permissionCallback) {
        if (permissionCallback != null) {
            this.permissionCallbacks.remove(permissionCallback);
        }
    }

    @Override
    public void addPermissionCallback(PermissionUtil.PermissionCallback permissionCallback) {
        if (permissionCallback != null) {
            this.permissionCallbacks.add(permissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes outside 12000–12100 are handled by the superclass alone.
        if (!isPermissionRequestCode(requestCode)) {
            return;
        }
        // Iterates over a copy so a callback can remove itself, as permissionCallback does,
        // without a ConcurrentModificationException on the set.
        List<PermissionUtil.PermissionCallback> permissionCallbacks = new ArrayList<>(this.permissionCallbacks);
        for (PermissionUtil.PermissionCallback callback : permissionCallbacks) {
            callback.onRequestPermissionResult(this, requestCode, grantResults);
        }
    }

    @Override
    public boolean isPageActive() {
        return !isFinishing();
    }

    @Override
    public void dismissProgress() {
        if (progressDialogHelper != null)
            progressDialogHelper.dismiss();
    }

    @Override
    public void showIndeterminateProgress() {
        if (progressDialogHelper != null) {
            progressDialogHelper
                    .setCancelable(true)
                    .setCanceledOnTouchOutside2(false)
                    .showLoading();
        }
    }

    /**
     * 自定义setContentView
     */
    @Override
    public void setContentView(View view) {
        if (view == null)
            return;

        // Android refuses to add a view that still has a parent, so the view is detached from its
        // old container first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Depends on bp_activity_app having been set, since the bp_fragment container comes from
        // it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bp_fragment);
        frameLayout.addView(view);
        if (view instanceof WebView) {
            view.requestFocus();
        }
    }

    @Override
    public void toast(String message) {
        UIUtil.toast(message);
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getDomain() {
        return null;
    }

    @Override
    public ApplicationResManager getAppResManager() {
        return null;
    }

    @Override
    public CordovaAppPresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getUserUniId() {
        return this.userUniId;
    }

    public String getExtraData() {
        return null;
    }

    public void onPermissionGranted() {
    }

    public void setWebviewDebugable(boolean debugMode) {
        if (appView == null) {
            return;
        }
        // WebView.setWebContentsDebuggingEnabled exists from KitKat on, so older devices return
        // early; the setting is static and covers every WebView in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View view = appView.getView();
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            WebView.setWebContentsDebuggingEnabled(debugMode);
        }
    }

    @Override
    public void showCoverView(final AppInfo appInfo) {
        ThreadUtil.postToUiThread(new Runnable() {

            @Override
            public void run() {
                // The runnable may run after the page began closing, so the views are then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                if (coverHidden) {
                    return;
                }
                coverView.setVisibility(View.VISIBLE);
                findViewById(R.id.bp_fragment).setVisibility(View.VISIBLE);
                // appInfo is read on the UI thread, after the post.
                titleBarView.setTitle(appInfo.getName());
            }
        });
    }

    @Override
    public void hideCoverView() {
        coverHidden = true;
        ThreadUtil.postToUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Hides both the progress indicator and the cover and reveals the content
                // container.
                progressView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                findViewById(R.id.bp_fragment).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setCoverProgress(final int progress) {
        ThreadUtil.postToUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // A progress of 100 or more hides the indicator; any lower value, including a
                // negative one, shows it.
                if (progress >= 100) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debugTagged("BLUEPRINT_UI", "CordovaAppActivity.OnCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_activity_app);

        topView = findViewById(R.id.bp_top);
        coverView = findViewById(R.id.bp_cover);
        progressView = findViewById(R.id.bp_progress);
        titleBarView = (TitleBarView) findViewById(R.id.bp_titlebarview);
        initView();

        // Limits Cordova's own logging to errors; it runs after initView, so messages from setup
        // are still logged at the earlier level.
        LOG.setLogLevel(LOG.ERROR);
    }

    public void initView() {
        // preferences is Cordova's settings object; this value is appended to the web view's user
        // agent.
        preferences.set("AppendUserAgent", "app/lantu " + "app/androidwebview");

        progressDialogHelper = new ProgressDialogHelper(this);

        // 加载页面时显示背景图片
        if (loadingBackground != null) {
            topView.setBackground(new BitmapDrawable(getResources(), loadingBackground));
            loadingBackground = null;
        }

        if (appView == null) {
            // init creates appView only once; the LtSDK plugin is then fetched by name and cast,
            // so that plugin has to be registered.
            init();
            CordovaPlugin plugin = appView.getPluginManager().getPlugin(LtSDKCordovaPlugin.PLUGIN_NAME);
            ((LtSDKCordovaPlugin) plugin).afterInitialize(this);
        }
        // Opened for an app (BpSDKInstance.openAppPage*, DebugAuthActivity): the presenter resolves its version,
        // prepares its files and loads its home page, or the debugUrl given instead.
        String appIdWithDomainServer = getIntent().getStringExtra("appIdWithDomainServer");
        // Creates the presenter only once, and only for intents naming an app; all fields are set
        // before resolveVersion reads them.
        if (presenter == null && appIdWithDomainServer != null) {
            presenter = new CordovaAppPresenter();
            presenter.page = this;
            presenter.appIdString = appIdWithDomainServer;
            userUniId = getIntent().getStringExtra("userId");
            presenter.userId = userUniId;
            presenter.localUrl = getIntent().getStringExtra("debugUrl");
            presenter.needDownload = presenter.checkInstall = true;
            try {
                presenter.resolveVersion();
            } catch (MessageException e) {
                UIUtil.showToast(e.getMessage());
                finish();
                return;
            }
            presenter.initInBackground();
        }
    }


    @Override
    public void loadUrl(String url) {
        LogUtil.debugTagged("BLUEPRINT_UI", "loadurl-" + url);
        super.loadUrl(url);
    }

    public void showNewerAppDialog(final AppDownloadAction appDownloadAction) {
        ThreadUtil.postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new NewerAppDialog().show(getFragmentManager(), "update");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.debugTagged("BLUEPRINT_JS", "js call: onActivityResult,requestCode=" + requestCode);
        // The JS API gets the result only when the host has one and it claims the code; the result
        // still reaches Cordova below.
        if (Hoster.getJsApi() != null) {
            if (Hoster.getJsApi().isJsApiRequest(requestCode)) {
                Hoster.getJsApi().onActivityResult(requestCode, resultCode, intent);
            }
        }

        // For codes 11000–11100 the LtSDK plugin is made Cordova's pending result callback before
        // the super call, so that call delivers the result to it.
        if (isPluginResultCode(requestCode)) {
            CordovaPlugin plugin = appView.getPluginManager().getPlugin(LtSDKCordovaPlugin.PLUGIN_NAME);
            this.cordovaInterface.setActivityResultCallback(plugin);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isPermissionRequestCode(int requestCode) {
        // Inclusive range, so 12000 and 12100 both count.
        return requestCode >= 12000 && requestCode <= 12100;
    }

    public boolean isPluginResultCode(int requestCode) {
        return requestCode >= 11000 && requestCode <= 11100;
    }
}
