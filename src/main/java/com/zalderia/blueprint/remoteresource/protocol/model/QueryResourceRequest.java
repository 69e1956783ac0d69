/*
 * Request for resource details by id list and type, sent with operation code 1103; the account and
 * server ids are set through the inherited session request setters.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 查询资源请求。
 *
 */
@WithoutProguard
public class QueryResourceRequest extends SessionNetRequest{

	public static final int TYPE_RESOURCE = 1;
	private List<String> idList;
	private int type;

	public List<String> getIdList() {
		return idList;
	}
	public int getType() {
		return type;
	}
	public void setIdList(List<String> idList) {
		this.idList = idList;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public int operationCode() {
		return 1103;
	}
}
