/*
 * Builds open helpers for DBController: one from a database path alone, and one from an app id
 * plus its path.
 */
package com.zalderia.blueprint.storage;

import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;

public interface ISqliteDataBaseOpenHelperFactory {
    ISqliteDatabaseOpenHelper createOpenHelper(String locationValue);

    ISqliteDatabaseOpenHelper createAppOpenHelper(String appId,String locationValue);
}
