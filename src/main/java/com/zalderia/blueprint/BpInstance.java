/*
 * Serves as the single entry point the host app uses to manage accounts and request
 * synchronisation. init builds the singleton once: it wires the utility layer, the host, the
 * database open-helper factory, the message dispatcher and a session-close listener, and
 * getInstance returns null until then. Account methods delegate to AccountManager, and removing an
 * account also drops its channel and, for one user, its controllers. Every sync method only packs
 * a user id, an action string and sometimes a server id into an Intent for BluePrintService and
 * starts it, so the actual work runs in that service.
 */
package com.zalderia.blueprint;

import android.content.Context;
import android.content.Intent;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.model.BpApp;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.db.ClearCacheUtil;
import com.zalderia.blueprint.db.ConfigDBOpenHelperFactory;
import com.zalderia.blueprint.host.BpHost;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.net.message.core.business.GdpDispatcher;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.channelv2.buz.ISessionClose;
import com.zalderia.blueprint.netnotify.DefaultServerRequestOperation;
import com.zalderia.blueprint.netnotify.NotifyBatchSynchOperation;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.ISqliteDataBaseOpenHelperFactory;
import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;
import com.zalderia.blueprint.syncmanager.AppDbOpenHelper;
import com.zalderia.blueprint.syncmanager.AppManager;
import com.zalderia.blueprint.ui.service.BluePrintService;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.UtilInstance;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 工作模块的对外接口类<br/>
 * <ul>
 * <li>同步操作：startSync(),syncData()同步下行,syncApp()同步应用</li>
 * </ul>
 */
@WithoutProguard
public class BpInstance {
	public static final String BROADCAST_ACTION = ".blueprintAction";
	public static final String ACCOUNT_KEY_URL = "url";
	public static final String ACCOUNT_KEY_ID = "userId";
	public static final String ACCOUNT_KEY_DOMAIN = "domain";
	public static final String ACCOUNT_KEY_USER_NAME = "userName";
	public static final String KEY_UNREAD_COUNT = "count";
	/**
	 * Shares the value "userId" with ACCOUNT_KEY_ID, so both constants address the same entry.
	 */
	public static final String KEY_USER_UNI_ID = ACCOUNT_KEY_ID;
	public static final String KEY_LAST_GRANT_DETAL_TIME = "time";
	public static final String KEY_LAST_GRANT_DETAL_DESC = "description";

	public static final String TAG = "blueprint";

	public static final String APP_NAME = TAG;

	/**
	 * Assigned only inside init while holding the class lock.
	 */
	private static BpInstance lantuInstance;

	/**
	 * Reads the context that init stores through Hoster.setHost; every sync Intent below is built
	 * with it.
	 */
	public static Context context() {
		return Hoster.getContext();
	}

	/**
	 * 工作团队获取单例
	 * 
	 * @return
	 */
	public static BpInstance getInstance() {
		return lantuInstance;
	}

	/**
	 * 工作团队初始化
	 * 
	 * @param host
	 */
	public static synchronized void init(BpHost host) {
		// This guard means only the first call takes effect, so a later call with a different host
		// is ignored; synchronized stops two threads from both building an instance.
		if (lantuInstance == null) {
			// The utility layer is set up first, with the host's context, the config preferences
			// name and the log directory.
			UtilInstance.init(host.getContext(), Constant.CONFIG_SP_NAME,
					LantuFileLocationConfig.newInstance().getLogDir());
			LogUtil.debugTagged("BLUEPRINT_JS", "init bp");
			lantuInstance = new BpInstance();
			// After this line context() returns the host's context, which every sync method needs.
			Hoster.setHost(host);

			// 设置数据库 OpenHelper 工厂
			DBController.getInstance().setOpenHelperFactory(
					new ISqliteDataBaseOpenHelperFactory() {

						// The userId is ignored, and every user gets the same shared config
						// helper.
						@Override
						public ISqliteDatabaseOpenHelper createOpenHelper(
								String userId) {
							return ConfigDBOpenHelperFactory.getInstance();
						}

						@Override
						public ISqliteDatabaseOpenHelper createAppOpenHelper(
								String userId, String serverId) {
							// App data is kept per user: each call builds a new helper for userId
							// and ignores serverId.
							return new AppDbOpenHelper(userId);
						}

					});

			// Messages of type 5201 go to NotifyBatchSynchOperation; any other type falls through
			// to the default operation below.
			GdpDispatcher.register(5201, new NotifyBatchSynchOperation());
			GdpDispatcher
					.setDefaultOperation(new DefaultServerRequestOperation());
			// A channel the server closed starts a down sync for its user.
			GDChannelMaintainer.shared().setSessionCloseListener(sessionClose);
			Hoster.registerSerializers();
		}
	}

	/**
	 * Created at class load, so it already exists when init registers it. Its callback can call
	 * getInstance safely because it is only registered after the instance is assigned.
	 */
	private static ISessionClose sessionClose = new ISessionClose() {
		@Override
		public void onSessionClosedPassively(String userId) {
			LogUtil.warnTagged("BLUEPRINT_NET", userId + " session is closed");
			BpInstance.getInstance().syncData(userId);
		}
	};

	/**
	 * Defaults to true; disableSyncAppList turns it off, and nothing in this class turns it back
	 * on.
	 */
	private boolean syncAppList = true;

	/**
	 * 对所有账号开始同步
	 */
	public void syncAllAccount() {
		// Starts one full sync per stored account; an empty collection starts nothing.
		Collection<String> list = AccountManager.getInstance().getAccountIds();
		for (String userId : list) {
			startSync(userId);
		}
	}

	/**
	 * 添加账号，成功返回true
	 * 
	 * @return
	 */
	public boolean addAccount(BpAccount account) {
		// Null or invalid accounts are rejected before AccountManager is touched; otherwise the
		// result is whatever AccountManager.addAccount reports.
		if (account == null || !account.validAccount()) {
			return false;
		}

		if (!AccountManager.getInstance().addAccount(account)) {
			return false;
		}

		return true;
	}

	public boolean hasAccount(String userId) {
		return AccountManager.getInstance().hasAccount(userId);
	}

	/**
	 * 移除对应的账号
	 * 
	 * @param userId
	 */
	public void removeAccount(String userId) {
		// Clears the stored account, the user's message channel and the controllers held for that
		// user.
		AccountManager.getInstance().removeAccount(userId);
		GDChannelMaintainer.shared().removeAccount(userId);
		ControllerHolder.release(userId);
	}

	/**
	 * 移除所有的账号
	 */
	public void removeAllAccount() {
		AccountManager.getInstance().removeAllAccounts();
		GDChannelMaintainer.shared().removeAllAccount();
	}

	public void clearUserData(String userId) {
		// Only cached data is cleared; the account itself stays registered.
		new ClearCacheUtil().clearCache(userId);
	}

	/**
	 * 返回该用户下的应用列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<BpApp> getAppList(String userId) {
		// Each app is enriched from its stored message JSON. A missing "_updateTime" gives 0 and a
		// missing "_message" gives "", while apps with no message keep their own values.
		List<BpApp> apps = AppUtil.getAllBpApps(userId);
		for (BpApp app : apps) {
			String appId = app.getAppId();
			JSONObject message = AppManager.getInstance().getMessageData(
					userId, appId);
			if (message != null) {
				app.setUpdateTime(message.optLong("_updateTime"));
				app.setLastMessageDesc(message.optString("_message"));
			}
		}
		// Sorts the same list in place by BpApp's natural order before returning it.
		Collections.sort(apps);
		return apps;
	}

	public void disableSyncAppList() {
		syncAppList = false;
	}

	/**
	 * 设置当前账号
	 * 
	 * @param userId
	 */
	public void setFocusUserId(String userId) {
		AccountManager.getInstance().setCurrentUserId(userId);
	}

	public boolean isSyncAppList() {
		return syncAppList;
	}

	/**
	 * 开始同步，包括上行，下行，应用信息
	 * 
	 * @param userId
	 */
	public void startSync(String userId) {
		// No serverId extra is added, so this sync is not tied to one server.
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_ALL");
		ContextUtil.startService(intent);
	}

	public void syncData(String userId) {
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_DOWN");
		ContextUtil.startService(intent);
	}

	public void syncApp(String userId) {
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_APP_INFO");
		ContextUtil.startService(intent);
	}

	/**
	 * 更新appid指定的应用信息
	 * @param userId
	 * @param appId
	 */
	public void updateUserApp(String userId, String appId){
		// Only the server id parsed from appId is sent, not the app id itself, so a full sync runs
		// for that whole server.
		String serverId = AppID.fromFormatString(appId).getServerID();
		Intent intent = new Intent(Hoster.getContext(),
				BluePrintService.class);
		intent.setAction("ACTION_SYNC_ALL");
		intent.putExtra("userId", userId);
		intent.putExtra("serverId", serverId);
		ContextUtil.startService(intent);
	}
	
	/**
	 * 更新用户userId对应的所有应用
	 * @param userId
	 */
	public void updateUserApp(String userId) {
		// Same as startSync(userId): a full sync with no server restriction.
		Intent intent = new Intent(Hoster.getContext(),
				BluePrintService.class);
		intent.setAction("ACTION_SYNC_ALL");
		intent.putExtra("userId", userId);
		ContextUtil.startService(intent);
	}
	
	/*--------------------------多服务器带服务器标识的同步操作------------------------*/
	public void startSync(String userId, String serverId) {
		// Like startSync(userId), but the serverId extra limits the full sync to one server.
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_ALL");
		intent.putExtra("serverId", serverId);
		ContextUtil.startService(intent);
	}

	public void syncApp(String userId, String serverId) {
		// Syncs app info only, for the given server.
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_APP_INFO");
		intent.putExtra("serverId", serverId);
		ContextUtil.startService(intent);
	}

	public void syncData(String userId, String serverId) {
		// Down sync limited to the given server.
		Intent intent = new Intent(context(), BluePrintService.class);
		intent.putExtra("userId", userId);
		intent.setAction("ACTION_SYNC_DOWN");
		intent.putExtra("serverId", serverId);
		ContextUtil.startService(intent);
	}

}
