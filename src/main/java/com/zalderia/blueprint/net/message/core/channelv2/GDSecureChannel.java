/*
 * Wraps a GDChannel and, once the inner connection is up, runs an init handshake before telling
 * its own listener that the channel is connected. It listens to the inner channel for state
 * changes and packages, and it is the protocol listener for the handshake request, so the reply
 * arrives in onResponse. On success it stores the server version, posts a ServerVersionAction on
 * RxBus and reports ChannelConnected. State code 17 updates the public key and repeats the
 * handshake, and any other failure reports ChannelConnectFail and closes. Outgoing packages go
 * through the inner channel with encryption set when none is.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.SecurityUtil;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.model.InitConnectionRequest;
import com.zalderia.blueprint.net.message.model.InitConnectionResponse;
import com.zalderia.blueprint.util.DeviceUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;

import java.net.InetSocketAddress;

public class GDSecureChannel implements IChannel, IChannelListener, IProtocolListener {
   private GDChannel innerChannel;
   private IChannelListener listener;
   private State state;
   /**
    * Volatile because network callback threads and caller threads both use it. It marks that the
    * handshake has started on the current connection, so a repeated connected event does not send
    * it again. close, onDisconnected and onError clear it.
    */
   private volatile boolean didCompleteInitSecure;
   public String serverKey;
   public String serverVersion;

   public GDSecureChannel(IChannelListener listener, String serverKey) {
      // State starts at ChannelInit and changes only in onChannelStateChanged, onResponse or
      // setState.
      this.state = State.ChannelInit;
      this.didCompleteInitSecure = false;
      this.listener = listener;
      this.serverKey = serverKey;
   }

   /**
    * These callbacks do nothing here. Incoming packages reach the listener through onReceive
    * instead.
    */
   public void onProcess(GdpPackage sendPkg, double progress) {
   }

   public void onReceivePackage(GdpPackage gp) {
   }

   public void onReceiveProgress(int packageSeq, double progress) {
   }

   private void initConnect() {
      InitConnectionRequest request = new InitConnectionRequest();
      // The request carries GdpPackage.getSecretCipher() as its init sequence, along with the
      // device's client info. It is sent with this object as protocol listener and a null retry
      // setting.
      request.setInitSeq(GdpPackage.getSecretCipher());
      request.setClientInfo(DeviceUtil.getClientInfo());
      GdpPackage install = MessageSendHelper.buildJsonPackageWithoutData(request.operationCode(), JsonUtil.toJsonObjectFrom(request));
      this.innerChannel.sendPackage(install, this, null);
   }

   public void close() {
      // Clearing the flag lets the next connect run the handshake again.
      if(this.didCompleteInitSecure) {
         this.didCompleteInitSecure = false;
      }

      this.innerChannel.close();
   }

   public void connect(InetSocketAddress addr) {
      this.innerChannel.connect(addr);
   }

   public InetSocketAddress connectAddress() {
      return this.innerChannel.connectAddress();
   }

   public GDChannel getInnerChannel() {
      return this.innerChannel;
   }

   public IChannelListener getListener() {
      return this.listener;
   }

   public int getSendingTaskCount() {
      return this.innerChannel.getSendingTaskCount();
   }

   public State getState() {
      return this.state;
   }

   public void onChannelStateChanged(IChannel channel, int errorCode, String errorMsg, State state) {
      // A connected event from the inner channel is not forwarded, and state keeps its old value
      // until the handshake reply arrives. Every other state is stored and passed to the listener
      // with this object as the channel.
      if(state == State.ChannelConnected) {
         if(this.didCompleteInitSecure) {
            return;
         }

         if(!this.didCompleteInitSecure) {
            this.didCompleteInitSecure = true;
         }

         this.initConnect();
      } else {
         this.state = state;
         this.listener.onChannelStateChanged(this, errorCode, errorMsg, state);
      }

   }

   public void onDisconnected() {
      if(this.didCompleteInitSecure) {
         this.didCompleteInitSecure = false;
      }

   }

   public void onError(GdpPackage gp, int errorCode, String errorMsg) {
      if(this.didCompleteInitSecure) {
         this.didCompleteInitSecure = false;
      }

      // Reports ChannelConnectFail with the given code and message, then closes the inner channel.
      this.listener.onChannelStateChanged(this, errorCode, errorMsg, State.ChannelConnectFail);
      this.close();
   }

   public void onReceive(IChannel channel, GdpPackage gp) {
      // Passes this object as the channel, so the listener sees the outer channel and not the
      // inner one.
      this.listener.onReceive(this, gp);
   }

   public void onResponse(GdpPackage sendPkg, GdpPackage recvPkg) {
      LogUtil.verbose("BLUEPRINT_NET", "init channel response ! " + recvPkg.toString());
      InitConnectionResponse response = JsonUtil.parseBean(recvPkg.getBodyText(), InitConnectionResponse.class);
      // A reply that cannot be parsed becomes a response with NetResponse.NET_ERR's code and
      // description, and the checks below then use those.
      if(response == null) {
         response = new InitConnectionResponse();
         NetResponse r = NetResponse.NET_ERR;
         response.setStateCode(r.getStateCode());
         response.setStateDesc(r.getStateDesc());
      }

      if(response.isSuccess()) {
         this.state = State.ChannelConnected;
         this.serverVersion = response.getServerVersion();
         RxBus.getInstance().post(new ServerVersionAction(this.serverKey, this.serverVersion));
         LogUtil.verbose("BLUEPRINT_NET", "init channel success ! " + this.serverKey);
         this.listener.onChannelStateChanged(this, 0, "", this.state);
      } else if(response.getStateCode() == 17) {
         SecurityUtil.setPublicKey(response.getCertSerialNo());
         this.initConnect();
      } else {
         this.onError(sendPkg, response.getStateCode(), response.getStateDesc());
      }

   }

   public ISendTask sendPackage(GdpPackage gp, IProtocolListener listener, int[] maxRetryTimes) {
      // Only encrypt type 0 is changed, to 1, and other types are kept. The caller's package
      // object is changed in place.
      if(gp.getEncryptType() == 0) {
         gp.setEncryptType((byte)1);
      }

      return this.innerChannel.sendPackage(gp, listener, maxRetryTimes);
   }

   public void setInnerChannel(GDChannel innerChannel) {
      this.innerChannel = innerChannel;
   }

   public void setListener(IChannelListener listener) {
      this.listener = listener;
   }

   public void setState(State state) {
      this.state = state;
   }

   public State state() {
      return this.state;
   }
}
