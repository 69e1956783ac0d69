/*
 * Keeps one shared Netty NIO client that opens TCP connections and sends what arrives on each to
 * the IChannel registered for it. registerChannel links a Netty channel id to its IChannel in
 * channelMap, and the last handler of every pipeline uses that map to deliver decoded packages,
 * disconnects and partial-receive progress through the private on* methods. Each connection's
 * pipeline runs an idle watcher, a frame decoder that reports progress, the encoder and that final
 * handler, in this order. channelMap is a ConcurrentHashMap because caller threads and NIO worker
 * threads both read and change it.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.handler.GdpFrameEncoder;
import com.zalderia.blueprint.net.message.core.handler.IdleStateProcessHandler;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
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
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class GDNioChannelBuilder implements IChannelManager {
   /**
    * Created once in the static block, so share() always returns the same builder, and there is
    * one bootstrap, timer and channel map per process.
    */
   private static GDNioChannelBuilder instance;
   private ClientBootstrap bootstrap;
   private Timer timer;
   private Map<Integer, IChannel> channelMap;

   static {
      instance = new GDNioChannelBuilder();
   }

   private GDNioChannelBuilder() {
      // This timer drives the 60-second idle check that every pipeline adds, and its thread gets a
      // fixed name.
      this.timer = new HashedWheelTimer(new ThreadFactory() {
         public Thread newThread(Runnable r) {
            return new Thread(r, "GDNioChannelBuilder-timer");
         }
      });
      this.channelMap = new ConcurrentHashMap<>();
      this.initBootStrap();
   }

   private void initBootStrap() {
      // One cached pool supplies the boss threads and another the worker threads, and every
      // connection from this builder shares both.
      this.bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
      ChannelPipelineFactory factory = new GdpPipeLineFactory();
      this.bootstrap.setPipelineFactory(factory);
      this.bootstrap.setOption("tcpNoDelay", true);
      // Connect attempts fail after 5000 ms, and both socket buffers are requested at 1048576
      // bytes.
      this.bootstrap.setOption("connectTimeoutMillis", 5000);
      this.bootstrap.setOption("sendBufferSize", 1048576);
      this.bootstrap.setOption("receiveBufferSize", 1048576);
   }

   private void onChannelDisconnected(Channel channel) {
      // The entry is removed rather than read, so each Netty channel tells its IChannel
      // onDisconnected at most once and leaves no stale entry behind.
      IChannel iChannel = this.channelMap.remove(channel.getId());
      if(iChannel != null) {
         iChannel.onDisconnected();
      }

   }

   private void onMessage(Channel channel, GdpPackage gp) {
      // A package for a Netty channel that has no registered IChannel is dropped without notice.
      // onReceiveProgress below does the same.
      IChannel iChannel = this.channelMap.get(channel.getId());
      if(iChannel != null) {
         iChannel.onReceivePackage(gp);
      }

   }

   private void onReceiveProgress(Channel channel, int packageSeq, double progress) {
      IChannel iChannel = this.channelMap.get(channel.getId());
      if(iChannel != null) {
         iChannel.onReceiveProgress(packageSeq, progress);
      }

   }

   public static GDNioChannelBuilder share() {
      return instance;
   }

   public IChannel build(IChannelListener listener) {
      return new GDChannel(this, listener);
   }

   public IChannel buildBindChannel(IChannelListener listener, int channelType, String serverKey) {
      // A channelType of 1 (CHANNEL_TYPE_SECURE) gives a secure inner channel, and any other
      // value, 2 included, gives a plain GDChannel. The bind channel listens to the inner channel,
      // and the caller's listener sees only the bind channel.
      GDBindChannel bindChannel = new GDBindChannel(listener);
      IChannel innerChannel = null;
      if(channelType == 1) {
         innerChannel = this.buildSecureChannel(bindChannel, serverKey);
      } else {
         innerChannel = this.build(bindChannel);
      }

      bindChannel.setInnerChannel(innerChannel);
      return bindChannel;
   }

   public IChannel buildSecureChannel(IChannelListener listener, String serverKey) {
      // All work of the secure channel is forwarded to its inner channel, so setInnerChannel must
      // run before the channel is returned and used.
      GDSecureChannel secureChannel = new GDSecureChannel(listener, serverKey);
      GDChannel innerChannel = new GDChannel(this, secureChannel);
      secureChannel.setInnerChannel(innerChannel);
      return secureChannel;
   }

   public ChannelFuture connect(InetSocketAddress addr) {
      return this.bootstrap.connect(addr);
   }

   public synchronized void reInitBootStrap() {
      // Closes every registered IChannel. The ConcurrentHashMap iterator is weakly consistent, so
      // entries removed while the loop runs cause no ConcurrentModificationException.
      Iterator<IChannel> iterator = this.channelMap.values().iterator();

      while(iterator.hasNext()) {
         IChannel ichannel = iterator.next();
         ichannel.close();
      }

   }

   public void registerChannel(IChannel channel, Channel channelImpl) {
      // Keyed by Netty channel id, so registering a second IChannel under the same id replaces the
      // first.
      this.channelMap.put(channelImpl.getId(), channel);
   }

   public void unregisterChannel(IChannel channel, Channel channelImpl) {
      // A null Netty channel, for example one that never connected, is ignored.
      if(channelImpl != null) {
         this.channelMap.remove(channelImpl.getId());
      }

   }

   public class GdpPipeLineFactory implements ChannelPipelineFactory {
      private GdpPipeLineFactory() {
      }

      public ChannelPipeline getPipeline() throws Exception {
         ChannelPipeline pipeline = Channels.pipeline();
         // Reader and writer idle times of 0 turn those checks off, so only an all-idle event
         // fires, after 60 seconds without reads or writes. IdleStateProcessHandler, added next,
         // handles it.
         pipeline.addLast("idle", new IdleStateHandler(GDNioChannelBuilder.this.timer, 0, 0, 60));
         pipeline.addLast("idleprocess", new IdleStateProcessHandler());
         pipeline.addLast("decoder", GDNioChannelBuilder.this.new GdpFrameProgressDecoder());
         pipeline.addLast("encoder", new GdpFrameEncoder());
         // Added last so that it receives decoded GdpPackage objects from the decoder above.
         pipeline.addLast("onmsg", new SimpleChannelUpstreamHandler() {
            public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
               // Passes the event on first, then removes the mapping and notifies the IChannel.
               ctx.sendUpstream(e);
               GDNioChannelBuilder.this.onChannelDisconnected(ctx.getChannel());
            }

            public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
               // Exceptions are only logged, and this handler does not close the channel.
               LogUtil.errorTagged("BLUEPRINT_NET", ctx.getName() + "\n" + e.getCause().getMessage());
            }

            public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
               Object message = e.getMessage();
               if(message instanceof GdpPackage) {
                  LogUtil.debugTagged("BLUEPRINT_NET", "received:" + message);
                  GDNioChannelBuilder.this.onMessage(ctx.getChannel(), (GdpPackage)message);
               } else {
                  LogUtil.debugTagged("BLUEPRINT_NET", "not a gdpPkg:" + message);
               }

            }
         });
         return pipeline;
      }
   }

   public class GdpFrameProgressDecoder extends FrameDecoder {
      private GdpFrameProgressDecoder() {
      }

      /**
       * Returning null waits for more bytes, and FrameDecoder calls again when data arrives. A
       * 4-byte leader that equals the EMPTY package's bytes is a 4-byte keep-alive frame. Any
       * other frame has a 32-byte header that starts with "BPTP", holds the sequence as an int at
       * offset 16 and the body length as an int at offset 20, and is followed by the body.
       */
      public Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
         if(buffer.readableBytes() < 4) {
            return null;
         } else {
            // The leader is read only to look at it. Resetting the index leaves the reader at the
            // start of the frame for every branch below.
            buffer.markReaderIndex();
            byte[] leader = new byte[4];
            buffer.readBytes(leader);
            buffer.resetReaderIndex();
            GdpPackage gdp = GdpPackage.EMPTY;
            // Consumes exactly the 4 leader bytes and returns the shared EMPTY instance.
            if(Arrays.equals(gdp.getBytes2(), leader)) {
               byte[] bytes = new byte[4];
               buffer.readBytes(bytes);
               return gdp;
            } else if(buffer.readableBytes() < 32) {
               return null;
            } else if(!Arrays.equals("BPTP".getBytes(), leader)) {
               channel.disconnect();
               return null;
            } else {
               int length = buffer.getInt(20);
               // The upper bound keeps 32 + length from overflowing an int.
               if(length < 0 || length > Integer.MAX_VALUE - 32) {
                  channel.disconnect();
                  return null;
               }

               int frameLength = 32 + length;
               // For example, a body length of 100 gives frameLength 132. With 66 bytes readable,
               // progress 0.5 is reported for the sequence at offset 16, and this happens on every
               // call until the frame is complete.
               if(buffer.readableBytes() < frameLength) {
                  int packageSeq = buffer.getInt(16);
                  double progress = (double)buffer.readableBytes() * 1.0D / (double)frameLength;
                  GDNioChannelBuilder.this.onReceiveProgress(channel, packageSeq, progress);
                  return null;
               } else {
                  int pkgSeq = 0;

                  try {
                     pkgSeq = buffer.getInt(16);
                     GdpPackage gp = new GdpPackage();
                     // If parseFrom returns false, frameLength bytes are read from the current
                     // reader index and wrapped by the byte-array constructor.
                     if(gp.parseFrom(buffer)) {
                        return gp;
                     }

                     byte[] lengthBytes = new byte[frameLength];
                     buffer.readBytes(lengthBytes);
                     return new GdpPackage(lengthBytes);
                  } catch (Throwable e) {
                     // Any failure reports progress 0 for the sequence read so far (0 if the
                     // failure came before it is read), and nothing is returned.
                     GDNioChannelBuilder.this.onReceiveProgress(channel, pkgSeq, 0.0D);
                     return null;
                  }
               }
            }
         }
      }
   }
}
