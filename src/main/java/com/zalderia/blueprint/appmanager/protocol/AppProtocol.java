/*
 * Builds the three app-sync requests and sends them through the messaging layer. Each static
 * method creates a fresh request object, copies its arguments into it, and passes it to
 * MessageSendHelper.sendRequest together with the response class to decode the reply into and the
 * caller's callback. The methods return nothing, so any outcome reaches the caller only through
 * that callback, and no state is kept between calls.
 */
package com.zalderia.blueprint.appmanager.protocol;

import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchByIdRequest;
import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchByIdResponse;
import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchRequest;
import com.zalderia.blueprint.appmanager.protocol.model.AppInfoSynchResponse;
import com.zalderia.blueprint.appmanager.protocol.model.AppSettingsSyncRequest;
import com.zalderia.blueprint.appmanager.protocol.model.AppSettingsSyncResponse;
import com.zalderia.blueprint.apppackage.model.AppSyncCtl;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.inter.Consumer;

/**
 * App相关协议
 */
public final class AppProtocol {

    /**
     * 同步应用信息
     *
     * @param accountId 账户ID
     * @param serverId  服务器ID
     * @param timestamp 上次更新信息时间戳
     * @param callback  callback
     */
    public static void syncAppInfo(String accountId, String serverId, long timestamp, Consumer<NetResponse> callback) {
        AppInfoSynchRequest request = new AppInfoSynchRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        request.setTimestamp(timestamp);
        // AppInfoSynchResponse is named as the reply type; it exposes a new timestamp, a hasUpdate
        // flag and the list of AppInfo records.
        MessageSendHelper.sendRequest(request, AppInfoSynchResponse.class, callback);
    }

    /**
     * 通过id列表获取应用信息
     *
     * @param callback  callback
     */
    public static void syncAppInfoById(String accountId, String serverId, String[] appIds, AppSyncCtl[] appSyncCtls, Consumer<NetResponse> callback) {
        AppInfoSynchByIdRequest request = new AppInfoSynchByIdRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        // The setters only assign references, so both arrays go into the request as they are,
        // without a copy and without any check on null or on how their lengths relate.
        request.setAppIds(appIds);
        request.setAppSyncCtls(appSyncCtls);
        MessageSendHelper.sendRequest(request, AppInfoSynchByIdResponse.class, callback);
    }

    /**
     * 同步应用设置
     *
     * @param accountId 账户ID
     * @param serverId  服务器ID
     * @param callback  callback
     */
    public static void syncAppSettings(String accountId, String serverId, String[] appIdList, Consumer<NetResponse> callback) {
        // Unlike syncAppInfo, no timestamp is sent; the request carries only the account, the
        // server and the id list, which is passed through unchecked.
        AppSettingsSyncRequest request = new AppSettingsSyncRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        request.setAppIdList(appIdList);
        MessageSendHelper.sendRequest(request, AppSettingsSyncResponse.class, callback);
    }

}
