package com.norvaza.kuaixiao.net;

import com.norvaza.kuaixiao.FlavorAppConfig;
import com.norvaza.kuaixiao.KXConstant;
import com.norvaza.kuaixiao.KXUtil;
import com.norvaza.kuaixiao.protocol.QueryAppInfoByAppIdResponse;
import com.zalderia.blueprint.appmanager.AppDownloadAction;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.util.JsonUtil;

import rx.SingleSubscriber;

/**
 * Turns an app-info reply into an optional download action; every path calls onSuccess, and null
 * means no update.
 */
public class KXServerNetMaintainer$2 implements IProtocolListener {
    public SingleSubscriber subscriber;

    @Override
    public void onProcess(GdpPackage gdpPackage, double v) {
        // Progress reports resolve the subscriber with null.
        subscriber.onSuccess(null);
    }

    @Override
    public void onResponse(GdpPackage gdpPackage, GdpPackage gdpPackage1) {
        QueryAppInfoByAppIdResponse queryAppInfoByAppIdResponse = JsonUtil.parseBean(gdpPackage1.getBodyText(), QueryAppInfoByAppIdResponse.class);
        if (queryAppInfoByAppIdResponse.isSuccess() && queryAppInfoByAppIdResponse.getAppInfo() != null) {
            // Download only when the server version is strictly higher, for example server 3
            // against local 2; an equal version gives null.
            if (queryAppInfoByAppIdResponse.getAppInfo().getVersion() <= KXUtil.getInstance().getVersion()) {
                subscriber.onSuccess(null);
                return;
            }
            // Domain fields are overwritten so the download is stored under the local app id.
            queryAppInfoByAppIdResponse.getAppInfo().setAppIdWithDomain(FlavorAppConfig.appIdWithDomain);
            queryAppInfoByAppIdResponse.getAppInfo().setDomain("0.blueprint");
            AppDownloadAction downloadAction = AppUtil.downloadAppIfNeeded(KXConstant.appStorageDefault, queryAppInfoByAppIdResponse.getAppInfo());
            subscriber.onSuccess(downloadAction);
        } else {
            subscriber.onSuccess(null);
        }
    }

    @Override
    public void onError(GdpPackage gdpPackage, int i, String s) {
        // Errors are reported as no update, not as a failure.
        subscriber.onSuccess(null);
    }
}
