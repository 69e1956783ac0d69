/*
 * Plain id and name pair with no behaviour, used as the list element of
 * UserRoleTagsOperationResponse; both fields stay null until set.
 */
package com.zalderia.blueprint.net.message.model;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 用户在某应用中的一个角色(标签)
 */
@WithoutProguard
public class RoleIdentity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
