/*
 * Represents one binary protocol frame and converts between its fields and the bytes sent on the
 * network. For an outgoing frame, the body is text or an object turned into JSON. prepare() then
 * compresses it, runs the cipher pass, and has encodeRaw() write the big-endian header, body and
 * optional attachment into rawBytes. An incoming frame goes the other way: parseRaw() and
 * decodeFrom() read the header, cut out the body and attachment, run the cipher pass, gunzip and
 * rebuild the body text. The static secretConfig supplies the key digest that every cipher call
 * shares. The built flag stops a frame from being encoded twice.
 */
package com.zalderia.blueprint.net.message.core.protocol;

import android.util.Base64;

import com.zalderia.blueprint.net.message.core.MessageGZIP;
import com.zalderia.blueprint.net.message.core.SecurityUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.jboss.netty.buffer.AbstractChannelBuffer;
import org.jboss.netty.buffer.BigEndianHeapChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffer;

public class GdpPackage {
    /**
     * Shared marker for a frame that needs no handling. It holds four zero raw bytes and is marked
     * built, so it is never parsed or encoded. Every other field keeps its default, and
     * isEmptyPackage() compares against it by value.
     */
    public static final GdpPackage EMPTY = new GdpPackage(new byte[4],true);
    public byte stackVersion = 1;
    public byte messageType = 1;
    public byte headerFlag = 1;
    public byte bodyFormat = 1;
    public byte compressType = 1;
    public String label;
    public int opcode;
    public int seq;
    /**
     * Value of the header length field: 4 for the body-length int, plus the body size, plus 4 and
     * the attachment size when an attachment is present. The fixed 36-byte header is not counted.
     */
    public int length;
    public byte encryptType;
    /**
     * bodyLength comes from the header on receipt. attachmentLength is only set when decodeFrom
     * finds more than 4 bytes left after the body.
     */
    public int bodyLength, attachmentLength;
    public BodyWrapper body;
    public byte[] attachment;
    public long time;
    public short statusCode;
    // 打包成整个buffer
    public byte[] rawBytes;

    /**
     * Set once rawBytes holds an encoded frame, or when the frame was handed in ready-made. While
     * it is true, prepare() returns at once, so later field changes are not re-encoded.
     */
    public volatile boolean built = false;

    // 密钥
    public static SecretConfig secretConfig = new SecretConfig(SecurityUtil.generateRandomId());

    // 密钥
    public static byte[] secretKey = new String("SM4_KEY_PLACEHOLDER").getBytes();

    public byte getEncryptType() {
        return encryptType;
    }

    public static byte encryptTypeOf(GdpPackage pkg) {
        return pkg.encryptType;
    }


    // 加密
    public static byte[] encrypt(byte[] data, int encrypt_flag) throws Exception {
        // Only flag 1 changes the data, through a SecurityUtil AES routine keyed with the digest
        // from secretConfig. Any other flag, including 5, returns the same array untouched.
        switch (encrypt_flag) {
            case 1:
                byte[] result = SecurityUtil.decryptAes(data, getSecretDigest());
                return result;

            default:
                return data;
        }
    }

    // 解密
    public static byte[] decrypt(byte[] data, int encrypt_flag) throws Exception {
        // Mirror of encrypt: flag 1 goes through the other SecurityUtil AES routine with the same
        // digest key, and every other flag returns the input array itself.
        switch (encrypt_flag) {
            case 1:
                byte[] result = SecurityUtil.encryptAes(data, getSecretDigest());
                return result;

            default:
                return data;
        }
    }

    public static String getSecretCipher() {
        return secretConfig.encryptedPassword;
    }

    public static String getSecretDigest() {
        return secretConfig.passwordDigest;
    }

    /**
     * Builds an outgoing frame from text. The body is UTF-8 encoded at once, so its length is
     * known without syncFromObject. rawBytes stays null until prepare().
     */
    public GdpPackage(int opcode, byte encryptType, byte compressType, byte messageType, int seq, byte headerFlag, byte bodyFormat, long time, short statusCodeByShort,
                      String bodyText, byte[] attachment) {
        this.opcode = opcode;
        this.encryptType = encryptType;
        this.compressType = compressType;
        this.messageType = messageType;
        this.seq = seq;
        this.headerFlag = headerFlag;
        this.bodyFormat = bodyFormat;
        this.time = time;
        this.statusCode = statusCodeByShort;
        this.body = new BodyWrapper(bodyText);
        this.attachment = attachment;
    }

    /**
     * Builds an outgoing frame around an object. The body has no bytes and length 0 until
     * prepare() calls syncFromObject to turn it into JSON. A String declared as Object picks this
     * overload, so it goes through JsonUtil instead of being UTF-8 encoded directly.
     */
    public GdpPackage(int opcode, byte encryptType, byte compressType, byte messageType, int seq, byte headerFlag, byte bodyFormat, long time, short statusCodeByShort,
                      Object bodyObject, byte[] attachment) {
        this.opcode = opcode;
        this.encryptType = encryptType;
        this.compressType = compressType;
        this.messageType = messageType;
        this.seq = seq;
        this.headerFlag = headerFlag;
        this.bodyFormat = bodyFormat;
        this.time = time;
        this.statusCode = statusCodeByShort;
        this.body = new BodyWrapper(bodyObject);
        this.attachment = attachment;
    }

    /**
     * With isBuildByClient true, the bytes are taken as an already encoded frame and marked built,
     * so prepare() will not encode them again. Otherwise they are parsed. A parse failure is only
     * logged, leaving whatever fields were read so far in place.
     */
    public GdpPackage(byte[] rawBytes, boolean isBuildByClient) {
        this.rawBytes = rawBytes;
        if (isBuildByClient) {
            //自己打包,此处不再解析
            this.built = true;
        } else {
            //服务端发过来初始rawBytes,此处需要解析
            try {
                parseRaw();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * 服务端推送的消息进来,即服务端主动发送过来的消息!
     *
     * @param rawBytes 网络接口收到包
     */
    public GdpPackage(byte[] rawBytes) {
        // Unlike the two-argument form, a parse failure here is rethrown wrapped in
        // RuntimeException.
        this.rawBytes = rawBytes;

        try {
            parseRaw();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public GdpPackage() {

    }


    // 由buffer解析出Request

    public static GdpPackage fromBytes(byte[] bytes) {
        // Reads only the fixed 36-byte header and leaves the body and attachment unset. Any
        // exception, such as input shorter than the header, is swallowed, and a fresh default
        // frame is returned instead of the partly read one.
        try {
            GdpPackage pkg = new GdpPackage();
            AbstractChannelBuffer cb = new BigEndianHeapChannelBuffer(bytes);
            pkg.readHeader(cb);
            return pkg;
        } catch (Exception e) {
            // 解析失败时返回空包
        }
        return new GdpPackage();
    }

    /**
     * Header layout, big-endian: a 4-byte label, then version and message type bytes, a 2-byte
     * status and an 8-byte time. Next come 4-byte seq, length and opcode, then header flag, body
     * format, encrypt type and compress type bytes, and a 4-byte body length: 36 bytes in all. A
     * version other than 1 stops reading after the fifth byte and marks the frame as message type
     * 2 with status 10, which isProtocolError() reports.
     */
    public final void readHeader(ChannelBuffer cb) {
        byte[] head = new byte[4];
        cb.readBytes(head);
        this.label = new String(head);
        this.stackVersion = cb.readByte();
        if (stackVersion != 1) {
            // 协议有差异的情况下,就统一设置为异常消息
            this.messageType= 2;
            this.statusCode = 10;
            return;
        }

        this.messageType = cb.readByte();
        this.statusCode = cb.readShort();
        this.time = cb.readLong();
        this.seq = cb.readInt();
        this.length = cb.readInt();
        this.opcode = cb.readInt();
        this.headerFlag = cb.readByte();
        this.bodyFormat = cb.readByte();
        this.encryptType = cb.readByte();
        this.compressType = cb.readByte();
        this.bodyLength = cb.readInt();
    }

    /**
     * 释放包的内存
     */
    public void clearRawData() {
        // EMPTY is shared, so its raw bytes are kept. The check is by value, so any frame equal to
        // EMPTY is left untouched as well.
        if(!isEmptyPackage()) {
            this.rawBytes = null;
            this.attachment = null;
        }

    }


    /**
     * 请求发送给服务端之前对加密类型进行设置
     */
    public void setEncryptType(byte type) {
        // Both branches store the value unchanged. Only types 1 and 5 later trigger the cipher
        // pass in prepare() and decodeFrom().
        switch (type) {
            case 1:
                this.encryptType = type;
                break;

            default:
                this.encryptType = type;
        }
    }

    public void setSeq(int seq) {
        this.seq=seq;
    }


    /**
     * 由body bytes 构建text内容
     */
    public void decompressBody() throws UnsupportedEncodingException {
        if (isLogEnabled()) {
            logDebug("解压前：body=" + this.body.bodyLength + ",attachment=" + (attachment == null ? 0 : attachment.length));
        }

        // Body and attachment are gunzipped independently, and compressType is left as it was. The
        // body text is not refreshed here, so decodeText() must run afterwards, as decodeFrom
        // does.
        this.body.decompress();
        this.attachment = MessageGZIP.decompress(this.attachment);

        if (isLogEnabled()) {
            logDebug("解压后：body=" + this.body.bodyLength + ",attachment=" + (attachment == null ? 0 : attachment.length));
        }
    }

    // 由text内容构建出body bytes
    // 并设置解压标志
    public void compressBody() throws UnsupportedEncodingException {
        // The flag is set before compressing so that encodeRaw writes 2, which makes decodeFrom on
        // the receiving side gunzip the body and attachment.
        this.compressType = 2;
        if (isLogEnabled()) {
            logDebug("压缩前：body=" + this.body.bodyLength + ","
                    + "attachment=" + (attachment == null ? 0 : attachment.length));
        }

        this.body.compress();
        this.attachment = MessageGZIP.compress(this.attachment);

        if (isLogEnabled()) {
            logDebug("压缩后：body=" + this.body.bodyLength + "," + "attachment=" + (attachment == null ? 0 : attachment.length));
        }
    }

    public void encryptBody() throws Exception {
        // The body is always passed through the cipher. An empty attachment is turned into null,
        // so encodeRaw drops the attachment section entirely. decodeFrom calls this on received
        // frames.
        this.body.encrypt();

        byte[] temp = attachment;
        if (temp != null && temp.length != 0) {
            attachment = encrypt(temp, encryptType);
        } else {
            attachment = null;
        }
    }

    public void decryptBody() throws Exception {
        // Handles the attachment the same way as encryptBody. prepare() calls this on outgoing
        // frames before encoding.
        this.body.decrypt();

        byte[] temp = attachment;
        if (temp != null && temp.length != 0) {
            attachment = decrypt(temp, encryptType);
        } else {
            attachment = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GdpPackage that = (GdpPackage) obj;

        // label, bodyLength and attachmentLength are not compared. built and rawBytes are, so the
        // same frame before and after prepare() is unequal.
        if (stackVersion != that.stackVersion) return false;
        if (messageType != that.messageType) return false;
        if (statusCode != that.statusCode) return false;
        if (time != that.time) return false;
        if (seq != that.seq) return false;
        if (length != that.length) return false;
        if (opcode != that.opcode) return false;
        if (headerFlag != that.headerFlag) return false;
        if (bodyFormat != that.bodyFormat) return false;
        if (encryptType != that.encryptType) return false;
        if (compressType != that.compressType) return false;
        if (built != that.built) return false;
        // BodyWrapper does not override equals, so two frames match on body only when they share
        // one wrapper or both have none.
        if (body != null ? !body.equals(that.body) : that.body != null) return false;
        if (!Arrays.equals(attachment, that.attachment)) return false;
        return Arrays.equals(rawBytes, that.rawBytes);

    }

    public final void encodeRaw() {
        // Capacity is length + 32, which is the 36-byte header minus the 4 bytes already counted
        // in length. Example: a 100-byte body and a 20-byte attachment give length 4 + 100 + 24 =
        // 128 and a 160-byte array, filled by 36 + 100 + 4 + 20 = 160 written bytes.
        length = 4 + body.getLength() + (attachment == null ? 0 : attachment.length + 4);
        rawBytes = new byte[length + 32/*随便多预留点空间*/];

        AbstractChannelBuffer cb = new BigEndianHeapChannelBuffer(rawBytes);
        // The writer index is reset to 0 because wrapping an array starts the buffer with the
        // whole array marked as already written.
        cb.setIndex(0, 0);//从头开始写
        cb.writeBytes("BPTP".getBytes());
        cb.writeByte(stackVersion);
        cb.writeByte(messageType);
        cb.writeShort(statusCode);
        cb.writeLong(time);
        cb.writeInt(seq);
        cb.writeInt(length);
        cb.writeInt(opcode);
        cb.writeByte(headerFlag);
        cb.writeByte(bodyFormat);
        cb.writeByte(encryptType);
        cb.writeByte(compressType);
        // This is the current byte count, after any compression or cipher pass done by prepare().
        cb.writeInt(body.getLength());
        cb.writeBytes(body.getBytes3());
        // A non-null but empty attachment was counted in length yet nothing is written here,
        // leaving 4 zero bytes at the end. decodeFrom ignores a tail of 4 bytes or fewer.
        if (attachment != null && attachment.length != 0) {
            cb.writeInt(attachment.length);
            cb.writeBytes(attachment);
        }
    }

    //// >>>>>>>>>>>>>>>>>>开放出来的一些方法

    /**
     * 获取请求体的字符串
     */
    public String getBodyText() {
        // For a received frame this is the text set by decodeText after the cipher pass and
        // decompression. For an object body it stays null until syncFromObject runs.
        if (body == null) {
            return null;
        }
        return body.getText();
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, with the body by identity, so equal frames always hash
        // alike.
        int result = stackVersion;
        result = 31 * result + (int) messageType;
        result = 31 * result + (int) statusCode;
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + seq;
        result = 31 * result + length;
        result = 31 * result + opcode;
        result = 31 * result + (int) headerFlag;
        result = 31 * result + (int) bodyFormat;
        result = 31 * result + (int) encryptType;
        result = 31 * result + (int) compressType;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (attachment != null ? Arrays.hashCode(attachment) : 0);
        result = 31 * result + (built ? 1 : 0);
        result = 31 * result + (rawBytes != null ? Arrays.hashCode(rawBytes) : 0);
        return result;
    }

    /**
     * 获取请求对象
     */
    public Object getBodyObject() {
        // Only the object constructor sets this. Frames parsed from bytes return null here, and
        // their payload is read through getBodyText().
        if (body == null) {
            return null;
        }

        return body.bodyObject;
    }

    //载入到内存中的整个包的raw bytes
    public byte[] getBytes2() {
        // Null on an outgoing frame until encodeRaw runs, and null again after clearRawData(). For
        // a received frame it is the array the frame was built from.
        return rawBytes;
    }

    public byte getMessageType() {
        return messageType;
    }

    public int getOpcode() {
        return opcode;
    }

    public int getSeq() {
        return this.seq;
    }

    public short getStatusCode() {
        return statusCode;
    }

    /**
     * 准备要发送出去的包
     * 去写buffer
     */
    public void prepare() {
        // Order matters: the object is serialised first, then compressed, then passed through the
        // cipher, and only then encoded. decodeFrom undoes these steps in reverse order.
        if (built) { //防止多次编码
            return;
        }

        // 内存里的内容同步到压缩前的数据
        if (body != null) {
            body.syncFromObject();
        }

        try {
            //对于很小的内容,不压缩
            if (compressType == 2 || body.getLength() > 512 || (attachment != null && attachment.length > 512)) {
                compressBody();
            }
        } catch (UnsupportedEncodingException e) {
            // A failure in either step goes to ExceptionHandler, and encoding still goes ahead
            // with whatever bytes the body holds at that point.
            ExceptionHandler.getInstance().handle(e);
        }

        //加密
        try {
            // Types 1 and 5 both run the pass, but the static switch only changes the bytes for
            // type 1.
            if (encryptType == 1 || encryptType == 5) {
                decryptBody();
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }

        encodeRaw();
        // Once built is set, later prepare() calls return at once, so compression and the cipher
        // pass are never applied twice.
        built = true;
    }

    public boolean isLogEnabled() {
        return LogUtil.isLoggable("BLUEPRINT_NET");
    }


    public boolean isProtocolError() {
        // Status 10 is the value readHeader assigns when the stack version is not 1.
        return getStatusCode() == 10;
    }

    @Override
    public String toString() {

        try {
            // If building the full string throws, the catch falls back to a form without the body.
            return "Package [label=" + label
                    + ", opcode=" + opcode + ", _attachment="
                    + (attachment == null ? "0" : attachment.length)
                    + ", _bodyLength=" + bodyLength + ", _body=" + body
                    + ", _bodyFormat=" + bodyFormat + ", _compressType=" + compressType
                    + ", _encryptType=" + encryptType + ", _length="
                    + length + ", _messageType=" + messageType + ", _seq=" + seq
                    + ", _stackVersion=" + stackVersion + ", _statusCode="
                    + statusCode + ", _time=" + time + "]";
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
            return "Package [label=" + label
                    + ", opcode=" + opcode
                    + ", _attachment=" + (attachment == null ? "null" : "")
                    + ", _bodyLength=" + bodyLength
                    + ", _bodyFormat=" + bodyFormat
                    + ", _compressType=" + compressType
                    + ", _encryptType=" + encryptType
                    + ", _length=" + length
                    + ", _messageType=" + messageType
                    + ", _seq=" + seq
                    + ", _stackVersion=" + stackVersion
                    + ", _statusCode=" + statusCode
                    + ", _time=" + time + "]";
        }
    }

    /**
     * 判断这个package是不是一个空的package，空的package，表示不需要处理
     *
     * @return true 空的package，目前空的package包含4个0
     */
    public boolean isEmptyPackage() {
        // A frame counts as empty only if every compared field, the built flag and the raw bytes
        // match EMPTY. That means four zero bytes, default header fields and no body.
        return this.equals(EMPTY);
    }

    public void logDebug(String msg) {
        LogUtil.debugTagged("BLUEPRINT_NET", msg);
    }


    // 由rawBytes所存的数据解析出来各内容
    public final void parseRaw() throws Exception {
        // The buffer wraps rawBytes directly, so rawBytes must be set before this is called.
        BigEndianHeapChannelBuffer cb = new BigEndianHeapChannelBuffer(rawBytes);
        decodeFrom(cb);
    }

    public boolean parseFrom(ChannelBuffer cb) throws Exception {
        // Always returns true; a malformed frame shows up as an exception instead.
        decodeFrom(cb);
        return true;
    }


    public final void decodeFrom(ChannelBuffer cb) throws Exception {

        readHeader(cb);
        // The label must be BPTP, the same four bytes encodeRaw writes, or the frame is rejected.
        if (!"BPTP".equals(label)) {
            //标识号不对,应该是网络杂包
            throw new RuntimeException("包解析错误");
        }

        // 正文buffer
        if (bodyLength > 0 ) {
            // The bodyLength from the header must fit in the bytes left, otherwise the frame is
            // rejected rather than read short.
            if (cb.readableBytes() < bodyLength) {
                throw new RuntimeException("包解析错误 ,包正文长度 = " + bodyLength + "，但是buffer剩余长度=" + cb.readableBytes());
            }
            byte[] bodyRawBytes = new byte[bodyLength];
            cb.readBytes(bodyRawBytes);
            this.body = new BodyWrapper(bodyRawBytes);
        } else {
            // An empty body still gets a wrapper, so the later steps can use body without null
            // checks.
            this.body = new BodyWrapper(new byte[0]);
        }

        // 附件buffer
        if (cb.readableBytes() > 4) {
            attachmentLength = cb.readInt();
            if (attachmentLength < 0 || cb.readableBytes() < attachmentLength) {
                throw new RuntimeException("包解析错误 ,包附件长度 = " + attachmentLength + "，但是buffer剩余长度=" + cb.readableBytes());
            }
            attachment = new byte[attachmentLength];
            cb.readBytes(attachment);
        }


        // 对收到的包进行解码
        //解密
        if (encryptType == 1 || encryptType == 5) {
            // Runs in reverse of prepare(): the cipher pass for types 1 and 5 first, then gunzip
            // when compressType is 2.
            encryptBody();
        }

        // 解压
        if (compressType == 2) {
            decompressBody();
        }

        // 设置包正文
        body.decodeText();
    }

    /**
     * Inner rather than static, so each wrapper reads its owning frame's encryptType at the moment
     * encrypt() or decrypt() runs. compress, decompress and the cipher methods update bodyBytes
     * and bodyLength but leave bodyText unchanged.
     */
    public class BodyWrapper {

        /**
         * 原始字节流
         */
        public byte[] bodyBytes;
        /**
         * 解析的text
         */
        public String bodyText;
        /**
         * 原始字节流的解析出来的对象
         */
        public Object bodyObject;
        //原始字节流的长度
        public int bodyLength;
        /**
         * Every conversion between bytes and text in the wrapper uses this charset.
         */
        public String charset = "utf-8";

        /**
         * Text is decoded straight from the given bytes, which for a received frame may still be
         * compressed or enciphered. decodeText() replaces it later.
         */
        public BodyWrapper(byte[] bodyBytes) {
            try {
                this.bodyBytes = bodyBytes;
                this.bodyLength = bodyBytes.length;
                this.bodyText = new String(bodyBytes, charset);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        public BodyWrapper(String bodyText) {
            try {
                this.bodyBytes = bodyText.getBytes(charset);
                this.bodyLength = bodyBytes.length;
                this.bodyText = bodyText;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Leaves the bytes null and the length 0 until syncFromObject fills them before
         * compression or encoding.
         */
        public BodyWrapper(Object bodyObject) {
            this.bodyObject = bodyObject;
        }

        // 解压缩
        public void decompress() throws UnsupportedEncodingException {
            this.bodyBytes = MessageGZIP.decompress(bodyBytes);
            updateLength();
        }

        // 将原文压缩
        public void compress() throws UnsupportedEncodingException {
            this.bodyBytes = MessageGZIP.compress(bodyBytes);
            updateLength();
        }

        public void encrypt() throws Exception {
            // Uses the outer frame's current encryptType, so the value set before prepare()
            // decides whether the bytes change.
            this.bodyBytes = GdpPackage.encrypt(bodyBytes, encryptTypeOf(GdpPackage.this));
            updateLength();
        }

        public void decrypt() throws Exception {
            this.bodyBytes = GdpPackage.decrypt(bodyBytes, encryptTypeOf(GdpPackage.this));
            updateLength();
        }

        // 获取解压后的正文
        public String getText() {
            return bodyText;
        }

        public byte[] getBytes3() {
            return bodyBytes;
        }

        // 获得实际的body正文长度，有可能正文没有填写
        public int getLength() {
            return bodyLength;
        }

        // 由字节内容设置正文
        public void decodeText() throws UnsupportedEncodingException {
            this.bodyText = new String(bodyBytes, charset);
        }

        // 打包前需要同步
        public void syncFromObject() {
            try {
                if (bodyObject != null) {
                    // Only object bodies are serialised here; for text or byte bodies this call
                    // has no effect.
                    bodyText = JsonUtil.toJsonString(bodyObject);
                    bodyBytes = bodyText.getBytes(charset);
                    this.bodyLength = bodyBytes.length;
                }

            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        public final void updateLength() {
            bodyLength = bodyBytes != null ? bodyBytes.length : 0;//若原文是空则为0
        }

        @Override
        public String toString() {
            // Shows only the text, which is null for an object body that has not been synced yet.
            return "BodyWrapper [_body=" + bodyText + "]";
        }

    }

    /**
     * 密钥
     */
    public static class SecretConfig {
        /**
         * The digest is the Base64 text of the MD5 of the password bytes. Base64.DEFAULT ends it
         * with a newline, which stays part of the key string every cipher pass receives.
         */
        public String password = "PASSWORD_PLACEHOLDER";
        public String encryptedPassword = SecurityUtil.encryptPassword(password);
        public String passwordDigest = new String(Base64.encode(MD5Util.digestBytes(password.getBytes()),Base64.DEFAULT));

        public SecretConfig(String password) {

        }
    }

}
