/*
 * Holds the state of one task (ids, result strings, urgency flag, timeout, finished flag and
 * times) and maps those scalar fields to and from a database row. Schema fixes the column names
 * and each column's cursor position. EasyIO reads a Cursor and fills ContentValues by those
 * positions. The three ChildTaskInfo lists live only in memory; EasyIO neither reads nor writes
 * them. Booleans are stored as 1 or 0 and read back as true only when the stored value is exactly
 * 1.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 任务持续信息，用来记录任务的执行情况
 */
@WithoutProguard
public class TaskInfo {

    /**
     * Written to and read from the appId column by EasyIO; nothing here checks it for null.
     */
    private String appId;

    // 任务Id
    private String taskId;

    private String result;
    
    /**
     * Persisted under Schema.COLUMN_ROLLAVACK_RESULT, whose value is "rollbackResult".
     */
    private String rollbackResult;

    // 紧急任务标志,默认非紧急任务，true为紧急任务
    private boolean immediately = false;

    // 超时时间
    private long overtime = -1;

    // 是否已完成
    private boolean isFinish;

    // 创建时间
    private long createTime;

    // 完成时间
    private long finishTime;

    // 子任务信息
    private List<ChildTaskInfo> childTaskInfoList;
    
    // 已完成的子任务信息
    private List<ChildTaskInfo> finishChildTaskInfoList;
    
    // 回滚的子任务信息
    private List<ChildTaskInfo> rollbackChildTaskInfoList;

    /** 
    * @return 返回 appId 
    */
    public String getAppId() {
        return appId;
    }

    /** 
    * @return 返回 childTaskInfoList 
    */
    public List<ChildTaskInfo> getChildTaskInfoList() {
        // Returns the field itself, not a copy, so changes made by the caller show up in this
        // TaskInfo. It stays null until set, because fromCursor never fills it.
        return childTaskInfoList;
    }

    /** 
    * @return 返回 createTime 
    */
    public long getCreateTime() {
        return createTime;
    }
    
    /** 
    * @return 返回 finishChildTaskInfoList 
    */
    public List<ChildTaskInfo> getFinishChildTaskInfoList() {
        // Same reference-sharing and null-until-set rule as getChildTaskInfoList.
        return finishChildTaskInfoList;
    }

    /** 
    * @return 返回 finishTime 
    */
    public long getFinishTime() {
        return finishTime;
    }

    /** 
    * @return 返回 overtime 
    */
    public long getOvertime() {
        // Holds -1 on a new TaskInfo until setOvertime runs. After fromCursor it holds whatever
        // the overtime column stored, -1 included.
        return overtime;
    }

    /** 
    * @return 返回 result 
    */
    public String getResult() {
        return result;
    }
    
    /** 
    * @return 返回 rollbackChildTaskInfoList 
    */
    public List<ChildTaskInfo> getRollbackChildTaskInfoList() {
        return rollbackChildTaskInfoList;
    }

    /** 
    * @return 返回 rollbackResult 
    */
    public String getRollbackResult() {
        return rollbackResult;
    }

    /** 
    * @return 返回 taskId 
    */
    public String getTaskId() {
        return taskId;
    }

    /** 
    * @return 返回 isFinish 
    */
    public boolean isFinish() {
        // TaskInfoDB.listUnfinished selects rows whose isFinish column is 0, which is what
        // toContentValues writes when this is false.
        return isFinish;
    }

    /** 
    * @return 返回 immediately 
    */
    public boolean isImmediately() {
        return immediately;
    }

    /** 
    * @param appId 要设置的 appId 
    */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** 
    * @param childTaskInfoList 要设置的 childTaskInfoList 
    */
    public void setChildTaskInfoList(List<ChildTaskInfo> childTaskInfoList) {
        // Stores the caller's list reference as given, null included.
        this.childTaskInfoList = childTaskInfoList;
    }

    /** 
    * @param createTime 要设置的 createTime 
    */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** 
    * @param isFinish 要设置的 isFinish 
    */
    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }
    
    /** 
    * @param finishChildTaskInfoList 要设置的 finishChildTaskInfoList 
    */
    public void setFinishChildTaskInfoList(List<ChildTaskInfo> finishChildTaskInfoList) {
        this.finishChildTaskInfoList = finishChildTaskInfoList;
    }

    /** 
    * @param finishTime 要设置的 finishTime 
    */
    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    /** 
    * @param immediately 要设置的 immediately 
    */
    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    /** 
    * @param overtime 要设置的 overtime 
    */
    public void setOvertime(long overtime) {
        // Passing -1 restores the value a new TaskInfo starts with.
        this.overtime = overtime;
    }

    /** 
    * @param result 要设置的 result 
    */
    public void setResult(String result) {
        this.result = result;
    }
    
    /** 
    * @param rollbackChildTaskInfoList 要设置的 rollbackChildTaskInfoList 
    */
    public void setRollbackChildTaskInfoList(List<ChildTaskInfo> rollbackChildTaskInfoList) {
        this.rollbackChildTaskInfoList = rollbackChildTaskInfoList;
    }

    /** 
    * @param rollbackResult 要设置的 rollbackResult 
    */
    public void setRollbackResult(String rollbackResult) {
        this.rollbackResult = rollbackResult;
    }

    /** 
    * @param taskId 要设置的 taskId 
    */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public static class Schema {
        /**
         * pid sits at position 0 in columns, but neither EasyIO method reads or puts it;
         * TaskInfoDB sorts listUnfinished by it.
         */
        public static final String COLUMN_PID = "pid";
        public static final String COLUMN_APPID = "appId";
        public static final String COLUMN_TASK_ID = "taskId";
        public static final String COLUMN_IS_IMMEDIATELY = "immediately";
        public static final String COLUMN_OVER_TIME = "overtime";
        public static final String COLUMN_RESULT = "result";
        public static final String COLUMN_ROLLAVACK_RESULT = "rollbackResult";
        public static final String COLUMN_IS_FINISH = "isFinish";
        public static final String COLUMN_CREATE_TIME = "createTime";
        public static final String COLUMN_FINISH_TIME = "finishTime";

        /**
         * These positions are the indexes EasyIO reads: pid 0, appId 1, taskId 2, immediately 3,
         * overtime 4, result 5, rollbackResult 6, isFinish 7, createTime 8, finishTime 9. So the
         * cursor's columns must come in exactly this order.
         */
        public static final String[] columns = new String[] { COLUMN_PID, COLUMN_APPID,
                COLUMN_TASK_ID, COLUMN_IS_IMMEDIATELY, COLUMN_OVER_TIME,
                COLUMN_RESULT, COLUMN_ROLLAVACK_RESULT, COLUMN_IS_FINISH, COLUMN_CREATE_TIME, COLUMN_FINISH_TIME };

        /**
         * Filled once by the static block below from columns; for example, indexes.get("isFinish")
         * gives 7.
         */
        public static final Map<String, Integer> indexes = new HashMap<String, Integer>();

        static {
            for (int i = 0; i < columns.length; i++) {
                indexes.put(columns[i], i);
            }
        }

    }

    @WithoutProguard
    public final static IDatabaseDAO.IEasyDBIO<TaskInfo> EasyIO = new IDatabaseDAO.IEasyDBIO<TaskInfo>() {
        @Override
        public void fromCursor(Cursor c, TaskInfo t) {
            // A null target is skipped. The caller must already have moved the cursor onto a row.
            if (t == null)
                return;
            t.setAppId(c.getString(Schema.indexes.get(Schema.COLUMN_APPID)));
            t.setTaskId(c.getString(Schema.indexes.get(Schema.COLUMN_TASK_ID)));
            // Any stored value other than 1 reads as false, so 0 and 2 both give false.
            t.setImmediately(c.getInt(Schema.indexes.get(Schema.COLUMN_IS_IMMEDIATELY)) == 1);
            // Overtime is written and read as a long; -1 round-trips unchanged.
            t.setOvertime(c.getLong(Schema.indexes.get(Schema.COLUMN_OVER_TIME)));
            t.setResult(c.getString(Schema.indexes.get(Schema.COLUMN_RESULT)));
            t.setRollbackResult(c.getString(Schema.indexes.get(Schema.COLUMN_ROLLAVACK_RESULT)));
            // Same exact-1 rule as immediately; a row with isFinish 0 becomes false.
            t.setFinish(c.getInt(Schema.indexes.get(Schema.COLUMN_IS_FINISH)) == 1);
            t.setCreateTime(c.getLong(Schema.indexes.get(Schema.COLUMN_CREATE_TIME)));
            t.setFinishTime(c.getLong(Schema.indexes.get(Schema.COLUMN_FINISH_TIME)));
        }

        @Override
        public void toContentValues(ContentValues cv, TaskInfo t) {
            if (t == null)
                return;
            // pid is never put, so ContentValues built here never set that column.
            cv.put(Schema.COLUMN_APPID, t.getAppId());
            cv.put(Schema.COLUMN_TASK_ID, t.getTaskId());
            // true is written as 1 and false as 0, matching the == 1 test in fromCursor, so the
            // flag survives a round trip.
            cv.put(Schema.COLUMN_IS_IMMEDIATELY, t.isImmediately() ? 1 : 0);
            cv.put(Schema.COLUMN_OVER_TIME, t.getOvertime());
            cv.put(Schema.COLUMN_RESULT, t.getResult());
            cv.put(Schema.COLUMN_ROLLAVACK_RESULT, t.getRollbackResult());
            cv.put(Schema.COLUMN_IS_FINISH, t.isFinish() ? 1 : 0);
            cv.put(Schema.COLUMN_CREATE_TIME, t.getCreateTime());
            cv.put(Schema.COLUMN_FINISH_TIME, t.getFinishTime());
        }
    };

    /**
     * TaskInfoDB.listUnfinished calls parseList on this to turn a query cursor into a List of
     * TaskInfo.
     */
    public static final IDatabaseDAO.IEasyDBIOArray<TaskInfo> EasyIOArray = new IDatabaseDAO.EasyDBIOArray<TaskInfo>() {
    };

}
