/*
 * Shares a message through Capture.sendWX after turning the page's thumbnail and content
 * references into forms the receiving app can read. The thumbnail is mapped from a network URL to
 * a local file URL and then to a plain path. For image messages on Nougat and later, the content
 * path is replaced by a FileProvider URI granted to the receiving package. The boolean returned by
 * sendWX, or any exception it throws, decides success or failure.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.OsVersionUtils;

import java.io.File;

import org.json.JSONObject;

public class SendWXDriver extends AbsDriver {
    @Override
    public void exec(final IPageContext context, JSONObject args, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        // Both default to 0 when absent, and their meaning is left to Capture.sendWX. Only msgType
        // 2 changes handling here.
        int target = args.optInt("target", 0);
        int msgType = args.optInt("msgType", 0);
        String title = args.optString("title");
        String description = args.optString("description");
        String thumbPath = args.optString("thumbPath");
        String content = args.optString("content");

        //网络路径转本地路径
        thumbPath = FileUtil.httpUrl2FileUrl(thumbPath);
        // The path conversion runs only when the previous step produced a value.
        if (thumbPath != null) {
            thumbPath = FileUtil.uriToPath(thumbPath);
        }

        //新系统需通过FileProvider把文件授权给微信
        // Only an image message (msgType 2) carries a file; text and web page content stays as given.
        if (msgType == 2 && content != null && content.length() > 0 && OsVersionUtils.isAtLeastNougat()) {
            String filePath = FileUtil.uriToPath(content);
            File file = new File(filePath);
            content = FileProviderUtil.getUriForPackage(context.context(), file, "com.tencent.mm").toString();
        }

        try {
            if (Capture.sendWX(context.context(), target, msgType, title, description, thumbPath, content)) {
                callback.onSuccess();
            } else {
                callback.onFailed("微信分享调用失败");
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed(null);
        }
    }


    @Override
    public String getSign() {
        return "sendWX";
    }
}
