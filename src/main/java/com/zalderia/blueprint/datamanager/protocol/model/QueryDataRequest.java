/*
 * Request bean with operation code 3101 that names an app, a domain and a model. It carries its
 * conditions as a single JSONObject, plus a string limitId.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

@WithoutProguard
public class QueryDataRequest extends SessionNetRequest {
    private String appId;
    private String domain;
    private String modelId;
    /**
     * conditions is held as given and stays null when never set; this class does not check its
     * keys.
     */
    private JSONObject conditions;

    private String limitId;

    @Override
    public int operationCode() {
        return 3101;
    }

    public String getAppId() {
        return appId;
    }

    public JSONObject getConditions() {
        return conditions;
    }

    public String getDomain() {
        return domain;
    }

    public String getLimitId() {
        return limitId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setConditions(JSONObject conditions) {
        this.conditions = conditions;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setLimitId(String limitId) {
        this.limitId = limitId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
