/*
 * Plain data holder for one logged-in account: name, userId, server address and port, web server
 * url, watermark strings, a host encryption flag, app server info keyed by server id, and a
 * free-form property map. makeRight normalizes serverIp by stripping a scheme, and validAccount
 * treats the account as usable only when userId is non-empty. Getters drive fastjson
 * serialization; the two server-info lookups are marked to stay out of the JSON output.
 */
package com.zalderia.blueprint.host.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录账号
 */
@WithoutProguard
public class BpAccount {
	
	private String name;
	
	private String userId;
	
	/**
	 * 这里的ip不能带http或https头, 见{@link #makeRight()}
	 */
	private String serverIp;
	
	private int serverPort;
	
	private String webServerUrl;

	/**应用服务器信息 */
	private HashMap<String, BpAppServerInfo> serverInfos = new HashMap<String, BpAppServerInfo>();

	/**
	 * 标签
	 */
	@Deprecated
	private List<String> tags;
	
	/**
	 * Final and never replaced; setProperties changes its contents in place, so a map obtained
	 * from getProperties stays live and sees later writes, and writes through it change this
	 * account.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();
	
	/**
	 * 是否开启宿主加密
	 */
	private boolean hostEncryption;

	/**
	 * 获取userId
	 */
	public String getUserId() {
	    return userId;
    }
	
	/**
	 * 设置宿主账户的userId
	 * @param userId
     */
	public void setUserId(String userId) {
	    this.userId = userId;
    }

	public String getWebServerUrl() {
		return webServerUrl;
	}

	public void setWebServerUrl(String webServerUrl) {
		this.webServerUrl = webServerUrl;
	}


	/**
	 * 获取serverIp
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * 设置bpserver ip
	 * @param serverIp
     */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * 获取serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * 设置bpserver port
	 * @param serverPort
     */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * 去掉serverIp中的http/https头
     */
	public void makeRight(){
		if(!TextUtils.isEmpty(serverIp)){
			if(serverIp.startsWith("http://")){
				serverIp=serverIp.substring(7);
			}
			if(serverIp.startsWith("https://")){
				serverIp=serverIp.substring(8);
			}
		}
	}
	
	public List<String> getTags() {
		return tags;
	}
	
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	
	/**
	 * 水印
	 */
	private String[] waterMark;
	public String[] getWaterMark() {
		return waterMark;
	}
	
	public void setWaterMark(String[] waterMark) {
		this.waterMark = waterMark;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Clears first, so keys not in the argument are dropped, unlike addProperties which merges and
	 * overwrites same keys; the argument must be non-null because HashMap.putAll rejects null.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties.clear();
		this.properties.putAll(properties);
	}
	
	public void addProperties(Map<String, Object> properties) {
		this.properties.putAll(properties);
	}
	
	public Map<String, Object> getProperties() {
		return properties;
	}
	
	/**
	 * 添加应用服务 信息
	 * @param serverId
	 * @param serverInfo
     */
	public void addServerInfo(String serverId, BpAppServerInfo serverInfo) {
		// A second call with the same serverId replaces the earlier info.
		serverInfos.put(serverId, serverInfo);
	}
	
	/**
	 * Kept out of JSON output by the annotation.
	 */
	@JSONField(serialize = false)
	public BpAppServerInfo getServerInfo(String serverId) {
		return this.serverInfos.get(serverId);
	}
	
	@JSONField(serialize = false)
	public Set<String> getServerIds() {
		return this.serverInfos.keySet();
	}
	
	public Object getProperty(String key) {
		return properties.get(key);
	}
	
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
	
	/**
	 * Same effect as setProperty: a plain put that overwrites any existing value.
	 */
	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}

	
	/**
	 * Only userId is checked; an account with no server address still counts as valid.
	 */
	public boolean validAccount(){
		return !TextUtils.isEmpty(userId);
	}
	
	/**
	 * The only constructor that sets tags; hostEncryption is left false here.
	 */
	public BpAccount(String name, String userId, List<String> tags, String serverIp, int serverPort, String webServerUrl) {
		super();
		this.name = name;
		this.userId = userId;
		this.tags = tags;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.webServerUrl = webServerUrl;
	}

	public BpAccount() {
		super();
	}

	/**
	 * Delegates with hostEncryption false.
	 */
	public BpAccount(String name, String userId, String serverIp, int serverPort, String webServerUrl) {
		this(name, userId, serverIp, serverPort, webServerUrl, false);
	}
	
	public BpAccount(String name, String userId, String serverIp, int serverPort, String webServerUrl, boolean hostEncryption) {
		super();
		this.name = name;
		this.userId = userId;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.webServerUrl = webServerUrl;
		this.hostEncryption = hostEncryption;
	}
	
	/**
	 * Fields not passed keep their defaults: null web url, null watermark, false encryption.
	 */
	public BpAccount(String name, String userId, String serverIp, int serverPort) {
		super();
		this.name = name;
		this.userId = userId;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}
	
	public BpAccount(String name, String userId, String serverIp, int serverPort, String[] waterMark) {
		super();
		this.name = name;
		this.userId = userId;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.waterMark = waterMark;
	}
	
	/**
	 * Everything but userId keeps its default; the Hoster notify helpers use this to wrap a bare
	 * user id.
	 */
	public static BpAccount newInstanceFromUserId(String userId){
		BpAccount result=new BpAccount();
		result.setUserId(userId);
		return result;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the watermark contents instead of the array's identity.
		return "BpAccount{" +
				"name='" + name + '\'' +
				", userId='" + userId + '\'' +
				", tags=" + tags +
				", serverIp='" + serverIp + '\'' +
				", serverPort=" + serverPort +
				", webServerUrl='" + webServerUrl + '\'' +
				", waterMark=" + Arrays.toString(waterMark) +
				", hostEncryption=" + hostEncryption +
				", serverInfos=" + serverInfos +
				", properties=" + properties +
				'}';
	}

	public boolean isHostEncryption() {
		return hostEncryption;
	}
	
	public void setHostEncryption(boolean hostEncryption) {
		this.hostEncryption = hostEncryption;
	}
}
