/*
 * Wraps the _ChildTaskInfo table. save inserts a row built by ChildTaskInfo.EasyIO and
 * getChildTasks reads a task's rows back in step order. update rewrites the row matched by taskId,
 * orderNo and taskClass, and deleteByTaskId removes all rows of a task.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.CloseUtil;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.List;

public class ChildTaskInfoDB {

    public ISQLiteDatabase2 db;

    public ChildTaskInfoDB(ISQLiteDatabase2 db) {
        this.db = db;
    }

    public void deleteByTaskId(String taskId) {
        // Deletes every child of the task, whatever its taskClass or orderNo.
        db.delete("_ChildTaskInfo", "taskId=?",
                new String[]{taskId});
    }

    /**
     * Returns false only for a null argument; otherwise it returns true once the insert is issued.
     */
    public boolean save(ChildTaskInfo childTaskInfo) {
        if (childTaskInfo == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        ChildTaskInfo.EasyIO.toContentValues(v, childTaskInfo);
        // 5: conflict algorithm
        db.insert("_ChildTaskInfo", null,
                v, 5);
        return true;
    }

    public List<ChildTaskInfo> getChildTasks(String taskId, int taskClass) {
        Cursor cursor = null;
        try {
            String where = "taskId =? AND taskClass =? ";
            String[] whereArms = new String[]{taskId, Integer
                    .toString(taskClass)};
            // Rows come back sorted by orderNo ascending. The cursor is closed in finally after
            // parseList has read it, and a failure is reported and yields null rather than an
            // empty list.
            cursor = db.query("_ChildTaskInfo", null, where, whereArms, null, null, "orderNo ASC",
                    null);
            return ChildTaskInfo.EasyIOArray.parseList(cursor, ChildTaskInfo.class);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
            return null;
        } finally {
            CloseUtil.close(cursor);
        }
    }

    public boolean update(ChildTaskInfo info) {
        if (info == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        ChildTaskInfo.EasyIO.toContentValues(v, info);
        String where = "taskId =? AND orderNo =? AND taskClass =? ";
        // Numbers are bound as text, e.g. orderNo 3 and taskClass 2 become "3" and "2".
        String[] whereArms = new String[]{info.getTaskId(), info.getOrderNo() + "",
                info.getTaskClass() + ""};
        int ret = db.update("_ChildTaskInfo",
                v, where, whereArms);
        return ret > 0;
    }

}
