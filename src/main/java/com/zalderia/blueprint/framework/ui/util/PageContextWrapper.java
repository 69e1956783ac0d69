/*
 * Adapts an Activity and a ProgressDialogHelper to IPageContext, forwarding finish, intent,
 * active-state and progress calls to them. User identity is read from and written to the
 * AccountManager singleton. App id, id object and version come from the first
 * ApplicationResManager instance. Both public fields must be assigned before any method that uses
 * them is called, because no method checks them for null.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.StringUtil;
import com.zalderia.blueprint.util.UIUtil;

/**
 * 包装类，实现IPageContext
 */
public class PageContextWrapper implements IPageContext{

    public Activity activity;
    public ProgressDialogHelper progressHelper;


    @Override
    public Context context() {
        return activity;
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public boolean isPageActive() {
        // The page counts as active until finish() has been called or the activity is otherwise
        // finishing.
        return !activity.isFinishing();
    }

    @Override
    public String getUserUniId() {
    	String currentUserId = AccountManager.getInstance().getCurrentUserId();
        return currentUserId;
    }

    @Override
    public void setUserUniId(String userUniId) {
    	AccountManager.getInstance().setCurrentUserId(userUniId);
    }

    @Override
    public String getDomain() {
        // StringUtil.substringAfterAt is used only for a non-empty id; a null or empty id yields
        // an empty string, never null.
        String userUniId = getUserUniId();
        if(!TextUtils.isEmpty(userUniId)){
            return StringUtil.substringAfterAt(userUniId);
        }
        return "";
    }

    @Override
    public Bundle getIntentData() {
        // Returns null when the launching intent carried no extras.
        return activity.getIntent().getExtras();
    }

    @Override
    public String getAppId() {
        // The shared manager is fetched again for each check; when it or its app JSON is absent,
        // the fallback is an empty string here, null in getAppIdObj and 0 in getVersion.
        if(getAppResManager() != null && getAppResManager().getAppJson() != null){
            return getAppResManager().getAppJson().getAppId();
        }
        return "";
    }

    @Override
    public AppID getAppIdObj() {
        if(getAppResManager() != null && getAppResManager().getAppJson() != null){
            // Parses the manager's own getAppId value, while the guard checks only that the app
            // JSON exists.
            return AppID.fromFormatString(getAppResManager().getAppId());
        }
        return null;
    }

    @Override
    public int getVersion() {
        if(getAppResManager() != null && getAppResManager().getAppJson() != null){
            return getAppResManager().getAppJson().getVersion();
        }
        return 0;
    }

    @Override
    public ApplicationResManager getAppResManager() {
        return ApplicationResManager.getFirstInstance();
    }


    @Override
    public void toast(String content) {
        UIUtil.showToast(content);
    }

    @Override
    public void showIndeterminateProgress() {
        // The loading dialog can be closed with the back key but not by touching outside it.
        progressHelper.setCancelable(true)
                .setCanceledOnTouchOutside2(false)
                .showLoading();
    }

    @Override
    public void dismissProgress() {
        progressHelper.dismiss();
    }
}
