/*
 * Session-scoped response bean holding one ResourceInfo, stored and returned as the same
 * reference. It stays null until setResourceInfo is called, so callers check it before reading.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 上传资源完成返回: the stored resource.
 */
@WithoutProguard
public class UpSynchResourceCompleteResponse extends SessionNetResponse {

    private ResourceInfo resourceInfo;

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }
}
