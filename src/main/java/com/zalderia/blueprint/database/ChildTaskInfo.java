/*
 * Describes one ordered step of a parent task and maps it to and from rows of a child-task table.
 * EasyIO copies each field between a Cursor and ContentValues by column name, and Schema turns
 * those names into positions. Reading therefore depends on the cursor listing its columns in the
 * same order as Schema.columnNames. The remaining members are plain getters and setters.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.Map;

@WithoutProguard
public class ChildTaskInfo {

    /**
     * Codes for the type field, which EasyIO stores in the taskType column; nothing here checks
     * that type holds one of them.
     */
    public static final int TASK_TYPE_UPLOAD_RESOURCE = 1;

    public static final int TASK_TYPE_UPLOAD_BEHAVIOR = 2;

    public static final int TASK_TYPE_SEND_MESSAGE = 3;

    public static final int TASK_TYPE_PUSH_NOTIFICATION = 4;

    public static final int TASK_TYPE_NATIVE_SCRIPT = 5;

    /**
     * Adds nothing to EasyDBIOArray; ChildTaskInfoDB uses it to turn a query cursor into a list.
     */
    public static final IDatabaseDAO.IEasyDBIOArray<ChildTaskInfo> EasyIOArray = new IDatabaseDAO.EasyDBIOArray<ChildTaskInfo>() {

    };

    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<ChildTaskInfo> EasyIO = new IDatabaseDAO.IEasyDBIO<ChildTaskInfo>() {

        @Override
        public void fromCursor(Cursor cursor, ChildTaskInfo e) {
            if (e == null) {
                return;
            }
            // Indexes are positions in columnNames, so appId is read from column 1, because pid
            // holds column 0 and is never read.
            Map<String, Integer> map = Schema.columnIndexes;
            e.setAppId(cursor.getString(map.get("appId")));
            e.setTaskId(cursor.getString(map.get("taskId")));
            e.setChildTaskId(cursor.getString(map.get("childTaskId")));
            e.setType(cursor.getInt(map.get("taskType")));
            e.setData(cursor.getString(map.get("data")));
            // Only the value 1 means finished; 0, 2 or any other number reads as false.
            e.setFinish((cursor.getInt(map.get("isFinish")) == 1));
            e.setCreateTime(cursor.getLong(map.get("createTime")));
            e.setFinishTime(cursor.getLong(map.get("finishTime")));
            e.setOrderNo(cursor.getInt(map.get("orderNo")));
            e.setTaskClass(cursor.getInt(map.get("taskClass")));
        }

        @Override
        public void toContentValues(ContentValues v, ChildTaskInfo e) {
            if (e == null) {
                return;
            }
            v.put("appId", e.getAppId());
            v.put("taskId", e.getTaskId());
            v.put("childTaskId", e.getChildTaskId());
            v.put("taskType", e.getType());
            v.put("data", e.getData());
            // Stores the flag as 1 or 0, matching the == 1 test in fromCursor.
            v.put("isFinish", e.isFinish() ? 1 : 0);
            v.put("createTime", e.getCreateTime());
            v.put("finishTime", e.getFinishTime());
            v.put("orderNo", e.getOrderNo());
            v.put("taskClass", e.getTaskClass());
        }
    };

    public static class Schema {
        public static final String[] columnNames = new String[]{"pid", "appId", "taskId", "childTaskId",
                "taskType", "data", "isFinish", "createTime", "finishTime", "orderNo", "taskClass"};

        public static final Map<String, Integer> columnIndexes = new HashMap<String, Integer>();

        static {
            // Maps each name to its array position, e.g. taskType to 4 and taskClass to 10;
            // reordering columnNames changes every index fromCursor uses.
            for (int i = 0; i < columnNames.length; i++) {
                columnIndexes.put(columnNames[i], i);
            }
        }
    }

    private String appId;
    private String taskId;
    private String childTaskId;
    private int type;
    private String data;
    private boolean isFinish;
    private long createTime;
    private long finishTime;
    private int orderNo;
    private int taskClass;

    public String getAppId() {
        return appId;
    }

    public String getChildTaskId() {
        return childTaskId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getTaskClass() {
        return taskClass;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChildTaskId(String childTaskId) {
        this.childTaskId = childTaskId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setTaskClass(int taskClass) {
        this.taskClass = taskClass;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }


}
