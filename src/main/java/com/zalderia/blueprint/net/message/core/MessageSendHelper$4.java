package com.zalderia.blueprint.net.message.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;

import rx.Single;
import rx.SingleSubscriber;

public final class MessageSendHelper$4 implements Single.OnSubscribe<NetResponse> {
    public JSONObject requestJson;
    public String serverKey;
    public IChannel.Type channelType;

    @Override
    public void call(SingleSubscriber<? super NetResponse> subscriber) {
        IProtocolListener listener = new IProtocolListener() {
            @Override
            public void onResponse(GdpPackage requestPackage, GdpPackage responsePackage) {
                NetResponse response;
                try {
                    response = JSON.parseObject(responsePackage.getBodyText(), NetResponse.class);
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.onSuccess(response);
            }

            @Override
            public void onError(GdpPackage requestPackage, int code, String msg) {
                subscriber.onError(new RuntimeException(code + ": " + msg));
            }

            @Override
            public void onProcess(GdpPackage requestPackage, double sent) {}
        };
        GdpPackage pkg = MessageSendHelper.buildStringPackage((Integer) requestJson.get("operationCode"), requestJson.toString());
        GDChannelMaintainer.shared().send(serverKey, listener, pkg, null, channelType);
    }
}
