/*
 * Delivers table change notices to weakly held observers on the main thread. notifyChange drops
 * notices for empty table names or tables in ignoredTables, then dispatch posts one Runnable to
 * the main looper. There each live observer gets onDataChanged when the table appears in its
 * watched list.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SQLiteDataBaseProvider implements ISQLiteDataBaseProvider {
	
	/**
	 * Weak references let observers be collected without unregistering; cleared entries are
	 * skipped but stay in the list.
	 */
	public final List<WeakReference<ISQLiteDataBaseObserver>> observers;
	public Handler handler;
	public final List<String> ignoredTables;
	
	public SQLiteDataBaseProvider() {
		observers = new LinkedList<WeakReference<ISQLiteDataBaseObserver>>();
		// Bound to the main looper, so observers are always called on the main thread whatever
		// thread wrote the data.
		handler = new Handler(Looper.getMainLooper());
		ignoredTables = new LinkedList<String>();
	}
	
	public final boolean shouldNotify(String table) {
		if (TextUtils.isEmpty(table)) {
			return false;
		}
		// Reads lock the list itself, so code that edits ignoredTables should lock it the same
		// way.
		synchronized (ignoredTables) {
			for (String ele : ignoredTables) {
				if (TextUtils.equals(ele, table)) {
					return false;
				}
			}
		}
		return true;
	}

	public void dispatch(final int type, final String table, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Iterator<WeakReference<ISQLiteDataBaseObserver>> it = observers.iterator();
				while (it.hasNext()) {
					ISQLiteDataBaseObserver observer = it.next().get();
					if (observer == null) continue;
					List<String> watchedTables = observer.getWatchedTables();
					if (watchedTables == null) continue;
					// A table listed twice in one observer's watched list triggers two calls for
					// the same change.
					for (String ele : watchedTables) {
						if (TextUtils.equals(ele, table)) {
							observer.onDataChanged(type, table, data);
						}
					}
				}
			}
		});
	}

	@Override
	public synchronized void notifyChange(int operation, String table, Object data) {
		if (!shouldNotify(table)) return;
		dispatch(operation, table, data);
	}
}
