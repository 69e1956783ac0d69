/*
 * Holds one row of download-sync bookkeeping: a child table name, its parent table name and a long
 * log id. Schema supplies the column names and fixes each column's position. EasyIO copies the
 * three fields between a Cursor and ContentValues, reading by those positions rather than by
 * column name. So a cursor must return the columns in Schema.columns order. EasyIOArray is an
 * empty subclass of IDatabaseDAO.EasyDBIOArray.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载历史记录
 *
 */
@WithoutProguard
public class DownSyncControl {
    
    public static final int NO_DATA = 0;  

    
    private String parentTableName; //父表表名
    private String tableName;  //表名
    private long pLogId;  //父表日志表当前日志id 


    public DownSyncControl() {
        super();
    }
    
    public long getPLogId() {
        return pLogId;
    }
    
    public String getParentTableName() {
        return parentTableName;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public void setPLogId(long pLogId) {
        this.pLogId = pLogId;
    }
    
    public void setParentTableName(String parentTableName) {
        this.parentTableName = parentTableName;
    }
    
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Leaves parentTableName null, so toContentValues puts null for that column.
     */
    public DownSyncControl(String tableName, long pLogId) {
        super();
        this.tableName = tableName;
        this.pLogId = pLogId;
    }
    
    public DownSyncControl(String tableName, long pLogId, String parentTableName) {
        super();
        this.tableName = tableName;
        this.pLogId = pLogId;
        this.parentTableName = parentTableName;
        
    }


    public static class Schema {
        public static final String COLUMN_TABLE_NAME = "tableName";//子表表名
        public static final String COLUMN_PLOG_ID = "pLogId"; //父表日志表当前日志id 
        public static final String COLUMN_PARENT_TABLE_NAME = "parentTableName"; //父表表名
        
        
        /**
         * The order here sets the cursor index each field is read from: tableName 0, pLogId 1,
         * parentTableName 2.
         */
        public static final String[] columns = new String[] { COLUMN_TABLE_NAME, 
            COLUMN_PLOG_ID, COLUMN_PARENT_TABLE_NAME };

        /**
         * Filled once by the static block below, which maps each entry of columns to its position.
         */
        public static final Map<String, Integer> indexes = new HashMap<String, Integer>();

        static {
            for (int i = 0; i < columns.length; i++) {
                indexes.put(columns[i], i);
            }
        }
    }
    
    @WithoutProguard
    public final static IDatabaseDAO.IEasyDBIO<DownSyncControl> EasyIO = new IDatabaseDAO.IEasyDBIO<DownSyncControl>(){
        @Override
        public void fromCursor(Cursor c, DownSyncControl t) {
            // A null target is skipped without reading. The cursor is never moved here, so the
            // caller must position it on a row first.
            if (t == null)
                return;
            // Each get uses the position from Schema.indexes, not c.getColumnIndex. A cursor whose
            // columns come in another order would feed the wrong values into these setters.
            t.setTableName(c.getString(Schema.indexes.get(Schema.COLUMN_TABLE_NAME)));
            t.setPLogId(c.getLong(Schema.indexes.get(Schema.COLUMN_PLOG_ID)));
            t.setParentTableName(c.getString(Schema.indexes.get(Schema.COLUMN_PARENT_TABLE_NAME)));
        }

        @Override
        public void toContentValues(ContentValues cv, DownSyncControl t) {
            if (t == null)
                return;
            cv.put(Schema.COLUMN_TABLE_NAME, t.getTableName());
            // pLogId is put as a long, matching the c.getLong read in fromCursor.
            cv.put(Schema.COLUMN_PLOG_ID, t.getPLogId());
            cv.put(Schema.COLUMN_PARENT_TABLE_NAME, t.getParentTableName());
        }
    };
    
    public static IDatabaseDAO.IEasyDBIOArray<DownSyncControl> EasyIOArray = 
            new IDatabaseDAO.EasyDBIOArray<DownSyncControl>() {};
}
