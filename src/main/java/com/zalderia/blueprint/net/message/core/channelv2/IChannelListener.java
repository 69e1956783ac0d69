/*
 * Callback contract through which a channel reports state changes and received packages to its
 * owner. State lists the lifecycle states, and NULL is a listener that ignores every call.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;

public interface IChannelListener {
   void onChannelStateChanged(IChannel channel, int errorCode, String errorMsg, IChannelListener.State state);

   void onReceive(IChannel channel, GdpPackage gp);

   public static enum State {
      ChannelInit,
      ChannelConnecting,
      ChannelConnectFail,
      ChannelConnected,
      ChannelClosed
   }

   public static class NULL implements IChannelListener {
      public void onChannelStateChanged(IChannel channel, int errorCode, String errorMsg, State state) {
      }

      public void onReceive(IChannel channel, GdpPackage gp) {
      }
   }
}
