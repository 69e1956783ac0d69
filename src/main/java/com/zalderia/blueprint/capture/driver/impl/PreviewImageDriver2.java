/*
 * Opens an image preview screen for a page and hands its outcome back through a callback. exec
 * checks that the page context is backed by an Activity and stores the callback in
 * pendingCallback. It then packs the args JSON, server id and user id into an Intent and starts
 * PhotoPreview2Activity for a result. onActivityResult later matches the same request code and
 * answers the stored callback.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.base.NativeFile;
import com.zalderia.blueprint.capture.activity.PhotoPreview2Activity;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

import org.json.JSONObject;

public class PreviewImageDriver2 extends AbsDriver {

    /**
     * Callback of the most recent exec. A second exec before the result arrives replaces it, so
     * only the latest caller is answered.
     */
    public DriverCallback pendingCallback;

    @Override
    public void exec(IPageContext context, JSONObject args, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent();
        intent.setClass(context.context(), PhotoPreview2Activity.class);
        intent.putExtra("args", JsonUtil.toJsonString(args));
        AppID appIDObj = context.getAppIdObj();
        // A missing AppID or server id is sent as an empty string rather than as a null extra.
        intent.putExtra("serverId", (appIDObj == null || appIDObj.getServerID() == null) ? "" : appIDObj.getServerID());
        intent.putExtra("userId", context.getUserUniId());
        ((Activity) context.context()).startActivityForResult(intent, 11022);
    }

    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {
        // Returning false lets other drivers handle results with other codes. 11022 must equal the
        // code passed to startActivityForResult in exec.
        if (requestCode != 11022) {
            return false;
        }
        try {
            if (resultCode == Activity.RESULT_OK) {
                // The activity's "result" extra string becomes the JSON handed to the caller. Any
                // exception while reading or parsing it falls to the catch below and becomes
                // onFailed with the exception's message.
                JSONObject result = JsonUtil.parseBean(data.getStringExtra("result"), JSONObject.class);
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(result);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled preview is reported as success with an empty JSON object, not as a
                // failure.
                pendingCallback.onSuccess(new JSONObject());
            }
        } catch (Exception e) {
            pendingCallback.onFailed(e.getMessage());
        }
        // Every result with this request code is consumed, including result codes other than OK
        // and CANCELED, which answer nothing.
        return true;
    }

    @WithoutProguard
    public static class Params {

        public List<NativeFile> images;
        public int current;
        public boolean enableDeletion;
    }

    @WithoutProguard
    public static class Result {
        public List<String> deleteIds;
    }

    @Override
    public String getSign() {
        return "previewImage2";
    }
}
