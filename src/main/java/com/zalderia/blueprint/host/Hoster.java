/*
 * Holds the process-wide objects the host supplies (the BpHost, the encryption, the global
 * properties and the JsApi) in static fields and forwards notifications back to the host. setHost
 * must run before getContext, getAppKey, getHostUserInfo or any posted notification runs, because
 * each of these dereferences getHost(). The notify helpers build a BpNotify from a BpHost code and
 * hand it with an account to notifyHost, which posts the host callback through ThreadUtil instead
 * of calling it inline.
 */
package com.zalderia.blueprint.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpNotify;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.host.model.BpUserSerializer;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ThreadUtil;

import java.util.Map;

/**
 * 用于宿主与Blueprint互相调用
 * 
 *
 */
public class Hoster {

	/**
	 * Null until setHost is called; every helper here that reaches the host goes through this
	 * field, so a call before setHost throws NullPointerException.
	 */
	public static BpHost host;
	
	/**宿主设置的加密实现*/
	public static IEncryption encryption;
	
	/**
	 * Stored by reference in setGlobalProperties, so later changes the host makes to its map are
	 * seen here.
	 */
	public static Map<String, Object> globalProperties;
	
	public static JsApi jsApi;

	/**
	 * Reads the "bpAppKey" string from the application's manifest meta-data; a missing or empty
	 * value is turned into an exception rather than returned, and a package lookup failure
	 * propagates through the throws clause.
	 */
	public static String getAppKey()throws Exception{
		ApplicationInfo appInfo=getContext().getPackageManager()
				.getApplicationInfo(getContext().getPackageName(),  PackageManager.GET_META_DATA);
		String value = appInfo.metaData.getString("bpAppKey");
		if(TextUtils.isEmpty(value)){
			throw new Exception("appKey 不能为空 ! 请到AndroidManifest.xml中设置!");
		}
		return value;
	}

	public static BpHost getHost() {
		return host;
	}
	
	public static Context getContext() {
		return Hoster.getHost().getContext();
	}

	public static JsApi getJsApi() {
		return jsApi;
	}

	public static Map<String, Object> getGlobalProperties() {
		return globalProperties;
	}

	/**
	 * 获取宿主用户数据
	 * @param account
	 * @param gsUserId
	 * @return
	 */
	public static BpUser getHostUserInfo(BpAccount account, String gsUserId) {
		// A null account or empty id returns null without calling the host at all.
		if (account == null || TextUtils.isEmpty(gsUserId)) {
			return null;
		}
		return Hoster.getHost().getUserInfo(account, gsUserId);
	}
	
	public static void setHost(BpHost host) {
		Hoster.host = host;
	}
	
	public static void setEncryption(IEncryption encryption) {
		Hoster.encryption = encryption;
	}
	
	public static void setGlobalProperties(Map<String, Object> properties) {
	    Hoster.globalProperties = properties;
    }
	
	/**
	 * 注册Json序列化对象
	 */
	public static void registerSerializers(){
		JsonUtil.registerSerializer(BpUser.class, new BpUserSerializer());//注册针对BpUser的序列化
	}

	/**
	 * For example, notifySendMessage("u1") sends an account whose only set field is userId "u1",
	 * paired with notification code 1.
	 */
	public static void notifySendMessage(String uid){
		notifyHost(BpAccount.newInstanceFromUserId(uid), new BpNotify(BpHost.CODE_SEND_MESSAGE));
	}

	public static void notifyPushNotification(String uid){
		notifyHost(BpAccount.newInstanceFromUserId(uid), new BpNotify(BpHost.CODE_PUSH_NOTIFICATION));
	}

	public static void notifyAppListChanged(String uid){
		notifyHost(BpAccount.newInstanceFromUserId(uid), new BpNotify(BpHost.CODE_APP_LIST_CHANGED));
	}

	public static void notifyDataChanged(String uid){
		notifyHost(BpAccount.newInstanceFromUserId(uid), new BpNotify(BpHost.CODE_DATA_CHANGED));
	}

	/**
	 * Forwards the given account unchanged with code CODE_ACCOUNT_ADDED.
	 */
	public static void onAccountAdded(BpAccount account, String uid){
		notifyHost(account, new BpNotify(BpHost.CODE_ACCOUNT_ADDED));
	}

	public static void notifyHost(final BpAccount account, final BpNotify notify){
		// Null input is dropped silently; both parameters are final so the Runnable below can
		// capture them.
		if(account==null||notify==null){
			return;
		}
		// The host is read inside run, so it is the host set when the Runnable executes, not when
		// it was posted; the caller does not wait for onBpNotify.
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.debugTagged("BLUEPRINT", "notify host---account="+account.getUserId()+",type="+notify.type);
				getHost().onBpNotify(account, notify);
			}
		});
	}
	
}
