/*
 * Carries resource behavior data under operation code 6101, either as one JSON object in data or
 * as a list in datas. RemoteResourceProtocol fills exactly one of the two in each request.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 上传资源行为数据请求
 */
@WithoutProguard
public class UpBehaviorDataRequest extends SessionNetRequest {

    private JSONObject data; //资源行为数据 json格式
    private JSONArray datas; // 资源行为数据列表

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONArray getDatas() {
        return datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }

    @Override
    public int operationCode() {
        return 6101;
    }
}
