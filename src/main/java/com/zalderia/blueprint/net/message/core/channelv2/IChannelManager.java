/*
 * Contract for builders that create plain, secure and bind channels, open Netty connections and
 * keep the map from Netty channel to IChannel. The constants are the channelType values for
 * buildBindChannel.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public interface IChannelManager {
   public static final int CHANNEL_TYPE_NO_SECURE = 0;
   public static final int CHANNEL_TYPE_SECURE = 1;
   public static final int CHANNEL_TYPE_GM_SECURE = 2;

   IChannel build(IChannelListener listener);

   IChannel buildBindChannel(IChannelListener listener, int channelType, String serverKey);

   IChannel buildSecureChannel(IChannelListener listener, String serverKey);

   ChannelFuture connect(InetSocketAddress addr);

   void registerChannel(IChannel channel, Channel channelImpl);

   void unregisterChannel(IChannel channel, Channel channelImpl);
}
