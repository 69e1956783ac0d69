package com.zalderia.blueprint.net.message;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.model.UserRoleTagsOperationRequest;
import com.zalderia.blueprint.net.message.model.UserRoleTagsOperationResponse;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.List;

/**
 *
 * 接口协议
 *
 */
public class Protocol {

	// 发送用户角色信息
	public static void sendUserRoleTagsOperation(String accountId, String serverId, List<String> appIdList, Consumer<NetResponse> consumer) {
		UserRoleTagsOperationRequest request = new UserRoleTagsOperationRequest();
		request.setAccountId(accountId);
		request.setServerId(serverId);
		request.setAppIdList(appIdList);
		MessageSendHelper.sendRequest(request, UserRoleTagsOperationResponse.class, consumer);
	}

}
