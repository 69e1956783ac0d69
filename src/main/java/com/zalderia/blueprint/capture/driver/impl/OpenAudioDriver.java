/*
 * Opens the audio player for a list of recordings under "openVoicePlayer". exec maps each entry of
 * the urls array to a local file URL with FileUtil.httpUrl2FileUrl and passes the resulting array
 * to Capture.captureAudio. Success is reported as soon as that call returns.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAudioDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {

        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed((String) null);
            return;
        }

        JSONArray audArr = jobj.optJSONArray("urls");

        // Stays null when urls is absent, and captureAudio then receives null.
        String[] audUrls = null;

        if(audArr != null){
            audUrls = new String[audArr.length()];
            for(int i = 0; i < audArr.length(); i++){
                String audUrl = audArr.optString(i);
                // Empty entries keep their index and leave a null slot in audUrls, so the array
                // length always equals the JSON array length.
                if(TextUtils.isEmpty(audUrl))
                    continue;

                String audLocalUrl = FileUtil.httpUrl2FileUrl(audUrl);

                audUrls[i] = audLocalUrl;
            }
        }

        try {
            Capture.captureAudio((Activity) context.context(),null, audUrls, false);
            // Success is reported once captureAudio returns without throwing.
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed(e.getMessage());
            ExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public String getSign() {
        return "openVoicePlayer";
    }

}
