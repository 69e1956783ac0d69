/*
 * Turns request objects into GdpPackage frames and sends them through the shared
 * GDChannelMaintainer, choosing a session or temporary channel from the request type. send2 wraps
 * the caller's consumer in a Task. The Task's callbacks either parse the reply body into the given
 * response class or build a failure response, and pass the result on through ThreadUtil.deliver.
 * Package building and sending run via ThreadUtil.execute, so every send call returns before the
 * package exists. The two OnSubscribe classes expose the same sending as an RxJava Single, one for
 * typed requests and one for raw JSON.
 */
package com.zalderia.blueprint.net.message.core;

import com.alibaba.fastjson.JSON;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.channelv2.buz.task.Task;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.core.protocol.RequestInfo;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 *
 * 请求发送助手
 *
 */
public class MessageSendHelper {

    /**
     * The synchronized wrapper makes single get or put calls thread-safe; iterating over it still
     * needs a lock on the map.
     */
    public static final Map<String, List<RequestInfo>> requestInfos = Collections.synchronizedMap(new HashMap<String, List<RequestInfo>>());

    /**
     * 构建任务并在后台线程发送请求，响应通过consumer回调
     */
    public static <T extends NetRequest, S extends NetResponse> Task send2(final IChannel.Type type, final T request, final Class<S> responseClass,
            final byte[] payload, final int[] indexes, final Consumer<NetResponse> consumer) {
        final Task task = new Task() {
            @Override
            public void onResponse(GdpPackage requestPackage, GdpPackage responsePackage) {
                // The base Task handling runs first, before the reply is parsed and delivered.
                super.onResponse(requestPackage, responsePackage);
                NetResponse netResponse = JsonUtil.parseBean(responsePackage.getBodyText(), responseClass);
                // A body that parses to null becomes NetResponse.NULL, so the consumer never
                // receives null from this path.
                ThreadUtil.deliver(consumer, netResponse == null ? NetResponse.NULL : netResponse);
            }
            @Override
            public void onError(GdpPackage requestPackage, int code, String msg) {
                super.onError(requestPackage, code, msg);
                // Errors are turned into a response of the requested class, so the consumer sees
                // failures through the same callback as successes.
                ThreadUtil.deliver(consumer, NetResponse.fail(responseClass, code, msg));
            }
        };
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                GdpPackage pkg = buildObjectPackage(request.operationCode(), request, payload);
                // accountId and serverId together form the key that selects which connection
                // carries the package.
                String serverKey = GDChannelMaintainer.buildComplexServerKey(request.getAccountId(), request.getServerId());
                GDChannelMaintainer.shared().send(serverKey, task, pkg, indexes, type);
            }
        });
        // The task is returned at once, possibly before the background run has built or sent the
        // package.
        return task;
    }

    /**
     * 发送请求
     */
    public static <T extends NetRequest, S extends NetResponse> void sendRequest(final T request, final Class<S> responseClass, final Consumer<NetResponse> consumer) {
        // Without binary data or indexes, the package carries only the JSON body.
        sendRequestAuto(request, responseClass, null, null, consumer);
    }

    /**
     * 发送请求
     */
    public static <T extends NetRequest, S extends NetResponse> void sendRequestWithData(final T request, final Class<S> responseClass, final byte[] binaryData, final Consumer<NetResponse> consumer) {
        sendRequestAuto(request, responseClass, binaryData, null, consumer);
    }

    /**
     * 发送请求
     */
    public static <T extends NetRequest, S extends NetResponse> void sendRequestAuto(final T request, final Class<S> responseClass, final byte[] binaryData, final int[] indexes, final Consumer<NetResponse> consumer) {
        // SessionNetRequest subclasses go over the session channel; every other request uses a
        // temporary channel.
        if (request instanceof SessionNetRequest) {
            send2(IChannel.Type.ChannelSession, request, responseClass, binaryData, indexes, consumer);
        } else {
            send2(IChannel.Type.ChannelTemp, request, responseClass, binaryData, indexes, consumer);
        }
    }

    /**
     * All request builders set the same fixed header bytes, sequence number 0 and the current time
     * in milliseconds, so packages differ only by operation code, timestamp and content.
     */
    public static GdpPackage buildObjectPackage(int operationCode, Object objJsonBody, byte[] binaryData) {
        GdpPackage pkg = new GdpPackage(operationCode, //
                (byte) 0, (byte) 1, (byte) 1, 0, //
                (byte) 1, (byte) 1, //
                new Date().getTime(), (short) 0, objJsonBody, binaryData);
        return pkg;
    }

    public static GdpPackage buildStringPackage(int operationCode, String strJsonBody) {
        return buildStringPackageWithData(operationCode, strJsonBody, null);
    }

    public static GdpPackage buildStringPackageWithData(int operationCode, String strJsonBody, byte[] binaryData) {
        GdpPackage pkg = new GdpPackage(operationCode, //
                (byte) 0, (byte) 1, (byte) 1, 0, //
                (byte) 1, (byte) 1, //
                new Date().getTime(), (short) 0, strJsonBody, binaryData);
        return pkg;
    }

    /**
     * jsonBody must not be null, since toString is called on it.
     */
    public static GdpPackage buildJsonPackage(int operationCode, JSONObject jsonBody) {
        return buildJsonStringPackageWithData(operationCode, jsonBody, null);
    }

    public static GdpPackage buildJsonStringPackageWithData(int operationCode, JSONObject jsonBody, byte[] binaryData) {
        return buildStringPackageWithData(operationCode, jsonBody.toString(), binaryData);
    }

    public static GdpPackage buildJsonPackageWithoutData(int operationCode, JSONObject jsonBody) {
        // Gives the same package as buildJsonPackage: both send the JSON text with no binary part.
        return buildJsonPackageWithData(operationCode, jsonBody, null);
    }

    public static GdpPackage buildJsonPackageWithData(int operationCode, JSONObject jsonBody, byte[] binaryData) {
        GdpPackage pkg = new GdpPackage(operationCode, //
                (byte) 0, (byte) 1, (byte) 1, 0, //
                (byte) 1, (byte) 1, //
                new Date().getTime(), (short) 0, jsonBody.toString(), binaryData);
        return pkg;
    }

    /**
     * 构建二进制回复包
     *
     * @param seqNo      序列号
     * @param dstCode    目标操作码
     * @param jsonString 返回包内容
     * @param binaryData 回复数据部分
     */
    public static GdpPackage buildReplyPackage(int seqNo, int dstCode, String jsonString, byte[] binaryData) {
        // Differs from the request builders only in the third header byte, 2 instead of 1, and in
        // carrying the caller's seqNo instead of 0.
        GdpPackage pkg = new GdpPackage(dstCode, //
                (byte) 0, (byte) 1, (byte) 2, seqNo, //
                (byte) 1, (byte) 1, //
                new Date().getTime(), (short) 0, jsonString, binaryData);
        return pkg;
    }

    /**
     * The public fields must be set before the Single is subscribed, since call reads them at that
     * point; each subscription sends one request.
     */
    public static final class AutoRequestOnSubscribe implements Single.OnSubscribe<NetResponse> {
        public NetRequest request;
        public Class responseClass;
        public byte[] binaryData;
        public int[] indexes;

        @Override
        public void call(final SingleSubscriber<? super NetResponse> subscriber) {
            // 请求结果交给订阅者
            MessageSendHelper.sendRequestAuto(request, responseClass, binaryData, indexes, new Consumer<NetResponse>() {
                @Override
                public void accept(NetResponse response) {
                    // Only onSuccess is called, because send2 delivers failures as
                    // NetResponse.fail values rather than as errors.
                    subscriber.onSuccess(response);
                }
            });
        }
    }

    /**
     * Sends a prebuilt JSON request straight to the channel named by serverKey, bypassing the
     * typed request classes, and reports the outcome as a Single success or error.
     */
    public static final class JsonRequestOnSubscribe implements Single.OnSubscribe<NetResponse> {
        public com.alibaba.fastjson.JSONObject requestJson;
        public String serverKey;
        public IChannel.Type channelType;

        @Override
        public void call(SingleSubscriber<? super NetResponse> subscriber) {
            IProtocolListener listener = new IProtocolListener() {
                @Override
                public void onResponse(GdpPackage requestPackage, GdpPackage responsePackage) {
                    NetResponse response;
                    try {
                        // The body is always parsed into the base NetResponse; a parse exception
                        // fails the Single instead of escaping the callback.
                        response = JSON.parseObject(responsePackage.getBodyText(), NetResponse.class);
                    } catch (Exception e) {
                        subscriber.onError(e);
                        return;
                    }
                    subscriber.onSuccess(response);
                }

                @Override
                public void onError(GdpPackage requestPackage, int code, String msg) {
                    // The error code and message are joined into the exception text; for example,
                    // 500 and busy give "500: busy".
                    subscriber.onError(new RuntimeException(code + ": " + msg));
                }

                // Progress reports are ignored.
                @Override
                public void onProcess(GdpPackage requestPackage, double sent) {}
            };
            // requestJson must hold an Integer under operationCode, or a missing key or a Long
            // value fails here with an exception. The whole JSON, code included, becomes the body.
            GdpPackage pkg = MessageSendHelper.buildStringPackage((Integer) requestJson.get("operationCode"), requestJson.toString());
            GDChannelMaintainer.shared().send(serverKey, listener, pkg, null, channelType);
        }
    }
}
