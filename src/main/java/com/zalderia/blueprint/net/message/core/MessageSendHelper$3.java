package com.zalderia.blueprint.net.message.core;

import com.zalderia.blueprint.net.message.core.protocol.NetRequest;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.inter.Consumer;

import rx.Single;
import rx.SingleSubscriber;

public final class MessageSendHelper$3 implements Single.OnSubscribe<NetResponse> {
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
                subscriber.onSuccess(response);
            }
        });
    }
}
