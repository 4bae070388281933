/*
 * Runs the develop tab's jobs end to end under Robolectric: each test writes works into yjwblocks
 * on external storage, starts MainActivity or a develop screen, clicks its views and checks files
 * on disk, toasts, dialogs and what the server behind AppHarness recorded. The helpers at the
 * bottom find and click views inside activities, dialogs or rows. They also pop the next started
 * Intent and build that activity from it, since Robolectric does not start activities on its own.
 * Results pass between screens through static fields in Ones and worksListView.layoutItem, so
 * tests set those before opening a screen. Holding the server object's monitor holds its requests
 * and gives consistent reads of its maps.
 */
package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.toast;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.activity.deve.activity.ActivityAudio;
import com.zaldetec.blocks.activity.deve.activity.ActivityCamera;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopLandscape;
import com.zaldetec.blocks.activity.deve.activity.create_works_learning;
import com.zaldetec.blocks.activity.deve.activity.create_works_template;
import com.zaldetec.blocks.activity.deve.activity.developer_backup;
import com.zaldetec.blocks.activity.deve.activity.developer_backup_all;
import com.zaldetec.blocks.activity.deve.activity.developer_release;
import com.zaldetec.blocks.activity.deve.activity.developer_share;
import com.zaldetec.blocks.activity.deve.activity.developer_update;
import com.zaldetec.blocks.activity.deve.jscall.JsCallJava;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.activity.home.activity.works_details;
import com.zaldetec.blocks.activity.my.login.crop.CropImageActivity;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.viewUtil;
import com.zaldetec.fileselect.FileManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import standin.StandInServer;

/** The develop tab's jobs, each run from its start on works made here, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeveJobsTest {
    /**
     * The exact toast texts the name checks produce: SYMBOLS for names holding a space, dot,
     * slash, bar or line break, EXISTS when a folder of that name is already under the works root;
     * the create and rename tests compare toast() against them.
     */
    private static final String SYMBOLS = "不能使用特殊符号 | / \\ . 空格 回车等", EXISTS = "当前作品名字已存在,请重新换一个名字!";

    /**
     * Covers the list itself, the banner, the login-gated released tab, pull to refresh and a work
     * made from a banner course; the modification times handed to work() decide the list order.
     */
    @Test
    public void developTabListsLocalWorksBannerReleasedTabAndRefreshes() throws Exception {
        // Logged out, so the released tab must send the user to the login screen before showing
        // anything.
        Ones.isLogin = false;
        File old = work("甲", "old", 1_600_000_000_000L);
        // Key=value lines joined by CRLF; per the assertions below, 15 roles fill half the role
        // bar and 40 blocks fill forty hundredths of the blocks bar.
        write(new File(old, "作品信息.pz"), "场景个数=2\r\n角色个数=15\r\n积木块个数=40");
        // A 40x30 stage picture, whose width comes back as the row thumbnail's intrinsic width.
        jpeg(new File(old, "stageCanvas.jpg"), 40, 30);
        work("乙", "", 1_700_000_000_000L);
        // A folder with no .sb3 inside; the count stays at 2, so it is not listed as a work.
        new File(root(), "杂项").mkdirs();
        MainActivity main = main();
        View deve = deve(main);
        assertEquals("我的作品(2)", text(deve, R.id.tv_local_name));
        // The newer modification time comes first: 乙 was stamped after 甲.
        assertEquals("乙", text(worksListView.layoutItem.get(0), R.id.tv_works_name));
        View row = worksListView.layoutItem.get(1);
        assertEquals("甲", text(row, R.id.tv_works_name));
        assertEquals("角色数:15", text(row, R.id.tv_scene_num));
        assertEquals("积木数:40", text(row, R.id.tv_blocks_num));
        // Bar length is the screen width less 176 dp; if that came to 144 px, the roles bar would
        // be 72 and the blocks bar 144*40/100 = 57 with integer division.
        int len = Resources.getSystem().getDisplayMetrics().widthPixels - viewUtil.dp2px(main, 176);
        assertEquals(len / 2, row.findViewById(R.id.tv_scene_progress).getLayoutParams().width);
        assertEquals(len * 40 / 100, row.findViewById(R.id.tv_blocks_progress).getLayoutParams().width);
        assertEquals(40, ((ImageView) row.findViewById(R.id.iv_works_edit)).getDrawable().getIntrinsicWidth());

        // ads2.txt: learning:// opens that course, other links the browser
        Banner banner = deve.findViewById(R.id.banner);
        // The server's ads2.txt lists two entries, so the banner is ready once its real count is
        // 2; the load runs in the background, hence the wait.
        waitFor("the banner", () -> banner.getAdapter() != null && banner.getRealCount() == 2);
        // Entry 0 jumps to a course by name, entry 1 to a web page on the server.
        clickBanner(banner, 0);
        next(main, create_works_learning.class);
        assertEquals("画一个正方形", create_works_learning.mInitSelectName);
        clickBanner(banner, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(AppHarness.server().baseUrl() + "/app/ads/ad1.html", next.getDataString());

        // the released tab needs a login
        click(deve, R.id.ll_release_works);
        // Logged out, the tap only starts the login screen and leaves the released section hidden.
        next(main, my_login_user.class);
        assertEquals(View.GONE, find(deve, R.id.ll_release_root).getVisibility());
        // After login() the same tap reveals the section with no further screen.
        login();
        click(deve, R.id.ll_release_works);
        assertEquals(View.VISIBLE, find(deve, R.id.ll_release_root).getVisibility());

        // pull to refresh reloads both lists and the banner
        work("丙", "", 1_800_000_000_000L);
        // Kept so the finally block can put the original banner file back for the tests that
        // follow.
        String ads = read(new File("stubs/server/data/app/ads/ads2.txt"));
        AppHarness.dataFile("app/ads/ads2.txt", "ad1.png|1|works://5\r\nad2.png|2|learning://会说话的小猫");
        try {
            ((SmartRefreshLayout) deve.findViewById(R.id.srl)).autoRefresh();
            waitFor("the reload", () -> "我的作品(3)".equals(text(deve, R.id.tv_local_name)));
            // A new user has released nothing, so the released list shows its empty tip.
            waitFor("the released list", () -> "你还没有发布过作品哦!".equals(text(deve, R.id.tv_release_tip)));
            waitFor("the new banner", () -> ((BannerBean) banner.getAdapter().getData(0)).getJump_url().equals("works://5"));
        } finally {
            // Restored even when a wait times out, so other tests read the original two entries.
            AppHarness.dataFile("app/ads/ads2.txt", ads);
        }
        assertEquals("丙", text(worksListView.layoutItem.get(0), R.id.tv_works_name));
        clickBanner(banner, 0);
        assertEquals(5, next(main, works_details.class).getIntExtra("rid", 0));

        // the banner's course is shown first and a work is made from it
        clickBanner(banner, 1);
        // The course named in the link opens the learning screen.
        create_works_learning learning = open(main, create_works_learning.class);
        // Two courses exist; progress reads 2/2 because the screen starts on the course from the
        // link, not on the first page.
        gallery(learning, 2);
        assertEquals("2/2", text(learning, R.id.tv_progress));
        assertEquals("会说话的小猫", text(learning, R.id.et_works_name));
        // Creating writes the course's .sb3 into a folder named after the work and then asks for
        // the editor.
        click(learning, R.id.but_create_works);
        idle();
        assertTrue(new File(root(), "会说话的小猫/会说话的小猫.sb3").isFile());
        assertEditorOpened(main, "会说话的小猫");
    }

    @Test
    public void createEmptyWorkRefusesBadNamesThenOpensTheEditorOnTheNewWork() throws Exception {
        // uid is kept to check that the new work records its author.
        int uid = login();
        // With 作品1 on disk, the dialog proposes 作品2 as the next free name.
        work("作品1", "", 1_600_000_000_000L);
        MainActivity main = main();
        click(deve(main), R.id.create_works);
        Dialog choose = dialog();
        click(choose, R.id.ll_empty);
        Dialog empty = dialog();
        EditText name = empty.findViewById(R.id.edit_name);
        assertEquals("作品2", name.getText().toString());
        // Each pair is a refused name and the toast it must bring; the dialog stays open after
        // each and nothing is written.
        String[][] bad = {{"我的 作品", SYMBOLS}, {"我的.作品", SYMBOLS}, {"我的_作品", "不能使用符号_"},
                {"res", "不能使用的关键字,请重新换一个名字!"}, {"作品1", EXISTS}};
        for (String[] b : bad) {
            name.setText(b[0]);
            click(empty, R.id.tv_ok);
            // The toast is posted through the main looper, so it is idled before reading the
            // latest toast.
            idle();
            assertEquals(b[0], b[1], toast());
            assertTrue(empty.isShowing());
        }
        // Only 作品1 is on disk after all the refusals, and no editor was started.
        assertEquals(1, root().list().length);
        assertNull(shadowOf(main).getNextStartedActivity());

        name.setText("作品2");
        click(empty, R.id.tv_ok);
        idle();
        // An empty work is an .sb3 of zero bytes, with 作品信息.pz holding the author's ID under 作者ID.
        assertEquals(0, new File(root(), "作品2/作品2.sb3").length());
        assertEquals("" + uid, MyFileHoop.readObject(root() + "/作品2/作品信息.pz", "作者ID"));
        assertFalse(empty.isShowing() || choose.isShowing());
        assertEditorOpened(main, "作品2");
        // The list reloads as soon as the editor is requested, so the count already includes the
        // new work.
        assertEquals("我的作品(2)", text(deve(main), R.id.tv_local_name));
    }

    /**
     * A work made from a course also stores the course JSON in 边学边做.pz; the editor later refreshes
     * that course's videos from the server.
     */
    @Test
    public void createFromTutorialFollowsTheGalleryAndKeepsTheCourseVideosUpToDate() throws Exception {
        login();
        MainActivity main = main();
        click(deve(main), R.id.create_works);
        click(dialog(), R.id.ll_learning);
        create_works_learning learning = open(main, create_works_learning.class);
        // The server's course list holds two courses; opened from the create dialog, the gallery
        // starts on the first.
        Banner banner = gallery(learning, 2);
        assertEquals("1/2", text(learning, R.id.tv_progress));
        assertEquals("画一个正方形", text(learning, R.id.tv_name));
        assertEquals("画一个正方形", text(learning, R.id.et_works_name));
        // A smooth scroll needs settle() to run the animation before the labels follow the new
        // page.
        banner.setCurrentItem(1, true);
        settle();
        assertEquals("2/2", text(learning, R.id.tv_progress));
        assertEquals("会说话的小猫", text(learning, R.id.tv_name));
        assertEquals("点击角色时让它说一句话", text(learning, R.id.tv_explain));
        banner.setCurrentItem(0, true);
        settle();
        ((EditText) find(learning, R.id.et_works_name)).setText("我的正方形");
        click(learning, R.id.but_create_works);
        idle();
        assertEditorOpened(main, "我的正方形");
        assertTrue(learning.isFinishing());
        // The stored course is the one on the gallery's page when create was tapped, after swiping
        // back to page 0.
        assertEquals("画一个正方形", new JSONObject(read(new File(root(), "我的正方形/边学边做.pz"))).getString("name"));

        // the editor refreshes the course's videos from the server into the work
        String list = read(new File("stubs/server/data/admin/learning.json"));
        // Fills the empty videos field in the course list so the editor sees a changed course;
        // restored in finally.
        AppHarness.dataFile("admin/learning.json", list.replace("\"videos\":\"\"", "\"videos\":\"v2.mp4\""));
        try {
            // editor() builds the editor from the Ones state that create left behind, so it opens
            // 我的正方形.
            JsCallJava page = page(editor());
            waitFor("the videos", () -> page.getLearning().contains("v2.mp4"));
            assertEquals("画一个正方形", new JSONObject(page.getLearning()).getString("name"));
            // The refresh updates the work's copy of the course and makes no folder named after
            // the course.
            assertFalse(new File(root(), "画一个正方形").exists());
        } finally {
            AppHarness.dataFile("admin/learning.json", list);
        }
    }

    /**
     * Template creation downloads the template file into the new work; a failed download removes
     * the half-made work folder and keeps the screen open.
     */
    @Test
    public void createFromTemplateDownloadsTheTemplateAndTakesTheWorkAwayWhenItFails() throws Exception {
        login();
        MainActivity main = main();
        click(deve(main), R.id.create_works);
        click(dialog(), R.id.ll_template);
        Intent intent = next(main, create_works_template.class);
        // The intent main started is kept, so the same intent serves the second attempt below.
        create_works_template template = Robolectric.buildActivity(create_works_template.class, intent).setup().get();
        gallery(template, 1);
        assertEquals("空白舞台", text(template, R.id.et_works_name));
        click(template, R.id.but_create_works);
        // The screen finishes only after the download has been written.
        waitFor("the template", template::isFinishing);
        // The work's .sb3 must match the server's template1.sb3 byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/admin/template1.sb3").toPath()),
                Files.readAllBytes(new File(root(), "空白舞台/空白舞台.sb3").toPath()));
        assertTrue(Ones.isDownTemplateCreate);
        assertEditorOpened(main, "空白舞台");

        String list = read(new File("stubs/server/data/admin/templates.json"));
        // Points the template at a file the server doesn't have, so the download fails.
        AppHarness.dataFile("admin/templates.json", list.replace("template1.sb3", "gone.sb3"));
        try {
            create_works_template again = Robolectric.buildActivity(create_works_template.class, intent).setup().get();
            gallery(again, 1);
            // 空白舞台 is now taken by the first work, so the proposed name gets a 1 appended.
            assertEquals("空白舞台1", text(again, R.id.et_works_name));
            click(again, R.id.but_create_works);
            waitFor("the failure", () -> "模板下载失败!".equals(toast()));
            assertFalse(new File(root(), "空白舞台1").exists());
            assertFalse(again.isFinishing());
        } finally {
            AppHarness.dataFile("admin/templates.json", list);
        }
    }

    /**
     * Rename runs the same name rules as create, including a clash with the work's own current
     * name; delete first asks for a login, then for confirmation.
     */
    @Test
    public void renameAndDeleteAWorkWithTheirChecks() throws Exception {
        login();
        work("旧作", "abc", 1_600_000_000_000L);
        work("别的", "", 1_700_000_000_000L);
        MainActivity main = main();
        click(row("旧作"), R.id.iv_works_rename);
        Dialog rename = dialog();
        EditText name = rename.findViewById(R.id.edit_name);
        assertEquals("旧作", name.getText().toString());
        // Keeping its own current name counts as a clash too.
        String[][] bad = {{"新 作", SYMBOLS}, {"别的", EXISTS}, {"旧作", EXISTS}};
        for (String[] b : bad) {
            name.setText(b[0]);
            click(rename, R.id.tv_ok);
            idle();
            assertEquals(b[0], b[1], toast());
        }
        name.setText("新作");
        click(rename, R.id.tv_ok);
        idle();
        // The folder moves and its .sb3 is renamed with it, keeping its bytes.
        assertFalse(rename.isShowing() || new File(root(), "旧作").exists());
        assertEquals("abc", read(new File(root(), "新作/新作.sb3")));
        assertNotNull(row("新作"));

        // delete: the login check, then cancel keeps the work and confirm takes it away
        Ones.isLogin = false;
        // With isLogin cleared the delete icon starts the login screen instead of asking.
        click(row("新作"), R.id.iv_works_del);
        next(main, my_login_user.class);
        Ones.isLogin = true;
        click(row("新作"), R.id.iv_works_del);
        assertEquals("作品删除", text(dialog(), R.id.msg_title));
        // Cancel closes the dialog and leaves the folder on disk.
        click(dialog(), R.id.msg_cancel);
        assertTrue(new File(root(), "新作").exists());
        click(row("新作"), R.id.iv_works_del);
        // confirm() clicks msg_ok on the latest dialog, which is the one this tap opened.
        confirm();
        idle();
        assertFalse(new File(root(), "新作").exists());
        // One work remains, and the header count follows.
        assertEquals("我的作品(1)", text(deve(main), R.id.tv_local_name));
    }

    /**
     * Drives the editor through its JavaScript bridge as the page would: save and load, the stage
     * picture, counts, direction, loading label, exit and play mode.
     */
    @Test
    public void editorBridgeSaveThenLoadReturnsWhatWasSavedAndDrivesTheScreen() throws Exception {
        login();
        work("编辑作", "", 1_600_000_000_000L);
        MainActivity main = main();
        click(row("编辑作"), R.id.iv_works_edit);
        // The row's edit icon starts the editor; it is built from that intent, with the controller
        // kept so it can be torn down below.
        ActivityController<ActivityDevelopLandscape> c = Robolectric.buildActivity(ActivityDevelopLandscape.class, next(main, ActivityDevelopLandscape.class)).setup();
        ActivityDevelopLandscape editor = c.get();
        WebView web = editor.findViewById(R.id.webView1);
        // The page is the index.html bundled in the app's assets.
        assertEquals("file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
        JsCallJava page = page(editor);
        // The bridge reports the Ones mode flags and the login state to the page.
        assertTrue(page.isDevelopWorks() && !page.isPlayWorks() && page.isLogin());
        // An empty .sb3 loads as an empty string, with no data-url prefix.
        assertEquals("", page.loadWorks());

        // save then load; the stage picture and the counts shown in the list are kept
        byte[] works = new byte[300];
        // A seeded random, so the 300 bytes are the same on every run.
        new java.util.Random(7).nextBytes(works);
        // saveWorks decodes the base64 part of the data url into the work's .sb3; loadWorks gives
        // it back with the same prefix.
        page.saveWorks("data:false;base64," + Base64.getEncoder().encodeToString(works));
        assertArrayEquals(works, Files.readAllBytes(new File(root(), "编辑作/编辑作.sb3").toPath()));
        // Whitespace is stripped because the returned base64 may carry line breaks.
        assertEquals("data:false;base64," + Base64.getEncoder().encodeToString(works), page.loadWorks().replaceAll("\\s", ""));
        // The picture is written outside the work so its bytes can be compared with the saved
        // copy.
        File pic = new File(root(), "pic.jpg");
        jpeg(pic, 48, 27);
        page.saveStageCanvas("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(pic.toPath())));
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(root(), "编辑作/stageCanvas.jpg").toPath()));
        // The second and third arguments come back in the row as role and block counts once main
        // resumes below.
        page.saveWorksInfo(3, 6, 50);
        idle();
        assertEquals("作品保存成功!", toast());

        // stage direction: kept in 参数配置.txt, and the screen turns
        assertEquals(0, page.getWorksDirection());
        // Direction 2 is stored as 舞台方向 in 参数配置.txt and turns the screen to portrait; a work
        // without the setting reports 0.
        page.setWorksDirection(2);
        idle();
        assertEquals(2, page.getWorksDirection());
        assertEquals("2", MyFileHoop.readObject(root() + "/编辑作/参数配置.txt", "舞台方向"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());

        // Bridge calls post to the main thread, so the label changes only after the main looper
        // runs.
        page.setLoadingText("正在载入积木...");
        idle();
        assertEquals("正在载入积木...", text(editor, R.id.tv_londin));
        page.hideLoading();
        idle();
        assertEquals(View.GONE, find(editor, R.id.ll_loadin).getVisibility());

        // back asks the page to exit; exit 0 asks first, exit 1 closes
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("myRightExitImgId"));
        // Exit code 0 shows a confirmation dialog and cancel keeps the editor open; code 1
        // finishes it at once.
        page.exitWorks(0);
        idle();
        assertEquals("退出提示", text(dialog(), R.id.msg_title));
        click(dialog(), R.id.msg_cancel);
        assertFalse(editor.isFinishing());
        page.exitWorks(1);
        idle();
        assertTrue(editor.isFinishing());
        // Main is paused and resumed so its resume reloads the list and reads the counts saved
        // above.
        c.pause().stop().destroy();
        mainController.pause().resume();
        idle();
        assertEquals("角色数:6", text(row("编辑作"), R.id.tv_scene_num));
        assertEquals("积木数:50", text(row("编辑作"), R.id.tv_blocks_num));

        // play mode hands the played work's text over as it is
        File played = new File(root(), "play_works/某作");
        played.mkdirs();
        write(new File(played, "某作.sb3"), "QUJD\nREVG");
        // In play mode loadWorks reads play_works/<mWorks>/<mWorks>.sb3 as text; the assertion
        // expects its two lines joined behind the data-url prefix.
        play_works.mWorks = "某作";
        Ones.isPlayWorks = true;
        Ones.isDevelopWorks = false;
        try {
            assertEquals("data:false;base64,QUJDREVG", page.loadWorks());
        } finally {
            // Reset in finally so a failed assertion does not leave play mode on for later tests.
            Ones.isPlayWorks = false;
        }
    }

    /**
     * Each media bridge call starts its own screen, and the result reaches the page through the
     * matching getter only once that screen is done.
     */
    @Test
    public void editorPhotoAudioAndFilePickReachThePage() throws Exception {
        AppHarness.init();
        work("媒体作", "", 1_600_000_000_000L);
        // The editor is built with an empty intent and takes the work name from
        // Ones.EditWorksName.
        Ones.EditWorksName = "媒体作";
        ActivityDevelopLandscape editor = editor();
        JsCallJava page = page(editor);
        File ext = Environment.getExternalStorageDirectory();

        // photo: the camera's picture is cut to 960x540 and handed over as a data url
        page.takePhoto();
        ActivityCamera cam = open(editor, ActivityCamera.class);
        // OK before any picture is refused with a toast, and the screen stays open.
        click(cam, R.id.photo_ok);
        idle();
        assertEquals("请先拍照后,再点确定!", toast());
        // The camera screen waits for its permission result before starting the capture; the code
        // must be the one it asked with.
        grant(cam, 11003, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The capture intent comes after any permission requests, which started() skips.
        Intent capture = started(cam, MediaStore.ACTION_IMAGE_CAPTURE);
        // The screen reads its picture from output_image.jpg on external storage, so the file is
        // written before the result arrives; 1200x900 comes out as 960x540.
        jpeg(new File(ext, "output_image.jpg"), 1200, 900);
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertEquals(960, shown.getWidth());
        assertEquals(540, shown.getHeight());
        // Nothing reaches the page before OK.
        assertNull(page.getPhoto());
        click(cam, R.id.photo_ok);
        waitFor("the photo", cam::isFinishing);
        // The page gets PNG data even though the camera wrote a JPEG.
        assertTrue(page.getPhoto().startsWith("data:image/png;base64,"));

        // audio: the microphone's samples go into /sdcard/YJBCAudio.wav while the timer runs; OK
        // while recording hands it to the page once the recording ends, as OK after a stop does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The microphone source: each read waits 10 ms so the recording timer moves, and
            // returns 320 bytes.
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // Byte i of every chunk is (byte) i, so data byte 325 is byte 5 of the second
                // chunk, i.e. 5.
                for (int i = 0; i < 320; i++) data[offset + i] = (byte) i;
                return 320;
            }
        });
        // recordAudio starts the recorder screen, which begins recording once the permission is
        // granted; its button then reads 停止录音.
        page.recordAudio();
        ActivityAudio rec = open(editor, ActivityAudio.class);
        grant(rec, 11005, Manifest.permission.RECORD_AUDIO);
        assertEquals("停止录音", text(rec, R.id.but_luyin));
        waitFor("the timer", () -> text(rec, R.id.tv_record_audio).startsWith("录音中[00:0"));
        // OK while recording ends the take first, then hands the file over and finishes.
        click(rec, R.id.audio_ok);
        waitFor("the end", rec::isFinishing);
        byte[] wav = Files.readAllBytes(new File("/sdcard/YJBCAudio.wav").toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        // Bytes 40 to 43 of the 44-byte WAV header hold the data length, little-endian.
        int data = (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16 | (wav[43] & 0xff) << 24;
        // Only whole chunks are written: the data length is a positive multiple of 320 and the
        // file is header plus data.
        assertTrue(data > 0 && data % 320 == 0 && wav.length == 44 + data);
        assertEquals(5, wav[44 + 325]);
        // The page gets the same file as a data url; the MIME decoder tolerates line breaks in the
        // base64.
        assertArrayEquals(wav, Base64.getMimeDecoder().decode(page.getAudio().substring("data:audio/wav;base64,".length())));
        // Deleted so the second take is checked against a freshly written file.
        new File("/sdcard/YJBCAudio.wav").delete();
        page.recordAudio();
        ActivityAudio again = open(editor, ActivityAudio.class);
        waitFor("the second take", () -> text(again, R.id.tv_record_audio).startsWith("录音中[00:0"));
        // The record button stops this take; the label then shows the duration instead of the
        // running timer.
        click(again, R.id.but_luyin);
        waitFor("the stop", () -> text(again, R.id.tv_record_audio).startsWith("录音时长["));
        // The source is cleared before OK, since the file is already complete after the stop.
        ShadowAudioRecord.clearSource();
        click(again, R.id.audio_ok);
        // OK after a stop finishes at once, with no wait.
        assertTrue(again.isFinishing());
        byte[] wav2 = Files.readAllBytes(new File("/sdcard/YJBCAudio.wav").toPath());
        assertArrayEquals(wav2, Base64.getMimeDecoder().decode(page.getAudio().substring("data:audio/wav;base64,".length())));

        // one file from the system chooser (message 5)
        File pics = new File(ext, "pics");
        pics.mkdirs();
        File png = new File(pics, "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // c.png is a copy, giving the multi-select two files in one folder.
        Files.copy(png.toPath(), new File(pics, "c.png").toPath());
        // selectFile starts a system chooser whose inner intent asks for the given type.
        page.selectFile("image/*");
        idle();
        Intent chooser = started(editor, Intent.ACTION_CHOOSER);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The chosen file comes back as a file uri in the result data.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath())),
                page.getSelectFile().replaceAll("\\s", ""));

        // several files from the file manager (request 11)
        page.selectFiles();
        // Starting a new pick clears the previous selection.
        assertNull(page.getSelectFile());
        Intent pick = next(editor, FileManagerActivity.class);
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        ListView lv = fm.findViewById(R.id.lv_files);
        // Rows are matched by their text's end; the folder row enters pics, and each file row adds
        // to the selection that the OK label counts.
        clickItem(lv, "pics/");
        clickItem(lv, "a.png");
        clickItem(lv, "c.png");
        assertEquals("确定(2)", text(fm, R.id.but_ok));
        click(fm, R.id.but_ok);
        // The file manager's result is fed back to the editor by hand, as Robolectric does not
        // route it.
        shadowOf(editor).receiveResult(pick, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
        // Several files come as a JSON array, in the order picked, each with its name without
        // extension and its data url.
        JSONArray files = new JSONArray(page.getSelectFile());
        assertEquals(2, files.length());
        assertEquals("a", files.getJSONObject(0).getString("fileName"));
        assertTrue(files.getJSONObject(0).getString("base64").startsWith("data:image/png;base64,"));
        assertEquals("c", files.getJSONObject(1).getString("fileName"));
        // The file manager keeps the folder it was last in.
        assertEquals(pics.getPath(), FileManagerActivity.endSelectPath);
    }

    /**
     * Backup uploads an encrypted copy of the work folder into a numbered slot, restore writes it
     * back over the folder, and delete removes the server object.
     */
    @Test
    public void backupRestoresTheWorkByteForByteAndDeletesTheBackup() throws Exception {
        int uid = login();
        File dir = work("备份作", "第一版积木", 1_600_000_000_000L);
        jpeg(new File(dir, "stageCanvas.jpg"), 32, 18);
        // A subfolder shows that backups take nested files.
        new File(dir, "archive").mkdirs();
        write(new File(dir, "archive/a.txt"), "x");
        // Every file's bytes before the backup, compared after the restore.
        Map<String, String> before = files(dir);
        // Slot 1's backup is stored under .bac2 (checked below); this object uses the next suffix
        // with a name that ends in this work's name, and must not show in this work's slot 2.
        StandInServer.Obj other = new StandInServer.Obj();
        other.data = new byte[] {1};
        synchronized (AppHarness.server()) {
            AppHarness.server().objects.put(uid + "/backup/旧备份作.bac3", other);
        }
        MainActivity main = main();
        click(row("备份作"), R.id.iv_works_backup);
        developer_backup backup = open(main, developer_backup.class);
        // The list has loaded once the bottom button shows its home label.
        waitFor("the backup list", () -> "返回首页".equals(text(backup, R.id.button_ok)));
        assertEquals("another work's backup is not this one's", "上次备份:无", text(slot(backup, 2), R.id.textView2));
        synchronized (AppHarness.server()) {
            // Removed again so it does not show in the all-backups list below.
            AppHarness.server().objects.remove(uid + "/backup/旧备份作.bac3");
        }
        ((EditText) find(slot(backup, 1), R.id.edit_note)).setText("第一版");
        click(slot(backup, 1), R.id.button_backup);
        confirm();
        waitFor("the backup", () -> "作品备份完成!".equals(text(backup, R.id.tip)));
        waitFor("the new list", () -> !text(slot(backup, 1), R.id.textView2).equals("上次备份:无"));
        assertEquals("第一版", text(slot(backup, 1), R.id.edit_note));
        Map<String, StandInServer.Obj> o = objects();
        byte[] stored = o.get(uid + "/backup/备份作.bac2").data;
        // Size is shown in KB when over 1024 bytes, with integer division, else in bytes; 5000
        // bytes would show 4KB.
        assertEquals("作品大小:" + (stored.length > 1024 ? stored.length / 1024 + "KB" : stored.length + "字节"), text(slot(backup, 1), R.id.textView3));
        // A plain zip starts with the bytes P K; the stored backup must not.
        assertFalse("encrypted", stored[0] == 'P' && stored[1] == 'K');

        // restoring brings back the backed-up files exactly
        write(new File(dir, "备份作.sb3"), "改坏了");
        write(new File(dir, "new.txt"), "y");
        click(slot(backup, 1), R.id.button_down);
        confirm();
        waitFor("the restore", () -> "作品恢复完成!".equals(text(backup, R.id.tip)));
        // The whole tree matches the snapshot, so new.txt was removed too.
        assertEquals(before, files(dir));

        // all backups: a row per work; restore opens that work's backups
        Ones.EditWorksName = "";
        click(deve(main), R.id.backup_works);
        developer_backup_all all = open(main, developer_backup_all.class);
        waitFor("all backups", () -> "返回首页".equals(text(all, R.id.button_ok)));
        // Rows sit inside the ScrollView's single child container; the first row is this user's
        // only backed-up work.
        View item = ((ViewGroup) ((ScrollView) all.findViewById(R.id.list)).getChildAt(0)).getChildAt(0);
        assertEquals("备份作", text(item, R.id.textView1));
        click(item, R.id.button_down);
        assertTrue(all.isFinishing());
        // Restore there sets the edited work name, finishes, and opens that work's backup screen.
        assertEquals("备份作", Ones.EditWorksName);
        next(all, developer_backup.class);

        // The backup screen from above is still alive and is reused for the delete.
        click(slot(backup, 1), R.id.button_del);
        confirm();
        waitFor("the delete", () -> "备份删除完成!".equals(text(backup, R.id.tip)));
        assertNull(objects().get(uid + "/backup/备份作.bac2"));
        // After the delete the slot reloads as empty.
        waitFor("the new list", () -> text(slot(backup, 1), R.id.textView2).equals("上次备份:无"));
    }

    /**
     * Release uploads an encrypted audit zip, an encrypted full backup and the cover; a refused
     * upload records nothing; a second submit of a released work is an update that replaces the
     * note.
     */
    @Test
    public void releaseUploadsTheWorkAndItsSourceReportsAFailedUploadAndUpdates() throws Exception {
        int uid = login();
        File dir = work("发布作", "积木", 1_600_000_000_000L);
        new File(dir, "archive").mkdirs();
        // The archive folder goes into the private backup but not the audit zip.
        write(new File(dir, "archive/old.sb3"), "旧");
        MainActivity main = main();
        developer_release rel = openRelease(main, "发布作");
        // The server holds no record of this work yet.
        assertEquals("未发布", text(rel, R.id.tv_release_state));

        // the cover: a picked picture cropped square becomes the work's stage picture
        click(rel, R.id.ll_cover);
        // The cover tap starts a picture pick, after any permission request.
        Intent pick = started(rel, Intent.ACTION_PICK);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        jpeg(photo, 80, 60);
        shadowOf(rel).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked file goes through the crop screen, whose result is fed back by hand.
        Intent crop = next(rel, CropImageActivity.class);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        click(cropper, R.id.but_crop_ok);
        shadowOf(rel).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The 80x60 picture cropped square keeps 60 as its side.
        assertEquals(60, BitmapFactory.decodeFile(new File(dir, "stageCanvas.jpg").getPath()).getHeight());

        // the note: 3 to 200 characters
        EditText note = rel.findViewById(R.id.et_help);
        note.setText("短");
        click(rel, R.id.button_ok);
        idle();
        assertEquals("作品介绍必须大于3个字!", toast());
        // 201 characters: a char array of NULs, each replaced by the same character.
        note.setText(new String(new char[201]).replace('\0', '好'));
        click(rel, R.id.button_ok);
        idle();
        assertEquals("作品介绍不能大于200个字!", toast());

        // an expired login: the upload fails, is reported and nothing is recorded
        note.setText("一个好玩的作品");
        // The token is swapped for one the server refuses, and put back once the refusal is
        // checked.
        String token;
        synchronized (AppHarness.server()) {
            token = AppHarness.server().users.get(uid).token;
            AppHarness.server().users.get(uid).token = "expired";
        }
        click(rel, R.id.button_ok);
        waitFor("the failure", () -> "错误:发布作品上传失败!".equals(text(rel, R.id.tip)));
        synchronized (AppHarness.server()) {
            // Read under the lock while the token is still refused: nothing was released.
            assertNull(released(uid, "发布作"));
            AppHarness.server().users.get(uid).token = token;
        }
        // With the token back, the same screen can submit again.
        click(rel, R.id.button_ok);
        waitFor("the release", () -> "作品发布成功!".equals(text(rel, R.id.tip)));
        assertEquals("一个好玩的作品", released(uid, "发布作").note);
        Map<String, StandInServer.Obj> o = objects();
        StandInServer.User u = AppHarness.server().users.get(uid);
        // The audit zip opens with the user's public secret and holds only the .sb3 and the stage
        // picture; the .bac opens with the private secret and includes archive.
        String audit = entries(o.get(uid + "/audit/发布作.zip").data, u.publicSecret).toString();
        assertTrue(audit, audit.contains("发布作/发布作.sb3") && audit.contains("发布作/stageCanvas.jpg") && !audit.contains("archive"));
        assertTrue(entries(o.get(uid + "/audit/发布作.bac").data, u.privateSecret).contains("发布作/archive/old.sb3"));
        // The release cover is the stageCanvas.jpg the crop wrote.
        assertArrayEquals(Files.readAllBytes(new File(dir, "stageCanvas.jpg").toPath()), o.get(uid + "/release/发布作.jpg").data);

        // released: the same screen offers 作品更新, which uploads a new version
        developer_release upd = openRelease(main, "发布作");
        // For a released work the same screen's submit button reads 作品更新.
        assertEquals("作品更新", text(upd, R.id.button_ok));
        write(new File(dir, "发布作.sb3"), "新积木");
        ((EditText) find(upd, R.id.et_help)).setText("更好玩的作品");
        click(upd, R.id.button_ok);
        waitFor("the update", () -> "作品更新成功!".equals(text(upd, R.id.tip)));
        assertEquals("更好玩的作品", released(uid, "发布作").note);
        o = objects();
        // After one update, release/发布作.txt holds 1.
        assertEquals("1", new String(o.get(uid + "/release/发布作.txt").data, StandardCharsets.UTF_8));
        // With the .sb3 changed, the new audit zip no longer matches the released one.
        assertFalse(Arrays.equals(o.get(uid + "/audit/发布作.zip").data, o.get(uid + "/release/发布作.zip").data));
    }

    @Test
    public void releasedListShowsStatesDownloadsTheSourceBackAndTakesAWorkDown() throws Exception {
        int uid = login();
        File dir = work("上架作", "积木", 1_600_000_000_000L);
        new File(dir, "archive").mkdirs();
        write(new File(dir, "archive/old.sb3"), "旧");
        Map<String, String> before = files(dir);
        MainActivity main = main();
        View deve = deve(main);
        developer_release rel = openRelease(main, "上架作");
        ((EditText) find(rel, R.id.et_help)).setText("一个作品");
        click(rel, R.id.button_ok);
        waitFor("the release", () -> "作品发布成功!".equals(text(rel, R.id.tip)));
        ((SmartRefreshLayout) deve.findViewById(R.id.srl)).autoRefresh();
        waitFor("the released list", () -> "已发布(1)".equals(text(deve, R.id.tv_release_name)));
        View item = releasedItem(deve);
        assertEquals("上架作", text(item, R.id.tv_works_name));
        assertEquals("已发布", text(item, R.id.tv_audit_state));
        // A released work loses the rename icon in the local list.
        assertEquals(View.GONE, row("上架作").findViewById(R.id.iv_works_rename).getVisibility());
        click(item, R.id.iv_works_image);
        // The cover opens details with the server's id for that work.
        assertEquals(released(uid, "上架作").id, next(main, works_details.class).getIntExtra("rid", 0));

        // the source comes back only when the work isn't local
        click(item, R.id.ll_audit_down);
        // While a local folder of the same name exists, the tap brings a warning dialog first.
        assertTrue(text(dialog(), R.id.msg_text).startsWith("本地已存在同名作品"));
        confirm();
        // Removing the folder lets the next tap download the source.
        MyFileHoop.delFolder(dir.getPath());
        click(item, R.id.ll_audit_down);
        confirm();
        waitFor("the download", () -> "作品下载完成!".equals(toast()));
        // The downloaded source includes archive, matching the snapshot taken before release.
        assertEquals(before, files(dir));
        assertNotNull(row("上架作"));

        // take it down; the release screen then offers to submit again
        click(item, R.id.ll_audit_close);
        // Take-down asks for confirmation first.
        confirm();
        waitFor("the take-down", () -> "作品已下架!".equals(toast()));
        waitFor("the new list", () -> "已下架".equals(text(releasedItem(deve), R.id.tv_audit_state)));
        // The server record's audit becomes 3, shown as 已下架 both in the list and on the release
        // screen.
        assertEquals(3, released(uid, "上架作").audit);
        developer_release again = openRelease(main, "上架作");
        assertEquals("作品已手动下架!", text(again, R.id.show_role_text));
        assertEquals("已下架", text(again, R.id.tv_release_state));
        // button_next reveals the release form so the work can be submitted again.
        click(again, R.id.button_next);
        assertEquals(View.VISIBLE, find(again, R.id.ll_release_root).getVisibility());
    }

    @Test
    public void shareUploadsTheWorkAndShowsItsUrlAndQrCode() throws Exception {
        int uid = login();
        File dir = work("分享作", "积木", 1_600_000_000_000L);
        jpeg(new File(dir, "stageCanvas.jpg"), 32, 18);
        MainActivity main = main();
        click(row("分享作"), R.id.iv_works_share);
        developer_share share = open(main, developer_share.class);
        // ll_tip hides once the share upload has answered.
        waitFor("the share", () -> find(share, R.id.ll_tip).getVisibility() == View.GONE);
        int id;
        synchronized (AppHarness.server()) {
            // Shares are numbered by their place in the server's list, starting at 1, and the
            // share URL ends with that number.
            id = AppHarness.server().shares.size();
            assertArrayEquals(new String[] {"" + uid, "分享作"}, AppHarness.server().shares.get(id - 1));
        }
        String url = "http://www.blocks-server.example/works/worksShare" + id;
        assertEquals(url, text(share, R.id.tv_share_url));
        Map<String, StandInServer.Obj> o = objects();
        assertArrayEquals(Files.readAllBytes(new File(dir, "stageCanvas.jpg").toPath()), o.get(uid + "/share/分享作.jpg").data);
        // Fetching the share URL through the app's openUrl returns a page titled with the work's
        // name.
        assertTrue(openUrl.getTimeUrlText(url, "utf8", 10).contains("<title>分享作</title>"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // The QR image is read back as 800x800 ARGB pixels and decoded with ZXing; the test takes
        // the bitmap to be at least that large.
        int[] px = new int[800 * 800];
        qr.getPixels(px, 0, 800, 0, 0, 800, 800);
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, px)))).getText());

        click(share, R.id.but_copy_url);
        idle();
        assertEquals(url, ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("作品链接已复制到剪贴板!", toast());
        // Share buttons whose apps are not available report the failure in a toast.
        click(share, R.id.ll_share_wx);
        idle();
        assertEquals("您还没有安装微信", toast());
        click(share, R.id.ll_share_qq);
        idle();
        assertTrue(toast(), toast().startsWith("QQ好友分享失败:"));
    }

    /**
     * Names and notes holding & reach the server whole; tapTwice checks that a second tap during a
     * running request starts no second thread.
     */
    @Test
    public void releaseUpdateAndShareSendTheNameAndNoteWholeAndRunOncePerTap() throws Exception {
        int uid = login();
        work("猫&狗", "积木", 1_600_000_000_000L);
        MainActivity main = main();
        developer_release rel = openRelease(main, "猫&狗");
        ((EditText) find(rel, R.id.et_help)).setText("好玩 & 有趣");
        tapTwice(rel);
        waitFor("the release", () -> "作品发布成功!".equals(text(rel, R.id.tip)));
        assertEquals("好玩 & 有趣", released(uid, "猫&狗").note);
        developer_release upd = openRelease(main, "猫&狗");
        assertEquals("作品更新", text(upd, R.id.button_ok));
        ((EditText) find(upd, R.id.et_help)).setText("更好玩 & 更新");
        tapTwice(upd);
        waitFor("the update", () -> "作品更新成功!".equals(text(upd, R.id.tip)));
        assertEquals("更好玩 & 更新", released(uid, "猫&狗").note);

        // The update screen built on its own loads the work's current state and shows the note the
        // server stored.
        developer_update again = Robolectric.buildActivity(developer_update.class).setup().get();
        waitFor("the state", () -> find(again, R.id.role_pro_bar).getVisibility() == View.GONE);
        assertEquals("更好玩 & 更新", text(again, R.id.tv_help));
        tapTwice(again);
        waitFor("the update", () -> "作品更新成功!".equals(text(again, R.id.tip)));

        // The share request carries the name whole too.
        click(row("猫&狗"), R.id.iv_works_share);
        developer_share share = open(main, developer_share.class);
        waitFor("the share", () -> find(share, R.id.ll_tip).getVisibility() == View.GONE);
        synchronized (AppHarness.server()) {
            assertArrayEquals(new String[] {"" + uid, "猫&狗"}, AppHarness.server().shares.get(AppHarness.server().shares.size() - 1));
        }
    }

    /**
     * While the lock holds the server, the template list cannot arrive, so create is refused and
     * writes no folder.
     */
    @Test
    public void createFromTemplateBeforeTheListLoadedMakesNoWork() throws Exception {
        login();
        AppHarness.init();
        create_works_template template;
        synchronized (AppHarness.server()) {
            template = Robolectric.buildActivity(create_works_template.class).setup().get();
            ((EditText) find(template, R.id.et_works_name)).setText("早到的作品");
            click(template, R.id.but_create_works);
            idle();
            assertEquals("模板列表还未加载!", toast());
            assertFalse(new File(root(), "早到的作品").exists());
        }
        // Once the lock drops the list loads; waiting for it keeps its request from outliving the
        // test.
        gallery(template, 1);
    }

    @Test
    public void aWorkNamedWithAnUnderscoreShowsItsOwnThumbnail() throws Exception {
        // A 36x20 picture in a work whose name holds an underscore.
        jpeg(new File(work("图_2", "", 1_600_000_000_000L), "stageCanvas.jpg"), 36, 20);
        main();
        // The row label is the part before the underscore, yet the thumbnail is the 36 px one from
        // 图_2's own folder.
        assertEquals(36, ((ImageView) row("图").findViewById(R.id.iv_works_edit)).getDrawable().getIntrinsicWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraNeedsANewPhotoAfterACancelledRetakeOrOneThatCannotBeDecoded() throws Exception {
        AppHarness.init();
        ActivityCamera cam = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        grant(cam, 11003, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File out = new File(Environment.getExternalStorageDirectory(), "output_image.jpg");
        jpeg(out, 120, 90);
        // A first good picture is taken; the cancelled retake must drop it.
        shadowOf(cam).receiveResult(started(cam, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        click(cam, R.id.take_photo);
        shadowOf(cam).receiveResult(started(cam, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        click(cam, R.id.photo_ok);
        idle();
        assertEquals("请先拍照后,再点确定!", toast());
        click(cam, R.id.take_photo);
        Intent capture = started(cam, MediaStore.ACTION_IMAGE_CAPTURE);
        // Text in place of the photo file cannot be decoded, so OK is refused again and the screen
        // stays.
        write(out, "不是照片");
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        click(cam, R.id.photo_ok);
        idle();
        assertEquals("请先拍照后,再点确定!", toast());
        assertFalse(cam.isFinishing());
    }

    @Test
    public void editorTakesTheCameraPhotoWhenTheChooserReturnsNoData() throws Exception {
        AppHarness.init();
        ActivityDevelopLandscape editor = editor();
        // A registered camera activity lets the chooser offer the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Take";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        JsCallJava page = page(editor);
        page.selectFile("image/*");
        idle();
        Intent chooser = started(editor, Intent.ACTION_CHOOSER);
        File tmp = new File(Environment.getExternalStorageDirectory(), "tmp.png");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result intent, with no data uri.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(tmp.toPath())),
                page.getSelectFile().replaceAll("\\s", ""));
    }

    @Test
    public void betaEditorKeepsItsDownloadedPageWhenTheVersionCannotBeFetched() throws Exception {
        AppHarness.init();
        File web = new File(root(), "web");
        web.mkdirs();
        write(new File(web, "index.html"), "<html><body>GUI</body></html>");
        write(new File(web, "gui_version.txt"), "3");
        String version = Ones.versionName;
        // The version name is restored in finally.
        Ones.versionName = "内测版本V1.0";
        // Nothing listens on port 9 of this host, so the version fetch fails.
        System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:9");
        try {
            ActivityDevelopLandscape editor = editor();
            WebView view = editor.findViewById(R.id.webView1);
            // Waits for either a page load or a failure label, so a failure does not hang the
            // test.
            waitFor("the page", () -> shadowOf(view).getLastLoadedUrl() != null || text(editor, R.id.tv_londin).endsWith("失败!"));
            assertEquals("file://" + root() + "/web/index.html", shadowOf(view).getLastLoadedUrl());
            assertEquals("3", read(new File(web, "gui_version.txt")));
        } finally {
            Ones.versionName = version;
            AppHarness.server();
        }
    }

    // ---- helpers ----

    private static ActivityController<MainActivity> mainController;
    /**
     * Counts logins within a run so each login makes a new user.
     */
    private static int users;

    /** MainActivity on the develop tab, its permission request taken away. */
    private static MainActivity main() throws Exception {
        // The server is brought up before the activity loads its lists.
        AppHarness.server();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // The second bottom menu item switches to the develop tab.
        click(main, R.id.main_bottom_menu_2);
        idle();
        // Drains every intent started so far, such as permission requests, so next() in a test
        // sees only what its own clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    private static View deve(MainActivity main) {
        // The second fragment is the develop tab's.
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static int login() throws Exception {
        AppHarness.server();
        // nanoTime mod 10^8 keeps names apart across runs against the same server, and the counter
        // keeps them apart within a run.
        return AppHarness.login("dv" + System.nanoTime() % 100000000 + "x" + users++, "pw1234");
    }

    /** root/name/name.sb3 with this text and modification time. */
    private static File work(String name, String sb3, long time) throws Exception {
        File dir = new File(root(), name);
        dir.mkdirs();
        File f = new File(dir, name + ".sb3");
        write(f, sb3);
        // The .sb3's modification time sets the work's place in the list.
        f.setLastModified(time);
        return dir;
    }

    private static File root() {
        // The works root on external storage; each work is a folder in it.
        return new File(Environment.getExternalStorageDirectory(), "yjwblocks");
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void jpeg(File f, int w, int h) throws Exception {
        // A solid red bitmap saved as JPEG at quality 90; it decodes back to w x h.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Map<String, String> files(File dir) throws Exception {
        // Relative path to base64 bytes, sorted by path, so two maps are equal only when both
        // trees hold the same files with the same bytes; folders are left out.
        Map<String, String> m = new TreeMap<>();
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            // The stream's iterator is cast to Iterable so it can drive a for-each.
            for (Path p : (Iterable<Path>) s::iterator) {
                if (Files.isRegularFile(p)) m.put(dir.toPath().relativize(p).toString(), Base64.getEncoder().encodeToString(Files.readAllBytes(p)));
            }
        }
        return m;
    }

    private static View row(String name) {
        // Rows come from worksListView.layoutItem, the static list the develop tab fills; null
        // when no row shows that name.
        for (View v : worksListView.layoutItem) {
            if (text(v, R.id.tv_works_name).equals(name)) return v;
        }
        return null;
    }

    private static View releasedItem(View deve) {
        // The first row inside the released list's container.
        return ((ViewGroup) ((ScrollView) deve.findViewById(R.id.rv_release_works)).getChildAt(0)).getChildAt(0);
    }

    private static View slot(Activity backup, int i) {
        // Child i of the backup screen's slot container.
        return ((ViewGroup) ((ScrollView) backup.findViewById(R.id.list)).getChildAt(0)).getChildAt(i);
    }

    /** The next activity started, which must be c. */
    private static Intent next(Activity from, Class<?> c) {
        // Pops one started intent and fails if it targets a different activity.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T open(Activity from, Class<T> c) {
        // Builds and sets up the activity from the intent that from started, so extras pass as the
        // app set them.
        return Robolectric.buildActivity(c, next(from, c)).setup().get();
    }

    /** The next activity started with this action, others (permission requests) skipped. */
    private static Intent started(Activity a, String action) {
        Intent i;
        // Pops intents until one has the action; none left is a failure.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) return i;
        }
        throw new AssertionError("not started: " + action);
    }

    /** The editor was asked for, in develop mode on the named work. */
    private static void assertEditorOpened(Activity from, String name) {
        // Only the intent is checked; the work and mode come from the Ones fields the caller set.
        next(from, ActivityDevelopLandscape.class);
        assertEquals(name, Ones.EditWorksName);
        assertTrue(Ones.isDevelopWorks && !Ones.isPlayWorks);
    }

    private static JsCallJava page(Activity editor) {
        // The object the editor registered as JsCallJava, called directly as the page's script
        // would.
        return (JsCallJava) shadowOf((WebView) editor.findViewById(R.id.webView1)).getJavascriptInterface("JsCallJava");
    }

    private static developer_release openRelease(MainActivity main, String name) {
        // The release screen has loaded the work's state once role_pro_bar is hidden.
        click(row(name), R.id.iv_works_release);
        developer_release rel = open(main, developer_release.class);
        waitFor("the release state", () -> find(rel, R.id.role_pro_bar).getVisibility() == View.GONE);
        return rel;
    }

    /** Taps button_ok twice while the server holds every request: one pipeline thread runs. */
    private static void tapTwice(Activity a) throws Exception {
        // Both taps happen while the server's monitor is held, so the first request cannot finish
        // before the second tap.
        synchronized (AppHarness.server()) {
            click(a, R.id.button_ok);
            click(a, R.id.button_ok);
            // Exactly one live thread of a class ending in $thread_release means the second tap
            // started none.
            assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("$thread_release")).count());
        }
    }

    /** Waits for the gallery's n pages and lets it lay out. */
    private static Banner gallery(Activity a, int n) {
        Banner banner = a.findViewById(R.id.banner);
        // The gallery's list loads in the background; settle() then lets the pager lay out its
        // pages.
        waitFor("the gallery", () -> banner.getAdapter() != null && banner.getRealCount() == n);
        settle();
        return banner;
    }

    /** Clicks banner item real, bound as the banner binds it. */
    @SuppressWarnings("unchecked")
    private static void clickBanner(Banner banner, int real) {
        // The adapter's item count covers the loop copies; getRealPosition maps each position back
        // to its entry.
        BannerAdapter a = banner.getAdapter();
        RecyclerView rv = (RecyclerView) banner.getViewPager2().getChildAt(0);
        for (int p = 0; p < a.getItemCount(); p++) {
            // Each holder is created and bound as the banner would, so the click listener is
            // attached before the click.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(p));
            a.bindViewHolder(h, p);
            if (a.getRealPosition(p) == real) {
                h.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no banner item " + real);
    }

    /** Clicks the list row whose text ends with name. */
    private static void clickItem(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches by the end of the item's text, so folder rows match with their trailing
            // slash.
            if (lv.getAdapter().getItem(i).toString().endsWith(name)) {
                // No row view is passed; the list's item click listener gets the position.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View find(Object parent, int id) {
        // Dispatches on the parent's type so one helper serves activities, dialogs and rows.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    private static void click(Object parent, int id) {
        find(parent, id).performClick();
    }

    private static Dialog dialog() {
        // The most recently shown dialog, even if already dismissed.
        return ShadowDialog.getLatestDialog();
    }

    private static ActivityDevelopLandscape editor() {
        // Built with an empty intent; the work and mode come from the Ones fields.
        return Robolectric.buildActivity(ActivityDevelopLandscape.class, new Intent()).setup().get();
    }

    /** Grants the permissions and answers the activity's request for them. */
    private static void grant(Activity a, int code, String... perms) {
        // Grants at the app level, then calls the activity's callback directly, as Robolectric
        // does not answer the request itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        int[] granted = new int[perms.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(code, perms, granted);
    }

    private static void settle() {
        // Advances the main looper's clock 2 s, running delayed tasks such as page animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void confirm() {
        // Clicks OK on the latest dialog.
        click(dialog(), R.id.msg_ok);
    }

    private static StandInServer.Work released(int uid, String name) throws Exception {
        synchronized (AppHarness.server()) {
            // The server's record for this author and name, or null when it was never released.
            return AppHarness.server().works.stream().filter(w -> w.aid == uid && w.works.equals(name)).findFirst().orElse(null);
        }
    }

    private static Map<String, StandInServer.Obj> objects() throws Exception {
        synchronized (AppHarness.server()) {
            // Copied under the lock so the caller reads a snapshot.
            return new TreeMap<>(AppHarness.server().objects);
        }
    }

    /** The entries of a zip encrypted with Util.passZip(key). */
    private static List<String> entries(byte[] enc, String key) throws Exception {
        // The bytes go to a temp file because unpassZip works on paths.
        File f = File.createTempFile("enc", ".zip");
        Files.write(f.toPath(), enc);
        // Decrypts in place, with the same path as input and output.
        assertTrue(Util.unpassZip(f.getPath(), f.getPath(), key));
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(f)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        // The temp file is removed once its entry names are read.
        f.delete();
        return names;
    }

    private static String text(Object parent, int id) {
        // Text of a TextView found under any parent find() accepts.
        return ((TextView) find(parent, id)).getText().toString();
    }
}
