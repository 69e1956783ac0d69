/*
 * Entry activity for the WeChat Open SDK. It builds an IWXAPI with the value of the manifest
 * meta-data key "wx_key" as the app id, and it hands both the launching intent and any later
 * intent to the SDK, which calls back onReq or onResp. A login-authorization response becomes a
 * JSON result that goes once to the static callback, which is then cleared. Every request or
 * response finishes the activity.
 */
package com.norvaza.kuaixiao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@WithoutProguard
public abstract class AbsWXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String TAG = "MicroMsg.WXEntryActivity";
    /**
     * The callback is static, so whoever starts an authorization must set it beforehand. onResp
     * calls it at most once and then nulls it, so a later response with no new callback is only
     * logged.
     */
    public static DriverCallback callback;
    public IWXAPI api;
    public MyHandler handler;

    public static String getKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // This requires the application to declare meta-data with a wx_key entry, because
            // metaData is read without a null check.
            return appInfo.metaData.getString("wx_key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getKey(this), false);
        handler = new MyHandler(this);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(paramIntent);
        api.handleIntent(paramIntent, this);
    }

    @Override
    public void onReq(BaseReq paramBaseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp paramBaseResp) {
        // 1: 登录授权 (SendAuth) 的回调
        if (paramBaseResp.getType() == 1) {
            // The cast is valid only because type 1 was checked just above.
            SendAuth.Resp resp = (SendAuth.Resp) paramBaseResp;
            Log.d("BLUEPRINT", "errCode:" + resp.errCode + ",code:" + resp.code);
            if (callback != null) {
                JSONObject result = new JSONObject();
                JsonUtil.putOptValue(result,"stateCode", resp.errCode);//0成功、-4拒绝授权，-2用户取消
                JsonUtil.putOptValue(result,"stateDesc", resp.errStr);
                JsonUtil.putOptValue(result,"code", resp.code);//准备获取登录凭证的code
                // The SDK's values are passed through unchanged, so a cancelled or refused login
                // still reaches onSuccess, with a non-zero stateCode and usually no code.
                callback.onSuccess(result);
                callback = null;
            }
        }
        finish();
    }

    public static class MyHandler extends Handler {

        public MyHandler(AbsWXEntryActivity activity) {
            super();
            new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            int i = paramMessage.what;
        }

    }

}
