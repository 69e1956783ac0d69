package com.zalderia.blueprint.capture.model;

import android.net.Uri;

/**
 * Working state that the video operators fill in step by step: source uri, metadata, guid,
 * processed url and thumbnail.
 */
public class VideoFullInfo {
    public Uri uri; // 系统文件 uri

    public long duration;
    public long size;
    public String mimeType;
    public String url; // 转码后的文件  Uri 形式
    public long processedSize;
    public int width;
    public int height;
    public int bitrate;

    public String thumbnailUrl;
    public String guid;


    /**
     * Only url, thumbnailUrl, duration and size are copied. size is processedSize, that of the
     * stored file (url).
     */
    public VideoInfo toVideoInfo(){
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.url = url;
        videoInfo.thumbnailUrl = thumbnailUrl;
        videoInfo.duration = duration;
        videoInfo.size = processedSize;
        return videoInfo;
    }
}
