/*
 * Drives the startup of a packaged web app shown by an ICordovaAppPage. The usual sequence is that
 * resolveVersion picks a version, and then initInBackground verifies and unpacks that version off
 * the calling thread. The result of that work is then handed to a consumer, which loads the home
 * page, may show the cover, starts syncing and checks for newer packages. The steps share state
 * through public fields such as version, needDownload, homeUrl and localUrl. When localUrl is set,
 * version resolution, unpacking and the background check are skipped and that URL is loaded as is.
 */
package com.zalderia.blueprint.framework.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.buz.DeleteOldApp;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.syncmanager.AppManager;
import com.zalderia.blueprint.ui.service.BluePrintService;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.DeviceNetUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LanguageUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.MessageException;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.io.File;
import java.io.FilenameFilter;

public class CordovaAppPresenter {
	public ICordovaAppPage page;
	
	public String appIdString;
	
	/**
	 * Filled lazily from appIdString by getAppId; volatile makes the cached value visible to other
	 * threads.
	 */
	public volatile AppID appId;
	
	public String homeUrl;
	public String localUrl;
	public String userId;
	
	public ApplicationResManager appResManager;
	
	/**
	 * Set by resolveVersion; it selects the directory that prepareAppFiles unpacks and the version
	 * passed to DeleteOldApp.
	 */
	public int version;
	
	/**
	 * When true, initInBackground verifies and unpacks the package; prepareAppFiles clears it once
	 * the version directory exists, and reloadApp sets it when the version changes.
	 */
	public boolean needDownload;
	
	public boolean syncEnabled;
	
	public AppInfo appInfo;
	
	public boolean delayedStart;
	
	public boolean checkInstall;
	
	/**
	 * A background check that starts while this flag is set returns at once; the flag is cleared
	 * after the check finishes or its exception is handled.
	 */
	public boolean initializing;
	
	public final String getUserId() {
		return userId;
	}
	
	public final void checkLatestVersion() {
		verifyAppPackage(false);
		findLatestVersion(this.listVersionDirs());
	}
	
	public void startBackgroundCheck() {
		// Only packaged apps are checked, because an app loaded from localUrl has no version
		// directories.
		if(!TextUtils.isEmpty(localUrl)) {
			return;
		}
		
        ThreadUtil.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(initializing) {
					return;	
				}
				initializing = true;
				try {
					checkLatestVersion();
				} catch (Exception e) {
					ExceptionHandler.getInstance().handle(e);
				}
				
				initializing = false;
			}
        	
        });
	}
	
	/**
	 * @param remoteCheck
	 *            是否远程检查。
	 */
	public void verifyAppPackage(boolean remoteCheck) {
		// A result of -1 means the download failed, and the message depends on whether the network
		// is up; -2 is a signature failure; any other value passes.
		int result = AppUtil.checkAndDownloadApp(getUserId(), appIdString,
				remoteCheck);

		if(result == -1) {
			if(!DeviceNetUtil.isNetworkAvailable()) {
				throw new MessageException(page
						.getActivity().getString(R.string.bp_app_net_err));
			} else {
				throw new MessageException(page
						.getActivity().getString(R.string.bp_app_download_fail));
			}
		} else if(result == -2) {
			// 应用包签名校验失败
			throw new MessageException(page
					.getActivity().getString(R.string.bp_app_check_sign_fail));
		}
	}
	
	/**
	 * Strips each entry to the part after its last separator and before its first dot, then keeps
	 * the largest integer. For example, ["3", "12.zip", "tmp"] gives 3, 12 and a handled parse
	 * error, so the result is (12, "12.zip"). Because the comparison is strict, a tie keeps the
	 * first entry. A null or empty array, or one where nothing parses, returns (-1, "").
	 */
	public final Pair<Integer, String> findLatestVersion(String[] versionDirs) {
		Pair<Integer, String> result = null;
		if (versionDirs != null) {
			for (String d : versionDirs) {
				try {
					int pos = d.lastIndexOf(File.separator);

					String last = d;
					if (pos > 0) {
						last = d.substring(pos + 1);
					}

					pos = last.indexOf('.');
					// A name that starts with a dot is not cut, so it fails to parse and is
					// skipped.
					if (pos > 0) {
						last = last.substring(0, pos);
					}

					try {
						int vs = Integer.parseInt(last);

						if (result == null || vs > result.first) {
							result = new Pair<Integer, String>(vs, d);
						}
					} catch (NumberFormatException e) {
						ExceptionHandler.getInstance().handle(e);
					}

				} catch (Exception e) {
					ExceptionHandler.getInstance().handle(e);
				}
			}
		}


		if (result == null) {
			result = new Pair<Integer, String>(-1, "");
		}
		
		return result;
	}
	
	public AppID getAppId(){
		if(appId == null){
			appId = AppID.fromFormatString(appIdString);
		}
		return appId;
	}
	
	public String getApplicationDir2() {
		return LantuFileLocationConfig.newInstance().getApplicationDir(
				getUserId(), appIdString);
		
	}
	
	public String[] listVersionDirs() {
		String rootDir = getApplicationDir2();
		File versions = new File(rootDir);
		// Accepts names with no dot, which are extracted directories, and names ending in .zip,
		// which are packages. If the directory is missing, File.list returns null, which
		// findLatestVersion treats as no versions.
		return versions.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.indexOf(".") < 0 ||filename.endsWith(".zip");
			}

		});
	}

	public final void initInBackground() {
		ThreadUtil.runAsync(new Producer<Object>() {

			@Override
			public Object produce() {
				try {
					if(needDownload) {
						// 1.应用包校验
						verifyAppPackage(false);
						// 2.准备应用文件
						prepareAppFiles();
					}
					
					return null;
				} catch (Exception e) {
					// The exception is returned rather than thrown so that the consumer can report
					// it.
					return  e;
				}
			}
			
		}, new Consumer<Object>() {
			@Override
			public void accept(Object exception) {
				
				// A MessageException carries text for the user: it is shown as a toast and the
				// page is closed if it is an IPageContext. Any other exception is logged, a
				// generic toast is shown and the page stays open.
				if(exception != null && exception instanceof MessageException) {
					MessageException messageException = (MessageException) exception;
					
					UIUtil.showToast(messageException.getMessage());
					if(page instanceof IPageContext){
						((IPageContext) page).finish();
					}
				} else if(exception != null && exception instanceof Exception) {
					ExceptionHandler.getInstance().handle((Exception)exception);
					UIUtil.showToastRes(R.string.bp_app_init_fail);
					
				} else {
					// 4.加载轻应用首页。
					if (page == null || page.getActivity() == null) {
						return;
					}
					loadHomeUrl();
					if(delayedStart) {
						showCoverViewAfterDelay();
					}
					
					startSyncService();
					startBackgroundCheck();
				}
			}
			
		});
	}
	
	/**
	 * 准备轻应用的资源文件。
	 */
	public final void prepareAppFiles() throws MessageException {
		// With checkInstall false, no unpacking or database setup happens and needDownload keeps
		// its value.
		if(!checkInstall) {
			return;
		}
		
		
		File appDir = LantuFileLocationConfig.newInstance()
				.getApplicationDirFile(getUserId(), appIdString, version);

		// An existing version directory is reused; the package is unzipped only when that
		// directory is missing.
		if (!appDir.exists()) {
			// 提取应用包。
			if (!AppUtil.unzipApp(getUserId(), appIdString, version)) {
				throw new MessageException(page.getActivity().getString(
						R.string.bp_app_unzip_fail));
			}
		}

		try {
			AppUtil.initAppDbForVersion(getUserId(), appIdString, version);
		} catch (Exception e) {
			throw new MessageException(page.getActivity().getString(
					R.string.bp_app_db_init_fail));
		}

		if (appDir.exists()) {
			String appHomeUrl = LantuFileLocationConfig.newInstance()
					.getAppHomeUrl(getUserId(), appIdString, version);
			appResManager = AppUtil.getResManager(getUserId(), appIdString,
					version);

			// Together these conditions always leave homeUrl equal to appHomeUrl.
			if (TextUtils.isEmpty(homeUrl)
					|| !TextUtils.equals(appHomeUrl, homeUrl)) {
				homeUrl = appHomeUrl;
			}
			needDownload = false;
		} else {
			// With a local URL there is nothing to download, even though the version directory is
			// missing.
			if(!TextUtils.isEmpty(localUrl)) {
				needDownload = false;
				
			} else {
				needDownload = true;
			}
		} 
	}
	
	/**
	 * Takes the highest version found on disk; if that is 0 or below, it uses the stored app info.
	 * For example, no directories gives -1, and app info with version 5 then gives 5; without app
	 * info, -1 throws. A directory version of 0 with no app info stays 0 and passes.
	 */
	public final void resolveVersion() {
		if(TextUtils.isEmpty(localUrl)) {
			// 3.版本号的确定。
			appInfo = AppUtil.getAppInfo(userId,
					appIdString);
			if(appInfo  == null && !TextUtils.isEmpty(userId)) {
				AppUtil.syncAppList(userId, getAppId().getServerID(), null);
			}
			
			version = this.findLatestVersion(this.listVersionDirs()).first;
			if(version <= 0) {
				if (appInfo != null) {
					version = appInfo.getVersion();
				}
			}
			
			if (version < 0) {
				throw new MessageException(page.getActivity().getString(
						R.string.bp_app_no_match_app));
			} 
				
		} 
	}
	
	public final void loadHomeUrl() {
		if (!TextUtils.isEmpty(localUrl)) {
			page.loadUrl(localUrl);
		} else {
			page.loadUrl(homeUrl);
		}
		
		LanguageUtil.applyLanguage(page.getActivity());
	}
	
	public void reloadApp() {
		// If the version is unchanged, needDownload keeps its previous value.
		int originVersion = version;
		
		resolveVersion();
		if(originVersion != version){
			needDownload = true;
		}
		
		initInBackground();
	}
	
	/**
	 * 显示轻应用启动页。
	 */
	public final void showCoverView() {
		// An empty AppInfo is used when none was loaded, so the cover still gets an object to
		// show.
		AppInfo appInfo = this.appInfo != null ? this.appInfo : new AppInfo();
		appInfo.setName(AppUtil.getLocalizedName(appInfo));
		page.showCoverView(appInfo);
	}

	/**
	 * 延迟一秒后显示轻应用启动页。
	 */
	public final void showCoverViewAfterDelay() {
		ThreadUtil.postDelayed(new Runnable() {

			@Override
			public void run() {
				page.setCoverProgress(101);
				showCoverView();
			}
			
		}, 1000);
	}
	
	public final void startSyncService() {
		if (syncEnabled) {
			Intent intent = new Intent(page.getActivity(),
					BluePrintService.class);
			intent.setAction("ACTION_SYNC_ALL");
			intent.putExtra("userId", userId);
			intent.putExtra("serverId", getAppId()
					.getServerID());
			page.getActivity().startService(intent);
		}
	}

	/**
	 * The presenter field must be set before run, because run dereferences it.
	 */
	public static class ResetCoverProgress implements Runnable {
		public CordovaAppPresenter presenter;

		@Override
		public void run() {
			presenter.page.setCoverProgress(0);
		}

	}

	public static class HideCover implements Runnable {
		public CordovaAppPresenter presenter;

		@Override
		public void run() {
			presenter.page.hideCoverView();
		}

	}

	public static class CountRecordsAndDeleteOldVersions implements Runnable {
		public CordovaAppPresenter presenter;

		@Override
		public void run() {
			// The record count is requested only when sync is enabled; deleting old versions runs
			// as a separate worker task.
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
					mDeleteOldApp.deleteOldVersions(presenter.getUserId(), presenter.appIdString, presenter.version);
				}
			});
		}

	}
}
