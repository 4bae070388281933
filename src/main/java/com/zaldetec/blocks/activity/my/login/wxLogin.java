/*
 * Keeps one WeChat API object for the app; init must run before login, which sends an
 * authorisation request for the user-info scope.
 */
package com.zaldetec.blocks.activity.my.login;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldetec.blocks.util.Ones;

/** WeChat login: the reply arrives in wxapi.WXEntryActivity. */
public class wxLogin {
    public static IWXAPI wx_api;

    public static void init(Activity activity) {
        // The application context keeps the API object from holding the activity.
        wx_api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), Ones.wxAppId, true);
        wx_api.registerApp(Ones.wxAppId);
    }

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wx_api.sendReq(req);
    }
}
