/*
 * Shows a full-screen preview of a list of images under "previewImage", optionally letting the
 * user delete some of them. exec checks the urls, finds the index of current among them, converts
 * every url to a local file URL and launches Capture.captureImage at that index. onActivityResult
 * for request code 11016 then completes the stored callback, adding the remaining urls when
 * deletion was enabled. callback and enableDeletion are fields because they must survive from exec
 * until the result arrives.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.host.HostNotSupportException;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预览图片
 */
public class PreviewImageDriver extends AbsDriver {
    public DriverCallback callback;
    public boolean enableDeletion;

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed((String) null);
            return;
        }
        this.callback = callback;
        String current = jobj.optString("current");
        JSONArray imgUrls = jobj.optJSONArray("urls");
        // Stored here and read again in onActivityResult to decide whether remains is returned.
        enableDeletion = jobj.optBoolean("enableDeletion",
                false);
        // An absent or empty urls array fails with a localized message from resources.
        if (imgUrls == null || imgUrls.length() == 0) {
            callback.onFailed(context.context().getString(R.string.bp_preview_pic_not_empty));
            return;
        }
        // optString never gives null; without a current the preview starts at the first image.
        int position = TextUtils.isEmpty(current) ? 0 : -1;
        String[] imgLocalUrls = new String[imgUrls.length()];
        if (current != null) {
            for (int i = 0; i < imgUrls.length(); i++) {
                String imgUrl = imgUrls.optString(i);
                // The first url equal to current wins, and the match is made on the raw url before
                // conversion. For example, current b with urls [a, b, b] gives position 1.
                if (position < 0 && TextUtils.equals(current, imgUrl)) {
                    position = i;
                }
                String imgLocalUrl = FileUtil.httpUrl2FileUrl(imgUrl);
                imgLocalUrls[i] = imgLocalUrl;
            }
            // A non-empty current that matches none of the urls fails instead of opening at an
            // arbitrary image.
            if (position < 0) {
                callback.onFailed(context.context().getString(
                        R.string.bp_preview_pic_not_in_array));
                return;
            }
        } else {
            String imgUrl = imgLocalUrls[0];
        }

        try {
            Capture.captureImage((Activity) context.context(), getVisualName(), imgLocalUrls,
                    position, enableDeletion);
        } catch (HostNotSupportException e) {
            ExceptionHandler.getInstance().handle(e);
            this.callback.onFailed(e.getMessage());
            this.callback = null;
        }
    }

    @Override
    public boolean onActivityResult(IPageContext context, int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 11016) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> remains = data.getStringArrayListExtra("res");
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        // remains, the list taken from the res extra, is returned only when
                        // deletion was enabled; otherwise the result is an empty object.
                        if (enableDeletion) {
                            result.put("remains", JsonUtil.toJsonArray(remains));
                        }
                        callback.onSuccess(result);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the preview still counts as success, with an empty object.
                    callback.onSuccess(new JSONObject());
                }
            } catch (Exception e) {
                callback.onFailed(e.getMessage());
            }
            // Any result with this request code is consumed, even when no callback is pending.
            return true;
        }
        return false;
    }

    @Override
    public String getSign() {
        return "previewImage";
    }
}
