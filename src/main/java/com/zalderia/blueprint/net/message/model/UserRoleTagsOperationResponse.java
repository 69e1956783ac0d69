/*
 * Session-scoped response bean holding one map from app id to a list of RoleIdentity; the map is
 * stored and returned as the same reference and stays null until set.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.util.WithoutProguard;
import java.util.List;
import java.util.Map;

/**
 * appIdWithDomain -> 用户在该应用中的角色
 */
@WithoutProguard
public class UserRoleTagsOperationResponse extends SessionNetResponse {
    private Map<String, List<RoleIdentity>> userRoleTags;

    public Map<String, List<RoleIdentity>> getUserRoleTags() {
        return userRoleTags;
    }

    public void setUserRoleTags(Map<String, List<RoleIdentity>> userRoleTags) {
        this.userRoleTags = userRoleTags;
    }
}
