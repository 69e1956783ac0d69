/*
 * Sends a statistics query for the current user, server and app to the backend and delivers the
 * parsed response to the page. DataProtocol builds the request as an rx Single. Errors are turned
 * into a network-error response, and the result is observed on the Android main thread, so the
 * callback always runs there.
 */
package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.datamanager.protocol.DataProtocol;
import com.zalderia.blueprint.datamanager.protocol.model.QueryStatisticsDataResponse;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class QueryStatisticsDataDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject params, final DriverCallback callback) {
        String userId = context.getUserUniId();
        String serverId = context.getAppIdObj().getServerID();
        // Passing null as the default means that a missing querySql key reaches DataProtocol as
        // null, not as an empty string.
        String querySql = JsonUtil.optString(params, "querySql", null);
        Single<NetResponse> ro = DataProtocol.queryStatisticsData(userId, serverId,
                context.getAppId(), context.getDomain(), querySql);
        // Mapping any Throwable to NET_ERR keeps the subscriber on its single success path. A
        // failed request therefore still ends in onFailed with that response's state description,
        // instead of an unhandled error.
        ro.onErrorReturn(new Func1<Throwable, NetResponse>() {
            @Override
            public NetResponse call(Throwable throwable) {
                return NetResponse.NET_ERR;
            }
        })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NetResponse>() {
            @Override
            public void call(NetResponse netResponse) {
                if (netResponse.isSuccess()) {
                    // A successful response is converted field by field into a JSONObject for the
                    // page.
                    JSONObject data = JsonUtil.toJsonObjectFrom((QueryStatisticsDataResponse) netResponse);
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(netResponse.getStateDesc());
                }
            }
        });
    }

    @Override
    public String getSign() {
        return "queryStatisticsData";
    }
}
