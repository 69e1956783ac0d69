/*
 * Sends the request in its public field each time it is subscribed, emits the single response
 * handed to the callback and then completes; it never calls onError itself.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.datamanager.protocol.model.QueryDataRequest;
import com.zalderia.blueprint.datamanager.protocol.model.QueryDataResponse;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.inter.Consumer;

import rx.Observable;
import rx.Subscriber;

/**
 * 查询数据
 */
public class QueryDataOnSubscribe implements Observable.OnSubscribe<NetResponse> {

    /**
     * Must be set before subscribing; each subscription sends this same request again.
     */
    public QueryDataRequest request;

    @Override
    public void call(final Subscriber<? super NetResponse> subscriber) {
        MessageSendHelper.sendRequest(request, QueryDataResponse.class,
                new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse netResponse) {
                        subscriber.onNext(netResponse);
                        subscriber.onCompleted();
                    }
                });
    }
}
