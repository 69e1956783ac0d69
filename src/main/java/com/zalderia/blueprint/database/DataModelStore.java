/*
 * Represents one stored data model: a pair of JSON objects (data and behavior) tagged with ids, an
 * app id, a server id and a creation time, plus background upload state. EasyIO maps every field
 * to a database row and stores the two JSON objects as UTF-8 blobs. fromJsonObject and
 * toJsonObject carry only the seven model keys, not state, offset, uploadProgress or noCache.
 * Schema gives fromCursor positional indexes, so cursors must list columns in the order of
 * columnNames.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@WithoutProguard
public class DataModelStore {


    /**
     * Values meant for the noCache field, which is a plain int that nothing here restricts to
     * them.
     */
    public static final int DATA_CACHE = 0;
    public static final int DATA_NO_CACHE = 1;

    /**
     * Values for state; a new object starts at STATE_DEFAULT because int fields default to 0.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_UPLOAD_FINISH = 1;

    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<DataModelStore> EasyIO = new IDatabaseDAO.IEasyDBIO<DataModelStore>() {

        @Override
        public void fromCursor(Cursor cursor, DataModelStore e) {
            if (e == null) {
                return;
            }

            try {
                // Positions come from columnNames, so _guid is column 0 here; this schema has no
                // pid column.
                Map<String, Integer> map = Schema.columnIndexes;
                e.setGuid(cursor.getString(map.get("_guid")));
                e.setDataGuid(cursor.getString(map.get("_dataGuid")));
                e.setAppId(cursor.getString(map.get("_appId")));
                e.setCreateTime(cursor.getLong(map.get("_createTime")));
                // The _data and _behavior blobs must hold UTF-8 JSON text; a null blob is read
                // back as a null JSONObject.
                e.setData(cursor.isNull(map.get("_data")) ? null : new JSONObject(new String(cursor.getBlob(map.get("_data")), "utf-8")));
                e.setBehavior(cursor.isNull(map.get("_behavior")) ? null : new JSONObject(new String(cursor.getBlob(map.get("_behavior")), "utf-8")));
                e.setState(cursor.getInt(map.get("_state")));
                e.setOffset(cursor.getInt(map.get("_offset")));
                e.setUploadProgress(cursor.getString(map.get("_uploadProgress")));
                e.setNoCache(cursor.getInt(map.get("_noCache")));
                e.setServerId(cursor.getString(map.get("_serverId")));
            } catch (Exception ee) {
                ExceptionHandler.getInstance().handleException(ee);
            }
        }

        @Override
        public void toContentValues(ContentValues v, DataModelStore e) {
            if (e == null) {
                return;
            }

            try {
                v.put("_guid", e.getGuid());
                v.put("_dataGuid", e.getDataGuid());
                v.put("_appId", e.getAppId());
                v.put("_createTime", e.getCreateTime());
                // A null JSONObject is stored as a null blob, which fromCursor reads back as a
                // null JSONObject.
                v.put("_data", e.getData() == null ? null : e.getData().toString().getBytes("utf-8"));
                v.put("_behavior", e.getBehavior() == null ? null : e.getBehavior().toString().getBytes("utf-8"));
                v.put("_state", e.getState());
                v.put("_offset", e.getOffset());
                v.put("_uploadProgress", e.getUploadProgress());
                v.put("_noCache", e.getNoCache());
                v.put("_serverId", e.getServerId());
            } catch (UnsupportedEncodingException ee) {
                ExceptionHandler.getInstance().handleException(ee);
            }
        }
    };

    /**
     * 以下属性代表一个数据模型
     */
    private String guid;// 表示一个跟模型相关的guid
    private String dataGuid;
    private String appId;
    private long createTime;
    private JSONObject data;
    private JSONObject behavior;
    private String serverId;// 表示模型所在的服务器
    private int offset;


    /**
     * 以下属性只代表后台同步情况
     */
    private int state;// 数据模型对应的后台处理状态，目前包括模型是否上传完成
    private String uploadProgress;// 上传进展
    private int noCache;// 是否允许cache

    public static DataModelStore fromJsonObject(JSONObject obj) {
        // Null input gives null rather than an empty model.
        if (obj == null) {
            return null;
        }
        DataModelStore vp = new DataModelStore();
        // optString gives an empty string for a missing key, so a JSON object without _guid yields
        // guid "" rather than null; optLong gives 0 and optJSONObject gives null.
        vp.guid = obj.optString("_guid");
        vp.appId = obj.optString("_appId");
        vp.dataGuid = obj.optString("_dataGuid");
        vp.createTime = obj.optLong("_createTime");
        vp.data = obj.optJSONObject("_data");
        vp.behavior = obj.optJSONObject("_behavior");
        // state, offset, uploadProgress and noCache are not read, so they stay 0 or null.
        vp.serverId = obj.optString("_serverId");

        return vp;
    }

    public String doGetDataModelId() {
        // Looks up _modelId in data through JsonUtil.optString with an empty-string fallback.
        return JsonUtil.optString(data, "_modelId", "");
    }

    public String getAppId() {
        return appId;
    }

    public String getAppIdWithDomainServer() {
        // Builds an AppID from appId and serverId on every call, so the result follows the current
        // values of both fields.
        return AppID.fromStringAndServer(appId, serverId).getAppIdWithDomainServer();
    }

    public JSONObject getBehavior() {
        return behavior;
    }

    public long getCreateTime() {
        return createTime;
    }

    public JSONObject getData() {
        return data;
    }

    public String getDataGuid() {
        return dataGuid;
    }

    public String getGuid() {
        return guid;
    }

    public int getNoCache() {
        return noCache;
    }

    public int getOffset() {
        return offset;
    }

    public String getServerId() {
        return serverId;
    }

    public int getState() {
        return state;
    }

    public String getUploadProgress() {
        return uploadProgress;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBehavior(JSONObject behavior) {
        this.behavior = behavior;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setDataGuid(String dataGuid) {
        this.dataGuid = dataGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNoCache(int noCache) {
        this.noCache = noCache;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUploadProgress(String uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public JSONObject toJsonObject() throws JSONException {
        // Writes the same seven keys fromJsonObject reads. org.json drops a key whose value is
        // null, so a null data round-trips to null while a null guid comes back as an empty
        // string.
        JSONObject vp = new JSONObject();
        vp.put("_guid", guid);
        vp.put("_appId", appId);
        vp.put("_dataGuid", dataGuid);
        vp.put("_createTime", createTime);
        vp.put("_data", data);
        vp.put("_behavior", behavior);
        vp.put("_serverId", serverId);

        return vp;
    }

    public static class Schema {
        public static final String[] columnNames = new String[]{"_guid", "_dataGuid",
                "_appId", "_createTime", "_data", "_behavior", "_state", "_offset", "_uploadProgress",
                "_noCache", "_serverId"};

        public static final Map<String, Integer> columnIndexes = new HashMap<String, Integer>();

        static {
            // Maps each name to its position, e.g. _data to 4 and _serverId to 10.
            for (int i = 0; i < columnNames.length; i++) {
                columnIndexes.put(columnNames[i], i);
            }
        }
    }

}
