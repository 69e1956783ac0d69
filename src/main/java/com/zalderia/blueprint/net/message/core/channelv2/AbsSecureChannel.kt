/*
 * Wraps an inner GDChannel and forwards connection calls to it, while also serving as that
 * channel's listener. Received packages go on to the outer listener with this wrapper given as the
 * source channel. The secure-init flag is cleared on close and on disconnect.
 */
package com.zalderia.blueprint.net.message.core.channelv2

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage
import java.net.InetSocketAddress

abstract class AbsSecureChannel(val listener: IChannelListener) : IChannel, IChannelListener {

    var didCompleteInitSecure: Boolean = false

    var state = IChannelListener.State.ChannelInit

    var innerChannel: GDChannel? = null

    override fun close() {
        if (didCompleteInitSecure) {
            didCompleteInitSecure = false
        }
        // innerChannel must be set before close or connectAddress is called, because the !! throws
        // otherwise. connect and sendingTaskCount tolerate null by doing nothing or reporting 0.
        innerChannel!!.close()
    }

    override fun connect(address: InetSocketAddress) {
        innerChannel?.connect(address)
    }


    override fun connectAddress(): InetSocketAddress {
        return innerChannel!!.connectAddress()
    }

    override val sendingTaskCount: Int
        get() = innerChannel?.sendingTaskCount ?: 0

    override fun state(): IChannelListener.State {
        return state
    }

    override fun onDisconnected() {
        if (didCompleteInitSecure) {
            didCompleteInitSecure = false
        }
    }

    override fun onReceivePackage(pkg: GdpPackage) {}

    override fun onReceiveProgress(sequence: Int, progress: Double) {}

    override fun onReceive(channel: IChannel, pkg: GdpPackage) {
        listener.onReceive(this, pkg)
    }


}
