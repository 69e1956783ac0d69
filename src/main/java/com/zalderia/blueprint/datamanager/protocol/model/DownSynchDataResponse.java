/*
 * Decodes the reply to a down-sync request from its JSON text by hand. The state code and
 * description go into the inherited fields, and each object in the data array becomes a DataInfo
 * describing one table's changes. Values missing from the JSON fall back to the org.json opt
 * defaults.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import android.text.TextUtils;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.IJsonEncode;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WithoutProguard
public class DownSynchDataResponse extends SessionNetResponse implements IJsonEncode<DownSynchDataResponse> {
    private List<DataInfo> data;

    public List<DataInfo> getData() {
        return data;
    }

    public void setData(List<DataInfo> data) {
        this.data = data;
    }

    @Override
    public void jsonDecode(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            throw new JSONException("json解析错误!");
        }
        JSONObject j = new JSONObject(json);
        setStateCode(j.optInt("stateCode"));
        setStateDesc(j.optString("stateDesc", null));
        JSONArray dataArr = j.optJSONArray("data");
        data = new LinkedList<>();
        if (dataArr != null) {
            for (int i = 0; i < dataArr.length(); i++) {
                // Entries that are not JSON objects, such as a bare string or number, are skipped
                // instead of failing the decode.
                JSONObject cJson = dataArr.optJSONObject(i);
                if (cJson != null) {
                    DataInfo d = new DataInfo();
                    d.setTableName(cJson.optString("tableName"));
                    d.setHasData(cJson.optBoolean("hasData"));
                    d.setUpdates(JsonUtil.toList(cJson.optJSONArray("updates")));
                    d.setDeletes(JsonUtil.toList(cJson.optJSONArray("deletes")));
                    d.setPLogId(cJson.optLong("pLogId"));
                    data.add(d);
                }
            }
        }

    }

    /**
     * One table's entry: rows to update as JSON objects, deletions as strings, the hasData flag,
     * and a pLogId that becomes 0 when absent.
     */
    public static class DataInfo {
        public String tableName;
        public boolean hasData;
        public List<JSONObject> updates;
        public List<String> deletes;
        public long pLogId;

        public long getPLogId() {
            return pLogId;
        }

        public void setPLogId(long pLogId) {
            this.pLogId = pLogId;
        }

        public List<String> getDeletes() {
            return deletes;
        }

        public String getTableName() {
            return tableName;
        }

        public List<JSONObject> getUpdates() {
            return updates;
        }

        public boolean isHasData() {
            return hasData;
        }

        public void setDeletes(List<String> deletes) {
            this.deletes = deletes;
        }

        public void setHasData(boolean hasData) {
            this.hasData = hasData;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public void setUpdates(List<JSONObject> updates) {
            this.updates = updates;
        }
    }
}
