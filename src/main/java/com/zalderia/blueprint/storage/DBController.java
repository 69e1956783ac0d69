package com.zalderia.blueprint.storage;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of open helpers. setOpenHelperFactory must be called before any getter, or
 * creating the first helper throws a NullPointerException.
 */
public class DBController {
	public ISqliteDataBaseOpenHelperFactory openHelperFactory;

	public ISqliteDatabaseOpenHelper configHelper;

	public Map<String, ISqliteDatabaseOpenHelper> appHelpers = new HashMap<String, ISqliteDatabaseOpenHelper>();

	public static final DBController instance = new DBController();

	public static final DBController getInstance() {
		return instance;
	}

	// 配置数据库
	public ISQLiteDatabase2 getConfigDatabase() {
		return getConfigHelper().getDatabase();
	}

	/**
	 * The config helper is created once, on first use. The method is synchronized so that
	 * concurrent first calls share a single helper.
	 */
	public final synchronized ISqliteDatabaseOpenHelper getConfigHelper() {
		if (configHelper == null) {
			configHelper = openHelperFactory.createOpenHelper(LantuFileLocationConfig.newInstance().getConfigDB());
		}

		return configHelper;
	}

	public SettingDBWrapper getConfigSettings() {
		return new SettingDBWrapper(getConfigDatabase());
	}

	// 应用数据库
	public ISQLiteDatabase2 getAppDatabase(String appId) {
		return getAppHelper(appId).getDatabase();
	}

	/**
	 * Keeps one helper per appId for the life of the process. The method is synchronized because
	 * the HashMap is not thread-safe.
	 */
	public final synchronized ISqliteDatabaseOpenHelper getAppHelper(String appId) {
		ISqliteDatabaseOpenHelper helper = appHelpers.get(appId);
		if (helper == null) {
			helper = openHelperFactory.createAppOpenHelper(appId, LantuFileLocationConfig.newInstance().getLocationOfAppDB(appId));
			appHelpers.put(appId, helper);
		}

		return helper;
	}

	public SettingDBWrapper getAppSettings(String appId) {
		ISQLiteDatabase2 database2 = getAppDatabase(appId);
		return new SettingDBWrapper(database2);
	}

	public void setOpenHelperFactory(ISqliteDataBaseOpenHelperFactory openHelperFactory) {
		this.openHelperFactory = openHelperFactory;
	}

}
