/*
 * Drives the home tab's screens under Robolectric against the server from AppHarness.server(),
 * checking both what the screens show and what the server's state records. A one-time fixture logs
 * an author in, releases two works through the same secret, encrypt, zip and upload calls the
 * release screen uses, logs out, and then adds eleven audited works straight into the server's
 * list. Tests open screens from the intents the app itself starts, then poll the main looper with
 * until and settle until lists, toasts and background fetches are done. Some tests point
 * openUrl.SERVER_SETTING at an unreachable port or at a forwarding server to force failures, then
 * call AppHarness.server() again. Every read or write of the server's lists locks on the server
 * object.
 */
package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.toast;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopLandscape;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopVertical;
import com.zaldetec.blocks.activity.deve.activity.ActivityQrCodeUrl;
import com.zaldetec.blocks.activity.deve.jscall.JsCallJava;
import com.zaldetec.blocks.activity.home.WorksBean;
import com.zaldetec.blocks.activity.home.activity.find_works;
import com.zaldetec.blocks.activity.home.activity.more_newest;
import com.zaldetec.blocks.activity.home.activity.more_recommend;
import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.activity.home.activity.works_details;
import com.zaldetec.blocks.activity.home.activity.works_report;
import com.zaldetec.blocks.activity.home.activity.works_share;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.notice.activity_notice;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.util.WorksUtil;
import com.zaldetec.blocks.zip.FileZip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The home tab's jobs against the stand-in server, each from its start, on works made here. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * V is released with stage direction 2 and L with 1; the play test expects these to open the
     * vertical and landscape players.
     */
    static final String API = "http://www.works-portal.example:8806/", V = "竖屏飞机", L = "landscape_car";
    static final String V_NOTE = "竖屏的飞机游戏", L_NOTE = "a car race";
    /**
     * Static, so the fixture's works and ids carry over between tests; a set author marks the
     * fixture as done.
     */
    static StandInServer server;
    static String author;
    static int aid, vRid, lRid;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.init();
        // Each test starts logged out, and tests that need a user log in themselves.
        Ones.isLogin = false;
        // Only the first test builds the fixture, since fixture sets author.
        if (author == null) fixture();
    }

    /** Two works released through the app's own release steps, and eleven list-only works put in the server's state. */
    static void fixture() throws Exception {
        author = "homeAuthor";
        aid = AppHarness.login(author, "pass1");
        vRid = release(V, 2, V_NOTE);
        lRid = release(L, 1, L_NOTE);
        // Clearing the saved user info and isLogin logs the author out, so later tests start
        // without a session.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
        Ones.isLogin = false;
        synchronized (server) {
            // At least eleven audited works fill more than one page of ten, so paging reaches a
            // second page and then an empty one.
            for (int i = 0; i < 11; i++) {
                StandInServer.Work w = new StandInServer.Work();
                // Ids continue as list size plus one, which work(rid) depends on when it indexes
                // the list with rid - 1.
                w.id = server.works.size() + 1;
                w.works = "list" + w.id;
                w.audit = 1;
                // Distinct seconds give these works a fixed order by time.
                w.modifytime = w.releaseTime = "2020-01-01 00:00:" + (10 + i);
                server.works.add(w);
            }
        }
    }

    /** developer_release's steps: secret, passSb3, zip, passZip, upload to audit/, worksRelease. */
    static int release(String name, int direction, String note) throws Exception {
        String dir = Ones.RootPath + "/release_works/" + name, sb3 = dir + "/" + name + ".sb3";
        new File(dir).mkdirs();
        Files.write(Paths.get(sb3), ("project of " + name).getBytes(StandardCharsets.UTF_8));
        // The stage direction saved here decides which player the play test sees opened.
        MyFileHoop.saveObject(dir + "/参数配置.txt", "舞台方向", "" + direction);
        // The author's public secret is the key for both encryption steps below.
        String ps = get(API + "getUserPublicSecret?uid=" + aid);
        // The .sb3 is encrypted in place, then the folder is zipped and the zip encrypted into a
        // .pass file, which is what gets uploaded.
        assertTrue(Util.passSb3(sb3, sb3, ps));
        assertTrue(FileZip.zipFile(dir, dir + ".zip"));
        assertTrue(Util.passZip(dir + ".zip", dir + ".pass", ps));
        // The upload goes under the author's audit folder; an empty reply means success.
        assertEquals("", new myOss().fileUpload("" + aid, aid + "/audit/" + name + ".zip", dir + ".pass", null, -1));
        String token = login_save.getToken(Ones.context);
        // worksRelease takes the token saved by login_save when the author logged in.
        assertEquals("作品发布成功!", get(API + "worksRelease?token=" + token + "&uid=" + aid + "&works=" + name + "&note=" + note));
        synchronized (server) {
            // The reply carries only text, so the new work's id is found in server state by author
            // and name.
            return server.works.stream().filter(w -> w.aid == aid && w.works.equals(name)).findFirst().get().id;
        }
    }

    // ---- the home page ----

    @Test
    public void homeShowsBannerNewestAndRecommendedPagesAndRefreshes() throws Exception {
        // The ads file is changed for this test and written back in finally, so other tests see
        // the original.
        String ads = new String(Files.readAllBytes(Paths.get("stubs/server/data/app/ads/ads.txt")), StandardCharsets.UTF_8);
        AppHarness.dataFile("app/ads/ads.txt", "ad1.png|1|works://" + vRid + "\r\nad2.png|1|www.site.example/page");
        try {
            MainActivity main = home();
            int n = released();
            RecyclerView newest = main.findViewById(R.id.rv_newest_works), rec = main.findViewById(R.id.rv_recommend_works);
            // Pages hold ten works, so both lists start with ten rows.
            assertEquals(10, count(newest));
            assertEquals(10, count(rec));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_newest).getVisibility());
            WorksBean first = WorksUtil.getWorksJsonObject(get("http://works.example:8806/homeGetNewestWorks?page=0")).get(0);
            assertEquals(first.works, text(newest.findViewHolderForAdapterPosition(0).itemView, R.id.tv_work_name));

            Banner banner = main.findViewById(R.id.banner);
            // Waits until the banner holds both ads before tapping.
            until("the banner", () -> banner.getRealCount() == 2);
            tapBanner(banner, 0);
            Intent details = shadowOf(main).getNextStartedActivity();
            assertEquals(works_details.class.getName(), details.getComponent().getClassName());
            // A banner tap opens details with type 2, where a list tap uses type 1.
            assertEquals(2, details.getIntExtra("type", 0));
            assertEquals(vRid, details.getIntExtra("rid", 0));
            tapBanner(banner, 1);
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.site.example/page", browser.getDataString());

            SmartRefreshLayout srl = main.findViewById(R.id.srl);
            NestedScrollView nsv = main.findViewById(R.id.nsv_root);
            // Port 1 on the loopback address refuses connections, so the next load-more fails.
            System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:1");
            // autoLoadMore returns true when it starts a load-more.
            assertTrue(srl.autoLoadMore());
            until("the failed load-more to end", () -> srl.getState() == RefreshState.None);
            AppHarness.server();
            pageToTheEnd(srl, rec, () -> nsv.scrollTo(0, nsv.getChildAt(0).getHeight()));
            // After the failed attempt, paging still reaches every audited work, so the failed
            // page was not skipped.
            assertEquals(n, count(rec));
            // Once a page came back empty, load-more no longer starts.
            assertFalse("an empty page ends paging", srl.autoLoadMore());

            nsv.scrollTo(0, 0);
            // A downward drag at the top refreshes, which reloads page 0 and brings the list back
            // to ten rows.
            drag(srl, srl.getHeight());
            until("the refresh to end with page 0", () -> srl.getState() == RefreshState.None && count(rec) == 10);
        } finally {
            AppHarness.dataFile("app/ads/ads.txt", ads);
        }
    }

    @Test
    public void homeSaysLoadingFailedWhenTheServerIsUnreachableAndRetriesOnATap() throws Exception {
        // Set before the activity is built, so the preloaded lists hold failure replies too.
        System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:1");
        try {
            MainActivity main = homeView();
            TextView hint = main.findViewById(R.id.tv_loading_hint);
            until("the failure hint", () -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().startsWith("作品加载失败"));
            assertTrue(toast(), toast().startsWith("错误"));
            SmartRefreshLayout srl = main.findViewById(R.id.srl);
            // Pull-up and refresh with the server still unreachable must end without hiding the
            // hint.
            drag(srl, -srl.getHeight());
            until("the failed pull-up to end", () -> srl.getState() == RefreshState.None);
            drag(srl, srl.getHeight());
            until("the failed refresh to end", () -> srl.getState() == RefreshState.None);
            assertEquals(View.VISIBLE, hint.getVisibility());
            // Requests reach the server again from here on; only the tap on the hint retries both
            // lists.
            AppHarness.server();
            hint.performClick();
            RecyclerView newest = main.findViewById(R.id.rv_newest_works), rec = main.findViewById(R.id.rv_recommend_works);
            until("the lists after a tap on the hint", () -> count(newest) == 10 && count(rec) == 10 && hint.getVisibility() == View.GONE);
        } finally {
            // Runs even when an assertion fails, so later tests get the server back.
            AppHarness.server();
        }
    }

    // ---- more newest / more recommend ----

    @Test
    public void moreNewestAndMoreRecommendPageToAnEmptyPage() throws Exception {
        MainActivity main = home();
        int n = released();
        // The newest and recommended pages use the same layout ids and go through the same checks.
        for (int more : new int[] {R.id.ll_more_newest, R.id.ll_more_recommend}) {
            main.findViewById(more).performClick();
            Class<? extends Activity> cls = more == R.id.ll_more_newest ? more_newest.class : more_recommend.class;
            Activity page = start(shadowOf(main).getNextStartedActivity(), cls);
            RecyclerView rv = page.findViewById(R.id.rv_recommend_works);
            SmartRefreshLayout srl = page.findViewById(R.id.srl);
            until("page 0", () -> count(rv) == 10 && page.findViewById(R.id.tv_loading_hint).getVisibility() == View.GONE);
            // Scrolls to the last row before each pull-up, so the pull-up loads more instead of
            // being ignored.
            pageToTheEnd(srl, rv, () -> rv.scrollToPosition(count(rv) - 1));
            assertEquals(n, count(rv));
            assertFalse(srl.autoLoadMore());
            rv.scrollToPosition(0);
            idle();
            drag(srl, srl.getHeight());
            until("the refresh to load page 0", () -> srl.getState() == RefreshState.None && count(rv) == 10);
            // A load-more against the unreachable port must fail without moving the page on, so
            // paging afterwards still gets every row.
            System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:1");
            assertTrue(srl.autoLoadMore());
            until("the failed load-more to end", () -> srl.getState() == RefreshState.None);
            AppHarness.server();
            pageToTheEnd(srl, rv, () -> rv.scrollToPosition(count(rv) - 1));
            assertEquals("the failed page asked again", n, count(rv));
        }
    }

    // ---- find ----

    @Test
    public void findShowsWorksForTheTypedTextAndSaysWhenThereIsNone() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.ll_find_works).performClick();
        find_works find = start(shadowOf(main).getNextStartedActivity(), find_works.class);
        RecyclerView rv = find.findViewById(R.id.rv_recommend_works);
        TextView hint = find.findViewById(R.id.tv_loading_hint);
        EditText field = find.findViewById(R.id.et_find_text);

        // An empty field gives a toast and no search.
        find.findViewById(R.id.tv_find).performClick();
        until("the empty-field toast", () -> "请输入查找内容!".equals(toast()));

        field.setText(V);
        find.findViewById(R.id.tv_find).performClick();
        until("the results", () -> count(rv) == 1 && hint.getVisibility() == View.GONE);
        assertEquals(V, text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_work_name));

        field.setText("没有这样的作品");
        find.findViewById(R.id.tv_find).performClick();
        until("the no-result hint", () -> "未搜索到相关作品!".equals(hint.getText().toString()));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(0, count(rv));

        // The first list-only work, whose id follows lRid; its note is set straight in server
        // state.
        StandInServer.Work noted = work(lRid + 1);
        synchronized (server) {
            noted.note = "R&D #1 + 2";
        }
        // The search text holds &, # and +, which have to be encoded in the query for the server
        // to match the note.
        field.setText("R&D #1 + 2");
        find.findViewById(R.id.tv_find).performClick();
        until("the one work noted R&D #1 + 2", () -> count(rv) == 1 && hint.getVisibility() == View.GONE);
        assertEquals(noted.works, text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_work_name));
    }

    // ---- a work's details ----

    @Test
    public void detailsFromAListAndByIdShowTheWorkAndTheAuthorsRow() throws Exception {
        MainActivity main = home();
        RecyclerView rec = main.findViewById(R.id.rv_recommend_works);
        // Row stays -1 if V is not among the loaded rows, and the tap below then fails.
        int row = -1;
        for (int i = 0; i < count(rec); i++) {
            if (V.equals(text(rec.findViewHolderForAdapterPosition(i).itemView, R.id.tv_work_name))) row = i;
        }
        rec.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(1, it.getIntExtra("type", 0));
        works_details d = start(it, works_details.class);
        RecyclerView authorRow = d.findViewById(R.id.rv_newest_works);
        // The author's row holds both of the author's released works.
        until("the author's works", () -> count(authorRow) == 2);
        // Waits for the screen's other fetches too, so the nickname and note read next are final.
        settle();
        assertEquals(author, text(d.getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals(V_NOTE, text(d.getWindow().getDecorView(), R.id.tv_note).trim());

        // Picks whichever of the two rows is not V.
        int other = V.equals(text(authorRow.findViewHolderForAdapterPosition(0).itemView, R.id.tv_work_name)) ? 1 : 0;
        authorRow.findViewHolderForAdapterPosition(other).itemView.performClick();
        // Tapping a work in the author's row shows that work on the same screen.
        until("the switch to the other work", () -> L_NOTE.equals(text(d.getWindow().getDecorView(), R.id.tv_note).trim()));

        SmartRefreshLayout srl = d.findViewById(R.id.srl);
        drag(srl, srl.getHeight());
        until("the details refresh to end", () -> srl.getState() == RefreshState.None && count(authorRow) == 2);

        // gotoWorksDetails opens a work by id alone; the tip hides once the screen has loaded the
        // work.
        WorksUtil.gotoWorksDetails(lRid);
        works_details byId = start(shadowOf(Ones.activity).getNextStartedActivity(), works_details.class);
        View tip = byId.findViewById(R.id.tv_init_tip);
        until("the work by id", () -> tip.getVisibility() == View.GONE && count((RecyclerView) byId.findViewById(R.id.rv_newest_works)) == 2);
        assertEquals(L_NOTE, text(byId.getWindow().getDecorView(), R.id.tv_note).trim());
    }

    @Test
    public void detailsRefreshKeepsTheAuthorsRowAndEndsWhenARequestFails() throws Exception {
        works_details d = details(vRid);
        RecyclerView row = d.findViewById(R.id.rv_newest_works);
        RecyclerView.Adapter<?> adapter = row.getAdapter();
        SmartRefreshLayout srl = d.findViewById(R.id.srl);
        // Each row: the request to answer, the reply to give, and how many developer-works
        // requests the refresh is expected to make.
        String[][] replies = {{"homeGetDeveloperWorks", "错误:服务器忙!", "1"}, {"homeRidGetWorks", "错误:服务器忙!", "0"}, {"homeRidGetWorks", "[]", "0"}};
        for (String[] r : replies) {
            // A failing homeRidGetWorks, error or empty, ends the refresh before the author's
            // works are asked for; a failing homeGetDeveloperWorks is asked for once.
            HttpServer proxy = answering(r[0], r[1]);
            try {
                drag(srl, srl.getHeight());
                until("the refresh to end when " + r[0] + " gives " + r[1], () -> srl.getState() == RefreshState.None);
                settle();
            } finally {
                // Stops the forwarding server and points the app back at the server even when
                // waiting fails.
                proxy.stop(0);
                AppHarness.server();
            }
            // After each failed refresh the row keeps one decoration, the same adapter and its two
            // works, so a refresh neither stacks decorations nor swaps the list.
            assertEquals(1, row.getItemDecorationCount());
            assertSame(adapter, row.getAdapter());
            assertEquals(2, count(row));
            assertEquals("author's works fetched", Integer.parseInt(r[2]), asked.stream().filter("/homeGetDeveloperWorks"::equals).count());
        }
    }

    // ---- praise and collect ----

    @Test
    public void praiseAndCollectToggleOnTheServerWhenLoggedIn() throws Exception {
        // A second user praises the author's work.
        int uid = AppHarness.login("homeFan", "pass2");
        works_details d = details(lRid);
        ImageView praise = d.findViewById(R.id.iv_praise), collect = d.findViewById(R.id.iv_collect);
        TextView count = d.findViewById(R.id.tv_praise);

        praise.performClick();
        // The count shown must equal the size of the server's praise set after each toggle.
        until("the praise", () -> "点赞成功!".equals(toast()) && count.getText().toString().equals("" + praises(lRid)));
        assertTrue(work(lRid).praise.contains(uid));
        // The icon's resource id tells the state: zan2 when praised, zan when not.
        assertEquals(R.drawable.release_works_zan2, icon(praise));
        praise.performClick();
        until("the praise undone", () -> "已取消点赞!".equals(toast()) && count.getText().toString().equals("" + praises(lRid)));
        assertFalse(work(lRid).praise.contains(uid));
        assertEquals(R.drawable.release_works_zan, icon(praise));

        collect.performClick();
        until("the collection", () -> "收藏成功!".equals(toast()));
        assertTrue(work(lRid).collection.contains(uid));
        assertEquals(R.drawable.works_details_collect2, icon(collect));

        // A fresh details screen reads the saved states: collected stays on, and praise stays off
        // after being undone.
        works_details again = details(lRid);
        until("the saved states", () -> icon((ImageView) again.findViewById(R.id.iv_collect)) == R.drawable.works_details_collect2);
        assertEquals(R.drawable.release_works_zan, icon((ImageView) again.findViewById(R.id.iv_praise)));
    }

    @Test
    public void praiseCollectAndReportAskToLogInWhenLoggedOut() throws Exception {
        works_details d = details(vRid);
        int praises = praises(vRid);
        d.findViewById(R.id.iv_praise).performClick();
        until("the praise toast", () -> "请先登录后再点赞作品!".equals(toast()));
        d.findViewById(R.id.iv_collect).performClick();
        until("the collect toast", () -> "请先登录后再收藏作品!".equals(toast()));
        d.findViewById(R.id.iv_report).performClick();
        until("the report toast", () -> "请先登录再举报该作品!".equals(toast()));
        // No screen was started, so report did not open while logged out.
        assertNull(shadowOf(d).getNextStartedActivity());
        // Server state is unchanged: same praise count and no collections.
        assertEquals(praises, praises(vRid));
        assertTrue(work(vRid).collection.isEmpty());
    }

    // ---- share ----

    @Test
    public void shareShowsTheWorksQrCodeAndUrlCopiesItAndReportsMissingApps() throws Exception {
        works_details d = details(vRid);
        d.findViewById(R.id.iv_share).performClick();
        works_share share = start(shadowOf(d).getNextStartedActivity(), works_share.class);
        String url = ((TextView) share.findViewById(R.id.tv_share_url)).getText().toString();
        // The share URL is the work's id appended after worksRelease.
        assertEquals("http://www.share-site.example/works/worksRelease" + vRid, url);
        // Fetching the link returns a page that names the work.
        assertTrue("the link leads to the work", get(url).contains(V));

        // The QR image is read back from its pixels with ZXing, so it must encode exactly the URL
        // shown.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

        share.findViewById(R.id.but_copy_url).performClick();
        until("the copy toast", () -> "作品链接已复制到剪贴板!".equals(toast()));
        assertEquals(url, ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Neither share app is installed in the test environment, so each button reports a failure
        // instead of sharing.
        share.findViewById(R.id.ll_share_wx).performClick();
        until("the WeChat toast", () -> "您还没有安装微信".equals(toast()));
        share.findViewById(R.id.ll_share_qq).performClick();
        // The second button's toast appears only after posted work runs, so the looper is idled
        // before reading it.
        idle();
        assertTrue(toast(), toast().startsWith("QQ好友分享失败:"));
    }

    // ---- report ----

    @Test
    public void reportSendsTheReasonAndTheNote() throws Exception {
        int uid = AppHarness.login("homeReporter", "pass3");
        works_details d = details(vRid);
        d.findViewById(R.id.iv_report).performClick();
        works_report report = start(shadowOf(d).getNextStartedActivity(), works_report.class);
        View ok = report.findViewById(R.id.but_ok);
        // OK checks in order: a reason chosen, then a note, and only then sends the report.
        ok.performClick();
        until("the missing-reason toast", () -> "请您先选择一个举报!".equals(toast()));
        RadioButton reason = report.findViewById(R.id.radio5);
        reason.setChecked(true);
        ok.performClick();
        until("the missing-note toast", () -> "请填写举报的举报原因!".equals(toast()));
        ((EditText) report.findViewById(R.id.et_text)).setText("抄了 & 别人的");
        ok.performClick();
        until("the report reply", () -> "举报成功,我们会尽快处理!".equals(toast()));
        // A successful report closes the screen.
        assertTrue(report.isFinishing());
        synchronized (server) {
            // The newest report holds the work id, the reporter, the chosen button's text as the
            // type, and the note with & intact.
            java.util.Map<String, String> r = server.reports.get(server.reports.size() - 1);
            assertEquals("" + vRid, r.get("rid"));
            assertEquals("" + uid, r.get("uid"));
            assertEquals(reason.getText().toString(), r.get("type"));
            assertEquals("抄了 & 别人的", r.get("note"));
        }
    }

    // ---- play ----

    @Test
    public void playFetchesDecryptsUnzipsAndOpensThePlayerByDirection() throws Exception {
        try {
            play();
        } finally {
            // Ones.isPlayWorks is static and set by playing, so it is cleared even when a check
            // fails.
            Ones.isPlayWorks = false;
        }
    }

    static void play() throws Exception {
        // For each released work: tap play, wait for the player, check the server's play count
        // rose by one and the work was unpacked under play_works.
        for (int rid : new int[] {vRid, lRid}) {
            String name = rid == vRid ? V : L;
            works_details d = details(rid);
            int plays = work(rid).plays;
            d.findViewById(R.id.iv_play).performClick();
            play_works play = start(shadowOf(d).getNextStartedActivity(), play_works.class);
            Intent[] player = new Intent[1];
            // play_works starts the player only after its fetch, decrypt and unzip, so the test
            // polls until an intent appears.
            until("the player", () -> (player[0] = shadowOf(play).getNextStartedActivity()) != null);
            Class<? extends Activity> cls = rid == vRid ? ActivityDevelopVertical.class : ActivityDevelopLandscape.class;
            assertEquals(cls.getName(), player[0].getComponent().getClassName());
            assertTrue(Ones.isPlayWorks);
            assertEquals(plays + 1, work(rid).plays);
            String dir = Ones.RootPath + "/play_works/" + name;
            assertTrue(new File(dir + "/参数配置.txt").isFile());

            Activity shown = start(player[0], cls);
            // The player's WebView exposes JsCallJava; the test calls it directly, as the page
            // script would.
            JsCallJava js = (JsCallJava) shadowOf((WebView) shown.findViewById(R.id.webView1)).getJavascriptInterface("JsCallJava");
            // Line breaks are removed from the unpacked .sb3's text before comparing it with what
            // loadWorks hands over.
            String sb3 = MyFileHoop.readFile(dir + "/" + name + ".sb3").replace("\n", "");
            assertTrue(sb3.length() > 0);
            assertEquals("data:false;base64," + sb3, js.loadWorks());
            assertEquals(name, js.getWorksName());
        }
        // play_works takes the work name from the static mWorks; an unknown name makes it show the
        // server's error reply.
        play_works.mWorks = "没有这个作品";
        play_works missing = Robolectric.buildActivity(play_works.class).setup().get();
        TextView status = missing.findViewById(R.id.show_role_text);
        until("the server's error", () -> status.getText().toString().equals("错误:作品不存在或已下架!"));
    }

    // ---- QR scan ----

    @Test
    public void qrScanAsksForPermissionsStartsTheScannerAndOpensTheResult() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.iv_qrcode).performClick();
        // Request 11003 asks for the camera; once granted, 11004 asks for storage, and only after
        // that is the scanner started.
        assertEquals(11003, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(11003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(11004, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(11004, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});

        // The scanner is started for a result, and its reply carries the scanned text under
        // qr_scan_result.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "http://qr.example/works"));
        // A scanned URL opens ActivityQrCodeUrl with that URL as an extra.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityQrCodeUrl.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://qr.example/works", shown.getStringExtra("url"));
    }

    // ---- notices ----

    @Test
    public void noticesShowUnreadMarksAndMarkingReadClearsThem() throws Exception {
        int uid = AppHarness.login("homeReader", "pass4");
        // Two notices for this user make the bell show its unread icon.
        server.addNotice(uid, "第一条通知");
        server.addNotice(uid, "第二条通知");
        MainActivity main = home();
        ImageView bell = main.findViewById(R.id.iv_notice);
        until("the unread bell", () -> icon(bell) == R.drawable.home_notice1);

        bell.performClick();
        activity_notice notices = start(shadowOf(main).getNextStartedActivity(), activity_notice.class);
        View userNotices = notices.findViewById(R.id.sv_user_notice);
        assertTrue(AppHarness.screenText(userNotices).contains("第一条通知"));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_user_state).getVisibility());
        // Every read mark below the user notices, in layout order.
        List<View> marks = views(userNotices, R.id.tv_read);
        assertEquals(2, marks.size());
        marks.get(0).performClick();
        // The mark changes at once, before the server call finishes.
        assertEquals("已读", ((TextView) marks.get(0)).getText().toString());
        // unread(uid, uid) counts this user's own notices that they have not read.
        until("one read on the server", () -> unread(uid, uid) == 1);

        notices.findViewById(R.id.but_notice_all_read).performClick();
        until("the user notices read", () -> unread(uid, uid) == 0 && notices.findViewById(R.id.ll_user_state).getVisibility() == View.GONE);
        notices.findViewById(R.id.but_system_all_read).performClick();
        // Owner 0 means system notices; marking them all read hides the system state row.
        until("the system notices read", () -> unread(uid, 0) == 0 && notices.findViewById(R.id.ll_system_state).getVisibility() == View.GONE);
        until("the plain bell", () -> icon(bell) == R.drawable.home_notice);
    }

    // ---- works JSON (WorksUtil) ----

    @Test
    public void worksJsonKeepsDefaultsForMissingKeysAndGivesNothingForNonArrays() {
        // The second object is empty, and the first has a null note and no aid, imageUrl or plays.
        List<WorksBean> l = WorksUtil.getWorksJsonObject("[{\"id\":7,\"works\":\"w\",\"note\":null,\"praise\":3},{}]");
        assertEquals(2, l.size());
        WorksBean b = l.get(0);
        assertEquals(7, b.id);
        assertEquals("w", b.works);
        // The JSON key praise fills praiseCount.
        assertEquals(3, b.praiseCount);
        assertEquals(0, b.aid);
        assertEquals("", b.note);
        assertEquals("", b.imageUrl);
        assertEquals(0, b.plays);
        assertEquals("", l.get(1).works);
        // Text that is not a JSON array, whether an error reply or a single object, gives an empty
        // list.
        assertTrue(WorksUtil.getWorksJsonObject("错误:网络连接失败!").isEmpty());
        assertTrue(WorksUtil.getWorksJsonObject("{\"id\":1}").isEmpty());
    }

    // ---- helpers ----

    static String get(String url) {
        // Fetches a URL as UTF-8 text through the app's own openUrl, passing 30 as its time limit.
        return openUrl.getTimeUrlText(url, "utf8", 30);
    }

    /** MainActivity with the home tab, the lists preloaded as MyWelcome does, once they are shown. */
    static MainActivity home() {
        MainActivity main = homeView();
        TextView hint = main.findViewById(R.id.tv_loading_hint);
        // The loading hint hides once both lists are filled.
        until("the home lists", () -> hint.getVisibility() == View.GONE);
        return main;
    }

    static MainActivity homeView() {
        // The static preloads are filled first, so the screen starts from whatever these requests
        // gave, failure replies included.
        Ones.homeNewestWorks = get("http://www.works.example:8806/homeGetNewestWorks?page=0");
        Ones.homeRecommendWorks = get("http://www.works.example:8806/homeGetRecommendWorks?page=0");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Written from the forwarding server's threads and read by the test thread, hence the
     * synchronized list.
     */
    static final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    /** Points the app at a server that answers path with text and passes every other request to the stand-in; asked gets each path. */
    static HttpServer answering(String path, String text) throws IOException {
        asked.clear();
        // Port 0 takes any free port; the port actually bound is read back below for
        // SERVER_SETTING.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            try {
                // Only the given path is answered here; any other request, query included, is
                // fetched from the server and its bytes passed back.
                byte[] d = ex.getRequestURI().getPath().equals("/" + path) ? text.getBytes(StandardCharsets.UTF_8)
                        : new URL(server.baseUrl() + ex.getRequestURI()).openStream().readAllBytes();
                ex.sendResponseHeaders(200, d.length);
                ex.getResponseBody().write(d);
            } catch (IOException e) {
                // A failed forward answers 404 with no body.
                ex.sendResponseHeaders(404, -1);
            }
            // Closing the exchange ends each response so the client is not left waiting.
            ex.close();
        });
        s.start();
        // The app's requests come here until AppHarness.server() is called; callers stop the
        // returned server themselves.
        System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    /** A work's details opened as a list tap opens them (type 1), once its background fetches are done. */
    static works_details details(int rid) throws Exception {
        // Takes the work's fields from the server, so the details open with the same data a list
        // row would pass.
        WorksBean b = WorksUtil.getWorksJsonObject(get(API + "homeRidGetWorks?rid=" + rid)).get(0);
        WorksUtil.openWorksDetails(b.id, b.aid, b.works, b.imageUrl, b.portraitUrl, b.nickname, b.note, b.modifytime, b.plays, b.praiseCount);
        works_details d = start(shadowOf(Ones.activity).getNextStartedActivity(), works_details.class);
        // A non-empty author row shows the screen's first fetch has returned.
        until("the author's works", () -> count((RecyclerView) d.findViewById(R.id.rv_newest_works)) > 0);
        settle();
        return d;
    }

    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper with the clock moving (animations), until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the looper clock on by 50 ms, so delayed posts and animations get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Runs until no home screen's background fetch is under way and what they posted has run. */
    static void settle() {
        // Quiet means the main looper is idle and no other thread is running code from the home
        // screens' package; an alive non-daemon thread with no frames yet also counts as busy.
        BooleanSupplier quiet = () -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(e -> e.getKey() != Thread.currentThread() && (e.getValue().length == 0 && e.getKey().isAlive() && !e.getKey().isDaemon()
                        || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.zaldetec.blocks.activity.home."))));
        // Checked twice 100 ms apart, so a fetch that starts just after the first check is still
        // caught.
        until("the background fetches", () -> quiet.getAsBoolean() && sleep(100) && quiet.getAsBoolean());
    }

    /**
     * Returns true so it can sit inside the && chain; an interrupt fails the test.
     */
    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** A finger drag down (dy > 0) or up across the view. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts from the view's centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 10 ms apart, each a twentieth of dy: with dy = 600 the finger passes y +
        // 30, y + 60 and so on to y + 600, then lifts at 210 ms.
        for (int i = 1; i <= 20; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Pulls up at the bottom until a pull-up adds nothing. */
    static void pageToTheEnd(SmartRefreshLayout srl, RecyclerView rv, Runnable toBottom) {
        // At most five rounds; a round that adds no rows means the last page was empty.
        for (int i = 0; i < 5; i++) {
            int before = count(rv);
            toBottom.run();
            idle();
            drag(srl, -srl.getHeight());
            until("the pull-up to end", () -> srl.getState() == RefreshState.None);
            if (count(rv) == before) return;
        }
        // Reached only if five pull-ups in a row all added rows.
        fail("paging did not end");
    }

    static void tapBanner(Banner banner, int real) {
        // The banner's pages are the children of the ViewPager2's inner RecyclerView.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Children are matched by the real position the banner stores under banner_pos_key,
            // not by their index among the children.
            if (Integer.valueOf(real).equals(pages.getChildAt(i).getTag(com.youth.banner.R.id.banner_pos_key))) {
                pages.getChildAt(i).performClick();
                return;
            }
        }
        fail("banner item " + real + " is not shown");
    }

    static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(ImageView v) {
        // Robolectric records which drawable resource a drawable was made from, so icons compare
        // by resource id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        // Depth-first: the root first, then each child's subtree in order.
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    static StandInServer.Work work(int rid) {
        synchronized (server) {
            // Depends on ids being list position plus one.
            return server.works.get(rid - 1);
        }
    }

    static int praises(int rid) {
        synchronized (server) {
            return work(rid).praise.size();
        }
    }

    static int released() {
        synchronized (server) {
            // Audited works are the ones the lists page through, so this is the total paging
            // should reach.
            return (int) server.works.stream().filter(w -> w.audit == 1).count();
        }
    }

    /** Notices of owner (0 = system) that uid has not read. */
    static int unread(int uid, int owner) {
        synchronized (server) {
            return (int) server.notices.stream().filter(n -> n.uid == owner && !n.readBy.contains(uid)).count();
        }
    }
}
