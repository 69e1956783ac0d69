/*
 * Session-scoped response bean whose only payload is the ResourceInfo list. The list is held by
 * reference and stays null until set, so callers that match entries to the requested ids check it
 * first.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 查询资源详细信息返回: one entry per requested id, in request order.
 */
@WithoutProguard
public class QueryResourceResponse extends SessionNetResponse {

    private List<ResourceInfo> dataInfoList;

    public List<ResourceInfo> getDataInfoList() {
        return dataInfoList;
    }

    public void setDataInfoList(List<ResourceInfo> dataInfoList) {
        this.dataInfoList = dataInfoList;
    }
}
