/*
 * Plain title and content bean; unlike NotifyBatchSynchRequest it extends no request class and
 * declares no operation code, so it only carries two strings.
 */
package com.zalderia.blueprint.netnotify.model;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * 服务端推送(5202)：一条通知
 */
@WithoutProguard
public class NotifyMessageRequest {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
