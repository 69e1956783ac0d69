/*
 * Records the outcome for one resource id, with the server's ResourceInfo when the query or the
 * ready callback supplied it, and null otherwise.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class ResourceResponse extends Response {

	private String resourceId;
	private ResourceInfo resourceInfo;

	/**
	 * A state code of 0 marks a file the server already holds or that was uploaded; -1 marks an
	 * error or a pause.
	 */
	public ResourceResponse(int stateCode, String stateDesc, String resourceId, ResourceInfo resourceInfo) {
		super(stateCode, stateDesc);
		this.resourceId = resourceId;
		this.resourceInfo = resourceInfo;
	}

	public String getResourceId() {
		return resourceId;
	}

	public ResourceInfo getResourceInfo() {
		return resourceInfo;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		this.resourceInfo = resourceInfo;
	}
}
