/*
 * Event posted on RxBus after a successful secure handshake, holding the server key and the
 * version the server reported.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

public class ServerVersionAction {
   public String serKey;
   public String serVersion;

   public ServerVersionAction(String serKey, String serVersion) {
      this.serKey = serKey;
      this.serVersion = serVersion;
   }
}
