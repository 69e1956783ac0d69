/*
 * Reply to a behavior data upload. It holds a JSON object and a JSON result array, and decides
 * whether the upload has to be sent again.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传资源行为数据返回
 */
@WithoutProguard
public class UpBehaviorDataResponse extends SessionNetResponse {
    public JSONObject data;
    public JSONArray results;

    public JSONObject getData() {
        return data;
    }
    public JSONArray getResults() {
		return results;
	}

    public void setData(JSONObject data) {
        this.data = data;
    }
    public void setResults(JSONArray results) {
		this.results = results;
	}
    
    /**
     * 返回是否不需要重传：请求成功，或状态码为1、2、15时返回true；
     * 其他情况返回false，表明需要重传
     * @return
     */
    public boolean noNeedUpdate() {
    	// Example: a failed reply with state code 2 returns true, so the upload is not resent;
    	// state code 3 returns false.
    	return isSuccess() || getStateCode() == 1 || getStateCode() == 2 || getStateCode() == 15;
    }
}
