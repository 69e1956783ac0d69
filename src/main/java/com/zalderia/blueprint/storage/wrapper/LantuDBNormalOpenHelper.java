/*
 * Connects Android's SQLiteOpenHelper lifecycle to an IDBOpenHelperFactory. The platform helper
 * opens the database and calls onCreate or onUpgrade; each callback wraps the raw database in
 * SQLiteWrapperOfNormal, so the factory only sees ISQLiteDatabase2.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.WithoutProguard;

public class LantuDBNormalOpenHelper extends SQLiteOpenHelper implements ISqliteDatabaseOpenHelper {

	public IDBOpenHelperFactory factory;
	
	@WithoutProguard
	public LantuDBNormalOpenHelper(Context context, IDBOpenHelperFactory factory, String name, int version) {
		super(context, name, null, version);
		this.factory = factory;
	}

	@Override
	public ISQLiteDatabase2 getDatabase() {
		// A new wrapper is made on every call around the writable database that the platform
		// helper opens and reuses.
		return new SQLiteWrapperOfNormal(getWritableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			factory.onCreate(new SQLiteWrapperOfNormal(db));
		} catch (Exception e) {
			ExceptionHandler.getInstance().handleException(e);
			// Any exception is reported, then rethrown as SQLiteException so the platform open
			// fails.
			throw new SQLiteException(e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			factory.onUpgrade(new SQLiteWrapperOfNormal(db), oldVersion, newVersion);
		} catch (SQLException e) {
			ExceptionHandler.getInstance().handleException(e);
			throw new SQLiteException(e.getMessage());
		}
	}
}
