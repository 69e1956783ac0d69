/*
 * Turns outgoing GdpPackage objects into Netty buffers that wrap their byte form; any other
 * message passes down the pipeline unchanged.
 */
package com.zalderia.blueprint.net.message.core.handler;

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class GdpFrameEncoder extends OneToOneEncoder {

    public final byte[] emptyBytes = new byte[0];

    @Override
    public Object encode(ChannelHandlerContext channelHandlerContext, Channel channel, Object msg) throws Exception {
        if (!(msg instanceof GdpPackage)) {
            return msg;
        }

        GdpPackage gdpPackage = (GdpPackage) msg;
        byte[] buf = gdpPackage.getBytes2();
        // A package with no bytes is sent as an empty buffer.
        if (buf == null) {
            buf = emptyBytes;
        }
        return ChannelBuffers.wrappedBuffer(buf);
    }
}
