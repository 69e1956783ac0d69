/*
 * Closes the channel when Netty delivers an idle-state event. It also closes the channel after
 * logging any exception that reaches it. Every other upstream event goes on to the next handler.
 */
package com.zalderia.blueprint.net.message.core.handler;

import com.zalderia.blueprint.util.LogUtil;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.DefaultIdleStateEvent;

public class IdleStateProcessHandler extends SimpleChannelUpstreamHandler {

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET", "IdleStateProcessHandler", e.getCause());
        e.getChannel().close();
    }

    @Override
    public void handleUpstream(final ChannelHandlerContext ctx, final ChannelEvent e) throws Exception {
        // Tests for the concrete DefaultIdleStateEvent, so other idle-state event types pass
        // upstream.
        if (e instanceof DefaultIdleStateEvent) {
            ctx.getChannel().close();
            LogUtil.errorTagged("BLUEPRINT_NET", "close my channel !");
        } else {
            super.handleUpstream(ctx, e);
        }
    }
}
