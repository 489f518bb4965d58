/*
 * Stand-in for the WeChat app (a sign-in and billing service, not rebuilt here). It delivers a
 * response or a request to this app's entry activities as WeChat does: built with the SDK's own
 * classes and sent through the SDK's own channel, so the SDK checks and parses it for real.
 * A payment always answers unpaid: errCode -1 if asked, else -2 (cancelled); never 0.
 */
package wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Sends kind (auth, miniprogram, subscribe, pay, or message: a request) with the json's fields to the app. */
    public static boolean deliver(final Context app, String kind, JSONObject json) {
        Bundle bundle = new Bundle();
        String entry = ".wxapi.WXEntryActivity";
        BaseResp resp;
        switch (kind) {
            case "auth":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = json.optString("code", null);
                auth.state = json.optString("state", null);
                resp = auth;
                break;
            case "miniprogram":
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = json.optString("extMsg", null);
                resp = mini;
                break;
            case "subscribe":
                // The SDK takes a subscribe-message answer as a message whose messageExt carries it as a query.
                ShowMessageFromWX.Req answer = new ShowMessageFromWX.Req();
                answer.message = new WXMediaMessage();
                answer.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribe")
                        .appendQueryParameter("wx_internal_resptype", "subscribemessage")
                        .appendQueryParameter("ret", String.valueOf(json.optInt("errCode")))
                        .appendQueryParameter("openid", json.optString("openId"))
                        .appendQueryParameter("template_id", json.optString("templateId"))
                        .appendQueryParameter("scene", String.valueOf(json.optInt("scene")))
                        .appendQueryParameter("action", json.optString("action"))
                        .appendQueryParameter("reserved", json.optString("reserved")).build().toString();
                answer.toBundle(bundle);
                resp = null;
                break;
            case "pay":
                PayResp pay = new PayResp();
                pay.prepayId = json.optString("prepayId", null);
                resp = pay;
                entry = ".wxapi.WXPayEntryActivity";
                break;
            case "message":
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.message = new WXMediaMessage(new WXAppExtendObject(json.optString("extInfo", null), (String) null));
                req.toBundle(bundle);
                resp = null;
                break;
            default:
                return false;
        }
        if (resp != null) {
            resp.errCode = kind.equals("pay") ? (json.optInt("errCode") == -1 ? -1 : -2) : json.optInt("errCode");
            resp.errStr = json.optString("errStr", null);
            resp.openId = json.optString("openId", null);
            resp.toBundle(bundle);
        }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        return MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
    }
}
