/*
 * One slice of a chunked upload, sent with operation code 1101. It carries the resource id, the
 * slice's md5 and control parameters as a JSON string; the slice bytes travel beside the request
 * rather than in a field.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 上传资源分片
 */
@WithoutProguard
public class UpSynchResourcePartitionRequest extends SessionNetRequest {
    private String           resourceId;       // 资源ID
    private String           md5;              // 分片文件md5
    private String           controlParams;    // JSONString 控制参数

    public String getControlParams() {
        return controlParams;
    }

    public String getMd5() {
        return md5;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setControlParams(String controlParams) {
        this.controlParams = controlParams;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public int operationCode() {
        return 1101;
    }
}
