/*
 * Keeps down-sync control records, each a table name with a pLogId, in the SQLite table
 * _downSyncControl of the database handed to the constructor. Queries turn cursor rows into
 * DownSyncControl objects, either one at a time or in bulk through easyIOArray. Save goes from
 * object to JSON to ContentValues and inserts with replace-on-conflict. Schema fixes each column's
 * position, and the EasyIO cursor reader relies on those positions matching the table's column
 * order.
 */
package com.zalderia.blueprint.datamanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.DownSyncControl;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CloseUtil;
import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownSyncControlDB {
    public ISQLiteDatabase2 database;

    public DownSyncControlDB(ISQLiteDatabase2 db) {
        database = db;
    }


    /**
     * Matches tableName exactly and returns null when no row matches; otherwise it fills a new
     * object from the first row only. The finally block closes the cursor on both returns.
     */
    public DownSyncControl findByTableName(String tableName) {
        Cursor cursor = null;
        DownSyncControl downSyncControl;
        try {
            downSyncControl = new DownSyncControl();
            cursor = database.query("_downSyncControl",
                    null,
                    "tableName = ? ",
                    new String[]{tableName},
                    null,
                    null,
                    null);
            if(cursor.moveToFirst()){
                DownSyncControl.EasyIO.fromCursor(cursor, downSyncControl);
            }else{
                return null;
            }
        } finally {
            CloseUtil.close(cursor);
        }
        return downSyncControl;
    }

    /**
     * For suffix "orders" the pattern is "%&orders", which matches "abc&orders" but not
     * "abc_orders". Any exception gives an empty list, so an empty result covers both no match and
     * failure.
     */
    public List<DownSyncControl> listByTableNameSuffix(String tableSuffix) {
        Cursor cursor = null;
        List<DownSyncControl> downSyncControls;
        try {
            cursor = database.query("_downSyncControl",
                    null,
                    "tableName like ?",
                    new String[]{"%&" + tableSuffix},
                    null,
                    null,
                    null);
            downSyncControls = easyIOArray.parseList(cursor, DownSyncControl.class);
        }catch (Exception e){
            return  new ArrayList<>();
        } finally {
            CloseUtil.close(cursor);
        }
        return downSyncControls;
    }

    /**
     * Reads all rows and filters in memory, because the server id is parsed out of each table name
     * through AppDBUtil.afterAmp and AppID.fromFormatString. An exception on any single row
     * discards the whole result and returns an empty list.
     */
    public List<DownSyncControl> listByServerId(String serverID){
        Cursor cursor = null;
        try{
            cursor = database.query(
                    Schema.TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            List<DownSyncControl> l = easyIOArray.parseList(cursor, DownSyncControl.class);
            List<DownSyncControl> result = new ArrayList<>();
            for(DownSyncControl controller: l){
                String serverIDInColumn = AppID.fromFormatString(AppDBUtil.afterAmp(controller.getTableName())).getServerID();
                // The empty-on-both-sides check comes first. If it fails, TextUtils.equals
                // compares the two values, and a null column value simply does not match.
                if((TextUtils.isEmpty(serverID)
                        && TextUtils.isEmpty(serverIDInColumn))
                        || TextUtils.equals(serverIDInColumn, serverID)){

                    result.add(controller);
                }
            }
            return result;

        }catch (Exception e){
            return new ArrayList<DownSyncControl>();
        } finally {
            CloseUtil.close(cursor);
        }
    }

    /**
     * Null is ignored. The columns come from the JSON keys that JsonUtil produces, copied by
     * DBUtil.putAllJson, and not from EasyIO.toContentValues.
     */
    public void save(DownSyncControl downSyncControl) throws SQLiteException {
        if (downSyncControl == null){
            return;
        }

        ContentValues contentValues = new ContentValues();
        JSONObject json = JsonUtil.toJsonObjectFrom(downSyncControl);
        DBUtil.putAllJson(json, contentValues);
        // An insert that violates a uniqueness constraint replaces the conflicting row instead of
        // failing.
        database.insert(Schema.TABLE_NAME,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }


    public static class Schema {
        public static final String TABLE_NAME = "_downSyncControl";

        /**
         * The static block fills this map, with tableName mapped to 0 and pLogId to 1; fromCursor
         * uses these values directly as cursor column indexes.
         */
        public static final Map<String, Integer> indexByName = new HashMap<String, Integer>();
        public static final String[] columnNames = new String[]{
                "tableName",
                "pLogId",
        };
        static {
            for (int i = 0; i < columnNames.length; i++) {
                indexByName.put(columnNames[i], i);
            }
        }
    }

    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<DownSyncControl> EasyIO = new IDatabaseDAO.IEasyDBIO<DownSyncControl>() {
        @Override
        public void fromCursor(Cursor cursor, DownSyncControl downSyncControl) {
            if (downSyncControl == null){
                return;
            }
            Integer i;
            // Positions come from Schema rather than cursor.getColumnIndex, so the cursor's
            // columns must be tableName then pLogId, as in a select-all on this table.
            i = Schema.indexByName.get("tableName");
            downSyncControl.setTableName(cursor.getString(i));
            i = Schema.indexByName.get("pLogId");
            downSyncControl.setPLogId(cursor.getLong(i));
        }

        @Override
        public void toContentValues(ContentValues cv, DownSyncControl downSyncControl) {
            if (downSyncControl == null){
                return;
            }
            cv.put("tableName", downSyncControl.getTableName());
            cv.put("pLogId", downSyncControl.getPLogId());
        }
    };

    public static IDatabaseDAO.IEasyDBIOArray<DownSyncControl> easyIOArray = new IDatabaseDAO.EasyDBIOArray<DownSyncControl>() {
    };
}
