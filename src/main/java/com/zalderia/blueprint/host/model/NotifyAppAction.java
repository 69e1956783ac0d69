/*
 * Carries one notification addressed to an app: the user's uni id, the app id, a type string and
 * an arbitrary data payload. newInstance fills all four in one call, and the setters allow
 * changing them afterwards.
 */
package com.zalderia.blueprint.host.model;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 微应用通知
 * 
 *
 */
@WithoutProguard
public class NotifyAppAction {

	private String userUniId;
	private String appId;
	private String type;
	private Object data;
	
	/**
	 * No field is checked, so null values are kept exactly as given.
	 */
	public static NotifyAppAction newInstance(String userUniId, String appId, String type, Object data) {
		NotifyAppAction action = new NotifyAppAction();
		action.userUniId = userUniId;
		action.appId = appId;
		action.type = type;
		action.data = data;
		return action;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public Object getData() {
		return data;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUserUniId() {
		return userUniId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUserUniId(String userUniId) {
		this.userUniId = userUniId;
	}
	
}
