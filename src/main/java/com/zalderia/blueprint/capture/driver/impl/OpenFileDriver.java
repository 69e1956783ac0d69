/*
 * Opens a local file in whatever app can view it, under "openFile". exec derives a MIME type from
 * the path's extension and, on Android 7.0 and above, turns the path into a content URI through
 * FileProviderUtil. It then fires an ACTION_VIEW intent and fails when no app accepts it.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.OsVersionUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * openFile 打开文件
 * 入参{url: 'file://'} 文件路径
 */

public class OpenFileDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed((String) null);
            return;
        }

        String filePath = jobj.optString("url");

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed("请传入url");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Encoding the path first keeps characters such as spaces from failing the extension
        // lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(filePath));

        MimeTypeMap mime = MimeTypeMap.getSingleton();

        String type = mime.getMimeTypeFromExtension(extension);

        if (TextUtils.isEmpty(type))
            type = "*/*";

        Uri selectedUri = Uri.parse(filePath);
        if (OsVersionUtils.isNougatOrAbove()) {
            File file = new File(selectedUri.getPath());
            selectedUri = FileProviderUtil.getUriForFile(context.context(), file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.setDataAndType(selectedUri, type);

        try {
            context.context().startActivity(intent);
            // An empty JSON object is the success payload.
            callback.onSuccess(new JSONObject());
        } catch (Exception e) {
            callback.onFailed("没有app能打开该文件！");
        }
    }

    @Override
    public String getSign() {
        return "openFile";
    }

}
