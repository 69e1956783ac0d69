/*
 * Hands a child task's raw data to the host through Hoster and turns the host's reply into task
 * success or failure.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

public class PushNotificationBackgroundTask extends AbsBackgroundTask {

    @Override
    public void run() {
        String data = childTaskInfo.getData();
        Hoster.getHost().execFunc(2, data, new Callback() {
            @Override
            public void onCallback(Object result) {
                // A null result, or one JsonUtil cannot turn into a JSONObject, falls through to
                // onFailure(-1, ""). A missing stateCode reads as -1 and so fails with stateDesc;
                // only stateCode 0 succeeds.
                if (result != null) {
                    JSONObject res = JsonUtil.toJsonObjectFrom(result);
                    if (res != null) {
                        int statusCode = res.optInt("stateCode", -1);
                        if (statusCode == 0) {
                            onSuccess2();
                        } else {
                            String statusDesc = res.optString("stateDesc");
                            onFailure(statusCode, statusDesc);
                        }
                        return;
                    }
                }
                onFailure(-1, "");
            }
        });
    }


    @Override
    public int getTaskType() {
        return 4;
    }
}
