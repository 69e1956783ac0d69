/*
 * Holds one app package entry for a list: id, name, description, version, icon, a pinned flag with
 * its pin time, unread count, update time, last message text and an int hidden flag. All fields
 * are set through plain setters with no checks. Its natural order puts pinned entries first, with
 * the newest pin first, and treats every unpinned pair as equal. A stable sort therefore keeps
 * unpinned entries in their earlier order.
 */
package com.zalderia.blueprint.apppackage.model;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class BpApp implements Comparable<BpApp> {    //应用包对应的实体类
    private String appId;
    private String name;
    private String description;
    private int version;
    private String icon;
    private boolean top;
    private long topTime;
    private int unreadCount;
    private long updateTime;
    private String lastMessageDesc;
    private int isHidden; //是否在列表中隐藏

    public BpApp() {
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public String getLastMessageDesc() {
        return lastMessageDesc;
    }

    public String getName() {
        return name;
    }

    public boolean isTop() {
        return top;
    }

    public long getTopTime() {
        return topTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setLastMessageDesc(String lastMessageDesc) {
        this.lastMessageDesc = lastMessageDesc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "BpApp{" +
                "appId='" + appId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", version=" + version +
                ", icon='" + icon + '\'' +
                ", top=" + top +
                ", topTime=" + topTime +
                ", unreadCount=" + unreadCount +
                ", updateTime=" + updateTime +
                ", lastMessageDesc='" + lastMessageDesc + '\'' +
                ", isHidden=" + isHidden +
                '}';
    }

    //置顶的排在前面，均置顶时置顶时间晚的排在前面
    @Override
    public int compareTo(BpApp o) {
        // A null argument sorts after this entry.
        if (o == null) {
            return -1;
        }
        if (top && o.top) {
            // When both are pinned, the larger topTime comes first. Example: pins at 200 and 100
            // give -1 for the entry pinned at 200, so it leads.
            if (topTime > o.topTime) {
                return -1;
            } else if (topTime < o.topTime) {
                return 1;
            } else {
                return 0;
            }
        } else if (!top && o.top) {
            // An unpinned entry compared with a pinned one returns 1, which places it after.
            return 1;
        } else if (top && (!o.top)) {
            // A pinned entry compared with an unpinned one returns -1.
            return -1;
        }

        // Two unpinned entries compare equal, whatever their update time, unread count or hidden
        // flag.
        return 0;
    }
}
