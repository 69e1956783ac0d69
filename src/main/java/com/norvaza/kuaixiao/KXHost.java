/*
 * Supplies the host callbacks the blueprint SDK asks for, answering each with a fixed result: the
 * stored context, an empty key string, false, null, or no action.
 */
package com.norvaza.kuaixiao;

import android.app.Activity;
import android.content.Context;

import com.zalderia.blueprint.host.BpHost;
import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpNotify;
import com.zalderia.blueprint.host.model.BpUser;

import java.util.List;

public class KXHost implements BpHost {
    public Context context;

    public KXHost(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getSqliteKey() {
        return "";
    }

    @Override
    public boolean execFunc(int operationCode, String params, Callback callback) {
        return false;
    }

    @Override
    public void selectUser(BpAccount account, final Activity activity, int requestCode, List<String> selectedUserIdList, int maxCount, List<String> excludeUserIdList, int intentFlag) {

    }


    @Override
    public BpUser getUserInfo(BpAccount account, String userId) {
        return null;
    }

    /**
     * Both user lookups return null rather than a user or list, so callers must handle a null
     * result from this host.
     */
    @Override
    public List<BpUser> getUserInfo(BpAccount account, List<String> userIds) {
        return null;
    }

    @Override
    public void onBpNotify(BpAccount account, BpNotify notify) {
    }

    @Override
    public String getAuthToken(BpAccount account) {
        return null;
    }
}
