/*
 * Holds one configuration entry as six nullable strings, filled only through the no-argument
 * constructor and the setters. equals and hashCode both cover all six fields, so instances compare
 * by content and behave consistently as keys in hash-based collections. AppInfo keeps a list of
 * these in its appSettings field and stores that list as JSON text in its database row.
 */
package com.zalderia.blueprint.database;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class AppConfigModel {
    /**
     * The three USER_TYPE constants are plain strings; nothing in this class checks that userType
     * holds one of them.
     */
    public static final String USER_TYPE_ADMINISTRATOR = "Administrator";

    public static final String USER_TYPE_ADMIN_AND_USER = "AdminAndUser";

    public static final String USER_TYPE_USER = "User";

    private String id;

    private String name;

    private String describe;

    private String userType;

    private String configType;

    private String value;

    /**
     * Leaves every field null until the setters run.
     */
    public AppConfigModel() {

    }

    /**
     * Compares by content. getClass is used rather than instanceof, so an instance never equals a
     * subclass object. Each field matches when both sides are null or both are equal strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppConfigModel that = (AppConfigModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (describe != null ? !describe.equals(that.describe) : that.describe != null)
            return false;
        if (userType != null ? !userType.equals(that.userType) : that.userType != null)
            return false;
        if (configType != null ? !configType.equals(that.configType) : that.configType != null)
            return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    public String getConfigType() {
        return configType;
    }

    public String getDescribe() {
        return describe;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Combines the same six fields as equals, in the same order, with multiplier 31 and 0 for
     * null, so equal objects always hash alike. With every field null the result is 0; with only
     * id set it is id.hashCode() times 31 to the fifth power, and overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (describe != null ? describe.hashCode() : 0);
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        result = 31 * result + (configType != null ? configType.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints id unquoted and the other fields in single quotes. A null field appears as the
        // text null, which looks the same as the string "null" would.
        return "AppConfigModel{" + "id=" + id + ", name='" + name + '\'' + ", describe='" + describe
                + '\'' + ", userType='" + userType + '\'' + ", configType='" + configType + '\''
                + ", value='" + value + '\'' + '}';
    }
}
