/*
 * Plain holder for a file reference: an expression, a resource id, a URL, and a thumbnail URL with
 * its size. Every field is written and read only through its accessor, with no checks. The strings
 * stay null and the size stays 0 until set, so a size of 0 can also mean the value was never
 * provided.
 */
package com.zalderia.blueprint.base;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public class NativeFile {

    private String expression;

    private String resourceId;

    private int thumbnailSize;

    private String thumbnailUrl;

    private String url;

    public String getExpression() {
        return expression;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
}
