package com.zalderia.blueprint.framework.ui.activity;

import com.zalderia.blueprint.buz.DeleteOldApp;
import com.zalderia.blueprint.syncmanager.AppManager;
import com.zalderia.blueprint.util.ThreadUtil;

public class CordovaAppPresenter$4 implements Runnable {
	public CordovaAppPresenter presenter;

	@Override
	public void run() {
		// Counts records only when sync is enabled. This runs separately from the old-version
		// cleanup.
		ThreadUtil.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				if(presenter.syncEnabled) {
					AppManager.getInstance().getRecordCount(presenter.userId, presenter.appIdString);
				}
			}
		});

			// 删除旧版本应用包。
		ThreadUtil.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				DeleteOldApp mDeleteOldApp = new DeleteOldApp();
				// Keeps presenter.version, so it must already be resolved before this runs.
				mDeleteOldApp.deleteOldVersions(presenter.getUserId(), presenter.appIdString, presenter.version);
			}
		});
	}
	
}
