/*
 * Robolectric tests for the VIP payment screens (my_vip_pay, vip_record, PayDemoActivity,
 * WXPayEntryActivity) and for WeChat and QQ sign-in, all run against the StandInServer that
 * AppHarness.server() returns. Each test logs in through AppHarness.login when it needs to, drives
 * activities by clicking views or by building them from intents, and waits on toasts and views
 * with AppHarness.waitFor. It then checks server.orders and server.users, always while holding the
 * server's monitor. Static app state (Ones.isLogin, Ones.activity and the saved login) outlives a
 * test, so setUp resets the login flag and drains stray intents, and tearDown joins any login
 * refresh thread before the next test starts.
 */
package com.zaldetec.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.activity.my.login.qqLogin;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.vip.my_vip_pay;
import com.zaldetec.blocks.activity.my.vip.vip_record;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.pay.PayDemoActivity;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.wxapi.WXEntryActivity;
import com.zaldetec.blocks.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/** VIP payment (my_vip_pay, vip_record, PayDemoActivity, WXPayEntryActivity) and WeChat / QQ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * The server the app talks to, fetched again for every test; the test reads its orders and
     * users lists only inside synchronized(server).
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        app = RuntimeEnvironment.getApplication();
        // Ones.isLogin is static and survives from one test to the next in the same JVM, so a
        // login from an earlier test would otherwise carry over.
        Ones.isLogin = false;
        // these screens open over the main screen, whose tabs a login updates (notices, the My tab)
        Robolectric.buildActivity(MainActivity.class).setup();
        // Posted work runs first, so whatever the main screen starts while setting up is queued
        // before the drain below.
        AppHarness.idle();
        while (shadowOf(app).getNextStartedActivity() != null) ; // its permission request
    }

    @After
    public void tearDown() throws InterruptedException {
        // a login refresh still running would log the next test in
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The thread is matched by its nested class name. Each match gets at most 20 seconds,
            // and a thread still running after that is left alone.
            if (t.getClass().getName().endsWith("login_token$login_thread")) t.join(20000);
        }
    }

    @Test
    public void vipScreenChoosesTheOrderAndShowsStateAndRecordsFromTheServer() throws Exception {
        // The returned uid is compared later with the uid stored on the server's order.
        int uid = AppHarness.login("pay_vip", "pw1234");
        ActivityController<my_vip_pay> c = Robolectric.buildActivity(my_vip_pay.class).setup();
        my_vip_pay vip = c.get();
        TextView state = vip.findViewById(R.id.tv_vip_state);
        // The VIP state comes from the server after the screen opens, so the test waits rather
        // than reading the text at once.
        AppHarness.waitFor("the VIP state", () -> state.getText().toString().equals("你还不是VIP会员"));

        // Defaults are one month with Alipay: goods vipPay, type 1, fee 800, vipType 1. The fee is
        // in hundredths, so 2000 shows as ￥20 below.
        assertEquals("vipPay 1 800 1", payIntent(vip));
        vip.findViewById(R.id.ll_quarter_vip).performClick();
        assertEquals("￥20元", ((TextView) vip.findViewById(R.id.tv_pay_fee)).getText().toString());
        vip.findViewById(R.id.ll_wx).performClick();
        // The type follows the wallet and the QR box together: Alipay 1, WeChat 2, WeChat with QR
        // 5, Alipay with QR 4. vipType is 1, 2 or 3 for month, quarter or year.
        assertEquals("vipPay 2 2000 2", payIntent(vip));
        ((CheckBox) vip.findViewById(R.id.cb_qr_code)).setChecked(true);
        vip.findViewById(R.id.ll_years_vip).performClick();
        assertEquals("￥50元", ((TextView) vip.findViewById(R.id.tv_pay_fee)).getText().toString());
        assertEquals("vipPay 5 5000 3", payIntent(vip));
        vip.findViewById(R.id.ll_zfb).performClick();
        vip.findViewById(R.id.ll_month_vip).performClick();
        assertEquals("vipPay 4 800 1", payIntent(vip));

        // No payment has been made yet, so the record screen shows only its empty tip.
        assertEquals("你还没有充值过VIP哦!", recordScreen(vip));

        vip.findViewById(R.id.ll_quarter_vip).performClick();
        vip.findViewById(R.id.ll_wx).performClick();
        // The QR box is still checked from above, so this WeChat order goes out as type 5. That is
        // why the server's order has payType 5 and the pay screen shows a QR code.
        vip.findViewById(R.id.but_pay).performClick();
        // The pay screen is built from the intent the click started from Ones.activity, so it gets
        // exactly the extras the VIP screen chose.
        PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, shadowOf(Ones.activity).getNextStartedActivity()).setup().get();
        AppHarness.waitFor("the QR code", () -> pay.findViewById(R.id.iv_qr).getVisibility() == View.VISIBLE);
        synchronized (server) {
            StandInServer.Order o = server.orders.get(server.orders.size() - 1);
            assertEquals(uid + " 2 2000 5", o.uid + " " + o.vipType + " " + o.fee + " " + o.payType);
            o.paid = true; // paid by the test alone
        }
        // The test relies on the resume to fetch the VIP state again now that the order is marked
        // paid.
        c.pause().resume();
        AppHarness.waitFor("the VIP state", () -> state.getText().toString().startsWith("VIP会员,到期时间:"));
        // The regex drops a leading line made only of digits, dashes, colons and spaces, such as a
        // time stamp. What remains is the quarter VIP and 2000 shown as 20.00元.
        assertEquals("季度VIP\n20.00元", recordScreen(vip).replaceAll("^[-0-9: ]+\n", ""));
    }

    @Test
    public void alipayGetsTheServerOrderAndReportsItUnpaid() throws Exception {
        AppHarness.login("pay_ali", "pw1234");
        // Type 1 is Alipay, which the test device doesn't have, so the pay screen finishes itself
        // after the failure toast.
        PayDemoActivity pay = pay("1", "800", "1");
        AppHarness.waitFor("the Alipay result", pay::isFinishing);
        assertEquals("支付失败,请确认支付宝已安装!\n并在手机安全设置-关闭支付保护", AppHarness.toast());
        StandInServer.Order o = lastOrder();
        assertEquals("1", o.payType);
        // The server order exists but stays unpaid, because only a test sets paid.
        assertFalse(o.paid);
        // Waiting for this toast lets the login refresh that follows the failed payment finish
        // inside this test.
        AppHarness.waitFor("the login refresh", () -> "登录成功!".equals(AppHarness.toast()));
    }

    @Test
    public void weChatPayBuildsNothingWithoutWeChat() throws Exception {
        AppHarness.login("pay_wx", "pw1234");
        // Counting relative to the start keeps the check independent of orders made by other
        // tests.
        int before = orderCount();
        PayDemoActivity pay = pay("2", "2000", "2");
        AppHarness.waitFor("the WeChat answer", () -> "当前设备微信客户端不支持支付!".equals(AppHarness.toast()));
        // The order is created before the app finds that WeChat can't pay, so one more order
        // exists even though nothing was sent.
        assertEquals(before + 1, orderCount());
        assertEquals("2", lastOrder().payType);
        // With no capable WeChat installed, no intent goes out and the pay screen stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void webPayLoadsTheServerPageAndShowsTheQrImageItNames() throws Exception {
        AppHarness.login("pay_web", "pw1234");
        PayDemoActivity pay = pay("4", "800", "1");
        WebView web = pay.findViewById(R.id.wv_webview);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // The web page's URL carries the order id the server just created.
        assertTrue(url, url.endsWith("/payPage?order=" + lastOrder().id));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_open).getVisibility());

        // Robolectric's WebView loads nothing: finish the page and run the app's injected script by hand
        shadow.getWebViewClient().onPageFinished(web, url);
        // Finishing the page makes the app load a javascript: URL that hands the page's head
        // markup to the local_obj bridge.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource('<head>'+"));
        String page = openUrl.getTimeUrlText(url, "utf8", 10);
        // The page is fetched directly and its outer html tags are stripped. Wrapping the rest in
        // head tags gives showSource what the injected script would pass.
        String innerHtml = page.replaceFirst("^<html>", "").replaceFirst("</html>$", "");
        Object bridge = shadow.getJavascriptInterface("local_obj");
        Method showSource = bridge.getClass().getMethod("showSource", String.class);
        // Setting it accessible lets the reflective call work even when the bridge's class isn't
        // public.
        showSource.setAccessible(true);
        showSource.invoke(bridge, "<head>" + innerHtml + "</head>");
        // This runs the UI updates that showSource posts, before the views are checked.
        AppHarness.idle();

        ImageView qr = pay.findViewById(R.id.iv_qr);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(View.GONE, pay.findViewById(R.id.role_pro_bar).getVisibility());
        // A fee of 800 in hundredths is shown as 8.00元.
        assertEquals("扫描图中二维码支付:8.00元,购买VIP!", ((TextView) pay.findViewById(R.id.show_role_text)).getText().toString());
    }

    @Test
    public void scanPayShowsAQrCodeOfTheOrdersCodeUrl() throws Exception {
        AppHarness.login("pay_scan", "pw1234");
        PayDemoActivity pay = pay("5", "5000", "3");
        ImageView qr = pay.findViewById(R.id.iv_qr);
        AppHarness.waitFor("the QR code", () -> qr.getVisibility() == View.VISIBLE);
        assertEquals("扫描图中二维码支付:50.00元,购买VIP!", ((TextView) pay.findViewById(R.id.show_role_text)).getText().toString());
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's pixels are read into an array so that ZXing's QRCodeReader can decode what
        // the app drew.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The QR code encodes the WeChat code URL for this order, made of the fixed prefix and the
        // server's order id.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + lastOrder().id, text);
    }

    @Test
    public void payLoggedOutAsksToLogInAndOrdersNothing() throws Exception {
        // There is no login in this test, because setUp cleared Ones.isLogin, so the pay screen
        // must stop before asking the server for an order.
        int before = orderCount();
        PayDemoActivity pay = pay("1", "800", "1");
        AppHarness.idle();
        assertEquals("请先登录", AppHarness.toast());
        assertEquals(before, orderCount());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPayResultIsReportedThenTheLoginRefreshedAndThePayScreenClosed() throws Exception {
        int uid = AppHarness.login("pay_wxres", "pw1234");
        PayDemoActivity pay = pay("2", "800", "1");
        AppHarness.waitFor("the order", () -> "当前设备微信客户端不支持支付!".equals(AppHarness.toast()));
        synchronized (server) {
            // Changing the nickname on the server makes the later login refresh visible through
            // the saved nickname.
            server.users.get(uid).nickname = "刷新后";
        }
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // prepayId is set to the order id, and a user cancel is reported with the failure toast.
        resp.prepayId = lastOrder().id;
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        assertEquals("支付失败,如果无法支付\n请在手机安全设置-关闭支付保护", AppHarness.toast());
        assertTrue(entry.isFinishing());
        // Handling the result closes the pay screen as well as the entry activity.
        assertTrue(pay.isFinishing());
        AppHarness.waitFor("the login refresh", () -> "刷新后".equals(login_save.getNickname(app)));
    }

    @Test
    public void weChatLoginGetsATokenForTheCodeAndSavesTheLogin() throws Exception {
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        login.findViewById(R.id.wx_login).performClick();
        AppHarness.idle();
        assertEquals("正在尝试启动微信...", AppHarness.toast());
        assertNull(shadowOf(app).getNextStartedActivity()); // no WeChat to take the request

        // Counting toasts checks that the auth response produces exactly one toast, which shows it
        // is handled once.
        int shown = ShadowToast.shownToastCount();
        // The code contains +, / and =, which must reach the server unchanged: the server's user
        // is later found by exact equality on wxCode.
        Activity entry = weChatAuth("code+login/1=");
        assertEquals("the response is handled once", shown + 1, ShadowToast.shownToastCount());
        assertEquals("正在提取微信登录信息,请稍微...", AppHarness.toast());
        assertTrue(entry.isFinishing());
        AppHarness.waitFor("the login", login::isFinishing);
        assertEquals("登录成功!", AppHarness.toast());
        assertTrue(Ones.isLogin);
        synchronized (server) {
            // This finds the user the server created for that code and compares its uid and token
            // with what the app saved.
            StandInServer.User u = server.users.values().stream().filter(x -> "code+login/1=".equals(x.wxCode)).findFirst().get();
            assertEquals(u.uid, login_save.getID(app));
            assertEquals(u.token, login_save.getToken(app));
            assertEquals("微信用户", login_save.getNickname(app));
        }
    }

    @Test
    public void weChatLoginErrorsAreToastedOnTheLoginScreen() throws Exception {
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        login.findViewById(R.id.wx_login).performClick();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user cancel is handled locally and toasted without any server call.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, cancel)).setup();
        AppHarness.idle();
        assertEquals("错误:用户点击了取消!", AppHarness.toast());

        // An empty code gets the server's authorization failure, and nothing is saved: the ID
        // stays 0 and the screen stays open.
        weChatAuth("");
        AppHarness.waitFor("the server's answer", () -> "错误:授权失败!".equals(AppHarness.toast()));
        assertFalse(login.isFinishing());
        assertFalse(Ones.isLogin);
        assertEquals(0, login_save.getID(app));
    }

    @Test
    public void qqLoginErrorIsToastedAndNothingSaved() throws Exception {
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        AppHarness.idle();
        // The test device has no QQ, so the SDK's error text is shown after the 错误: prefix.
        assertEquals("错误:QQ is not installed on this device", AppHarness.toast());
        assertFalse(login.isFinishing());
        assertFalse(Ones.isLogin);
        // The userinfo preferences stay empty, so no partial login is kept.
        assertTrue(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void qqLoginSendsTheWholeNicknameAndKeepsTheProfileInTheAppsOwnFiles() throws Exception {
        // Deleting the file first keeps one left from an earlier run from failing the check below.
        File shared = new File("/sdcard/qqLogin.txt");
        shared.delete();
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        AppHarness.idle();
        // QQ's answers, as its SDK gives them: the authorization, then the user's profile
        qqLogin.myListener.onComplete(new JSONObject("{\"access_token\":\"at1\",\"expires_in\":\"7776000\",\"openid\":\"qq-open-1\"}"));
        qqLogin.myInfoListener.onComplete(new JSONObject("{\"nickname\":\"小红 & 小明\",\"gender\":\"女\"}"));
        AppHarness.waitFor("the login", login::isFinishing);
        // The nickname with its spaces and ampersand is kept whole.
        assertEquals("小红 & 小明", login_save.getNickname(app));
        assertFalse("profile written to shared storage", shared.exists());
        // The profile file is written under the app's own files directory.
        assertTrue(new File(app.getFilesDir(), "qqLogin.txt").exists());
    }

    @Test
    public void orderRepliesStartingWithErrOrErrorAreToasted() throws Exception {
        AppHarness.login("pay_err", "pw1234");
        int before = orderCount();
        // A fee of 1 is rejected by the server with an amount error, and no order is stored.
        PayDemoActivity pay = pay("1", "1", "1");
        AppHarness.waitFor("the server's answer", () -> "服务器验证错误:订单金额错误!".equals(AppHarness.toast()));
        assertEquals(before, orderCount());
        assertFalse(pay.isFinishing());

        // Every request gets the body ERR-2, which the app toasts after its 服务器验证错误: prefix.
        answering("ERR-2", () -> pay("1", "800", "1"));
        AppHarness.waitFor("the server's answer", () -> "服务器验证错误:ERR-2".equals(AppHarness.toast()));
    }

    @Test
    public void weChatOrderMissingAKeyIsNotSent() throws Exception {
        AppHarness.login("pay_key", "pw1234");
        // WeChat must appear installed and able to pay, or the app stops before it ever checks the
        // order reply.
        weChatInstalled();
        // The reply has seven fields, and the app's check still finds it incomplete, so it toasts
        // and sends nothing to WeChat.
        answering("{\"appId\":\"a\",\"partnerId\":\"p\",\"prepayId\":\"o\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\"}",
                () -> pay("2", "800", "1"));
        AppHarness.waitFor("the order check", () -> "服务器返回参数异常!".equals(AppHarness.toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Clicks pay on the VIP screen and gives the started intent's goods, type, fee and vipType. */
    private static String payIntent(my_vip_pay vip) {
        // The click starts the pay screen. The intent is read from Ones.activity and checked to be
        // for PayDemoActivity before its extras are joined.
        vip.findViewById(R.id.but_pay).performClick();
        Intent i = shadowOf(Ones.activity).getNextStartedActivity();
        assertEquals(PayDemoActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("goods") + " " + i.getStringExtra("type") + " " + i.getStringExtra("fee") + " " + i.getStringExtra("vipType");
    }

    /** Opens "开通记录" from the VIP screen and gives what the record screen shows once loaded. */
    private static String recordScreen(my_vip_pay vip) {
        vip.findViewById(R.id.tv_title_right).performClick();
        // The title's right-hand text opens vip_record, which is then built from that same intent.
        Intent i = shadowOf(Ones.activity).getNextStartedActivity();
        assertEquals(vip_record.class.getName(), i.getComponent().getClassName());
        vip_record rec = Robolectric.buildActivity(vip_record.class, i).setup().get();
        View root = rec.findViewById(android.R.id.content);
        // The records load from the server. The screen is read once its loading text is gone.
        AppHarness.waitFor("the records", () -> !AppHarness.screenText(root).contains("加载中"));
        // The tip and the record list are joined and trimmed, so an empty list gives just the tip
        // and a full list gives just the rows.
        return (AppHarness.screenText(root.findViewById(R.id.tv_tip)) + AppHarness.screenText(root.findViewById(R.id.scroll1))).trim();
    }

    private static PayDemoActivity pay(String type, String fee, String vipType) {
        // The pay screen is built directly with the extras the VIP screen would send, skipping
        // that screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayDemoActivity.class)
                .putExtra("goods", "vipPay").putExtra("type", type).putExtra("fee", fee).putExtra("vipType", vipType);
        return Robolectric.buildActivity(PayDemoActivity.class, i).setup().get();
    }

    private StandInServer.Order lastOrder() {
        synchronized (server) {
            // With no orders at all, get(-1) throws, so callers use this only after an order is
            // expected.
            return server.orders.get(server.orders.size() - 1);
        }
    }

    private int orderCount() {
        synchronized (server) {
            return server.orders.size();
        }
    }

    /** WeChat's answer to a login request: an auth response carrying the code (created only: no looper runs). */
    private Activity weChatAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wx_login";
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).create().get();
    }

    /** The intent WeChat starts an entry activity with: the response bundle sent over the SDK's own message channel. */
    private Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        // The response writes its fields into the bundle the way the SDK sends them.
        resp.toBundle(b);
        // Adding the SDK's token key and value marks the bundle as a message from WeChat.
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + Ones.wxAppId;
        args.bundle = b;
        // send returns true when it starts the activity. Robolectric records that intent, which is
        // returned below.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Makes a WeChat that supports pay appear installed, signed as the SDK expects. */
    private void weChatInstalled() throws Exception {
        // The SDK's expected signature string is read by reflection, so the installed package
        // matches what the SDK checks.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[] {new Signature((String) sig.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        // This SDK version metadata marks the installed WeChat as supporting pay.
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** Runs what with the app pointed at a server that answers every request with body, then back at the stand-in. */
    private static void answering(String body, Callable<?> what) throws Exception {
        AtomicBoolean served = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The length sent is the UTF-8 byte count, not the character count, which matters for
            // bodies with Chinese text.
            byte[] d = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, d.length);
            ex.getResponseBody().write(d);
            ex.close();
            // The flag is set only after the reply is written, so the wait below ends after a full
            // answer.
            served.set(true);
        });
        s.start();
        // The app reads its server address from this system property for as long as the override
        // stands.
        System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:" + s.getAddress().getPort());
        try {
            what.call();
            // Waiting for a served request keeps the server from being stopped before the app has
            // asked.
            AppHarness.waitFor("the request", served::get);
        } finally {
            // The finally block stops this server and restores the app's server even when what or
            // the wait throws.
            s.stop(0);
            AppHarness.server();
        }
    }
}
