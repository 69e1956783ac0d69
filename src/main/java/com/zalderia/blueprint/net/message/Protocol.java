/*
 * Each method fills a typed request with the account, server and query fields and passes it to
 * MessageSendHelper.sendRequest. That helper builds and sends the package on a background thread
 * and later hands the parsed reply, or a failure response, to the consumer. Calls return at once,
 * before anything is sent.
 */
package com.zalderia.blueprint.net.message;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.model.DebugAuthRequest;
import com.zalderia.blueprint.net.message.model.RoleTagUsersOperationRequest;
import com.zalderia.blueprint.net.message.model.RoleTagUsersOperationResponse;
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
		// The response class passed here decides what type the reply body is parsed into before it
		// reaches the consumer.
		MessageSendHelper.sendRequest(request, UserRoleTagsOperationResponse.class, consumer);
	}

	// 查询拥有这些角色的用户
	public static void queryRoleTagUsers(String accountId, String serverId, String appId, List<String> tagList, Consumer<NetResponse> consumer) {
		RoleTagUsersOperationRequest request = new RoleTagUsersOperationRequest();
		request.setAccountId(accountId);
		request.setServerId(serverId);
		request.setAppId(appId);
		request.setTagList(tagList);
		// accountId and serverId are combined into the key that selects the channel this request
		// goes out on.
		MessageSendHelper.sendRequest(request, RoleTagUsersOperationResponse.class, consumer);
	}

	// 调试授权
	public static void debugAuth(String accountId, String serverId, String secretKey, Consumer<NetResponse> consumer) {
		DebugAuthRequest request = new DebugAuthRequest();
		request.setAccountId(accountId);
		request.setServerId(serverId);
		request.setSecretKey(secretKey);
		// With no dedicated response type, the reply is parsed into the base NetResponse.
		MessageSendHelper.sendRequest(request, NetResponse.class, consumer);
	}

}
