/*
 * Shared base for the database viewers: onCreate reads userId, appIdWithDomainServer and mode from
 * the intent and opens the matching database into the database field, so subclasses must call
 * super.onCreate before querying.
 */
package com.zalderia.blueprint.framework.debug;

import android.app.Activity;
import android.os.Bundle;

import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;

public abstract class DebugDatabaseAbsActivity extends Activity {

    public static final String KEY_MODE = "mode";
    public static final String MODE_USER_DB = "user";
    public static final String MODE_GLOBAL_DB = "global";

    public ISQLiteDatabase2 database;
    public String mode;
    public String userId;
    public String appIdWithServer;

    public final void openDatabase() {
        // Only the exact value user selects the per-user database; any other mode, including a
        // missing one, opens the config database.
        if (MODE_USER_DB.equals(mode)) {
            database = DBController.getInstance().getAppDatabase(userId);
        }
        else {
            database = DBController.getInstance().getConfigDatabase();
        }
    }

    /**
     * Wraps the name in single quotes so it can be passed as the table argument of a query.
     */
    public String quote(String tableName) {
        return "'" + tableName + "'";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("userId");
        appIdWithServer = getIntent().getStringExtra("appIdWithDomainServer");
        mode = getIntent().getStringExtra(KEY_MODE);
        openDatabase();
    }
}
