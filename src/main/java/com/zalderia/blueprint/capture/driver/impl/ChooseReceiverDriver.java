/*
 * Opens the host's user picker with preselected users, tags, a count limit and a select mode, and
 * turns its result into JSON of users, structures and a total count. exec stores the callback and
 * starts the picker with request code 11012. onActivityResult answers that callback once and
 * clears it.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.JsonConvertUtil;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseReceiverDriver extends AbsDriver {

    /**
     * Kept between exec and onActivityResult; null means no request is waiting.
     */
    private DriverCallback callback;

    @Override
    public String getSign() {
        return "chooseReceiver";
    }

    @Override
    public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
        if (pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        this.callback = callback;
        // A null params is treated as empty, so every option takes its default.
        if (params == null) {
            params = new JSONObject();
        }
        int maxCount = params.optInt("maxCount", 0);
        int selectModel = params.optInt("selectMode", 0);
        List<String> allUserIds = new ArrayList<String>();
        try {
            // Entries that are not objects or have an empty userId are skipped; for example
            // [{"userId":"a"},{},"x"] gives the list [a].
            JSONArray selectedUsers = params.optJSONArray("selectedUsers");
            if (selectedUsers != null && selectedUsers.length() > 0) {
                for (int i = 0; i < selectedUsers.length(); i++) {
                    JSONObject user = selectedUsers.optJSONObject(i);
                    if (user != null) {
                        String userId = user.optString("userId");
                        if (!TextUtils.isEmpty(userId)) {
                            allUserIds.add(userId);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
        JSONArray jsTag = params.optJSONArray("tag");
        List<String> tags = JsonUtil.toList(jsTag);
        BpAccount account = AccountManager.getInstance().getAccount(AccountManager.getInstance().getCurrentUserId());
        // Records this driver's visual name with Capture before the picker activity starts.
        Capture.setPendingParam(getVisualName());
        Hoster.getHost().selectUser(account, (Activity)pageContext.context(), 11012, allUserIds, maxCount, tags, selectModel);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onActivityResult(IPageContext pageContext, int requestCode, int resultCode, Intent data) {
        if (requestCode != 11012) {
            return false;
        }
        // Without a waiting callback the result is not claimed, and false is returned.
        if (callback == null) {
            return false;
        }
        // users and structs are converted to JSON arrays, and totalCount falls back to 0 when the
        // count extra is absent.
        if (resultCode == Activity.RESULT_OK) {
            JSONObject result = new JSONObject();
            ArrayList iUserInfosResult = (ArrayList) data.getSerializableExtra("users");
            ArrayList iStructsResult = (ArrayList) data.getSerializableExtra("structs");
            int totalCount  = data.getIntExtra("count", 0);
            JSONArray structInfoList = JsonUtil.toJsonArray(iStructsResult);
            JsonUtil.putOptValue(result, "userInfoList", JsonConvertUtil.usersToJson(iUserInfosResult));
            JsonUtil.putOptValue(result, "structInfoList", structInfoList);
            JsonUtil.putOptValue(result, "totalCount", totalCount);
            callback.onSuccess(result);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCanceled();
        }
        // Any result code for 11012 ends the request, so the callback is cleared even when neither
        // success nor cancel was sent.
        callback = null;
        return true;
    }
}
