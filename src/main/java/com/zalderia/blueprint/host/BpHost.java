package com.zalderia.blueprint.host;

import android.app.Activity;
import android.content.Context;

import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpNotify;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 宿主需要实现该接口, 方式为 {@link com.zalderia.blueprint.host.Hoster#setHost(BpHost)} 
 *
 */
@WithoutProguard
public interface BpHost {
	
	/**
	 * 获取当前Context
	 */
	Context getContext();
	
	/**
	 * 根据当前登录账户获取认证token
	 * 
	 * @param account 登录账号
	 */
	String getAuthToken(BpAccount account);
	
	/**
	 * 获取本地sqlitekey
	 * 
	 */
	String getSqliteKey();
	
	/**
	 * 获取用户信息
	 * 
	 * @param userIds 用户Id
	 * @param account 登录账号
	 */
	List<BpUser> getUserInfo(BpAccount account, List<String> userIds);
	
	/**
	 * 获取用户信息
	 * 
	 * @param userId 用户Id
	 * @param account 登录账号
	 */
	BpUser getUserInfo(BpAccount account, String userId);
	
	
	/**
	 * host与底层app交互
	 * @param type 功能类型, 见CODE_xxx
	 * @param params 参数
     * @param callback 回调
	 * @return
     */
	boolean execFunc(int type, String params,Callback callback);

	
	/**
	 * js调用execFunc 方法的type分类
	 */

	//SDK 和web交互
	int CODE_GET_LOCAL_RESOURCE=1001;

	//获取应用的国际化信息，包括语言、区域等数据， 供app的国际化使用
	int CODE_APP_I18N_RESOURCE=-1;

	/**JS调用发送消息实现 */
	int CODE_SEND_MESSAGE = 1;
	
	/**JS调用推送消息 */
	int CODE_PUSH_NOTIFICATION = 2;
	
	/**打印日志 */
	int CODE_LOG = 3;
	
	/**通知宿主: 应用列表变化 */
	int CODE_APP_LIST_CHANGED = 4;
	
	/**通知宿主: 数据变化 */
	int CODE_DATA_CHANGED = 5;
	
	/**通知宿主: 账户已添加 */
	int CODE_ACCOUNT_ADDED = 6;
	
	
	
	/**
	 * 公用
	 * 底部导航栏高度
	 */
	String KEY_BOTTOM_BAR_HEIGHT = "bottomBarHeight";
	/**
	 * Key for the navigation bar height, kept next to the bottom bar key; the value is read by
	 * whoever handles the params passed through execFunc.
	 */
	String KEY_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
	/**
	 * 语言
	 */
	String KEY_LANGUAGE = "lang";
	
	/**
	 * 查看日志
	 */
	String KEY_MSG = "msg";
	
	/**
	 * 查看日志级别
	 */
	String KEY_LEVEL = "level";
	
	
	/**
	 * 消息跳转
	 */
	String KEY_TAGS = "tags";
	
	
	// 选人器
	/**选人模式,见{@link #SELECT_MODE_DEFAULT}等 */
	String KEY_SELECT_MODE = "selectMode";
	/**根人员uniId */
	String KEY_USERS = "users";
	/**根组织结构卷 */
	String KEY_STRUCTS = "structs";
	/**默认选中人员 */
	String KEY_SELECTED_USERS = "selectedUsers";
	
	/**最大选择人数 */
	String KEY_MAX_COUNT = "maxCount";
	/**最大选择组织结构数量 */
	String KEY_COUNT = "count";
	
	
	
	
	/** 选人模式 : 默认  .  选人或组织结构都包括 */
	int SELECT_MODE_DEFAULT = 0;
	/** 选人模式 : 只选人 */
	int SELECT_MODE_PERSON = 1;
	/** 选人模式 : 选人和组织结构 */
	int SELECT_MODE_PERSON_AND_STRUCT = 2;
	/** 选人模式 : 只选组织结构 */
	int SELECT_MODE_STRUCT = 3;
	/** 选人模式 : 选组织结构成员 */
	int SELECT_MODE_STRUCT_MEMBER = 4;
	/** 选人模式 : 选组织结构和组织结构成员 */
	int SELECT_MODE_STRUCT_AND_MEMBER = 5;
	
	
	/**
	 * 启动通讯录选人
	 * @param account 登录账户
	 * @param activity 当前选人的activity
	 * @param selectMode 选人模式
	 * @param users 根选人范围
	 * @param maxCount 最大选人数量
	 * @param structs 根组织结构范围
	 * @param countStruct 最大组织结构数量
	 */
	void selectUser(BpAccount account, Activity activity, int selectMode, List<String> users, int maxCount, List<String> structs,
                    int countStruct);
	
	
	/**
	 * 微应用通知给宿主
	 * @param account
	 * @param notify 通知
     */
	void onBpNotify(BpAccount account, BpNotify notify);

}
