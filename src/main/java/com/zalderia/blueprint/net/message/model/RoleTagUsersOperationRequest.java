/*
 * Request for the users behind a set of role tags under one app id. It extends SessionNetRequest
 * rather than NetRequest, and it has a fixed operation code.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 请求获取某组角色对应的用户
 */
@WithoutProguard
public class RoleTagUsersOperationRequest extends SessionNetRequest {
    /**应用Id*/
    private String appId;
    /**角色ID*/
    private List<String> tagList;

    public String getAppId() {
        return appId;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up in
     * this request.
     */
    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    @Override
    public int operationCode() {
        return 4104;
    }
}
