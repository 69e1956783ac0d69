/*
 * Handles a batch sync notification. It parses the JSON content into NotifyBatchSynchRequest and
 * splits userUniId with GDChannelMaintainer.split. It posts a ServerNotifyAction carrying the
 * first part. It then starts a data sync for type 1 or an app sync for type 2. Every case ends by
 * returning a new SessionNetResponse.
 */
package com.zalderia.blueprint.netnotify;

import android.util.Pair;

import com.zalderia.blueprint.BpInstance;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.handler.IOperation;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.netnotify.model.NotifyBatchSynchRequest;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.RxBus;

public class NotifyBatchSynchOperation implements IOperation {
    @Override
    public NetResponse execute(String userUniId, String content) {
        NotifyBatchSynchRequest request = JsonUtil.parseBean(content, NotifyBatchSynchRequest.class);
        // Both halves of the pair go to syncData or syncApp. The bus event carries only the first
        // half.
        Pair<String, String> u = GDChannelMaintainer.split(userUniId);
        RxBus.getInstance().post(new ServerNotifyAction(u.first, request));
        // Any other synch type still posts the event and returns the response, but starts no sync.
        switch (request.getSynchType()) {
            case 1:
                BpInstance.getInstance().syncData(u.first, u.second);
                break;
            case 2:
                BpInstance.getInstance().syncApp(u.first, u.second);
                break;
            default:
                break;
        }
        return SessionNetResponse.newSessionNetResponse();
    }
}
