/*
 * Stand-in for the app's backend: the GDP ("BPTP") TCP side, on Netty 3 like the client.
 * Frames: 32-byte big-endian header, int bodyLength, body (JSON, optionally gzip and AES-128/ECB,
 * key = MD5(password)), optional int + attachment; a bare 00 00 00 00 is the heartbeat.
 * StandInBackend answers each request; this class frames, decrypts, replies and pushes.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class GdpServer {
    static final int MAGIC = 0x42505450; // "BPTP"
    static final Frame HEARTBEAT = new Frame();

    /** One decoded request or reply from a client. */
    static class Frame {
        int messageType, seq, op;
        byte encryptType;
        String body;
        byte[] attachment;
    }

    /** One connected client. */
    static class Conn {
        final Channel channel;
        boolean initDone;
        String userId;

        Conn(Channel channel) {
            this.channel = channel;
        }
    }

    private final StandInBackend backend;
    private final byte[] aesKey;
    private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
    private final AtomicInteger pushSeq = new AtomicInteger(1 << 24);
    private ServerBootstrap bootstrap;
    private Channel serverChannel;

    GdpServer(StandInBackend backend, String password) {
        this.backend = backend;
        try {
            this.aesKey = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    int start(String host, int port) {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(() -> Channels.pipeline(new Decoder(), new Handler()));
        bootstrap.setOption("child.tcpNoDelay", true);
        serverChannel = bootstrap.bind(new InetSocketAddress(host, port));
        return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
    }

    void stop() {
        for (Conn c : conns.values()) {
            c.channel.close().awaitUninterruptibly();
        }
        serverChannel.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    /** Sends a server request (messageType 1) to every initialised connection of userId (all if null). */
    int push(String userId, int op, String json) {
        int n = 0;
        for (Conn c : conns.values()) {
            if (c.initDone && (userId == null || userId.equals(c.userId))) {
                int seq = pushSeq.incrementAndGet();
                backend.log("gdp push op=" + op + " seq=" + seq + " to=" + c.userId + " " + json);
                c.channel.write(encode(1, seq, op, (byte) 1, json));
                n++;
            }
        }
        return n;
    }

    int sendRaw(String userId, byte[] bytes) {
        int n = 0;
        for (Conn c : conns.values()) {
            if (userId == null || userId.equals(c.userId)) {
                backend.log("gdp raw " + bytes.length + " bytes to=" + c.userId);
                c.channel.write(ChannelBuffers.wrappedBuffer(bytes));
                n++;
            }
        }
        return n;
    }

    /** Closes every client connection, as a server restart would. */
    void disconnectAll() {
        for (Conn c : conns.values()) {
            c.channel.close();
        }
    }

    ChannelBuffer encode(int messageType, int seq, int op, byte encryptType, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte compressType = 1;
        if (body.length > 512) {
            body = gzip(body);
            compressType = 2;
        }
        if (encryptType == 1) {
            body = aes(Cipher.ENCRYPT_MODE, body);
        }
        ChannelBuffer b = ChannelBuffers.buffer(36 + body.length);
        b.writeInt(MAGIC);
        b.writeByte(1); // stackVersion
        b.writeByte(messageType);
        b.writeShort(0); // statusCode
        b.writeLong(System.currentTimeMillis());
        b.writeInt(seq);
        b.writeInt(4 + body.length);
        b.writeInt(op);
        b.writeByte(1); // headerFlag
        b.writeByte(1); // bodyFormat JSON
        b.writeByte(encryptType);
        b.writeByte(compressType);
        b.writeInt(body.length);
        b.writeBytes(body);
        return b;
    }

    Frame decode(ChannelBuffer f) {
        Frame frame = new Frame();
        f.skipBytes(5);
        frame.messageType = f.readByte();
        f.skipBytes(10); // statusCode, time
        frame.seq = f.readInt();
        f.skipBytes(4); // length
        frame.op = f.readInt();
        f.skipBytes(2);
        frame.encryptType = f.readByte();
        byte compressType = f.readByte();
        byte[] body = new byte[f.readInt()];
        f.readBytes(body);
        byte[] att = null;
        if (f.readableBytes() >= 4) { // a compressed, unencrypted package ends with an empty attachment
            att = new byte[f.readInt()];
            f.readBytes(att);
        }
        if (frame.encryptType == 1) { // 5 is flagged but sent in plain, as the client does
            body = aes(Cipher.DECRYPT_MODE, body);
            att = att == null || att.length == 0 ? null : aes(Cipher.DECRYPT_MODE, att);
        }
        if (compressType == 2) {
            body = gunzip(body);
            att = att == null || att.length == 0 ? null : gunzip(att);
        }
        frame.body = new String(body, StandardCharsets.UTF_8);
        frame.attachment = att;
        return frame;
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed (key mismatch?)", e);
        }
    }

    static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return StandInBackend.readAll(in);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private class Decoder extends FrameDecoder {
        @Override
        protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buf) {
            if (buf.readableBytes() < 4) {
                return null;
            }
            int start = buf.readerIndex();
            if (buf.getInt(start) == 0) {
                buf.skipBytes(4);
                return HEARTBEAT;
            }
            if (buf.readableBytes() < 32) {
                return null;
            }
            int length = buf.getInt(start + 20);
            if (buf.getInt(start) != MAGIC || length < 4) {
                backend.log("gdp bad frame header, closing " + channel.getRemoteAddress());
                channel.close();
                buf.skipBytes(buf.readableBytes());
                return null;
            }
            if (buf.readableBytes() < 32 + length) {
                return null;
            }
            return buf.readBytes(32 + length);
        }
    }

    private class Handler extends SimpleChannelUpstreamHandler {
        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            conns.put(ctx.getChannel().getId(), new Conn(ctx.getChannel()));
            backend.log("gdp connected " + ctx.getChannel().getRemoteAddress());
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            conns.remove(ctx.getChannel().getId());
            backend.log("gdp closed " + ctx.getChannel().getRemoteAddress());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            backend.log("gdp error " + e.getCause());
            ctx.getChannel().close();
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            Conn conn = conns.get(ctx.getChannel().getId());
            if (e.getMessage() == HEARTBEAT) {
                backend.log("gdp heartbeat");
                ctx.getChannel().write(ChannelBuffers.wrappedBuffer(new byte[4]));
                return;
            }
            ChannelBuffer raw = (ChannelBuffer) e.getMessage();
            int seq = raw.getInt(raw.readerIndex() + 16);
            int op = raw.getInt(raw.readerIndex() + 24);
            Frame frame;
            try {
                frame = decode(raw);
            } catch (RuntimeException ex) {
                backend.log("gdp op=" + op + " seq=" + seq + " undecodable: " + ex.getMessage());
                ctx.getChannel().write(encode(2, seq, op, (byte) 0, StandInBackend.state(1, "包解析错误").toJSONString()));
                return;
            }
            backend.log("gdp op=" + op + " seq=" + seq + " type=" + frame.messageType + " " + frame.body);
            if (frame.messageType == 2) { // the client's reply to a push
                backend.pushReplies.add(StandInBackend.obj("op", op, "seq", seq, "body", JSON.parseObject(frame.body)));
                return;
            }
            if (backend.unansweredOps.contains(op)) {
                backend.log("gdp op=" + op + " seq=" + seq + " left unanswered");
                return;
            }
            JSONObject reply = backend.handle(conn, frame);
            String json = reply.toJSONString();
            backend.log("gdp reply op=" + op + " seq=" + seq + " " + json);
            ctx.getChannel().write(encode(2, seq, op, frame.encryptType, json));
        }
    }
}
