package com.zalderia.blueprint.capture.driver.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SaveDataURLDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject argJson, DriverCallback callback) {
        String guid = argJson.optString("guid");
        String dataURL = argJson.optString("dataURL");
        // optString yields an empty string for a missing key, so absent and empty values both end
        // here.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(dataURL)) {
            callback.onFailed("参数错误");
            return;
        }

        File imageFile = LantuFileLocationConfig.newInstance().getImageFile(guid);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Everything after the first comma is decoded, so "data:image/png;base64,AAAA" decodes
            // "AAAA". With no comma, indexOf returns -1 and the whole string is decoded. Invalid
            // base64 makes Base64.decode throw IllegalArgumentException, which is caught below.
            byte[] decode = Base64.decode(dataURL.substring(dataURL.indexOf(',') + 1), Base64.DEFAULT);
            // FileOutputStream replaces any existing content of this file.
            fileOutputStream = new FileOutputStream(imageFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(decode);
            // Flushing before reporting success makes sure the buffered bytes reach the file
            // before the caller gets the URL.
            bufferedOutputStream.flush();

            JSONObject result = new JSONObject();
            JsonUtil.putOptValue(result, "url", Uri.fromFile(imageFile).toString());
            callback.onSuccess(result);
        } catch (IOException e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed("操作失败");
        } catch (IllegalArgumentException e) {
            // Malformed base64 is only reported to the caller, not passed to ExceptionHandler.
            callback.onFailed("操作失败");
        } finally {
            try {
                // Each close has its own try, so a failure closing the buffered stream still lets
                // the file stream be closed.
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                ExceptionHandler.getInstance().handle(e);
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }

    }

    @Override
    public String getSign() {
        return "saveDataURL";
    }
}
