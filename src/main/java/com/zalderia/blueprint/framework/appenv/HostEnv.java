/*
 * Plain data holder describing the host side to an app: the app's environment, settings list,
 * device info, native version, role tags, server id, address and port, start parameters, user and
 * web server URL. Every field has a plain getter and setter with no checks or copying. Lists and
 * JSON objects are therefore shared with whoever set them.
 */
package com.zalderia.blueprint.framework.appenv;

import com.zalderia.blueprint.database.AppConfigModel;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.net.message.model.RoleIdentity;
import com.zalderia.blueprint.util.DeviceInfo;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

import org.json.JSONObject;

@WithoutProguard
public class HostEnv {

	private AppEnv appEnv;
	private List<AppConfigModel> appSetting;
	private DeviceInfo device;
	private String nativeVersion;
    private List<RoleIdentity> roleTags;
	private String serverId;
	private String serverIp;
	/**
	 * serverPort is a primitive int, so an unset port reads as 0 rather than null.
	 */
	private int serverPort;
	/**
	 * HostEnvUtil fills this only when the start parameter string is non-empty; otherwise it stays
	 * null.
	 */
	private JSONObject startParameters;
	/**
	 * HostEnvUtil sets this only when a user id is given, so it can be null.
	 */
	private BpUser user;
	private String webServerUrl;

	public AppEnv getAppEnv() {
		return appEnv;
	}

	public List<AppConfigModel> getAppSetting() {
		return appSetting;
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public String getNativeVersion() {
		return nativeVersion;
	}

    public List<RoleIdentity> getRoleTags() {
        return roleTags;
    }

    public String getServerId() {
        return serverId;
    }

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

    public JSONObject getStartParameters() {
        return startParameters;
    }

    public BpUser getUser() {
		return user;
	}

	public String getWebServerUrl() {
		return webServerUrl;
	}

	public void setAppEnv(AppEnv appEnv) {
		this.appEnv = appEnv;
	}

	public void setAppSetting(List<AppConfigModel> appSetting) {
		this.appSetting = appSetting;
	}

	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	public void setNativeVersion(String nativeVersion) {
		this.nativeVersion = nativeVersion;
	}

    public void setRoleTags(List<RoleIdentity> roleTags) {
        this.roleTags = roleTags;
    }

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

    public void setStartParameters(JSONObject startParameters) {
        this.startParameters = startParameters;
    }

    public void setUser(BpUser user) {
		this.user = user;
	}

	public void setWebServerUrl(String webServerUrl) {
		this.webServerUrl = webServerUrl;
	}

}
