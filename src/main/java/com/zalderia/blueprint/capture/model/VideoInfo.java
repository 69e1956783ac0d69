/*
 * Plain holder with public fields, no constructor and no checks; the strings stay null and the
 * numbers 0 until set, and toString prints all four.
 */
package com.zalderia.blueprint.capture.model;

/**
 * What the page gets for a chosen or recorded video: its url, thumbnail url, duration and size.
 */
public class VideoInfo {
    public String url;
    public String thumbnailUrl;
    public long duration;
    public long size;

    @Override
    public String toString() {
        return "VideoInfo{" +
                "url='" + url + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                '}';
    }
}
