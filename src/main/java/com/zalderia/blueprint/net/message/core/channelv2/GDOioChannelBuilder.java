/*
 * Keeps one shared Netty client on blocking OIO sockets and delivers decoded packages and
 * disconnects to the IChannel registered for each connection. registerChannel stores the link from
 * Netty channel id to IChannel, and the last handler of the pipeline looks it up. When
 * GDChannelMaintainer reports long host sessions, each new pipeline also gets a 180-second idle
 * watcher whose IdleHandler closes the mapped channel. Unlike the NIO builder, it uses the plain
 * GdpFrameDecoder, so it reports no receive progress, and it sets no socket buffer sizes.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.handler.GdpFrameDecoder;
import com.zalderia.blueprint.net.message.core.handler.GdpFrameEncoder;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class GDOioChannelBuilder implements IChannelManager {
   /**
    * Created eagerly in the static block, so share() always returns this one builder.
    */
   private static GDOioChannelBuilder instance;
   private ClientBootstrap bootstrap;
   private final int IDLE_TIME = 180;
   private Map<Integer, IChannel> channelMap;
   private Timer trigger;

   static {
      instance = new GDOioChannelBuilder();
   }

   private GDOioChannelBuilder() {
      this.channelMap = new ConcurrentHashMap<>();
      // Used only by the idle handlers, which are added only when long host sessions are on.
      this.trigger = new HashedWheelTimer(new ThreadFactory() {
         public Thread newThread(Runnable r) {
            return new Thread(r, "GDOioChannelBuilder-timer");
         }
      });
      this.initBootStrap();
   }

   private void initBootStrap() {
      // With OIO, each open connection holds one thread from this cached pool for as long as it
      // lives.
      this.bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(Executors.newCachedThreadPool()));
      ChannelPipelineFactory factory = new GdpPipeLineFactory();
      this.bootstrap.setPipelineFactory(factory);
      this.bootstrap.setOption("tcpNoDelay", true);
      this.bootstrap.setOption("connectTimeoutMillis", 5000);
   }

   private void onChannelDisconnected(Channel channel) {
      // The entry is removed rather than read, so onDisconnected reaches each IChannel at most
      // once per Netty channel.
      IChannel iChannel = this.channelMap.remove(channel.getId());
      if(iChannel != null) {
         iChannel.onDisconnected();
      }

   }

   /**
    * Returns whether a registered IChannel took the package. Packages for unregistered channels
    * are dropped.
    */
   private boolean onMessage(Channel channel, GdpPackage gp) {
      IChannel iChannel = this.channelMap.get(channel.getId());
      if(iChannel != null) {
         iChannel.onReceivePackage(gp);
         return true;
      } else {
         return false;
      }
   }

   public static GDOioChannelBuilder share() {
      return instance;
   }

   public IChannel build(IChannelListener listener) {
      return new GDChannel(this, listener);
   }

   public IChannel buildBindChannel(IChannelListener listener, int channelType, String serverkey) {
      // A channelType of 1 gives a secure inner channel, and every other value gives a plain
      // GDChannel. The bind channel is the inner channel's listener.
      GDBindChannel bindChannel = new GDBindChannel(listener);
      IChannel innerChannel = null;
      if(channelType == 1) {
         innerChannel = this.buildSecureChannel(bindChannel, serverkey);
      } else {
         innerChannel = this.build(bindChannel);
      }

      bindChannel.setInnerChannel(innerChannel);
      return bindChannel;
   }

   public IChannel buildSecureChannel(IChannelListener listener, String serverkey) {
      // setInnerChannel must run before the secure channel is used, because it forwards everything
      // to the inner channel.
      GDSecureChannel secureChannel = new GDSecureChannel(listener, serverkey);
      GDChannel innerChannel = new GDChannel(this, secureChannel);
      secureChannel.setInnerChannel(innerChannel);
      return secureChannel;
   }

   public ChannelFuture connect(InetSocketAddress addr) {
      return this.bootstrap.connect(addr);
   }

   public synchronized void reInitBootStrap() {
      // Closes every registered channel. The weakly consistent iterator allows entries to be
      // removed while the loop runs.
      Iterator<IChannel> iterator = this.channelMap.values().iterator();

      while(iterator.hasNext()) {
         IChannel ichannel = iterator.next();
         ichannel.close();
      }

   }

   public void registerChannel(IChannel channel, Channel channelImpl) {
      // An IChannel registered under the same Netty channel id replaces any earlier one.
      this.channelMap.put(channelImpl.getId(), channel);
   }

   public void unregisterChannel(IChannel channel, Channel channelImpl) {
      // Does nothing when the channel never got a Netty channel.
      if(channelImpl != null) {
         this.channelMap.remove(channelImpl.getId());
      }

   }

   /**
    * Reacts only to ALL_IDLE and ignores reader-idle and writer-idle events. It closes through the
    * IChannel so that the channel's own close steps run.
    */
   public class IdleHandler extends IdleStateAwareChannelHandler {
      public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
         if(e.getState() == IdleState.ALL_IDLE) {
            IChannel ichannel = GDOioChannelBuilder.this.channelMap.get(e.getChannel().getId());
            if(ichannel != null) {
               ichannel.close();
            }
         }

      }
   }

   public class GdpPipeLineFactory implements ChannelPipelineFactory {
      private GdpPipeLineFactory() {
      }

      public ChannelPipeline getPipeline() throws Exception {
         ChannelPipeline pipeline = Channels.pipeline();
         // This is checked each time a connection's pipeline is built, so changing the setting
         // affects only later connections.
         if(GDChannelMaintainer.shared().isUseHostLongSession()) {
            // Reader, writer and all-idle times are all 180 seconds, so ALL_IDLE fires after 180
            // seconds with neither a read nor a write.
            pipeline.addLast("ideltime", new IdleStateHandler(GDOioChannelBuilder.this.trigger, 180, 180, 180));
            pipeline.addLast("idleprocess", GDOioChannelBuilder.this.new IdleHandler());
         }

         pipeline.addLast("decoder", new GdpFrameDecoder());
         pipeline.addLast("encoder", new GdpFrameEncoder());
         pipeline.addLast("onmsg", new SimpleChannelUpstreamHandler() {
            public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
               LogUtil.warnTagged("BLUEPRINT_NET", "oio channelDisconnected" + e);
               // The event is passed on before the mapping is removed and the IChannel is
               // notified.
               ctx.sendUpstream(e);
               GDOioChannelBuilder.this.onChannelDisconnected(ctx.getChannel());
            }

            public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
               // Only logged. The connection is left as it is.
               LogUtil.errorTagged("BLUEPRINT_NET", ctx.getName() + "\n" + e.getCause().getMessage());
            }

            public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
               Object message = e.getMessage();
               if(message instanceof GdpPackage) {
                  LogUtil.debugTagged("BLUEPRINT_NET", "received:" + message);
                  GDOioChannelBuilder.this.onMessage(ctx.getChannel(), (GdpPackage)message);
               } else {
                  LogUtil.debugTagged("BLUEPRINT_NET", "not a gdpPkg:" + message);
               }

            }
         });
         return pipeline;
      }
   }
}
