/*
 * Final request of a chunked upload, sent with operation code 1102. It names the resource, the
 * slice ids to merge, the md5 of the whole file, the file name, the mime type, and the behavior
 * parameters as a JSON string.
 */
package com.zalderia.blueprint.remoteresource.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * 上传资源完成
 * 在上传完最后一个分片之后，调用此接口
 */
@WithoutProguard
public class UpSynchResourceCompleteRequest extends SessionNetRequest {
    private String   resourceId;           // 资源id，用于在服务器端区分资源,index
    private List<String> partResourceIdList;    // [String]  分片上传资源id列表[用于合并分片]
    private String   md5;                  // 上传文件的md5，用于检测文件正确性
    private String   fileName;             // 文件名
    private String   mimeType;             // 文件mime-type,例如：image/png
    private String   behaviorParams;       // JSONString  行为数据参数，json格式的字符串
    /**
     * Defaults to false; RemoteResourceProtocol.upSynchResourceComplete sets it to true only when
     * mimeType starts with "image".
     */
    private boolean thumbnail;	//是否生成缩略图
    
    public String getBehaviorParams() {
        return behaviorParams;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<String> getPartResourceIdList() {
        return partResourceIdList;
    }

    public String getResourceId() {
        return resourceId;
    }


    public void setBehaviorParams(String behaviorParams) {
        this.behaviorParams = behaviorParams;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The list is stored by reference, so any changes the caller makes to it before sending show
     * up in the request.
     */
    public void setPartResourceIdList(List<String> partResourceIdList) {
        this.partResourceIdList = partResourceIdList;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isThumbnail() {
    	return thumbnail;
    }
    
    public void setThumbnail(boolean thumbnail) {
    	this.thumbnail = thumbnail;
    }
    
    @Override
    public int operationCode() {
        // The slice request uses 1101 and this completion uses 1102, so the two steps of one
        // upload carry different codes.
        return 1102;
    }
}
