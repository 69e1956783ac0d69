/*
 * Handles the driver call signed logout by dropping all SDK accounts, clearing the page's user id,
 * stopping the channel heartbeat and closing the server session, then reporting success.
 */
package com.norvaza.kuaixiao.driver;

import com.norvaza.kuaixiao.net.KXServerNetMaintainer;
import com.zalderia.blueprint.BpSDKInstance;
import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;

import org.json.JSONObject;

/**
 * 登出
 */
public class LogoutDriver extends AbsDriver {
    @Override
    public String getSign() {
        return "logout";
    }

    @Override
    public void exec(IPageContext pageCallback, JSONObject jsonParams, DriverCallback callback) {
        try {
            //清除蓝图账号数据
            BpSDKInstance.getInstance().removeAllAccount();
            pageCallback.setUserUniId("");
            //停止心跳
            GDChannelMaintainer.shared().stopHeartbeat();
            KXServerNetMaintainer.getInstance().clearSession();
            callback.onSuccess(new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onSuccess(new JSONObject());
        }
    }
}
