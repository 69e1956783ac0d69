/*
 * Holds an app id, a domain, a server id and an integer version as a plain mutable value object;
 * no field is checked, so strings may be null and the version may be any int.
 */
package com.zalderia.blueprint.apppackage.model;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AppSyncCtl {
	private String appId;
	private String domain;
	private String serverId;
	private int version;
	
	public AppSyncCtl(String appId, String domain, String serverId, int version) {
		super();
		this.appId = appId;
		this.domain = domain;
		this.serverId = serverId;
		this.version = version;
	}

	public String getAppId() {
		return appId;
	}

	public String getDomain() {
		return domain;
	}

	public String getServerId() {
		return serverId;
	}

	public int getVersion() {
		return version;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The no-argument constructor leaves every string null and the version 0, so callers fill the
	 * fields through the setters.
	 */
	public AppSyncCtl() {
		super();
	}

}
