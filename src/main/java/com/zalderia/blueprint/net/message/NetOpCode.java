package com.zalderia.blueprint.net.message;

/**
 *
 * Gdp协议公共操作码定义
 *
 */
public interface NetOpCode {
    // Codes no request class gives.
    /** 域会话检测，也是带会话的心跳 */
    int DOMAIN_SESSION_TEST = 0;
    /** 手机号+密码登录 */
    int MOBILE_DOMAIN_LOGIN = 604101;
    /** 应用列表同步 */
    int APP_INFO_SYNCH = 2101;
    /** 应用设置同步 */
    int APP_SETTINGS_SYNC = 2102;
    /** 用户在各应用中的角色 */
    int USER_ROLE_TAGS = 4102;
    /** 调试授权 */
    int DEBUG_AUTH = 4103;
    /** 按appId查询应用(新版本) */
    int QUERY_APP_INFO_BY_APP_ID = 106101;
}
