/*
 * Describes one app server: app id, server address and port, web site url, server id, domain and
 * version. Two in-place normalizers return this so they can be chained: validBpServerAddress
 * strips an http or https scheme from the address, and validServerId replaces serverId with the
 * one AppID derives for an account domain. BpAccount stores these keyed by server id.
 */
package com.zalderia.blueprint.host.model;

import android.webkit.URLUtil;

import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 应用服务器信息
 * 
 *
 */
@WithoutProguard
public class BpAppServerInfo {

	/**appId */
	private String appId;
	
	/**微应用服务器地址 */
	private String bpServerAddress;
	
	/**微应用服务器端口 */
	private int bpServerPort;
	
	/**微应用服务器站点 */
	private String bpWebUrl;
	
	/**serverId */
	private String serverId;
	
	/**domain */
	private String domain;
	
	private int version;
	
	public String getAppId() {
		return appId;
	}

	public String getBpServerAddress() {
		return bpServerAddress;
	}

	public int getBpServerPort() {
		return bpServerPort;
	}

	public String getBpWebUrl() {
		return bpWebUrl;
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

	public void setBpServerAddress(String bpServerAddress) {
		this.bpServerAddress = bpServerAddress;
	}

	public void setBpServerPort(int bpServerPort) {
		this.bpServerPort = bpServerPort;
	}

	public void setBpWebUrl(String bpWebUrl) {
		this.bpWebUrl = bpWebUrl;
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

	public BpAppServerInfo validBpServerAddress(){
		if(URLUtil.isHttpsUrl(this.bpServerAddress)){
			this.bpServerAddress=this.bpServerAddress.substring(8);
		}else if(URLUtil.isHttpUrl(this.bpServerAddress)){
			this.bpServerAddress=this.bpServerAddress.substring(7);
		}
		return this;
	}
	
	/**
	 * appId, domain and serverId all feed AppID.build, so they must be set before this call; the
	 * old serverId is overwritten with the derived one.
	 */
	public BpAppServerInfo validServerId(String accountDomain){
		AppID id=AppID.build(appId, domain, serverId);
		String newServerId=id.validServerIDWithAccountDomain(accountDomain).getServerID();
		this.serverId = newServerId;
		return this;
	}
}
