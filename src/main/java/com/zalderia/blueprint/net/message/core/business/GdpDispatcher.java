/*
 * Routes incoming messages to handlers by operation code and sends any reply back over the long
 * channel. Handlers live in one static table keyed by opcode, and a single default handler covers
 * codes with no entry. A non-null NetResponse becomes a JSON reply to the same client id, while a
 * null response sends nothing.
 */
package com.zalderia.blueprint.net.message.core.business;

import android.util.SparseArray;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.handler.IDefaultOperation;
import com.zalderia.blueprint.net.message.core.handler.IOperation;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

public class GdpDispatcher {

	public static void register(int opeCode, IOperation operation){
		// SparseArray.put overwrites, so registering a second operation under the same code
		// replaces the earlier one.
		operations.put(opeCode, operation);
	}
	
	public static void setDefaultOperation(IDefaultOperation defaultOpe) {
	    defaultOperation = defaultOpe;
	}
	
	public static synchronized GdpDispatcher getInstance(){
		if(instance==null){
			instance = new GdpDispatcher();
		}
		return instance;
	}
	
	/**
	 * Exceptions from the handler, from JSON conversion or from sending go to the ExceptionHandler
	 * and are not rethrown. If neither a registered nor a default handler exists, the message is
	 * dropped without notice.
	 */
	public final void dispatch(String clientId, int opeCode, int seqId, String json) {
	    try {
            IOperation operation = operations.get(opeCode);
            if (operation != null) {
                NetResponse response = operation.execute(clientId, json);
                if (response != null) {
                    // The request's seqId and opeCode are echoed into the reply package.
                    GdpPackage responsePackage = MessageSendHelper.buildReplyPackage(seqId, opeCode, JsonUtil.toJsonString(response), null);
                    GDChannelMaintainer.shared().send(clientId, null, responsePackage, null, IChannel.Type.ChannelLong);
                }
            }else{
                // A local copy is taken so that the null check and the call use the same
                // reference, even if setDefaultOperation replaces the static field in between.
                IDefaultOperation defaultOperation = GdpDispatcher.defaultOperation;
                
                if(defaultOperation != null) {
                    NetResponse response = defaultOperation.execute(clientId, opeCode, json);
                    if(response != null) {
                        GdpPackage responsePackage = MessageSendHelper.buildReplyPackage(seqId, opeCode, JsonUtil.toJsonString(response), null);
                        GDChannelMaintainer.shared().send(clientId, null, responsePackage, null, IChannel.Type.ChannelLong);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handleException(ex);
        }
    }

    public void dispatchPackage(String clientId, GdpPackage gpdPackage) {
        // Passes the package's opcode, sequence number and body text on to dispatch.
        dispatch(clientId, gpdPackage.getOpcode(),
                gpdPackage.getSeq(), gpdPackage.getBodyText());
    }

    public static GdpDispatcher instance;
	public static IDefaultOperation defaultOperation;
	public static final SparseArray<IOperation> operations = new SparseArray<IOperation>();
}
