/*
 * Describes one application record and maps it to and from a database row. Schema lists 37 column
 * names in order and builds a name-to-position map. EasyIO.fromCursor reads a row by those
 * positions into an existing bean, and toContentValues writes a bean back. Along the way, lists,
 * maps and AppPublishInfo are turned into JSON text through JsonUtil, and booleans into 1 or 0.
 * AppPublishInfo and AppSign are nested value types carried inside that JSON. The two build
 * methods derive composite ids from appId, domain and serverId and cache them in fields that are
 * also persisted.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用信息对象
 */
@WithoutProguard
public class AppInfo {
    /**
     * Values for the type field; the constants shown skip 6 and 7.
     */
    public static final int APP_TYPE_LIB = 0; //通用库
    public static final int APP_TYPE_URL = 1;
    public static final int APP_TYPE_LOCAL_H5 = 2; //本地h5
    public static final int APP_TYPE_H5_RECOMBIN = 3;
    public static final int APP_TYPE_NATIVE = 4;
    public static final int APP_TYPE_OUTER = 5; //外部应用
    public static final int APP_TYPE_TEMPLATE = 8;  // 模板作为应用

    /**
     * pid is column 0 in Schema, but EasyIO neither reads nor writes it, so it changes only
     * through setPid.
     */
    private long pid;
    private long id;
    private int type; //应用类型
    private String resourceId;

    private String appId;
    
    private String name;
    private String appDesc;
    private String icon;
    /**
     * isValidSeverAppInfo requires this to be above 0.
     */
    private int version;//版本号
    private String startPage; //启动页
    private List<String> validUrls; //有效的url列表
    private String errorReport; //错误页面站点地址
    private List<AppInfo> dependencyAppInfo; // 所用到的应用资源信息列表
    private List<AppInfo> indirectDependencyAppInfo; // 间接引用应用资源信息
    private long createTime; //记录创建时间
    private long updateTime; //记录更新时间
    private String domain; //应用域名
    private String filePath; // 文件本地存放地址
    private String appPackagePath; // 解压文件地址
    private int fileVersion; // 文件版本
    private String minSdkVersion; // 最低支持的appsdk版本
    /**
     * Cache filled lazily by buildAppIdWithDomain. It is also saved to and loaded from its own
     * column, so a stored value wins over recomputation.
     */
    private String appIdWithDomain; // appId与域名拼接
    /**
     * Persisted as 1 or 0, and on read only exactly 1 counts as true; the same holds for hasSync
     * and hasSyncAppSettings.
     */
    private boolean top;//置顶标志位 true为置顶
    private long topTime; //置顶时间
    private boolean hasSync; //是否同步到服务端
    private String serverId;

    /**
     * Cache for buildAppIdWithDomainServer, persisted like appIdWithDomain and filled
     * independently of it.
     */
    private String appIdWithDomainServer; // appId与域名、serverId拼接
    private List<AppConfigModel> appSettings;//全局设置
    private boolean hasSyncAppSettings;//是否同步过全局设置
    private String userRoleTags;//用户的角色tag
    /**
     * Kept as an int and copied unchanged in both directions, unlike the boolean flags.
     */
    private int isHidden;//是否隐藏
    //多语言支持
    private Map<String, Map<String, String>> localization;
    private String nativeScriptConfig;//脚本化配置信息
    private String nativeScript;//脚本化内容
    private String nativeScriptStatus;//脚本化状态
    //app发布信息
    private AppPublishInfo appPublishInfo;

    //appzip包验证状态
    private int verifyStatus;


    /**
     * Static initializers run in textual order: the map is created first, then columnNames, then
     * the loop fills the map. So "pid" maps to 0, "id" to 1 and "verifyStatus" to 36. Inserting or
     * reordering a name shifts every later position, and fromCursor reads by these positions.
     */
    public static class Schema {
        public static final Map<String, Integer> columnIndexes;
        static {
            columnIndexes = new HashMap<String, Integer>();
        }

        public static final String[] columnNames = {
            "pid", "id", "type", "resourceId", "appId", "name", "appDesc", "icon",
            "version", "startPage", "validUrls", "errorReport", "dependencyAppInfo",
            "indirectDependencyAppInfo", "createTime", "updateTime", "domain",
            "filePath", "appPackagePath", "fileVersion", "minSdkVersion",
            "appIdWithDomain", "top", "topTime", "hasSync",
            "appSettings", "hasSyncAppSettings", "userRoleTags", "isHidden",
            "localization", "serverId", "appIdWithDomainServer", "nativeScriptConfig",
            "nativeScript", "nativeScriptStatus", "appPublishInfo","verifyStatus"
        };

        static {
            for (int i = 0; i < columnNames.length; i++) {
                columnIndexes.put(columnNames[i], i);
            }
        }
    }

    public static final IDatabaseDAO.IEasyDBIOArray<AppInfo> EasyIOArray = new IDatabaseDAO.EasyDBIOArray<AppInfo>() {

    };

    /**
     * Converts between a database row and an AppInfo. Both methods cover the same columns, all
     * except pid.
     */
    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<AppInfo> EasyIO = new IDatabaseDAO.IEasyDBIO<AppInfo>() {
        // Reads by the fixed positions in Schema, not by cursor.getColumnIndex. The cursor must
        // therefore return its columns in exactly columnNames order, as a query projecting
        // columnNames would. A null bean is ignored, and the bean passed in is filled in place
        // rather than a new one created.
        @Override
        public void fromCursor(Cursor cursor, AppInfo bean) {
            if (bean == null) {
                return;
            }
            // A name missing from the map gives a null Integer, and unboxing it in the cursor call
            // throws NullPointerException. Every name read below must appear in columnNames.
            Map<String, Integer> indexes = Schema.columnIndexes;

            bean.setId(cursor.getLong(indexes.get("id")));
            bean.setType(cursor.getInt(indexes.get("type")));
            bean.setResourceId(cursor.getString(indexes.get("resourceId")));
            bean.setAppId(cursor.getString(indexes.get("appId")));
            bean.setName(cursor.getString(indexes.get("name")));
            bean.setAppDesc(cursor.getString(indexes.get("appDesc")));
            bean.setIcon(cursor.getString(indexes.get("icon")));
            bean.setVersion(cursor.getInt(indexes.get("version")));
            bean.setStartPage(cursor.getString(indexes.get("startPage")));
            // validUrls, both dependency lists, appSettings, localization and appPublishInfo are
            // stored as JSON text and rebuilt here. The JsonUtil parse call used for each must
            // match the shape that toContentValues wrote.
            List<String> validUrls = JsonUtil.parseArray(cursor.getString(indexes.get("validUrls")), String.class);
            bean.setValidUrls(validUrls);
            bean.setErrorReport(cursor.getString(indexes.get("errorReport")));
            List<AppInfo> dependencyAppInfo = JsonUtil.parseArray(cursor.getString(indexes.get("dependencyAppInfo")), AppInfo.class);
            bean.setDependencyAppInfo(dependencyAppInfo);
            List<AppInfo> indirectDependencyAppInfo = JsonUtil.parseArray(cursor.getString(indexes.get("indirectDependencyAppInfo")), AppInfo.class);
            bean.setIndirectDependencyAppInfo(indirectDependencyAppInfo);
            bean.setCreateTime(cursor.getLong(indexes.get("createTime")));
            bean.setUpdateTime(cursor.getLong(indexes.get("updateTime")));
            bean.setDomain(cursor.getString((indexes.get("domain"))));
            bean.setFilePath(cursor.getString((indexes.get("filePath"))));
            bean.setAppPackagePath(cursor.getString((indexes.get("appPackagePath"))));
            bean.setFileVersion(cursor.getInt((indexes.get("fileVersion"))));
            bean.setMinSdkVersion(cursor.getString((indexes.get("minSdkVersion"))));
            bean.setAppIdWithDomain(cursor.getString((indexes.get("appIdWithDomain"))));
            // Any stored value other than 1, including 2 or -1, reads back as false.
            bean.setTop((cursor.getInt(indexes.get("top")) == 1));
            bean.setTopTime(cursor.getLong((indexes.get("topTime"))));
            bean.setHasSync(cursor.getInt(indexes.get("hasSync")) == 1 ? true : false);
            List<AppConfigModel> appSettings = JsonUtil.parseArray(cursor.getString(indexes.get("appSettings")), AppConfigModel.class);
            bean.setAppSettings(appSettings);
            bean.setHasSyncAppSettings(cursor.getInt(indexes.get("hasSyncAppSettings")) == 1 ? true : false);
            bean.setUserRoleTags(cursor.getString((indexes.get("userRoleTags"))));
            bean.setIsHidden(cursor.getInt(indexes.get("isHidden")));
            Map<String, Map<String, String>> localization = JsonUtil.parseMap(cursor.getString(indexes.get("localization")));
            bean.setLocalization(localization);
            bean.setServerId(cursor.getString((indexes.get("serverId"))));
            bean.setAppIdWithDomainServer(cursor.getString((indexes.get("appIdWithDomainServer"))));
            bean.setNativeScriptConfig(cursor.getString((indexes.get("nativeScriptConfig"))));
            bean.setNativeScript(cursor.getString((indexes.get("nativeScript"))));
            bean.setNativeScriptStatus(cursor.getString((indexes.get("nativeScriptStatus"))));
            AppPublishInfo appPublishInfo = JsonUtil.parseBean(cursor.getString(indexes.get("appPublishInfo")), AppPublishInfo.class);
            bean.setAppPublishInfo(appPublishInfo);
            bean.setVerifyStatus(cursor.getInt((indexes.get("verifyStatus"))));
        }

        // Puts each bean field under the same column name Schema lists. A null bean leaves values
        // untouched. Existing entries in values are overwritten rather than cleared, and pid is
        // never put.
        @Override
        public void toContentValues(ContentValues values, AppInfo bean) {
            if (bean == null) {
                return;
            }
            values.put("id", bean.getId());
            values.put("type", bean.getType());
            values.put("resourceId", bean.getResourceId());
            values.put("appId", bean.getAppId());
            values.put("name", bean.getName());
            values.put("appDesc", bean.getAppDesc());
            values.put("icon", bean.getIcon());
            values.put("version", bean.getVersion());
            values.put("startPage", bean.getStartPage());
            // Collections, the localization map and AppPublishInfo go through
            // JsonUtil.toJsonString. This pairs with the parseArray, parseMap and parseBean calls
            // in fromCursor.
            values.put("validUrls", JsonUtil.toJsonString(bean.getValidUrls()));
            values.put("errorReport", bean.getErrorReport());
            values.put("dependencyAppInfo", JsonUtil.toJsonString(bean.getDependencyAppInfo()));
            values.put("indirectDependencyAppInfo", JsonUtil.toJsonString(bean.getIndirectDependencyAppInfo()));
            values.put("createTime", bean.getCreateTime());
            values.put("updateTime", bean.getUpdateTime());
            values.put("domain", bean.getDomain());
            values.put("filePath", bean.getFilePath());
            values.put("appPackagePath", bean.getAppPackagePath());
            values.put("fileVersion", bean.getFileVersion());
            values.put("minSdkVersion", bean.getMinSdkVersion());
            values.put("appIdWithDomain", bean.getAppIdWithDomain());
            // Writing 1 or 0 keeps the round trip exact, because fromCursor treats only 1 as true.
            values.put("top", bean.isTop() ? 1 : 0);
            values.put("topTime", bean.getTopTime());
            values.put("hasSync", bean.isHasSync() ? 1 : 0);
            values.put("appSettings", JsonUtil.toJsonString(bean.getAppSettings()));
            values.put("hasSyncAppSettings", bean.isHasSyncAppSettings() ? 1 : 0);
            values.put("userRoleTags", bean.getUserRoleTags());
            values.put("isHidden", bean.getIsHidden());
            values.put("localization", JsonUtil.toJsonString(bean.getLocalization()));
            values.put("serverId", bean.getServerId());
            values.put("appIdWithDomainServer", bean.getAppIdWithDomainServer());
            values.put("nativeScriptConfig", bean.getNativeScriptConfig());
            values.put("nativeScript", bean.getNativeScript());
            values.put("nativeScriptStatus", bean.getNativeScriptStatus());
            values.put("appPublishInfo", JsonUtil.toJsonString(bean.getAppPublishInfo()));
            values.put("verifyStatus",bean.getVerifyStatus());
        }
    };

    /**
     * Carried inside AppInfo as a single JSON column and rebuilt with JsonUtil.parseBean. A fresh
     * instance has the three description strings empty, the other references null and the ints 0.
     */
    public static class AppPublishInfo{
        private String code;//发布情况代码值
        private String status;//操作状态描述
        /**
         * Start as empty strings, not null, so a fresh instance prints '' for them and equals an
         * instance whose values were set to "".
         */
        private String applyDesc="";//申请理由
        private String rejectDesc="";//驳回理由
        private String theVersion="";//应用版本号
        private List<String> tagIds;//用户标签
        private String packageEndTime;//套餐使用最后一天时间
        private int applyId;
        private int isPassword;//是否使用密码锁定
        private int limit;//套餐签名限制类型
        private int signStatus;//应用签名认证情况
        private List<AppSign> properties;
        private String packageId;

        public AppPublishInfo() {
        }

        /**
         * Compares the int fields directly and each reference field null-safely. tagIds and
         * properties use List.equals, which goes element by element in order; properties elements
         * compare through AppSign.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppPublishInfo that = (AppPublishInfo) o;

            if (isPassword != that.isPassword) return false;
            if (signStatus != that.signStatus) return false;
            if (code != null ? !code.equals(that.code) : that.code != null)
                return false;
            if (status != null ? !status.equals(that.status) : that.status != null)
                return false;
            if (applyDesc != null ? !applyDesc.equals(that.applyDesc) : that.applyDesc != null)
                return false;
            if (rejectDesc != null ? !rejectDesc.equals(that.rejectDesc) : that.rejectDesc != null)
                return false;
            if (theVersion != null ? !theVersion.equals(that.theVersion) : that.theVersion != null)
                return false;
            if (tagIds != null ? !tagIds.equals(that.tagIds) : that.tagIds != null) return false;
            if (packageEndTime != null ? !packageEndTime.equals(that.packageEndTime) : that.packageEndTime != null)
                return false;
            if (applyId != that.applyId) return false;
            if (packageId != null ? !packageId.equals(that.packageId) : that.packageId != null)
                return false;
            return properties != null ? properties.equals(that.properties) : that.properties == null;
        }

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }

        public String getApplyDesc() {
            return applyDesc;
        }

        public String getRejectDesc() {
            return rejectDesc;
        }

        public String getTheVersion() {
            return theVersion;
        }

        public List<String> getTagIds() {
            return tagIds;
        }

        public String getPackageEndTime() {
            return packageEndTime;
        }

        public int getApplyId() {
            return applyId;
        }

        public int getIsPassword(){return  isPassword;}

        public int getLimit() {
            return limit;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public List<AppSign> getProperties() {
            return properties;
        }

        public String getPackageId() {
            return packageId;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setApplyDesc(String applyDesc) {
            this.applyDesc = applyDesc;
        }

        public void setRejectDesc(String rejectDesc) {
            this.rejectDesc = rejectDesc;
        }

        public void setTheVersion(String theVersion) {
            this.theVersion = theVersion;
        }

        public void setTagIds(List<String> tagIds) {
            this.tagIds = tagIds;
        }

        public void setPackageEndTime(String packageEndTime) {
            this.packageEndTime = packageEndTime;
        }

        public void setApplyId(int applyId) {
            this.applyId = applyId;
        }

        public void setIsPassword(int isPassword) {
            this.isPassword = isPassword;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        public void setProperties(List<AppSign> properties) {
            this.properties = properties;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        /**
         * applyId, packageId and the int fields print without quotes. Lists use their own
         * toString, so properties shows each AppSign through AppSign.toString.
         */
        @Override
        public String toString() {
            return "AppPublishInfo{" +
                    "code='" + code + '\'' +
                    ", status='" + status + '\'' +
                    ", applyDesc='" + applyDesc + '\'' +
                    ", rejectDesc='" + rejectDesc + '\'' +
                    ", theVersion='" + theVersion + '\'' +
                    ", tagIds=" + tagIds +
                    ", packageEndTime='" + packageEndTime + '\'' +
                    ", applyId=" + applyId +
                    ", packageId=" + packageId +
                    ", isPassword=" + isPassword +
                    ", limit=" + limit +
                    ", signStatus=" + signStatus +
                    ", properties=" + properties +
                    '}';
        }

    }

    /**
     * One element of AppPublishInfo.properties: three nullable strings, with value equality over
     * all of them.
     */
    public static class AppSign{
        private String type;//平台类型
        private String appSign;//应用签名信息
        private String applyTime;//申请签名时间

        public AppSign() {
        }

        /**
         * Null-safe on all three fields; the getClass check means a subclass instance never
         * compares equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppSign appSign1 = (AppSign) o;

            if (type != null ? !type.equals(appSign1.type) : appSign1.type != null)
                return false;
            if (appSign != null ? !appSign.equals(appSign1.appSign) : appSign1.appSign != null)
                return false;
            return applyTime != null ? applyTime.equals(appSign1.applyTime) : appSign1.applyTime == null;

        }

        public String getType() {
            return type;
        }

        public String getAppSign() {
            return appSign;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAppSign(String appSign) {
            this.appSign = appSign;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        @Override
        public String toString() {
            return "AppSign{" +
                    "type='" + type + '\'' +
                    ", appSign='" + appSign + '\'' +
                    ", applyTime='" + applyTime + '\'' +
                    '}';
        }
    }

    public static class SignInfo{
        public SignInfo() {
        }
    }


    /**
     * Computes only when the cached field is null or empty, via AppID.build(appId, domain,
     * serverId). After that, later changes to appId, domain or serverId are not picked up until
     * the field is reset, for example with setAppIdWithDomain(null). A value loaded by fromCursor
     * is returned as is.
     */
    public String buildAppIdWithDomain() {
        if (TextUtils.isEmpty(appIdWithDomain)) {
            appIdWithDomain = AppID.build(appId, domain, serverId).getAppIdWithDomain();
        }
        return appIdWithDomain;
    }

    /**
     * Same lazy scheme as buildAppIdWithDomain but with its own field and its own AppID.build
     * call. Filling one cache does not fill the other.
     */
    public String buildAppIdWithDomainServer() {
        if (TextUtils.isEmpty(appIdWithDomainServer)) {
            appIdWithDomainServer = AppID.build(appId, domain, serverId).getAppIdWithDomainServer();
        }
        return appIdWithDomainServer;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppId() {
        return appId;
    }


    /**
     * Returns the raw cache, which may be null or empty; buildAppIdWithDomain computes a value
     * when needed.
     */
    public String getAppIdWithDomain() {
        return appIdWithDomain;
    }

    /**
     * Raw cache as well; buildAppIdWithDomainServer fills it on demand.
     */
    public String getAppIdWithDomainServer() {
        return appIdWithDomainServer;
    }


    public String getAppPackagePath() {
        return appPackagePath;
    }


    public AppPublishInfo getAppPublishInfo() {
        return appPublishInfo;
    }

    public List<AppConfigModel> getAppSettings() {
        return appSettings;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<AppInfo> getDependencyAppInfo() {
        return dependencyAppInfo;
    }

    public String getDomain() {
        return domain;
    }

    public String getErrorReport() {
        return errorReport;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public List<AppInfo> getIndirectDependencyAppInfo() {
        return indirectDependencyAppInfo;
    }

    public int getIsHidden() {
        return isHidden;
    }

    /**
     * Returns the map itself, so edits made through it are written by the next toContentValues
     * call.
     */
    public Map<String, Map<String, String>> getLocalization() {
        return localization;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getNativeScript() {
        return nativeScript;
    }

    public String getNativeScriptConfig() {
        return nativeScriptConfig;
    }

    public String getNativeScriptStatus() {
        return nativeScriptStatus;
    }

    public long getPid() {
        return pid;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getStartPage() {
        return startPage;
    }

    public long getTopTime() {
        return topTime;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserRoleTags() {
        return userRoleTags;
    }

    public List<String> getValidUrls() {
        return validUrls;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getVersion() {
        return version;
    }

    public boolean isHasSync() {
        return hasSync;
    }

    public boolean isHasSyncAppSettings() {
        return hasSyncAppSettings;
    }

    public boolean isTop() {
        return top;
    }

    /**
     * True only when resourceId is non-empty, version is above 0 and filePath is non-empty. For
     * example, version 0 with both strings set gives false.
     */
    public boolean isValidSeverAppInfo() {
        return !TextUtils.isEmpty(getResourceId()) && getVersion() > 0 && !TextUtils.isEmpty(getFilePath());
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    /**
     * Leaves appIdWithDomain and appIdWithDomainServer as they are. Reset them if they were
     * already built from the old appId.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }


    /**
     * Passing null or an empty string makes the next buildAppIdWithDomain compute a fresh value.
     */
    public void setAppIdWithDomain(String appIdWithDomain) {
        this.appIdWithDomain = appIdWithDomain;
    }

    /**
     * Passing null or an empty string makes the next buildAppIdWithDomainServer compute a fresh
     * value.
     */
    public void setAppIdWithDomainServer(String appIdWithDomainServer) {
        this.appIdWithDomainServer = appIdWithDomainServer;
    }

    public void setAppPackagePath(String appPackagePath) {
        this.appPackagePath = appPackagePath;
    }

    public void setAppPublishInfo(AppPublishInfo appPublishInfo) {
        this.appPublishInfo = appPublishInfo;
    }

    public void setAppSettings(List<AppConfigModel> appSettings) {
        this.appSettings = appSettings;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDependencyAppInfo(List<AppInfo> dependencyAppInfo) {
        this.dependencyAppInfo = dependencyAppInfo;
    }

    /**
     * Like setAppId, leaves both cached composite ids untouched.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setErrorReport(String errorReport) {
        this.errorReport = errorReport;
    }

    /**
     * An empty or null path makes isValidSeverAppInfo false.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setHasSync(boolean hasSync) {
        this.hasSync = hasSync;
    }

    public void setHasSyncAppSettings(boolean hasSyncAppSettings) {
        this.hasSyncAppSettings = hasSyncAppSettings;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndirectDependencyAppInfo(List<AppInfo> indirectDependencyAppInfo) {
        this.indirectDependencyAppInfo = indirectDependencyAppInfo;
    }

    /**
     * Any int is kept and persisted unchanged; no range is enforced.
     */
    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setLocalization(Map<String, Map<String, String>> localization) {
        this.localization = localization;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNativeScript(String nativeScript) {
        this.nativeScript = nativeScript;
    }

    public void setNativeScriptConfig(String nativeScriptConfig) {
        this.nativeScriptConfig = nativeScriptConfig;
    }

    public void setNativeScriptStatus(String nativeScriptStatus) {
        this.nativeScriptStatus = nativeScriptStatus;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * An empty or null resourceId makes isValidSeverAppInfo false.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Like setAppId, leaves both cached composite ids untouched even though both build methods
     * pass serverId to AppID.build.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    /**
     * Does not touch topTime; the two values are set separately.
     */
    public void setTop(boolean top) {
        this.top = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserRoleTags(String userRoleTags) {
        this.userRoleTags = userRoleTags;
    }

    public void setValidUrls(List<String> validUrls) {
        this.validUrls = validUrls;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * Values of 0 or below make isValidSeverAppInfo false.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
