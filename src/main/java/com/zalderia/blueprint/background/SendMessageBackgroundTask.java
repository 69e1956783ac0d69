/*
 * Runs a child task by handing its stored data to host function 1 and turning the asynchronous
 * reply into one outcome. A reply read as JSON with stateCode 0 calls onSuccess2, and any other
 * code reports failure with its stateDesc. A null or non-JSON reply fails with -1 and an empty
 * message.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

public class SendMessageBackgroundTask extends AbsBackgroundTask {

    @Override
    public int getTaskType() {
        return 3;
    }

    @Override
    public void run() {
        String oldData = childTaskInfo.getData();
        String data = oldData;
        Hoster.getHost().execFunc(1, data, new Callback() {

            @Override
            public void onCallback(Object result) {
                if (result != null) {
                    JSONObject jsonObject = JsonUtil.toJsonObjectFrom(result);
                    if (jsonObject != null) {
                        // A missing stateCode becomes -1, so the reply counts as a failure.
                        int stateCode = jsonObject.optInt("stateCode", -1);
                        if (stateCode == 0) {
                            onSuccess2();
                        }
                        else {
                            String stateDesc = jsonObject.optString("stateDesc");
                            onFailure(stateCode, stateDesc);
                        }
                        // Returning here keeps the generic failure below from also firing, so each
                        // reply reports exactly one outcome.
                        return;
                    }
                }
                onFailure(-1, "");
            }

        });
    }

}
