/*
 * Contract for one connection: users connect, send, read the state and close, while the on*
 * methods are the inbound events a connection reacts to.
 */
package com.zalderia.blueprint.net.message.core.channelv2

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage
import java.net.InetSocketAddress

/**
 * One connection to the GDP server. Written in Kotlin because AbsSecureChannel overrides
 * sendingTaskCount as a property; Java implementers declare getSendingTaskCount().
 */
interface IChannel {

    /** Packages sent and still waiting for their reply. */
    val sendingTaskCount: Int

    fun close()

    fun connect(address: InetSocketAddress)

    fun connectAddress(): InetSocketAddress

    /**
     * The nullable return lets an implementation send nothing, as GDChannel does when not
     * connected; listener and progressCmds may both be null.
     */
    fun sendPackage(gpdPackage: GdpPackage, listener: IProtocolListener?, progressCmds: IntArray?): ISendTask?

    fun state(): IChannelListener.State

    fun onDisconnected()

    fun onReceivePackage(pkg: GdpPackage)

    fun onReceiveProgress(sequence: Int, progress: Double)

    enum class Type {
        ChannelTemp,
        ChannelSession,
        ChannelLong,
        ChannelNoSession
    }
}
