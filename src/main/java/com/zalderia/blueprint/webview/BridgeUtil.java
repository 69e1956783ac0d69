/*
 * Builds a fresh two-key org.json object on every call, so callers may change the result freely.
 */
package com.zalderia.blueprint.webview;

import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

/**
 * Builds the response data the bridge sends back when a call cannot be carried out.
 */
public class BridgeUtil {

    /**
     * {stateCode: code, stateDesc: desc}
     */
    public static JSONObject createResponse(int code, String desc) {
        // A new object each call; nothing is shared between responses.
        JSONObject json = new JSONObject();
        JsonUtil.putOptValue(json, "stateCode", code);
        JsonUtil.putOptValue(json, "stateDesc", desc);
        return json;
    }
}
