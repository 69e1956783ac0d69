/*
 * Hands out lazily created SQLite open helpers through one shared instance: one helper for the
 * configuration database and one per app id. Each helper is built by the factory given to
 * setOpenHelperFactory, at the path the location config returns. Helpers are cached, so repeated
 * calls reuse one helper per database. The synchronized getters stop two threads from creating two
 * helpers for the same database at once. setOpenHelperFactory must be called before the first
 * getter, because helper creation dereferences the factory.
 */
package com.zalderia.blueprint.storage;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

	public final synchronized ISqliteDatabaseOpenHelper getConfigHelper() {
		if (configHelper == null) {
			configHelper = openHelperFactory.createOpenHelper(LantuFileLocationConfig.newInstance().getConfigDB());
		}

		return configHelper;
	}

	/**
	 * Each call wraps the database in a new SettingDBWrapper, while the helper underneath is
	 * shared.
	 */
	public SettingDBWrapper getConfigSettings() {
		return new SettingDBWrapper(getConfigDatabase());
	}

	// 应用数据库
	public ISQLiteDatabase2 getAppDatabase(String appId) {
		return getAppHelper(appId).getDatabase();
	}

	/**
	 * This method is synchronized on the instance, as getConfigHelper is, so creation of config
	 * and app helpers also waits on each other.
	 */
	public final synchronized ISqliteDatabaseOpenHelper getAppHelper(String appId) {
		ISqliteDatabaseOpenHelper helper = appHelpers.get(appId);
		if (helper == null) {
			helper = openHelperFactory.createAppOpenHelper(appId, LantuFileLocationConfig.newInstance().getLocationOfAppDB(appId));
			appHelpers.put(appId, helper);
		}

		return helper;
	}

	/**
	 * Deletes the app database files of appId and forgets its helper, so the next getAppDatabase
	 * opens a new database whose helper creates the tables again. Wrappers obtained before keep
	 * the old, deleted file.
	 */
	public final synchronized void deleteAppDatabase(String appId) {
		appHelpers.remove(appId);
		DBUtil.deleteDatabaseFiles(new File(LantuFileLocationConfig.newInstance().getLocationOfAppDB(appId)));
	}

	public SettingDBWrapper getAppSettings(String appId) {
		ISQLiteDatabase2 database2 = getAppDatabase(appId);
		return new SettingDBWrapper(database2);
	}

	public void setOpenHelperFactory(ISqliteDataBaseOpenHelperFactory openHelperFactory) {
		this.openHelperFactory = openHelperFactory;
	}

}
