/*
 * Plain data holder for one application's environment: its ids, server id, address, domain and
 * source path, each with a getter and setter that store values unchecked.
 */
package com.zalderia.blueprint.framework.appenv;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AppEnv {

    /**
     * appId is deprecated. appIdWithServer is a separate field, and nothing here derives one from
     * the other.
     */
    @Deprecated
    private String appId;
    private String appIdWithServer;
    private String serverId;
	private String appAddress;
	private String uniqueAppId;
    private String domain;
    private String sourcePath;

	public String getAppAddress() {
		return appAddress;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppIdWithServer() {
		return appIdWithServer;
	}

	public String getDomain() {
		return domain;
	}

    public String getServerId() {
        return serverId;
    }

	public String getSourcePath() {
		return sourcePath;
	}

	public String getUniqueAppId() {
		return uniqueAppId;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppIdWithServer(String appIdWithServer) {
		this.appIdWithServer = appIdWithServer;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setUniqueAppId(String uniqueAppId) {
		this.uniqueAppId = uniqueAppId;
	}

}
