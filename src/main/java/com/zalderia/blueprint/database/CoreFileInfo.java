/*
 * Holds one version record for a runtime or framework resource, with its download and unzip
 * status, and maps it to and from database rows. EasyIO copies fields by column name, and Schema
 * turns those names into the positions fromCursor reads, so the cursor must list columns in the
 * order of Schema.columnNames. The two full constructors differ only in whether they take a
 * download status; without one, the status starts as not downloaded.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：类用于存放运行时数据资源, 框架数据资源的版本信息以及下载情况
 */
@WithoutProguard
public class CoreFileInfo {
    /**
     * Values for the type field; nothing in this class checks that type is one of them.
     */
    public static final int TYPE_RUNTIME = 1;
    public static final int TYPE_FRAMEWORK = 2;

    /**
     * Download status codes numbered 0 to 5; this class stores whichever number is set and
     * enforces no order of transitions.
     */
    public static final int DOWNLOAD_STATUS_NOT_DOWNLOAD = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_DONE = 2;
    public static final int DOWNLOAD_STATUS_UNZIPPING = 3;
    public static final int DOWNLOAD_STATUS_UNZIP_DONE = 4;
    public static final int DOWNLOAD_STATUS_DELETE = 5;

    /**
     * Adds nothing to EasyDBIOArray; it is the list-reading counterpart of EasyIO.
     */
    public static final IDatabaseDAO.IEasyDBIOArray<CoreFileInfo> EasyIOArray = new IDatabaseDAO.EasyDBIOArray<CoreFileInfo>() {
    };

    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<CoreFileInfo> EasyIO = new IDatabaseDAO.IEasyDBIO<CoreFileInfo>() {

        @Override
        public void fromCursor(Cursor cursor, CoreFileInfo e) {
            if (e == null) {
                return;
            }

            // Positions come from columnNames, so id is read from column 1 and downloadStatus from
            // column 7.
            Map<String, Integer> map = Schema.columnIndexes;

            e.setId(cursor.getLong(map.get("id")));
            e.setType(cursor.getInt(map.get("type")));
            e.setVersion(cursor.getInt(map.get("version")));
            e.setResourceId(cursor.getString(map.get("resourceId")));
            e.setCreateTime(cursor.getLong(map.get("createTime")));
            e.setUpdateTime(cursor.getLong(map.get("updateTime")));
            e.setDownloadStatus(cursor.getInt(map.get("downloadStatus")));
        }

        @Override
        public void toContentValues(ContentValues v, CoreFileInfo e) {
            if (e == null) {
                return;
            }

            v.put("id", e.getId());
            v.put("type", e.getType());
            v.put("version", e.getVersion());
            v.put("resourceId", e.getResourceId());
            v.put("createTime", e.getCreateTime());
            v.put("updateTime", e.getUpdateTime());
            v.put("downloadStatus", e.getDownloadStatus());
        }
    };

    public static class Schema {
        public static final String[] columnNames = new String[]{"pid", "id", "type",
                "version", "resourceId", "createTime", "updateTime", "downloadStatus"};

        public static final Map<String, Integer> columnIndexes = new HashMap<String, Integer>();

        static {
            for (int index = 0; index < columnNames.length; index++) {
                columnIndexes.put(columnNames[index], index);
            }
        }
    }

    private long pid;
    private long id;
    private int type;
    private int version;
    private String resourceId;
    private long createTime;
    private long updateTime;
    /**
     * Default for the no-argument and six-argument constructors; fromCursor overwrites it with the
     * stored value.
     */
    private int downloadStatus = DOWNLOAD_STATUS_NOT_DOWNLOAD;

    public CoreFileInfo() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getId() {
        return id;
    }

    public long getPid() {
        return pid;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CoreFileInfo{" +
                "pid=" + pid +
                ", id=" + id +
                ", type=" + type +
                ", version=" + version +
                ", resourceId='" + resourceId + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", downloadStatus=" + downloadStatus +
                '}';
    }

    /**
     * Leaves pid at 0 and downloadStatus at DOWNLOAD_STATUS_NOT_DOWNLOAD.
     */
    public CoreFileInfo(long id, int type, int version, String resourceId, long createTime, long updateTime) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.resourceId = resourceId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Same as the six-argument constructor but also sets downloadStatus, e.g. 4 for
     * DOWNLOAD_STATUS_UNZIP_DONE; the value is not checked against the constants.
     */
    public CoreFileInfo(long id, int type, int version, String resourceId, long createTime, long updateTime, int downloadStatus) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.resourceId = resourceId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.downloadStatus = downloadStatus;
    }
}
