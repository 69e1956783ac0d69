/*
 * Holds shared string keys, integer type codes, request codes, default page addresses and cache
 * package names as static fields read across the app. Most fields are final constants. HOME_PAGE,
 * CONFIG_SP_NAME, APP_STORAGE_DEFAULT, KEY_EXTERNAL_LOCATION and the four page addresses near the
 * end are plain static fields instead. Code can reassign those at runtime, and every later reader
 * then sees the new value.
 */
package com.zalderia.blueprint;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public final class Constant {

    public static final String APP_NAME = "blueprint";
    /**
     * Built from APP_NAME, so it reads "blueprintAction"; renaming APP_NAME also changes this
     * action string.
     */
    public static final String BROADCAST_ACTION = APP_NAME + "Action";
    /**
     * Not final, so it can be replaced at runtime; its file part is the same as
     * HOME_PAGE_FILE_NAME below.
     */
    public static String HOME_PAGE = "blueprint://index.html";
    public static final String KEY_DATA_CONTEXT = "dataContext";
    public static final String KEY_DATA_BEHAVIOR = "dataBehavior";
    public static final String KEY_APP_ADDRESS = "appAddress";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_APP_DOMAIN = "appDomain";
    public static final String KEY_APP_TYPE = "appType";
    /**
     * The app type codes run from 0 to 5 and then jump to 7; no constant here takes the value 6.
     */
    public static final int APP_TYPE_LIB = 0;
    public static final int APP_TYPE_URL = 1;
    public static final int APP_TYPE_LOCAL_H5 = 2;
    public static final int APP_TYPE_H5_RECOMBIN = 3;
    public static final int APP_TYPE_NATIVE = 4;
    public static final int APP_TYPE_OUTER = 5;
    public static final int APP_TYPE_TEMPLATE = 7;
    public static final String KEY_APP_PAGE = "appPage";
    public static final String KEY_APP_PAGE_TYPE = "appPageType";
    public static final String KEY_APP_PAGE_INFO = "appPageInfo";
    public static final String KEY_APP_UNREAD_COUNT = "unreadCount";
    /**
     * Kept apart from KEY_APP_UNREAD_COUNT: that key is "unreadCount", while this one is the
     * shorter "count".
     */
    public static final String KEY_UNREAD_COUNT = "count";
    public static final String KEY_APP_URL = "appUrl";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_ID_WITH_DOMAIN = "appIdWithDomain";
    public static final String KEY_APP_ID_WITH_DOMAIN_SERVER = "appIdWithDomainServer";
    public static final String KEY_APP_EXTRA_DATA = "appExtraData";
    public static final String KEY_RES_ID = "resourceId";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_PAGE_KEY = "pageKey";
    public static final String ACCOUNT_KEY_USER_NAME = "userName";
    public static final String ACCOUNT_KEY_ID = "userId";
    public static final String ACCOUNT_KEY_USER_ORG_NAME = "orgName";
    public static final String ACCOUNT_KEY_BRANCH_NAME = "branchName";
    public static final String ACCOUNT_KEY_USER_PHOTO = "userPhoto";
    public static final String ACCOUNT_KEY_USER_TELEPHONE = "telephone";
    public static final String ACCOUNT_KEY_SERVER_INFO = "serverInfo";
    public static final String ACCOUNT_KEY_SERVER_URL = "serverUrl";
    public static final String ACCOUNT_KEY_SERVER_PORT = "serverPort";
    public static final String ACCOUNT_KEY_DOMAIN = "domain";
    public static final String ACCOUNT_KEY_URL = "url";

    //native
    public static final String KEY_SESSION_KEY = "sessionKey";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_DEBUG_URL = "debugUrl";

    public static final String KEY_LAST_GRANT_DETAL_TIME = "time";
    public static final String KEY_LAST_GRANT_DETAL_DESC = "description";

    //record behavior result
    public static final int REQUEST_CODE_BEHAVIOR = 1001;


    //JS REQUEST
    public static final int JS_REQUEST_CODE_BEGIN = 10000;
    /**
     * Each code here is JS_REQUEST_CODE_BEGIN plus an offset. For example, OPEN_WINDOW is 10000 +
     * 1 = 10001 and HANDWRITE is 10000 + 12 = 10012, which keeps them clear of
     * REQUEST_CODE_BEHAVIOR (1001).
     */
    public final static int JS_REQUEST_CODE_OPEN_WINDOW = JS_REQUEST_CODE_BEGIN + 1;
    public final static int JS_REQUEST_CODE_CLOSE_WINDOW = JS_REQUEST_CODE_BEGIN + 2;
    public final static int JS_REQUEST_CODE_RESOLVE_EXP = JS_REQUEST_CODE_BEGIN + 3;
    public final static int JS_REQUEST_CODE_INSERT = JS_REQUEST_CODE_BEGIN + 4;
    public final static int JS_REQUEST_CODE_SUBMIT = JS_REQUEST_CODE_BEGIN + 5;
    public final static int JS_REQUEST_CODE_NOTIFY = JS_REQUEST_CODE_BEGIN + 6;
    public final static int JS_REQUEST_CODE_LOG = JS_REQUEST_CODE_BEGIN + 7;
    public final static int JS_REQUEST_QUERY_GRANTTMLIST_PROGRESS = JS_REQUEST_CODE_BEGIN + 8;
    public final static int JS_REQUEST_BORADCAST = JS_REQUEST_CODE_BEGIN + 9;
    public final static int JS_REQUEST_NFC = JS_REQUEST_CODE_BEGIN + 10;//NFC读卡功能
    public final static int JS_REQUEST_FINISH_REFRESH = JS_REQUEST_CODE_BEGIN + 11;//结束下拉刷新动作
    public final static int JS_REQUEST_HANDWRITE = JS_REQUEST_CODE_BEGIN + 12;//手写功能
    public final static int JS_REQUEST_GET_USER_INFO = 13;//取登录用户信息
    public final static int JS_REQUEST_ENABLE_PULL_DOWN_REFRESH = 14;

    public static final String KEY_LOADING_BACKGROUND = "loadingBackground";

    public static final String KEY_NEED_CONTEXT = "needContext";
    public static final String KEY_PARAMETERS = "parameters";
    public static final String KEY_IS_DIALOG = "isDialog";
    public static final String KEY_IS_DEBUG = "isDebug";
    public static final String KEY_OPTERATION_NAME = "optName";
    public static final String KEY_FIFTH_TAB = "fifthTab";
    /**
     * Not final; it names the configuration store and, like the other non-final fields below it,
     * can be reassigned at runtime.
     */
    public static String CONFIG_SP_NAME = "bp_config";
    public static String APP_STORAGE_DEFAULT = "default";
    public static String KEY_EXTERNAL_LOCATION = "externalLocation";
    public static String REPORT_PAGE = "blueprint://reportModelList.html";
    public static String TASK_PAGE = "blueprint://taskRecords.html";
    public static String WRITE_REPORT_PAGE = "blueprint://reportTemplate.html";
    public static String ANALYSIS_PAGE = "blueprint://analystModelList.html";

    /**
     * The package name is the model name with ".zip" added; keep the two in step when changing
     * either one.
     */
    public static final String APPLICATION_CACHE_MODEL_NAME = "blueprintapp_1.0.1";
    public static final String APPLICATION_CACHE_MODEL_PACKAGE_NAME = "blueprintapp_1.0.1.zip";
    public static final String HOME_PAGE_FILE_NAME = "index.html";

    /**
     * Same pairing as above: the package name is the H5 model name plus ".zip".
     */
    public static final String H5_CACHE_MODEL_NAME = "blueprint_h5";
    public static final String H5_CACHE_MODEL_PACKAGE_NAME = "blueprint_h5.zip";
}
