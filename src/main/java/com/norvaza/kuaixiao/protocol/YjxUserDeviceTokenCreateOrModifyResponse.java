/*
 * Response for the device-token create-or-modify request, adding no fields to those of
 * NetResponse.
 */
package com.norvaza.kuaixiao.protocol;

import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class YjxUserDeviceTokenCreateOrModifyResponse extends NetResponse {
}
