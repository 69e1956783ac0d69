/*
 * Sends a statistics query over the message layer and returns its reply as an RxJava Single. The
 * request is built once from the arguments. Each subscription sends it through MessageSendHelper
 * on the IO scheduler, and the response from the callback becomes the value of the Single.
 */
package com.zalderia.blueprint.datamanager.protocol;

import com.zalderia.blueprint.datamanager.protocol.model.QueryStatisticsDataResponse;
import com.zalderia.blueprint.datamanager.protocol.model.QueryStatisticsDataRequest;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.inter.Consumer;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DataProtocol {

    public static Single<NetResponse> queryStatisticsData(final String userId,
                                                          final String serverId,
                                                          final String appId,
                                                          final String domain,
                                                          final String sql) {
        final QueryStatisticsDataRequest request = new QueryStatisticsDataRequest();
        request.setAccountId(userId);
        request.setServerId(serverId);
        request.setAppId(appId);
        request.setDomain(domain);
        request.setSql(sql);

        // The callback emits one value and then completes, which is what toSingle expects; if the
        // callback never runs, the Single never emits. Because the Observable is cold, every
        // subscription sends the request again.
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(final Subscriber<? super NetResponse> subscriber) {
                MessageSendHelper.sendRequest(request, QueryStatisticsDataResponse.class, new Consumer<NetResponse>() {
                    @Override
                    public void accept(NetResponse t) {
                        subscriber.onNext(t);
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).toSingle();
    }
}
