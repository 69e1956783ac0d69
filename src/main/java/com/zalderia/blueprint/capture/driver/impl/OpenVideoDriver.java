/*
 * Plays a video for the page under "openVideo". exec first normalises the url into a Uri. If the
 * host's JS API has a handler named playVideo, it passes the Uri there as localId with innerPlayer
 * set; otherwise it falls back to Capture.previewVideo. Success is reported once either call
 * returns.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.net.Uri;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenVideoDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed((String) null);
            return;
        }
        String videoUrl = jobj.optString("url");

        Uri videoUri;

        if (videoUrl.startsWith("file://")) {
            videoUri = Uri.parse(videoUrl);
        } else if (videoUrl.startsWith("http://localhost/_app_file_")) {
            videoUri = Uri.parse(FileUtil.httpUrl2FileUrl(videoUrl));
        } else {
            videoUri = Uri.fromFile(new File(videoUrl));
        }

        try {
            // The host route is taken only when the JS API exists and lists playVideo among its
            // handler names. A null result callback is passed, so the host's outcome is not
            // awaited.
            if (Hoster.getJsApi() != null && Hoster.getJsApi().getHandleNames() != null && Hoster.getJsApi().getHandleNames().contains("playVideo")) {
                Map<String, Object> config = new HashMap<>();
                config.put("localId", videoUri.toString());
                config.put("innerPlayer", true);
                Hoster.getJsApi().handle(context, context.getUserUniId(), "playVideo", JsonUtil.toJsonString(config), null);
            } else {
                Capture.previewVideo((Activity) context.context(), videoUri);
            }
            callback.onSuccess();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed(e.getMessage());
        }
    }

    @Override
    public String getSign() {
        return "openVideo";
    }
}
