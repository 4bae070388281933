/*
 * Drives the my tab's screens end to end under Robolectric with native graphics. Each test clicks
 * real views, lets the main looper run through idle() or waitFor(), and then checks the toasts and
 * views the app shows, and sometimes the records kept by the server object that
 * AppHarness.server() returns. Replies that depend on the server are polled with waitFor, while
 * local input checks are asserted right after click(). Login state lives in the "userinfo"
 * preferences and the static Ones.isLogin flag, which loggedOut() resets before each test. Reads
 * and writes of the server's maps happen inside blocks synchronized on that server object.
 */
package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.toast;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zaldetec.blocks.activity.home.activity.works_details;
import com.zaldetec.blocks.activity.my.activity_my_feedback;
import com.zaldetec.blocks.activity.my.login.crop.CropImageActivity;
import com.zaldetec.blocks.activity.my.login.my_login_email_forget_pass;
import com.zaldetec.blocks.activity.my.login.my_login_forget_pass;
import com.zaldetec.blocks.activity.my.login.my_login_msg;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.register.my_register_phone;
import com.zaldetec.blocks.activity.my.register.my_register_terms;
import com.zaldetec.blocks.activity.my.register.my_register_user;
import com.zaldetec.blocks.activity.my.vip.my_vip_pay;
import com.zaldetec.blocks.activity.my.works.my_collection_works;
import com.zaldetec.blocks.activity.my.works.my_recently_works;
import com.zaldetec.blocks.dialog.list_yesno_dialog;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The jobs of the my tab, run from their start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJobsTest {

    /** The app under every screen: MainActivity with its tabs, logged out. */
    private MainActivity app;

    /**
     * Runs before each test: it fetches the server through the harness, drops any stored login,
     * and keeps a drained MainActivity in app as a Context for login_save and direct server calls.
     */
    @Before
    public void appOpen() throws Exception {
        AppHarness.server();
        loggedOut();
        // drained() empties the started-activity queue that MainActivity fills during its own
        // setup, so later getNextStartedActivity() calls see only what a test's clicks start.
        app = drained(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Covers both states of the tab. Logged out, the four member entries refuse with a toast and
     * start nothing. Logged in, they open their screens. Logging out restores the default name and
     * portrait.
     */
    @Test
    public void myTabShowsTheLoginStateAndGuardsItsEntries() throws Exception {
        ActivityController<MainActivity> ctl = start();
        MainActivity main = ctl.get();
        main.findViewById(R.id.main_bottom_menu_3).performClick();
        idle();
        // Fragment index 2 is the tab shown by main_bottom_menu_3. The same fragment object is
        // checked after each later state change.
        Fragment my = main.getSupportFragmentManager().getFragments().get(2);
        assertEquals("立即登录", text(my.getView(), R.id.text_nicheng));
        // The default portrait's pixel width is the reference for "no user portrait shown", and
        // the logged-out checks at the end compare against it again.
        int defaultWidth = BitmapFactory.decodeResource(main.getResources(), R.drawable.my_headportrait).getWidth();
        assertEquals(defaultWidth, shownWidth(my.getView().findViewById(R.id.touxiang)));

        for (int id : new int[] {R.id.ll_feedback, R.id.ll_play, R.id.ll_release, R.id.ll_vip}) {
            // The toast is cleared for each entry, so toast() cannot pass on the message left by
            // the previous iteration.
            ShadowToast.reset();
            my.getView().findViewById(id).performClick();
            idle();
            assertEquals("请先登录!", toast());
            // Null means the guarded click started no activity at all.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        my.getView().findViewById(R.id.ll_login).performClick();
        assertEquals(my_login_user.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The urls and links arrays pair by index: the contact row opens Ones.contactUsUrl and the
        // other two open fixed pages, each as an ACTION_VIEW intent whose data string must match
        // exactly.
        String[] urls = {Ones.contactUsUrl, "http://www.portal.example/fuwu.html", "http://www.portal.example/yinsi.html"};
        int[] links = {R.id.ll_contact, R.id.ll_xieyi, R.id.ll_yinsi};
        assertTrue(Ones.contactUsUrl, Ones.contactUsUrl.endsWith("/contact/index.html"));
        for (int i = 0; i < 3; i++) {
            my.getView().findViewById(links[i]).performClick();
            Intent browse = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(urls[i], browse.getDataString());
        }

        // Logging in changes only stored state, and the nickname and a 30 by 30 image in the
        // external cache's portrait.jpg are written directly. ctl.pause().resume() then makes the
        // tab reread them on resume.
        AppHarness.login(unique("tab"), "pass1234");
        login_save.setnickname(main, "小明");
        writePng(new File(main.getExternalCacheDir(), "portrait.jpg"), 30, 30);
        ctl.pause().resume();
        assertEquals("小明", text(my.getView(), R.id.text_nicheng));
        assertEquals(30, shownWidth(my.getView().findViewById(R.id.touxiang)));
        Class<?>[] opens = {activity_my_feedback.class, my_recently_works.class, my_collection_works.class, my_vip_pay.class, my_login_msg.class};
        // With a user logged in, R.id.login opens the profile screen my_login_msg rather than the
        // login screen.
        int[] ids = {R.id.ll_feedback, R.id.ll_play, R.id.ll_release, R.id.ll_vip, R.id.login};
        for (int i = 0; i < ids.length; i++) {
            my.getView().findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // No pause and resume follow here, so the tab is expected to refresh from quitLogin itself
        // once the looper idles.
        login_save.quitLogin(main, false);
        idle();
        assertEquals("立即登录", text(my.getView(), R.id.text_nicheng));
        assertEquals(defaultWidth, shownWidth(my.getView().findViewById(R.id.touxiang)));
    }

    /**
     * Two local format checks answer at once. A wrong password is refused by the server and so is
     * awaited. The remember box decides whether the password is refilled on the next visit, while
     * the user name is refilled either way.
     */
    @Test
    public void loginWithUserNameAndPasswordRemembersItAndRefusesBadInput() throws Exception {
        String name = unique("lg");
        register(name, "secret12");
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        // "ab" is refused before any request is sent, so the toast is asserted right after click()
        // with no waiting.
        type(login, R.id.edit_username, "ab");
        type(login, R.id.edit_pass, "secret12");
        click(login, R.id.but_login);
        assertEquals("用户名格式不正确!", toast());
        type(login, R.id.edit_username, name);
        type(login, R.id.edit_pass, "bad-pass!");
        click(login, R.id.but_login);
        assertEquals("密码格式不正确!", toast());
        type(login, R.id.edit_pass, "wrong123");
        click(login, R.id.but_login);
        waitFor("the refusal", () -> "错误:用户名或密码错误!".equals(toast()));
        // After the server refuses the login, the global login flag must still be false.
        assertFalse(Ones.isLogin);

        type(login, R.id.edit_pass, "secret12");
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        click(login, R.id.but_login);
        waitFor("the login", login::isFinishing);
        assertEquals("登录成功!", toast());
        assertTrue(Ones.isLogin);
        assertEquals(name, login_save.getUsername(login));
        // A fresh login screen reads the saved fields back. The remembered login is expected to
        // fill in name, password and the ticked box.
        my_login_user again = Robolectric.buildActivity(my_login_user.class).setup().get();
        assertEquals(name, text(again, R.id.edit_username));
        assertEquals("secret12", text(again, R.id.edit_pass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        ((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(false);
        click(again, R.id.but_login);
        waitFor("the login without remembering", again::isFinishing);
        // After a login with the box cleared, the name is still kept but the password field is
        // empty and the box is unticked.
        my_login_user third = Robolectric.buildActivity(my_login_user.class).setup().get();
        assertEquals(name, text(third, R.id.edit_username));
        assertEquals("", text(third, R.id.edit_pass));
        assertFalse(((CheckBox) third.findViewById(R.id.checkBox1)).isChecked());
    }

    /**
     * AppHarness.login leaves a token stored, and clearing only Ones.isLogin makes the app
     * re-authenticate from that token: first at start, then when the tab's login row is tapped.
     * Changing the user's token on the server makes the next token login fail, which clears the
     * stored token and sends the next tap to the login screen.
     */
    @Test
    public void tokenLoginAtStartAndOnTheMyTabsTaps() throws Exception {
        String name = unique("tk");
        AppHarness.login(name, "token123");
        Ones.isLogin = false;
        MainActivity main = start().get();
        // start() runs the welcome screen and its countdown, so this wait covers the token login
        // made during startup.
        waitFor("the token login at start", () -> Ones.isLogin);
        main.findViewById(R.id.main_bottom_menu_3).performClick();
        idle();
        View my = main.getSupportFragmentManager().getFragments().get(2).getView();
        waitFor("the name on the my tab", () -> name.equals(text(my, R.id.text_nicheng)));

        Ones.isLogin = false;
        my.findViewById(R.id.login).performClick();
        // Tapping the row while the flag is false but a token is saved performs a token login, not
        // an activity start.
        waitFor("the token login on a tap", () -> Ones.isLogin && "登录成功!".equals(toast()));

        synchronized (AppHarness.server()) {
            // The lock matches the one this class takes on every server access. Replacing the
            // token makes the app's saved token unknown to the server.
            AppHarness.server().users.get(login_save.getID(main)).token = "forgotten";
        }
        Ones.isLogin = false;
        my.findViewById(R.id.login).performClick();
        waitFor("the refused token", () -> "自动登录错误:登录已失效,请重新登录!".equals(toast()));
        waitFor("the logged-out tab", () -> "立即登录".equals(text(my, R.id.text_nicheng)));
        // An empty stored token after the refusal shows the app dropped the dead credential and
        // did not just hide the name.
        assertEquals("", login_save.getToken(main));
        my.findViewById(R.id.login).performClick();
        assertEquals(my_login_user.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Uses the phone route first. The account is created by calling the server directly, then the
     * forgotten-password screen resets it and logs in as that phone. The e-mail route needs an
     * account with a bound e-mail, so one is made through setUserEmail. Then the login is dropped,
     * so that screen starts logged out and also needs the user name.
     */
    @Test
    public void forgottenPasswordIsResetByPhoneOrByEmail() throws Exception {
        String phone = phone();
        get("sendPhoneMessage?phone=" + phone);
        // phoneRegister needs the code that the sendPhoneMessage call just before it generated for
        // this number, read back through code(phone).
        assertEquals("注册成功!", get("phoneRegister?phone=" + phone + "&userpass=old12345&random=" + code(phone)));

        my_login_forget_pass byPhone = (my_login_forget_pass) forgetWay(0);
        type(byPhone, R.id.edit_phonenum, phone);
        click(byPhone, R.id.sendPhoneSms);
        // The send button turns into a countdown label, and the toast confirms the send. Both are
        // awaited because either may come first.
        waitFor("the countdown", () -> "60秒后可重试".equals(text(byPhone, R.id.sendPhoneSms)));
        waitFor("the code", () -> "信息已发送成功!".equals(toast()));
        // wrong() changes only the last digit, so the refusal comes from the code check and not
        // from its format.
        type(byPhone, R.id.edit_randomCode, wrong(code(phone)));
        type(byPhone, R.id.edit_pass, "new12345");
        click(byPhone, R.id.but_ok);
        waitFor("the refused code", () -> "找回密码错误:验证码错误!".equals(toast()));
        type(byPhone, R.id.edit_randomCode, code(phone));
        click(byPhone, R.id.but_ok);
        waitFor("the new login", byPhone::isFinishing);
        assertTrue(Ones.isLogin);
        assertEquals(phone, login_save.getUsername(byPhone));
        // The success toast puts the phone number in front of its message.
        assertEquals(phone + "设置新密码成功!", toast());

        // Logs out before creating the second account, so AppHarness.login sets up a fresh session
        // whose token setUserEmail can use.
        loggedOut();
        String name = unique("em"), email = name + "+blocks@mail.example";
        int uid = AppHarness.login(name, "old12345");
        get("sendEmailMessage?email=" + Uri.encode(email));
        // Uri.encode turns the '+' in the address into %2B. Left raw in a query string it would be
        // read as a space, and the server would store a different address.
        assertEquals("绑定成功!", get("setUserEmail?uid=" + uid + "&token=" + login_save.getToken(app) + "&email=" + Uri.encode(email) + "&random=" + code(email)));
        loggedOut();
        my_login_email_forget_pass byEmail = (my_login_email_forget_pass) forgetWay(1);
        type(byEmail, R.id.edit_phonenum, email);
        click(byEmail, R.id.sendPhoneSms);
        waitFor("the code", () -> "信息已发送成功!".equals(toast()));
        type(byEmail, R.id.edit_username, name);
        type(byEmail, R.id.edit_randomCode, code(email));
        type(byEmail, R.id.edit_pass, "new12345");
        click(byEmail, R.id.but_ok);
        waitFor("the new login", byEmail::isFinishing);
        assertTrue(Ones.isLogin);
        assertEquals(name, login_save.getUsername(byEmail));
    }

    /**
     * Ticking the terms happens only by answering the terms screen: OK sets the check box and
     * Cancel clears it. A filled-in form with the box clear is refused locally until the terms are
     * accepted again.
     */
    @Test
    public void registerByPhoneWithTheTermsTicked() throws Exception {
        my_register_phone reg = Robolectric.buildActivity(my_register_phone.class).setup().get();
        CheckBox terms = reg.findViewById(R.id.check_terms);
        answerTerms(reg, R.id.but_ok);
        assertTrue(terms.isChecked());
        answerTerms(reg, R.id.but_cancel);
        assertFalse(terms.isChecked());

        String phone = phone();
        type(reg, R.id.edit_phonenum, phone);
        click(reg, R.id.sendPhoneSms);
        waitFor("the code", () -> "信息已发送成功!".equals(toast()));
        type(reg, R.id.edit_randomCode, code(phone));
        type(reg, R.id.edit_pass, "phone123");
        click(reg, R.id.but_reg);
        // Asserted without waiting: the terms check is local and comes before any request.
        assertEquals("使用本软件,必须同意本软件用户协议!", toast());
        answerTerms(reg, R.id.but_ok);
        click(reg, R.id.but_reg);
        waitFor("the login after registering", reg::isFinishing);
        assertTrue(Ones.isLogin);
        assertEquals(phone, login_save.getUsername(reg));
    }

    /**
     * Each row of refused lists the user name, password, confirmation and the toast expected,
     * covering an all-digit name, a bad character, a short password and a mismatch. All four are
     * local checks. The last row leaves the valid name in its field, so only the passwords are
     * retyped before the accepted attempt.
     */
    @Test
    public void registerByUserNameRefusesBadInputThenLogsIn() throws Exception {
        my_register_user reg = Robolectric.buildActivity(my_register_user.class).setup().get();
        answerTerms(reg, R.id.but_ok);
        String name = unique("rg");
        String[][] refused = {{"12345678", "pass1234", "pass1234", "用户名不能全数字!"}, {"ab_cd!", "pass1234", "pass1234", "用户名格式不正确!"},
                {name, "pass", "pass", "密码格式不正确!"}, {name, "pass1234", "pass4321", "两次输入密码不一致!"}};
        for (String[] r : refused) {
            type(reg, R.id.edit_username, r[0]);
            type(reg, R.id.edit_pass, r[1]);
            type(reg, R.id.edit_passok, r[2]);
            click(reg, R.id.but_reg);
            assertEquals(r[3], toast());
        }
        type(reg, R.id.edit_pass, "pass1234");
        type(reg, R.id.edit_passok, "pass1234");
        click(reg, R.id.but_reg);
        waitFor("the login after registering", reg::isFinishing);
        assertTrue(Ones.isLogin);
        assertEquals(name, login_save.getUsername(reg));
        // A second screen registering the same name is refused by the server and must stay open.
        my_register_user twice = Robolectric.buildActivity(my_register_user.class).setup().get();
        answerTerms(twice, R.id.but_ok);
        type(twice, R.id.edit_username, name);
        type(twice, R.id.edit_pass, "pass1234");
        type(twice, R.id.edit_passok, "pass1234");
        click(twice, R.id.but_reg);
        waitFor("the refusal", () -> "错误:用户名已存在!".equals(toast()));
        assertFalse(twice.isFinishing());
    }

    /**
     * Opens the profile after a fresh login and checks the defaults: the numeric id, the nickname
     * equal to the user name, and placeholders for qq, phone and e-mail. It then edits the
     * nickname and qq through the single-field screens the rows open, and checks the password
     * screen's local and server checks.
     */
    @Test
    public void profileShowsTheUserAndEditsNicknameQqAndPassword() throws Exception {
        String name = unique("pf");
        int uid = AppHarness.login(name, "prof1234");
        ActivityController<my_login_msg> ctl = Robolectric.buildActivity(my_login_msg.class).setup();
        my_login_msg msg = ctl.get();
        // Prefixing "" turns the int id into the string the TextView shows.
        assertEquals("" + uid, text(msg, R.id.text_id));
        assertEquals(name, text(msg, R.id.text_nicheng));
        assertEquals("未设置", text(msg, R.id.text_qq));
        assertEquals("未绑定", text(msg, R.id.text_phone));
        assertEquals("未绑定", text(msg, R.id.text_email));

        click(msg, R.id.nickname);
        Activity nick = next(msg);
        type(nick, R.id.edit, "小");
        click(nick, R.id.but_ok);
        assertEquals("昵称至少需要2个字符!", toast());
        // The spaces and '&' in this nickname must reach the server intact, which the server-side
        // assertion below checks.
        type(nick, R.id.edit, "小红 & 小明");
        click(nick, R.id.but_ok);
        waitFor("the nickname", nick::isFinishing);
        click(msg, R.id.qq);
        Activity qq = next(msg);
        type(qq, R.id.edit, "10001000");
        click(qq, R.id.but_ok);
        waitFor("the QQ", qq::isFinishing);
        // Pausing and resuming the profile makes it show the edited values again; the assertions
        // then confirm both screen and server.
        ctl.pause().resume();
        assertEquals("小红 & 小明", text(msg, R.id.text_nicheng));
        assertEquals("10001000", text(msg, R.id.text_qq));
        synchronized (AppHarness.server()) {
            assertEquals("小红 & 小明", AppHarness.server().users.get(uid).nickname);
            assertEquals("10001000", AppHarness.server().users.get(uid).qq);
        }

        click(msg, R.id.modifypass);
        Activity pass = next(msg);
        // Each row lists old, new and confirm passwords with the expected toast: a mismatch, then
        // a disallowed character. Both are refused before any request.
        String[][] tries = {{"prof1234", "new12345", "new54321", "两次新密码输入的不一致!"}, {"prof1234", "new-1234", "new-1234", "新密码格式不正确!"}};
        for (String[] t : tries) {
            type(pass, R.id.edit_oldpass, t[0]);
            type(pass, R.id.edit_pass, t[1]);
            type(pass, R.id.edit_passok, t[2]);
            click(pass, R.id.but_ok);
            assertEquals(t[3], toast());
        }
        type(pass, R.id.edit_oldpass, "wrong123");
        type(pass, R.id.edit_pass, "new12345");
        type(pass, R.id.edit_passok, "new12345");
        click(pass, R.id.but_ok);
        waitFor("the refused old password", () -> "修改密码错误:原密码错误!".equals(toast()));
        type(pass, R.id.edit_oldpass, "prof1234");
        // The flag is cleared just before the accepted change, so finding it true afterwards shows
        // that the change logged the user in again.
        Ones.isLogin = false;
        click(pass, R.id.but_ok);
        waitFor("the login with the new password", pass::isFinishing);
        assertTrue(Ones.isLogin);
        assertEquals(name, login_save.getUsername(pass));
        // A direct login with the new password must return a JSON object, which starts with "{",
        // rather than an error string.
        assertTrue(get("userLogin?username=" + name + "&userpass=new12345").startsWith("{"));
    }

    /**
     * The phone and e-mail rows use one screen layout with the same field ids, so index 0 of
     * values, rows and shown is the phone and index 1 the e-mail. Binding an empty row takes one
     * screen. Changing a bound row takes two: one confirms a code sent to the old value, then one
     * binds the new value.
     */
    @Test
    public void profileBindsAndChangesPhoneAndEmailThenLogsOut() throws Exception {
        int uid = AppHarness.login(unique("bd"), "bind1234");
        ActivityController<my_login_msg> ctl = Robolectric.buildActivity(my_login_msg.class).setup();
        my_login_msg msg = ctl.get();
        String phone = phone(), email = unique("m") + "+a@mail.example";
        String[] values = {phone, email};
        int[] rows = {R.id.phone, R.id.email}, shown = {R.id.text_phone, R.id.text_email};
        for (int i = 0; i < 2; i++) {
            click(msg, rows[i]);
            Activity bind = next(msg);
            type(bind, R.id.edit_phonenum, values[i]);
            click(bind, R.id.sendPhoneSms);
            waitFor("the code", () -> "信息已发送成功!".equals(toast()));
            type(bind, R.id.edit_randomCode, wrong(code(values[i])));
            click(bind, R.id.but_ok);
            // Only the end of the message is checked because its opening part differs between the
            // phone and e-mail screens.
            waitFor("the refused code", () -> toast().endsWith("错误:验证码错误!"));
            type(bind, R.id.edit_randomCode, code(values[i]));
            click(bind, R.id.but_ok);
            waitFor("the binding", bind::isFinishing);
            ctl.pause().resume();
            assertEquals(values[i], text(msg, shown[i]));
        }

        String[] changed = {phone(), unique("n") + "+b@mail.example"};
        for (int i = 0; i < 2; i++) {
            // old and now are copies that never change, because the lambdas below cannot capture
            // the changing loop index i.
            String old = values[i], now = changed[i];
            click(msg, rows[i]);
            Activity check = next(msg);
            // The check screen arrives filled with the currently bound value, so sendPhoneSms
            // sends to the old number or address with no typing.
            assertEquals(values[i], text(check, R.id.edit_phonenum));
            click(check, R.id.sendPhoneSms);
            waitFor("the code to the old one", () -> code(old) != null);
            type(check, R.id.edit_randomCode, code(values[i]));
            click(check, R.id.but_ok);
            waitFor("the check", check::isFinishing);
            assertEquals("验证成功!", toast());
            // Finishing the check screen starts the binding screen, which next() builds from the
            // check screen's started intent.
            Activity bind = next(check);
            type(bind, R.id.edit_phonenum, changed[i]);
            click(bind, R.id.sendPhoneSms);
            waitFor("the code to the new one", () -> code(now) != null);
            type(bind, R.id.edit_randomCode, code(changed[i]));
            click(bind, R.id.but_ok);
            waitFor("the new binding", bind::isFinishing);
            ctl.pause().resume();
            assertEquals(changed[i], text(msg, shown[i]));
        }
        synchronized (AppHarness.server()) {
            assertEquals(changed[0], AppHarness.server().users.get(uid).phone);
            assertEquals(changed[1], AppHarness.server().users.get(uid).email);
        }

        click(msg, R.id.but_quit_login);
        // Logging out from the profile is synchronous: the screen finishes and both the flag and
        // the stored token are cleared at once.
        assertTrue(msg.isFinishing());
        assertFalse(Ones.isLogin);
        assertEquals("", login_save.getToken(msg));
    }

    /**
     * Picks a 60 by 30 image, crops it, uploads it, and expects a square of side 30 both on screen
     * and on the server. It then deletes the cached portrait.jpg twice, so that first the profile
     * and then a new my tab must download it again. Finally it checks that the VIP screen shows
     * the cached copy.
     */
    @Test
    public void portraitIsCroppedSquareUploadedAndShownWhereverTheCacheLacksIt() throws Exception {
        int uid = AppHarness.login(unique("pt"), "port1234");
        File picked = writePng(new File(app.getFilesDir(), "picked.png"), 60, 30);
        my_login_msg msg = Robolectric.buildActivity(my_login_msg.class).setup().get();
        click(msg, R.id.portrait);
        ShadowActivity.IntentForResult pick = shadowOf(msg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands back the picker result as Android would; the profile then starts the crop screen
        // for a result.
        shadowOf(msg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(msg).getNextStartedActivityForResult();
        // The crop screen is built from the profile's own crop intent, so it gets the extras the
        // profile sent.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        click(cropper, R.id.but_crop_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(msg).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Width 30 from a 60 by 30 source means the crop kept the shorter side.
        assertEquals(30, shownWidth(msg.findViewById(R.id.touxiang)));
        waitFor("the upload", () -> "头像上传成功!".equals(toast()));
        synchronized (AppHarness.server()) {
            assertTrue(AppHarness.server().users.get(uid).portrait);
            // The upload is stored under the user id's public folder; decoding its bytes checks
            // the stored image and not only the screen.
            byte[] jpeg = AppHarness.server().objects.get(uid + "/public/portrait.jpg").data;
            assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
        }

        File cached = new File(msg.getExternalCacheDir(), "portrait.jpg");
        // assertTrue on delete() also proves the upload left a cached copy in that file.
        assertTrue(cached.delete());
        my_login_msg again = Robolectric.buildActivity(my_login_msg.class).setup().get();
        waitFor("the downloaded portrait on the profile", () -> shownWidth(again.findViewById(R.id.touxiang)) == 30);
        assertTrue(cached.delete());
        // A new MainActivity's my tab is read straight away; the cache was deleted again so this
        // tab must download its own copy.
        View my = drained(Robolectric.buildActivity(MainActivity.class).setup().get()).getSupportFragmentManager().getFragments().get(2).getView();
        waitFor("the downloaded portrait on the my tab", () -> shownWidth(my.findViewById(R.id.touxiang)) == 30);
        // The tab downloads on create and again on resume; the second may still be rewriting the file.
        waitFor("the downloads to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("update_portrait$down_thread")));
        // The VIP screen is expected to show the portrait straight after setup, with no waiting.
        Activity vip = Robolectric.buildActivity(my_vip_pay.class).setup().get();
        assertEquals(30, shownWidth(vip.findViewById(R.id.iv_user_icon)));
    }

    /**
     * Checks the two local refusals (empty text, too-short contact), then a server refusal once
     * the stored login is dropped. It restores the login from the server's tokenLogin reply, sends
     * the feedback, and finds it as the newest entry in the server's feedback list.
     */
    @Test
    public void feedbackIsCheckedSentAndRefusedWhileLoggedOut() throws Exception {
        int uid = AppHarness.login(unique("fb"), "feed1234");
        // Storing the qq value first makes the feedback screen prefill its contact field from it.
        login_save.setqq(app, "20002000");
        Activity fb = Robolectric.buildActivity(activity_my_feedback.class).setup().get();
        assertEquals("20002000", text(fb, R.id.et_qq));
        click(fb, R.id.but_ok);
        assertEquals("请您填写需要反馈的问题!", toast());
        // The spaces, '&', '+' and '#' must arrive unchanged, as the server-side check of "text"
        // below proves.
        type(fb, R.id.et_text, "作品 打不开 & 闪退+1 #2");
        type(fb, R.id.et_qq, "20");
        click(fb, R.id.but_ok);
        assertEquals("请您填写联系方式\n方便问题解决后\n我们通知您!", toast());
        type(fb, R.id.et_qq, "20002000");

        String token = login_save.getToken(fb);
        // quitLogin drops the login only on the device. The same token is reused below with
        // tokenLogin, which the test expects to still succeed.
        login_save.quitLogin(fb, false);
        click(fb, R.id.but_ok);
        waitFor("the refusal", () -> "错误:登录已失效,请重新登录!".equals(toast()));
        // After the refusal the button keeps its submit label, so a later click submits again.
        assertEquals("提交", text(fb, R.id.but_ok));

        // Saving the tokenLogin reply as login data puts the session back without another screen.
        login_save.saveLoginMsg(fb, get("tokenLogin?token=" + token), true);
        click(fb, R.id.but_ok);
        // A successful send relabels the button, and the next click then closes the screen.
        waitFor("the sent feedback", () -> "返回首页".equals(text(fb, R.id.but_ok)));
        assertEquals("反馈成功,感谢你的支持!", toast());
        synchronized (AppHarness.server()) {
            // The newest feedback entry is at size() - 1; the test assumes no other test adds one
            // in between.
            Map<String, String> sent = AppHarness.server().feedback.get(AppHarness.server().feedback.size() - 1);
            assertEquals("" + uid, sent.get("uid"));
            assertEquals("作品 打不开 & 闪退+1 #2", sent.get("text"));
            assertEquals("20002000", sent.get("qq"));
        }
        click(fb, R.id.but_ok);
        assertTrue(fb.isFinishing());
    }

    /**
     * One user releases 11 works, and a second user collects each one and calls webGetWorksState
     * on it. Both list screens are then expected to page the same 11 works in pages of 10: a first
     * page, an 11th item, an empty third load that ends paging, a refresh back to 10, and a failed
     * load that does not skip the second page.
     */
    @Test
    public void collectionAndRecentlyPlayedPageFromTheServerAndOpenTheDetails() throws Exception {
        int dev = AppHarness.login(unique("dv"), "deve1234");
        String devToken = login_save.getToken(app);
        for (int i = 1; i <= 11; i++) {
            get("ossFileWriteText?uid=" + dev + "&token=" + devToken + "&path=audit/w" + i + ".zip&text=zip");
            // Each release needs the archive written first under audit/ with the same name, which
            // ossFileWriteText does.
            assertEquals("作品发布成功!", get("worksRelease?uid=" + dev + "&token=" + devToken + "&works=w" + i + "&note=n" + i));
        }
        int me = AppHarness.login(unique("pl"), "play1234");
        String token = login_save.getToken(app);
        List<Integer> rids = new ArrayList<>();
        synchronized (AppHarness.server()) {
            for (StandInServer.Work w : AppHarness.server().works) {
                // Keeps the ids of the works the first user released, in the order the server's
                // works list holds them.
                if (w.aid == dev) rids.add(w.id);
            }
        }
        for (int rid : rids) {
            assertEquals("收藏成功!", get("webWorksCollection?uid=" + me + "&token=" + token + "&rid=" + rid));
            get("webGetWorksState?uid=" + me + "&token=" + token + "&rid=" + rid);
        }

        for (Class<? extends Activity> screen : List.of(my_collection_works.class, my_recently_works.class)) {
            Activity list = Robolectric.buildActivity(screen).setup().get();
            RecyclerView rv = list.findViewById(R.id.rv_recommend_works);
            // 10 rows after the first load set the page size the later counts depend on.
            waitFor("the first page", () -> rv.getAdapter().getItemCount() == 10);
            assertEquals(View.GONE, list.findViewById(R.id.tv_loading_hint).getVisibility());
            SmartRefreshLayout srl = list.findViewById(R.id.srl);
            // autoLoadMore() returns whether it started loading, so true here means more data was
            // still expected.
            assertTrue(srl.autoLoadMore());
            waitAnimated("the second page", () -> rv.getAdapter().getItemCount() == 11 && srl.getState() == RefreshState.None);
            assertTrue(srl.autoLoadMore());
            // The third load returns nothing. The loop waits only for the layout to settle, and
            // the next assertion shows loading has been turned off.
            waitAnimated("the empty third page", () -> srl.getState() == RefreshState.None);
            assertFalse("no more data", srl.autoLoadMore());
            assertEquals(11, rv.getAdapter().getItemCount());
            assertTrue(srl.autoRefresh());
            waitAnimated("the first page again", () -> rv.getAdapter().getItemCount() == 10 && srl.getState() == RefreshState.None);
            // Port 1 on the loopback address refuses connections, so the next load-more fails.
            System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:1");
            assertTrue(srl.autoLoadMore());
            waitAnimated("the failed load-more to end", () -> srl.getState() == RefreshState.None);
            // The next wait expects the second page to load after this call, which is what lets
            // load-more succeed again.
            AppHarness.server();
            assertTrue(srl.autoLoadMore());
            // Getting 11 rows here shows the failed attempt did not move the page number on.
            waitAnimated("the second page, not skipped after the failure", () -> rv.getAdapter().getItemCount() == 11 && srl.getState() == RefreshState.None);
            rv.scrollToPosition(0);
            waitAnimated("the top row", () -> rv.findViewHolderForAdapterPosition(0) != null);
            // The top row is expected to be the last released work, w11, so the list is newest
            // first.
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The intent is read through app's shadow although the list screen started it; the
            // test relies on started intents being visible there.
            Intent details = shadowOf(app).getNextStartedActivity();
            assertEquals(works_details.class.getName(), details.getComponent().getClassName());
            assertEquals((int) rids.get(rids.size() - 1), details.getIntExtra("rid", 0));
            assertEquals("w11", details.getStringExtra("worksName"));
        }
    }

    // ---- helpers ----

    /** Width of the bitmap an ImageView shows (-1 if none, also while a half-written file decoded to none). */
    private static int shownWidth(View image) {
        // A null drawable or any kind other than BitmapDrawable gives b as null, and so the result
        // -1.
        Drawable d = ((ImageView) image).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b != null ? b.getWidth() : -1;
    }

    /** my_login_user's forgotten-password dialog, way 0 (phone) or 1 (e-mail) chosen: the screen it opens. */
    private static Activity forgetWay(int way) {
        my_login_user login = Robolectric.buildActivity(my_login_user.class).setup().get();
        click(login, R.id.but_forget_pass);
        // The dialog is the latest one shown, and its list is reached through the mLayout field.
        list_yesno_dialog dialog = (list_yesno_dialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.mLayout.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Position and id are both way, so 0 picks the first row and 1 the second; the count check
        // above ensures both exist.
        list.performItemClick(list.getChildAt(way), way, way);
        dialog.mLayout.findViewById(R.id.list_ok).performClick();
        // Confirming closes the dialog and finishes the login screen, and the chosen screen is
        // left in the started-activity queue.
        assertTrue(login.isFinishing());
        assertFalse(dialog.isShowing());
        return next(login);
    }

    /** Opens the terms from a register screen and answers them with but_ok or but_cancel. */
    private static void answerTerms(Activity reg, int button) {
        click(reg, R.id.but_terms);
        // The terms screen is started by the register screen and built here from its intent.
        my_register_terms terms = (my_register_terms) next(reg);
        click(terms, button);
        assertTrue(terms.isFinishing());
    }

    /** Builds the activity the screen started last, as Android would. */
    private static Activity next(Activity from) {
        // Takes the intent off the queue, so each started activity can be built only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // setup() takes the built activity through create, start and resume, as if it were
            // shown.
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            // A class the intent names but the test cannot load fails the test instead of throwing
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String get(String call) {
        // Each call goes to the same host and port as register(); the reply text comes back as a
        // String.
        return openUrl.getTimeUrlText("http://www.app-server.example:8806/" + call, "utf8", 10);
    }

    /** The last code the server sent to a phone or e-mail, as its console shows. */
    private static String code(String to) {
        try {
            synchronized (AppHarness.server()) {
                // Returns null if no code has been sent to that phone or address yet, which the
                // change-binding waits poll for.
                return AppHarness.server().codes.get(to);
            }
        } catch (IOException e) {
            // AppHarness.server() can throw IOException; it is rethrown as an AssertionError so
            // callers, which are lambdas among them, need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String wrong(String code) {
        // Keeps the first five characters and raises the sixth digit by one modulo 10, so "123459"
        // becomes "123450". Anything after the sixth character is dropped, and the code must have
        // at least six characters.
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    private static String phone() {
        // Builds an 11-digit number starting with 139. For example, microseconds 5000000123 plus
        // counter 4 gives 5000000127; modulo 10^8 that is 127, padded to "00000127", so the result
        // is "13900000127".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + counter++) % 100000000L);
    }

    private static void register(String name, String pass) {
        // The name and password go into the query unencoded, so callers pass plain letters and
        // digits.
        String reply = openUrl.getTimeUrlText("http://www.app-server.example:8806/userRegister?username=" + name + "&userpass=" + pass, "utf8", 10);
        assertEquals("注册成功!", reply);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // idle() after the click runs what the click posted to the main looper before the caller
        // asserts.
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Shared by phone() and unique() and never reset, so two calls in quick succession still
     * differ.
     */
    private static int counter;

    private static String unique(String prefix) {
        // The nanosecond time modulo 10^8 is written in base 36 and followed by the counter: time
        // 35 with counter 0 gives prefix + "z0".
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36) + (counter++);
    }

    /** MyWelcome (agreement already given) and its countdown, up to MainActivity. */
    private static ActivityController<MainActivity> start() throws Exception {
        // commit() writes before the welcome screen reads the flag, so the agreement prompt is
        // skipped and the countdown runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
        Activity welcome = StartApp.launch();
        // A one-slot array carries the intent out of the lambda, which cannot assign to a local
        // variable.
        Intent[] next = new Intent[1];
        waitFor("the countdown", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        drained(ctl.get());
        return ctl;
    }

    /** Drops what MainActivity started by itself (the storage permission request). */
    private static MainActivity drained(MainActivity main) {
        // Each getNextStartedActivity() removes one intent; the loop idles between calls until
        // none are left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle();
        }
        return main;
    }

    /** Runs the main looper with its clock moving, for what waits on animations and delays. */
    private static void waitAnimated(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock by 100 ms, so delays and animations that
            // plain idling would not reach can finish.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static File writePng(File f, int width, int height) throws IOException {
        // ARGB_8888 with red everywhere. For PNG the quality 100 has no effect, since PNG
        // compression is lossless.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the file is complete before anything reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void loggedOut() {
        // Clears every key in "userinfo", and commit() makes the clearing finish before the next
        // line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
        Ones.isLogin = false;
    }

    private static String text(View root, int id) {
        // Reads a view of any layout, such as a fragment's root; the overload below does the same
        // for an Activity.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Both overloads cast to TextView, which covers the EditText, TextView and Button ids the
        // tests read.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
