/*
 * Session-scoped response bean carrying one list of user uni ids; the list is stored and returned
 * as the same reference and is null until set.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;
import java.util.List;

/**
 * 角色对应的用户(4104)的回复
 */
@WithoutProguard
public class RoleTagUsersOperationResponse extends SessionNetResponse {
    private List<String> userUniIds;

    public List<String> getUserUniIds() {
        return userUniIds;
    }

    public void setUserUniIds(List<String> userUniIds) {
        this.userUniIds = userUniIds;
    }
}
