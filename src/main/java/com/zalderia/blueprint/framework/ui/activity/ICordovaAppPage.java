/*
 * Declares what the presenter needs from a page: cover control, URL loading, its Activity and its
 * presenter.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.app.Activity;

import com.zalderia.blueprint.database.AppInfo;

public interface ICordovaAppPage {
	CordovaAppPresenter getPresenter();
	
	void setCoverProgress(int p);
	
	void showCoverView(AppInfo appInfo);
	
	void hideCoverView();
	
	void loadUrl(String url);
	
	Activity getActivity();
}
