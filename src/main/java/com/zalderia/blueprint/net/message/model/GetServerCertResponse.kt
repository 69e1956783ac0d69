/*
 * Network response carrying an optional serverCert string, null by default, plus a state code and
 * description handed to NetResponse.
 */
package com.zalderia.blueprint.net.message.model

import com.zalderia.blueprint.net.message.core.protocol.NetResponse
import com.zalderia.blueprint.util.WithoutProguard

@WithoutProguard
class GetServerCertResponse(

        var serverCert: String? = null,
        stateCode: Int = 0,
        stateDesc: String = ""

) : NetResponse(stateCode, stateDesc) {
}
