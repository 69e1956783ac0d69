/*
 * Holds the server's metadata for one resource, with optional raw content, and can be passed
 * between Android components as a Parcelable. Fields are written to and read from a Parcel in one
 * fixed order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.zalderia.blueprint.remoteresource.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.Arrays;

/**
 * 资源信息
 *
 */
@WithoutProguard
public class ResourceInfo implements Parcelable {
    /**
     * The upload task treats a resource or chunk as present only when its status equals
     * STATUS_NORMAL.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DELETE = 1;

    private long id;
    private String resourceId;
    private String fileName;
    private String systemFileName;
    private String userUniId;
    private String mimeType;
    private long size;
    private String filePath;
    private String md5;
    /**
     * Raw bytes of the resource, possibly null; toString() prints every byte, which can be long
     * for large content.
     */
    private byte[] content;
    private long createTime;
    private long updateTime;
    /**
     * Defaults to 0, which is STATUS_NORMAL, when never set.
     */
    private int status;

    /**
     * Leaves every field at its default, so objects built here must be filled through the setters.
     */
    public ResourceInfo() {
    }

    public byte[] getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getSystemFileName() {
        return systemFileName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserUniId() {
        return userUniId;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSystemFileName(String systemFileName) {
        this.systemFileName = systemFileName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserUniId(String userUniId) {
        this.userUniId = userUniId;
    }

    @Override
    public String toString() {
        return "ResourceInfo{" +
                "id=" + id +
                ", resourceId='" + resourceId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", systemFileName='" + systemFileName + '\'' +
                ", userUniId='" + userUniId + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", size=" + size +
                ", filePath='" + filePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", content=" + Arrays.toString(content) +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", status=" + status +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in ResourceInfo(Parcel) exactly; adding,
     * removing or reordering a field in one place but not the other shifts every later value.
     * writeByteArray accepts a null content array, and the reader's createByteArray then returns
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.resourceId);
        dest.writeString(this.fileName);
        dest.writeString(this.systemFileName);
        dest.writeString(this.userUniId);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeString(this.filePath);
        dest.writeString(this.md5);
        dest.writeByteArray(this.content);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.status);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; values carry no field tags, so a
     * mismatch yields wrong values rather than an error.
     */
    public ResourceInfo(Parcel in) {
        this.id = in.readLong();
        this.resourceId = in.readString();
        this.fileName = in.readString();
        this.systemFileName = in.readString();
        this.userUniId = in.readString();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.filePath = in.readString();
        this.md5 = in.readString();
        this.content = in.createByteArray();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.status = in.readInt();
    }

    /**
     * Required by Parcelable so the framework can rebuild ResourceInfo objects and arrays of them
     * when unparcelling.
     */
    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
