/*
 * Builds and sends the remote resource requests: each static method fills a new request object
 * with the account and server ids plus its own fields, then hands it to MessageSendHelper together
 * with the expected response class and the caller's callback. None of the methods return a result.
 * Uploading a file takes two steps: upSynchResourcePartition is sent once per slice, with the
 * slice bytes passed beside the request, and upSynchResourceComplete then lists the slice ids so
 * they can be merged. Behavior data goes out either as one JSON object or as a JSON array, using
 * the same request type. queryResources asks for details on a list of ids. No state is kept
 * between calls.
 */
package com.zalderia.blueprint.remoteresource.protocol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceRequest;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpBehaviorDataRequest;
import com.zalderia.blueprint.remoteresource.protocol.model.UpBehaviorDataResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpSynchResourceCompleteRequest;
import com.zalderia.blueprint.remoteresource.protocol.model.UpSynchResourceCompleteResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpSynchResourcePartitionRequest;
import com.zalderia.blueprint.remoteresource.protocol.model.UpSynchResourcePartitionResponse;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.List;

/**
 * 远程资源协议
 */
public class RemoteResourceProtocol {

    /**
     * 行为数据
     * @param accountId
     * @param serverId
     * @param behaviorData
     * @param callback
     */
    public static void upBehaviorData(String accountId, String serverId, JSONObject behaviorData, Consumer<NetResponse> callback){
        UpBehaviorDataRequest request = new UpBehaviorDataRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        // Only data is set here and datas stays null; upBehaviorDatas does the opposite, with the
        // same request class and the same operation code 6101.
        request.setData(behaviorData);
        MessageSendHelper.sendRequest(request, UpBehaviorDataResponse.class, callback);
    }

    /**
     * 行为数据
     * @param accountId
     * @param serverId
     * @param behaviorDatas
     * @param callback
     */
    public static void upBehaviorDatas(String accountId, String serverId, JSONArray behaviorDatas, Consumer<NetResponse> callback){
        UpBehaviorDataRequest request = new UpBehaviorDataRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        // Array form of upBehaviorData: the whole JSONArray travels in one request, so there is
        // one callback for the batch rather than one per item.
        request.setDatas(behaviorDatas);
        MessageSendHelper.sendRequest(request, UpBehaviorDataResponse.class, callback);
    }

    /**
     * 上传资源分片
     * @param accountId
     * @param serverId
     * @param resourceId
     * @param controlParams
     * @param md5
     * @param data
     * @param callback
     */
    public static void upSynchResourcePartition(String accountId, String serverId, String resourceId, String controlParams, String md5, byte[] data, Consumer<NetResponse> callback) {
        UpSynchResourcePartitionRequest request = new UpSynchResourcePartitionRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        request.setResourceId(resourceId);
        request.setControlParams(controlParams);
        // The md5 here covers only this slice. The bytes themselves are not a request field; they
        // are passed to sendRequestWithData alongside the request.
        request.setMd5(md5);
        // 上传资源分片
        MessageSendHelper.sendRequestWithData(request,UpSynchResourcePartitionResponse.class,data,callback);
    }

    /**
     * 上传资源完成
     * @param accountId
     * @param serverId
     * @param resourceId
     * @param partResourceIdList
     * @param md5
     * @param behaviorParams
     * @param data
     * @param callback
     */
    public static void upSynchResourceComplete(String accountId, String serverId,
                                               String resourceId,
                                               List<String> partResourceIdList,
                                               String md5,
                                               String behaviorParams,
                                               byte[] data,
                                               String fileName,
                                               String mimeType,
                                               Consumer<NetResponse> callback){
        UpSynchResourceCompleteRequest request = new UpSynchResourceCompleteRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        request.setResourceId(resourceId);
        // The ids of the slices uploaded earlier with upSynchResourcePartition, listed so the
        // slices can be merged into one resource.
        request.setPartResourceIdList(partResourceIdList);
        request.setMd5(md5);
        request.setBehaviorParams(behaviorParams);
        request.setFileName(fileName);
        request.setMimeType(mimeType);
        // The thumbnail flag is set only when the mime type is non-empty and starts with "image".
        // For example, "image/png" sets it, while "video/mp4", "" or null leave it at its default
        // of false.
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image"))
        	request.setThumbnail(true);
        MessageSendHelper.sendRequestWithData(request,UpSynchResourceCompleteResponse.class,data,callback);
    }

    /**
     * 查询资源详细信息
     * @param accountId
     * @param serverId
     * @param idList
     * @param callback
     */
    public static void queryResources(String accountId,String serverId,List<String> idList,int type,Consumer<NetResponse> callback){
    	QueryResourceRequest request = new QueryResourceRequest();
        request.setAccountId(accountId);
        request.setServerId(serverId);
        request.setIdList(idList);
        // type is copied into the request unchanged; QueryResourceRequest.TYPE_RESOURCE (1) is the
        // only named value.
        request.setType(type);
        if (type == QueryResourceRequest.TYPE_RESOURCE) {
        	MessageSendHelper.sendRequest(request,QueryResourceResponse.class,callback);
        } else {
        	MessageSendHelper.sendRequest(request,QueryResourceResponse.class,callback);
        }
    }

}
