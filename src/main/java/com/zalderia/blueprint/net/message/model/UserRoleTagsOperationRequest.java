/*
 * Session-scoped request bean whose only payload is appIdList, held by reference and null until
 * set; operationCode returns the fixed NetOpCode.USER_ROLE_TAGS for every instance.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.NetOpCode;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;
import java.util.List;

/**
 * 请求当前用户在这些应用(appIdWithDomain)中的角色
 */
@WithoutProguard
public class UserRoleTagsOperationRequest extends SessionNetRequest {
    private List<String> appIdList;

    public List<String> getAppIdList() {
        return appIdList;
    }

    public void setAppIdList(List<String> appIdList) {
        this.appIdList = appIdList;
    }

    @Override
    public int operationCode() {
        return NetOpCode.USER_ROLE_TAGS;
    }
}
