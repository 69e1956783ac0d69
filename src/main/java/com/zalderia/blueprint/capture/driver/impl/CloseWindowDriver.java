/*
 * Handles "bpCloseWindow", which closes the current page and can close several pages in one
 * request. The "stip" count sets how many pages close: with 1, the page asks BluePrintService to
 * sync and closes; with a larger value, it decrements stip, returns the JSON to the previous
 * Activity as "closeWindowData", and closes. The previous page's onActivityResult decrements again
 * and closes while stip is still positive. For example, with stip 3, exec closes with 2, the next
 * page closes with 1, the next closes with 0, and the page after that sees 0 and stays, so three
 * pages close.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.ui.service.BluePrintService;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseWindowDriver extends AbsDriver {

    @Override
    public String getSign() {
        return "bpCloseWindow";
    }

    /**
     * Finishes the page directly when the page context is itself an Activity. Otherwise it posts
     * onBackPressed to the host Activity on the UI thread, and it does nothing when there is no
     * host Activity.
     */
    public final void closeWindow(final IPageContext pageContext) {
        if(pageContext == null) {
            return;
        }
        if(pageContext instanceof Activity) {
            pageContext.finish();
        } else {
            final Context hostContext = pageContext.context();
            if(hostContext != null && hostContext instanceof Activity) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)hostContext).onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        // The callback is not invoked on any path of this method.
        if(pageContext == null || !(pageContext.context() instanceof Activity)) {
            return;
        }

        Activity context = (Activity) pageContext.context();

        // A missing stip reads as 0 and takes the else branch, which stores -1; the previous page
        // treats that as done, so exactly one page closes.
        int stip = params.optInt("stip");
        if(stip == 1) {
            // 如果还需要去指令stip的值后，也就是为1， 则不需要再回退到上一次指令，直接 finish 掉当前Activity
            Intent syncAllIntent = new Intent(context, BluePrintService.class);
            syncAllIntent.setAction("ACTION_SYNC_ALL");
            // The sync request carries the page's user id and server id as extras.
            syncAllIntent.putExtra("userId", pageContext.getUserUniId());
            syncAllIntent.putExtra("serverId", pageContext.getAppIdObj().getServerID());
            context.startService(syncAllIntent);
            closeWindow(pageContext);
        } else {
            // 为大于1的情况， stip做减法，继续回退一层
            try {
                params.put("stip", stip - 1);
                Intent intent = new Intent();
                intent.putExtra("closeWindowData", params.toString());
                // setResult must run before closeWindow so the result is delivered when this
                // Activity finishes.
                context.setResult(Activity.RESULT_OK, intent);
                closeWindow(pageContext);
            } catch (JSONException e) {
                // If put fails, the page stays open and no result is set.
                ExceptionHandler.getInstance().handleException(e);
            }
        }
    }

    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {
        // Reacts to any request code, as long as the result is OK and carries closeWindowData;
        // every other result returns false.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                String extra = data.getStringExtra("closeWindowData");
                if(TextUtils.isEmpty(extra)) {
                    return false;
                }

                JSONObject jsonObject = new JSONObject(extra);
                int stip = jsonObject.optInt("stip");
                // A stip of 0 or less means the unwinding ends at this page, which stays open, and
                // the method returns false.
                if (stip <= 0) {

                } else {
                    // 如果还需要再回退一层页面, 修改当前页面接收到的指令 stip - 1, 然后重新调用close指令
                    jsonObject.put("stip", stip - 1);
                    Intent intent = new Intent();
                    intent.putExtra("closeWindowData", jsonObject.toString());
                    // Without an Activity the result cannot be forwarded, but true is still
                    // returned.
                    if(pageContext != null && pageContext.context() instanceof Activity) {
                        ((Activity)pageContext.context()).setResult(Activity.RESULT_OK, intent);
                        closeWindow(pageContext);
                    }
                    return true;
                }
            } catch (Exception e) {
                // A malformed payload is logged and the result is reported as not handled.
                ExceptionHandler.getInstance().handleException(e);
            }
        }
        return false;
    }
}
