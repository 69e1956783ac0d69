/*
 * Network request holding device info and a record domain, and its operationCode is always 7110.
 */
package com.zalderia.blueprint.net.message.model

import com.zalderia.blueprint.net.message.core.protocol.NetRequest
import com.zalderia.blueprint.util.DeviceInfo
import com.zalderia.blueprint.util.WithoutProguard

@WithoutProguard
class GetServerCertRequest(val deviceInfo: DeviceInfo, val recordDomain: String) : NetRequest() {

    override fun operationCode(): Int {
        return 7110
    }

}
