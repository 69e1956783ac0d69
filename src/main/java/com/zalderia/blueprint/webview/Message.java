/*
 * A plain bean used in both directions of the bridge, with field names matching the JSON keys;
 * WithoutProguard keeps those names under code shrinking. data uses fastjson's JSONObject, unlike
 * the org.json types used elsewhere.
 */
package com.zalderia.blueprint.webview;

import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * A bridge message. A page call carries handlerName, callbackId and data {sign, cmd, host, args};
 * an answer carries responseId (the call's callbackId), responseData and status.
 */
@WithoutProguard
public class Message {

    private String handlerName;
    /**
     * Set on a page call; an answer copies it into responseId so the page can match them, as
     * AppHarness.answer does.
     */
    private String callbackId;
    private String responseId;
    /**
     * Any object; BridgeUtil.createResponse builds one kind.
     */
    private Object responseData;
    private String status;
    private JSONObject data;

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // responseData is left out, so answers print without their payload.
        return "Message{handlerName=" + handlerName + ", callbackId=" + callbackId + ", responseId=" + responseId
                + ", status=" + status + ", data=" + data + "}";
    }
}
