/*
 * Splits the incoming byte stream into GdpPackage frames for a Netty 3 pipeline. Returning null
 * tells FrameDecoder to wait for more bytes without consuming any. A four-byte empty package is
 * emitted on its own. A full frame needs a 32-byte header starting with "BPTP", and the length
 * field at offset 20 gives the body size. Malformed headers, lengths or packages disconnect the
 * channel.
 */
package com.zalderia.blueprint.net.message.core.handler;

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.LogUtil;

import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class GdpFrameDecoder extends FrameDecoder {

    @Override
    public Object decode(ChannelHandlerContext channelHandlerContext, Channel channel, ChannelBuffer channelBuffer) throws Exception {
        if (channelBuffer.readableBytes() < 4) {
            return null;
        }

        int index = channelBuffer.readerIndex();
        LogUtil.debugTagged("BLUEPRINT_NET", "GdpFrameDecoder.decode reader index = " + index);

        byte[] header = new byte[4];
        // Peeks with absolute getBytes so the reader index stays put until a whole frame is
        // present.
        channelBuffer.getBytes(index, header);

        GdpPackage ep = GdpPackage.EMPTY;
        if (Arrays.equals(ep.getBytes2(), header)) {
            channelBuffer.readBytes(header);
            return ep;
        }

        if (channelBuffer.readableBytes() < 32) {
            return null;
        }

        byte[] head = "BPTP".getBytes();
        if (!Arrays.equals(head, header)) {
            LogUtil.debugTagged("BLUEPRINT_NET", "GdpFrameDecoder.decode 非法协议头");
            channel.disconnect();//断开连接
            return null;
        }

        // 包长度字段位于偏移20，再加上32字节的包头
        int bodyLen = channelBuffer.getInt(index + 20);
        // The upper bound keeps bodyLen + 32 from overflowing an int.
        if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 32) {
            LogUtil.debugTagged("BLUEPRINT_NET", "GdpFrameDecoder.decode 非法协议，包长度错误");
            channel.disconnect();//断开连接
            return null;
        }
        // For example, a body length of 100 gives a 132-byte frame, and decoding waits until all
        // 132 bytes are readable.
        int len = bodyLen + 32;

        if (channelBuffer.readableBytes() < len) {
            return null;
        }

        int contentLen = channelBuffer.getInt(index + 32);
        // The four bytes right after the header hold the content length, which must be below the
        // whole frame length.
        if (contentLen >= len) {
            LogUtil.debugTagged("BLUEPRINT_NET", "GdpFrameDecoder.decode 非法协议，包体正文长度>包长度");
            channel.disconnect();//断开连接
            return null;
        }

        LogUtil.debugTagged("BLUEPRINT_NET", "GdpFrameDecoder.decode " + channelBuffer.getInt(index + 16) + " length=" + len);
        byte[] requestBytes = new byte[len];
        channelBuffer.readBytes(requestBytes);
        try {
            return  new GdpPackage(requestBytes);
        } catch (Exception e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET", "包解析错误！" + GdpPackage.fromBytes(requestBytes), e);
            channel.disconnect();
            return null;
        }
    }
}
