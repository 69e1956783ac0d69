/*
 * Stand-in for the WeChat app (package com.tencent.mm), which is not on this host. The app's requests go out
 * through the real WeChat SDK (wechat-sdk-android), which checks that a package com.tencent.mm signed with
 * WeChat's certificate is installed and then starts WeChat's entry activity with the request. packageInfo()
 * describes that package (to be installed in the host's package manager); answer(...) takes the request
 * intent the SDK started and replies the way WeChat does: through the SDK's own message channel to the app's
 * <package>.wxapi.WXEntryActivity (login, share) or WXPayEntryActivity (pay). A plain stand-in: the user
 * always agrees to log in and to share; a payment is a billing service and answers unpaid (user cancelled)
 * unless a test's own call to answerPaymentsAsPaid(true) says otherwise.
 */
package standin.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

public final class WeChatStandIn {
    public static final String PACKAGE = "com.tencent.mm";
    private static boolean paymentsPaid;

    private WeChatStandIn() {
    }

    /** Payments answer unpaid until a test's own call sets this. */
    public static void answerPaymentsAsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    /** The installed WeChat package as the SDK checks it: WeChat's signing certificate and its pay entry. */
    public static PackageInfo packageInfo() throws Exception {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".plugin.wallet_index.ui.OrderHandlerUI");
        return info;
    }

    /** Answers a request the SDK sent to WeChat; returns false for a request WeChat would not take. */
    public static boolean answer(Context context, Intent request) {
        Bundle extras = request.getExtras();
        String appPackage = request.getStringExtra("_mmessage_appPackage");
        if (request.getComponent() == null || !PACKAGE.equals(request.getComponent().getPackageName()) || extras == null || appPackage == null) {
            return false;
        }
        BaseResp resp;
        String entry = appPackage + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        switch (extras.getInt("_wxapi_command_type")) {
            case 1: { // SendAuth: the user agrees, WeChat hands back a code and the request's state
                SendAuth.Req req = new SendAuth.Req(extras);
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = "standin-code";
                auth.state = req.state;
                resp = auth;
                break;
            }
            case 2: // SendMessageToWX: shared
                resp = new SendMessageToWX.Resp();
                break;
            case 5: { // PayReq: unpaid (user cancelled) unless a test said paid
                PayReq req = new PayReq();
                req.fromBundle(extras);
                PayResp pay = new PayResp();
                pay.errCode = paymentsPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.prepayId = req.prepayId;
                pay.extData = req.extData;
                resp = pay;
                entry = req.options != null && req.options.callbackClassName != null
                        ? req.options.callbackClassName : appPackage + ".wxapi.WXPayEntryActivity";
                break;
            }
            default:
                return false;
        }
        resp.transaction = extras.getString("_wxapi_basereq_transaction");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = entry;
        args.content = "weixin://sendresp?appid=" + appPackage;
        args.bundle = bundle;
        return MMessageActV2.send(context, args);
    }
}
