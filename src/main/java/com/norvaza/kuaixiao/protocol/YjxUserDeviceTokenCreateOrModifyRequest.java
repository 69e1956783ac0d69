/*
 * Session request carrying a UserDeviceToken; operationCode always returns the same constant, so
 * every instance reports one request type.
 */
package com.norvaza.kuaixiao.protocol;

import com.norvaza.kuaixiao.model.UserDeviceToken;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class YjxUserDeviceTokenCreateOrModifyRequest extends SessionNetRequest {

    @Override
    public int operationCode() {
        return 106199;
    }

    /**
     * Null until set; the getter returns whatever was last assigned.
     */
    private UserDeviceToken userDeviceToken;

    public UserDeviceToken getUserDeviceToken() {
        return userDeviceToken;
    }

    public void setUserDeviceToken(UserDeviceToken userDeviceToken) {
        this.userDeviceToken = userDeviceToken;
    }
}
