/*
 * Model for an app's customConfig.json, decoded by hand with org.json. The outer jsonDecode always
 * creates a Message and, when a "message" object is present, lets it decode its red-flag setting
 * and its "config" array, which builds one Config per element. Message and Config are inner,
 * non-static classes, so each instance belongs to an enclosing AppCustomConfig.
 */
package com.zalderia.blueprint.apppackage.model;

import com.zalderia.blueprint.util.IJsonEncode;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义软件配置
 */
@WithoutProguard
public class AppCustomConfig implements IJsonEncode<AppCustomConfig> {

    private Message message;

    public Message getMessage() {
        return message;
    }

    @Override
    public void jsonDecode(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject messageObject = jsonObject.optJSONObject("message");
        // The Message is created even when "message" is absent, so after decoding getMessage() is
        // non-null and holds defaults.
        this.message = new Message();
        if (messageObject != null) {
            // The sub-object is turned back into text because jsonDecode takes a String.
            message.jsonDecode(messageObject.toString());
        }
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AppCustomConfig{" +
                "message=" + message +
                '}';
    }

    /** msg消息定义说明 **/
    @WithoutProguard
    public class Message implements IJsonEncode<Message> {
        private List<Config> config;
        //是否显示红点
        private boolean isShowRedFlag;

        @Override
        public void jsonDecode(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key gives false.
            this.isShowRedFlag = jsonObject.optBoolean("isShowRedFlag", false);
            JSONArray configArray = jsonObject.optJSONArray("config");
            // If "config" is absent the list is left as it was, null on a fresh instance, rather
            // than set to an empty list.
            if (configArray != null) {
                this.config = new ArrayList<Config>(configArray.length());
                for (int index = 0; index < configArray.length(); index++) {
                    JSONObject configObject = configArray.optJSONObject(index);
                    // new Config() here is bound to the same enclosing AppCustomConfig as this
                    // Message.
                    Config config = new Config();
                    config.jsonDecode(configObject.toString());
                    this.config.add(config);
                }
            }
        }

        public boolean isShowRedFlag() {
            return isShowRedFlag;
        }

        public void setShowRedFlag(boolean showRedFlag) {
            isShowRedFlag = showRedFlag;
        }

        public List<Config> getConfig() {
            return config;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        @Override
        public String toString() {
            return "Message{" +
                    "config=" + config +
                    ", isShowRedFlag=" + isShowRedFlag +
                    '}';
        }
    }


    @WithoutProguard
    public class Config implements IJsonEncode<Config> {
        //配置显示的名称
        private String name;
        private String modelId;
        private String sql;

        @Override
        public void jsonDecode(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string, not null, for a missing key, so decoded fields
            // are never null; only the setters can store null.
            this.name = jsonObject.optString("name");
            this.modelId = jsonObject.optString("modelId");
            this.sql = jsonObject.optString("sql");
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "name='" + name + '\'' +
                    ", modelId='" + modelId + '\'' +
                    ", sql='" + sql + '\'' +
                    '}';
        }
    }
}
