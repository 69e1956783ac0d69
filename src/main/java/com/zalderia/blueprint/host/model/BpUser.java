/*
 * User record whose every attribute lives in one string-keyed property map; the typed getters and
 * setters read and write fixed KEY_ entries, and extra host fields sit alongside them. The same
 * map is what toJsonObject, toString and BpUserSerializer emit, so the JSON shape always mirrors
 * the map. Users are built empty, from an id and name, from a JSON object, or from any host object
 * converted to JSON and then overlaid with name, id and header.
 */
package com.zalderia.blueprint.host.model;

import android.net.Uri;
import android.text.TextUtils;

import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@WithoutProguard
public final class BpUser implements Serializable, JsonUtil.IToJsonObject {

	/**gsUserId */
	public static final String KEY_USER_ID="userId";
	
	/**用户名 */
	public static final String KEY_NAME="userName";
	
	/**邮箱 */
	private static final String KEY_EMAIL="email";
	
	/**电话 */
	private static final String KEY_TELEPHONE="telephone";
	
	/**手机 */
	public static final String KEY_MOBILE="mobile";
	
	/**所在公司 */
	public static final String KEY_COMPANY="company";
	
	/**所在部门 */
	private static final String KEY_DEPARTMENT="department";
	
	/**职位 */
	public static final String KEY_POSITION="position";
	
	/**该用户的头像url */
	public static final String KEY_HEADER_URL="headerUrl";
	
	/**地址 */
	private static final String KEY_ADDRESS="address";
	
	/**用户角色 */
	public static final String KEY_ROLES = "roles";
	
	/**branchPath */
	public static final String KEY_BRANCH_PATH = "branchPath";
	
	/**
	 * Single backing store for all fields; the String getters cast what they read, so a non-String
	 * stored under a key such as KEY_NAME makes that getter throw ClassCastException.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();
	
	
	public BpUser(String userId, String name) {
		setUserId(userId);
		setName(name);
	}

	public BpUser() {
		super();
	}
	
	/**
	 * A null result from JsonUtil.toMap leaves the user empty rather than failing.
	 */
	public BpUser(JSONObject json){
		Map<String, Object> map =  JsonUtil.toMap(json);
		if(map != null){
			properties.putAll(map);
		}
	}
	
	/**
	 * A null host object yields null. Otherwise name and id overwrite any same-keyed fields copied
	 * from the host object, while a null header leaves any copied headerUrl in place because
	 * setHeaderUrl ignores null.
	 */
	public static BpUser newInstanceOfHostUser(Object hostUser, String userName, String userId, Uri userHeader){
		if(hostUser == null){
			return null;
		}
		JSONObject hostUserJsonObject=JsonUtil.toJsonObjectFrom(hostUser);
		BpUser bpUser=new BpUser(hostUserJsonObject);
		bpUser.setName(userName);
		bpUser.setUserId(userId);
		bpUser.setHeaderUrl(userHeader);
		return bpUser;
	}

	public void addProperties(Map<String, Object> properties) {
		this.properties.putAll(properties);
	}
	
	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}
	
	public String getAddress() {
		return (String) getProperty(KEY_ADDRESS);
	}
	
	public String getDepartment() {
		return (String) getProperty(KEY_DEPARTMENT);
	}
	
	public String getEmail() {
		return (String) getProperty(KEY_EMAIL);
	}
	
	/**
	 * Stored as a String; a missing or empty value gives null rather than an empty Uri.
	 */
	public Uri getHeaderUrl() {
		String v = (String) getProperty(KEY_HEADER_URL);
		if(!TextUtils.isEmpty(v)){
			return Uri.parse(v);
		}
		return null;
	}
	
	public String getMobile() {
		return (String) getProperty(KEY_MOBILE);
	}
	
	public String getName() {
		return (String) getProperty(KEY_NAME);
	}


	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}
	
	/**
	 * Tags are not stored: this always returns null and setTags discards its argument.
	 */
	@Deprecated
	public List<String> getTags() {
		return null;
	}
	
	public String getTelephone() {
		return (String) getProperty(KEY_TELEPHONE);
	}
	
	public String getUserId() {
		return (String) getProperty(KEY_USER_ID);
	}

	public void setAddress(String address) {
		setProperty(KEY_ADDRESS, address);
	}
	public void setDepartment(String department) {
		setProperty(KEY_DEPARTMENT, department);
	}
	
	public void setEmail(String email) {
		setProperty(KEY_EMAIL, email);
	}
	
	/**
	 * Null leaves any existing header unchanged instead of clearing it.
	 */
	public void setHeaderUrl(Uri headerUrl) {
		if(headerUrl != null){
			setProperty(KEY_HEADER_URL, headerUrl.toString());
		}
	}
	
	public void setMobile(String mobile) {
		setProperty(KEY_MOBILE, mobile);
	}
	
	public void setName(String name) {
		setProperty(KEY_NAME, name);
	}


	/**
	 * Replaces the contents in place, dropping keys not present in the argument.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties.clear();
		this.properties.putAll(properties);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Deprecated
	public void setTags(List<String> tags) {
	}

	public void setTelephone(String telephone) {
		setProperty(KEY_TELEPHONE, telephone);
	}

	public void setUserId(String userId) {
		setProperty(KEY_USER_ID, userId);
	}

	/**
	 * Built from the property map, so the JSON keys are exactly the stored property keys.
	 */
	@Override
	public JSONObject toJsonObject() {
		return JsonUtil.toJsonObjectFrom(properties);
	}

	@Override
	public String toString() {
		return JsonUtil.toJsonString(properties);
	}

}
