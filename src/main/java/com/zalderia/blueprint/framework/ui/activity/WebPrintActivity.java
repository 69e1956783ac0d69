/*
 * Activity for a print screen. Its title bar has a right-hand button that calls print. It reads a
 * data URI, a context string, a user id and a formatted app id from the launching intent. It
 * finishes at once when the intent carries no data URI. As an IPageContext, it derives the app id
 * and domain from the formatted app id string, which is parsed once and cached.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.AppID;

public class WebPrintActivity extends Activity implements IPageContext{
    public TitleBarView titleBarView;

    public Uri dataUri;
    public String dataContext;

    public String userUniId;
    public String appIdWithDomainServer;
    /**
     * Cached by getAppIdObj; volatile makes the parsed value visible to other threads.
     */
    public volatile AppID appId;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getAppId() {
        return getAppIdObj().getAppId();
    }

    @Override
    public AppID getAppIdObj(){
        // Parses appIdWithDomainServer on first use; later calls return the cached object, so
        // changing that string afterwards has no effect.
        if(appId == null ){
            appId = AppID.fromFormatString(appIdWithDomainServer);
        }
        return appId;
    }
    
	@Override
	public String getDomain() {
		return getAppIdObj().getDomain();
	}

    /**
     * 获取跟当前用户关联的唯一ID
     */
    @Override
    public String getUserUniId() {
        return userUniId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_web_print_activity);
        titleBarView = (TitleBarView) findViewById(R.id.bp_titlebarview);
        titleBarView.setTitle(R.string.bp_web_print_title);
        titleBarView.setRightMode(1);
        titleBarView.setRightText(R.string.bp_web_print_btn);
        titleBarView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                print();
            }

        });

        Intent intent = getIntent();

        dataUri = intent.getData();
        dataContext = intent.getStringExtra("dataContext");
        // The intent extra "userId" is stored as the user-unique id that getUserUniId returns.
        userUniId = intent.getStringExtra("userId");
        appIdWithDomainServer = intent.getStringExtra("appIdWithDomainServer");
        // Without a data URI the activity finishes; onCreate still returns normally after the
        // title bar has been set up.
        if (dataUri == null) {
            finish();
        }

    }

    @Override
    public void setUserUniId(String userId) {
        this.userUniId = userId;
    }

    public String getExtraData(){
        return null;
    }

    public void print() {
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isPageActive() {
        return false;
    }

    @Override
    public void showIndeterminateProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void toast(String msg) {

    }
	@Override
	public ApplicationResManager getAppResManager() {
		return null;
	}

	public String getPageRandomKey() {
		return null;
	}

	@Override
	public Bundle getIntentData() {
		return null;
	}

}
