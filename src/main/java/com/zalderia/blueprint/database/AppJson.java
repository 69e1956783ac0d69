/*
 * Holds the metadata of one app as a mutable bean: its identity (appId with and without domain),
 * descriptive fields, file locations and versions, dependency lists, timestamps, and sync and top
 * flags. It has no logic of its own. Every getter returns the field as stored and every setter
 * overwrites it. Any check or derivation between fields, such as appIdWithDomain against appId and
 * domain, is left to the caller. List fields are held by reference, so a list passed to a setter
 * stays shared with whoever passed it.
 */
package com.zalderia.blueprint.database;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

@WithoutProguard
public class AppJson {

    private String appDesc; // 应用描述
    private String appId;// 应用id
    private String appIdWithDomain; // 附加了顶级域名的appId
    private String appPackagePath; // 应用包本地路径
    public String appPageurl; // 发布页地址
    private List<AppConfigModel> appSettings; // 应用配置
    private long createTime; // 应用创建时间
    private List<AppInfo> dependencyAppInfo; // 直接依赖的应用
    private String domain; // 顶级域名
    private String errorReport; // 是否开启错误报告
    /**
     * Kept independently of appPackagePath; nothing in this class keeps the two paths consistent.
     */
    private String filePath;
    private int fileVersion; // 应用js版本号
    private String icon; // 应用图标
    private List<AppInfo> indirectDependencyAppInfo; // 间接依赖的应用
    private boolean isIonicApp; // 是否是ionic应用
    private String minSdkVersion; // 应用支持的sdk最低版本
    private String name; // 应用名称
    private String resourceId; // 资源id
    private String startPage; // 起始页
    private String toolVersion; // 应用编译工具版本号
    private int type; // 应用类型
    private long updateTime; // 应用更新时间
    private String userRoleTags; // 用户角色
    private List<String> validUrls; // 有效访问url

    private int version; // 应用版本号

    /**
     * Starts false and changes only through setHasSync; it is independent of hasSyncAppSettings
     * below.
     */
    private boolean hasSync;

    private boolean hasSyncAppSettings;

    /**
     * top and topTime are set separately, so setting top does not stamp topTime; a caller that
     * needs both must set each one.
     */
    private boolean top;

    private long topTime;

    /**
     * Assigns nothing, so object fields start null, numeric fields 0 and flags false until a
     * setter runs.
     */
    public AppJson() {
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppIdWithDomain() {
        return appIdWithDomain;
    }

    public String getAppPackagePath() {
        return appPackagePath;
    }

    /**
     * Returns the stored list itself, not a copy, so edits a caller makes to it change this object
     * too; null until setAppSettings runs.
     */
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

    /**
     * Returns the raw text; nothing in this class turns it into a boolean.
     */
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

    /**
     * Same reference semantics as getDependencyAppInfo: the stored list itself is returned, and it
     * is null until set.
     */
    public List<AppInfo> getIndirectDependencyAppInfo() {
        return indirectDependencyAppInfo;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getStartPage() {
        return startPage;
    }

    public String getToolVersion() {
        return toolVersion;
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

    public int getVersion() {
        return version;
    }

    public boolean isHasSync() {
        return hasSync;
    }

    public boolean isHasSyncAppSettings() {
        return hasSyncAppSettings;
    }

    /**
     * The field is named isIonicApp, so the accessor pair is isIonicApp() and setIonicApp() rather
     * than getIsIonicApp().
     */
    public boolean isIonicApp() {
        return isIonicApp;
    }

    public boolean isTop() {
        return top;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppIdWithDomain(String appIdWithDomain) {
        this.appIdWithDomain = appIdWithDomain;
    }

    public void setAppPackagePath(String appPackagePath) {
        this.appPackagePath = appPackagePath;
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

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setErrorReport(String errorReport) {
        this.errorReport = errorReport;
    }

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

    public void setIndirectDependencyAppInfo(List<AppInfo> indirectDependencyAppInfo) {
        this.indirectDependencyAppInfo = indirectDependencyAppInfo;
    }

    /**
     * The parameter name differs from the field, which is why the assignment needs no this.
     * prefix.
     */
    public void setIonicApp(boolean ionicApp) {
        isIonicApp = ionicApp;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public void setToolVersion(String toolVersion) {
        this.toolVersion = toolVersion;
    }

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

    /**
     * Stores the caller's list reference, so later changes to that list are visible through
     * getValidUrls.
     */
    public void setValidUrls(List<String> validUrls) {
        this.validUrls = validUrls;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
