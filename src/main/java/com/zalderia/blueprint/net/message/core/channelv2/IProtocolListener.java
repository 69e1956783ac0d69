/*
 * Callbacks for one sent package: a failure with code and message, progress, and the response
 * matched to it.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;

public interface IProtocolListener {
    void onError(GdpPackage sendPkg, int errorCode, String errorMsg);

    void onProcess(GdpPackage item, double percentage);

    void onResponse(GdpPackage sendPkg, GdpPackage recvPkg);
}
