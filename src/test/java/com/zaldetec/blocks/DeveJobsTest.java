package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.zaldetec.blocks.activity.deve.activity.create_works_learning;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopLandscape;
import com.zaldetec.blocks.activity.deve.activity.create_works_template;
import com.zaldetec.blocks.activity.deve.activity.ActivityAudio;
import com.zaldetec.blocks.activity.deve.activity.developer_backup;
import com.zaldetec.blocks.activity.deve.activity.developer_backup_all;
import com.zaldetec.blocks.activity.deve.activity.ActivityCamera;
import com.zaldetec.blocks.activity.deve.jscall.JsCallJava;
import com.zaldetec.fileselect.FileManagerActivity;
import com.zaldetec.blocks.activity.deve.worksListView;
import com.zaldetec.banner.bean.BannerBean;
import com.zaldetec.blocks.activity.home.activity.works_details;
import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.util.Ones;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import standin.StandInServer;

/** The develop tab's jobs, run from their start on works made here, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeveJobsTest {

    @Test
    public void developTabListsLocalWorksBannerReleasedTabAndRefreshes() throws Exception {
        Ones.isLogin = false;
        File old = work("甲", "old".getBytes(), 1_600_000_000_000L);
        Files.write(new File(old, "作品信息.pz").toPath(), "场景个数=2\r\n角色个数=15\r\n积木块个数=40".getBytes(StandardCharsets.UTF_8));
        jpeg(new File(old, "stageCanvas.jpg"), 40, 30);
        work("乙", new byte[0], 1_700_000_000_000L);
        new File(root(), "杂项").mkdirs();
        MainActivity main = main();
        View deve = deve(main);
        assertEquals("我的作品(2)", text(deve, R.id.tv_local_name));
        View row = worksListView.layoutItem.get(1);
        assertEquals("乙", text(worksListView.layoutItem.get(0), R.id.tv_works_name));
        assertEquals("甲", text(row, R.id.tv_works_name));
        assertEquals("角色数:15", text(row, R.id.tv_scene_num));
        assertEquals("积木数:40", text(row, R.id.tv_blocks_num));
        int len = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels - com.zaldetec.blocks.view.viewUtil.dp2px(main, 176);
        assertEquals(len / 2, row.findViewById(R.id.tv_scene_progress).getLayoutParams().width);
        assertEquals(len * 40 / 100, row.findViewById(R.id.tv_blocks_progress).getLayoutParams().width);
        Drawable thumb = ((ImageView) row.findViewById(R.id.iv_works_edit)).getDrawable();
        System.out.println("thumb " + thumb + " " + thumb.getIntrinsicWidth());

        // the banner from ads2.txt: learning:// opens the tutorial on that course, other links the browser
        Banner banner = deve.findViewById(R.id.banner);
        waitFor("the banner", () -> banner.getAdapter() != null && banner.getRealCount() == 2);
        clickBanner(banner, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(create_works_learning.class.getName(), next.getComponent().getClassName());
        assertEquals("画一个正方形", create_works_learning.mInitSelectName);
        clickBanner(banner, 1);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(AppHarness.server().baseUrl() + "/app/ads/ad1.html", next.getDataString());

        // the released tab needs a login
        deve.findViewById(R.id.ll_release_works).performClick();
        assertEquals(my_login_user.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, deve.findViewById(R.id.ll_release_root).getVisibility());
        login();
        deve.findViewById(R.id.ll_release_works).performClick();
        assertEquals(View.VISIBLE, deve.findViewById(R.id.ll_release_root).getVisibility());

        // pull to refresh reloads the local list, the released one and the banner
        work("丙", new byte[0], 1_800_000_000_000L);
        String ads = new String(Files.readAllBytes(new File("stubs/server/data/app/ads/ads2.txt").toPath()), StandardCharsets.UTF_8);
        AppHarness.dataFile("app/ads/ads2.txt", "ad1.png|1|works://5\r\nad2.png|2|learning://会说话的小猫");
        try {
            SmartRefreshLayout srl = deve.findViewById(R.id.srl);
            srl.autoRefresh();
            waitFor("the reload", () -> "我的作品(3)".equals(text(deve, R.id.tv_local_name)));
            waitFor("the released list", () -> "你还没有发布过作品哦!".equals(text(deve, R.id.tv_release_tip)));
            assertEquals("丙", text(worksListView.layoutItem.get(0), R.id.tv_works_name));
            Banner ads2 = deve.findViewById(R.id.banner);
            waitFor("the new banner", () -> ads2.getAdapter() != null && ((BannerBean) ads2.getAdapter().getData(0)).getJump_url().equals("works://5"));
        } finally {
            AppHarness.dataFile("app/ads/ads2.txt", ads);
        }
        Banner banner2 = deve.findViewById(R.id.banner);
        clickBanner(banner2, 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(works_details.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("rid", 0));

        // a course from the banner is shown first, and a work can be made from it
        clickBanner(banner2, 1);
        create_works_learning learning = Robolectric.buildActivity(create_works_learning.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Banner courses = learning.findViewById(R.id.banner);
        waitFor("the courses", () -> courses.getAdapter() != null && courses.getRealCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2/2", text(learning, R.id.tv_progress));
        assertEquals("会说话的小猫", text(learning, R.id.et_works_name));
        learning.findViewById(R.id.but_create_works).performClick();
        idle();
        assertTrue(new File(root(), "会说话的小猫/会说话的小猫.sb3").isFile());
        assertEditorOpened(main, "会说话的小猫");
    }

    @Test
    public void createEmptyWorkRefusesBadNamesThenOpensTheEditorOnTheNewWork() throws Exception {
        int uid = login();
        work("作品1", new byte[0], 1_600_000_000_000L);
        MainActivity main = main();
        View deve = deve(main);
        deve.findViewById(R.id.create_works).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.ll_empty).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        EditText name = empty.findViewById(R.id.edit_name);
        assertEquals("作品2", name.getText().toString());
        String[][] bad = {{"我的 作品", "不能使用特殊符号 | / \\ . 空格 回车等"}, {"我的.作品", "不能使用特殊符号 | / \\ . 空格 回车等"},
                {"我的_作品", "不能使用符号_"}, {"play_works", "不能使用符号_"}, {"res", "不能使用的关键字,请重新换一个名字!"},
                {"作品1", "当前作品名字已存在,请重新换一个名字!"}};
        for (String[] b : bad) {
            name.setText(b[0]);
            empty.findViewById(R.id.tv_ok).performClick();
            idle();
            assertEquals(b[0], b[1], AppHarness.toast());
            assertTrue(empty.isShowing());
        }
        assertEquals(1, root().list().length);
        assertNull(shadowOf(main).getNextStartedActivity());

        name.setText("作品2");
        empty.findViewById(R.id.tv_ok).performClick();
        idle();
        File sb3 = new File(root(), "作品2/作品2.sb3");
        assertTrue(sb3.isFile());
        assertEquals(0, sb3.length());
        assertEquals("" + uid, MyFileHoop.readObject(root() + "/作品2/作品信息.pz", "作者ID"));
        assertFalse(empty.isShowing());
        assertFalse(choose.isShowing());
        assertEditorOpened(main, "作品2");
        assertEquals("我的作品(2)", text(deve, R.id.tv_local_name));
    }

    @Test
    public void createFromTutorialListsTheServerCoursesAndKeepsTheCourse() throws Exception {
        login();
        MainActivity main = main();
        deve(main).findViewById(R.id.create_works).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_learning).performClick();
        create_works_learning learning = Robolectric.buildActivity(create_works_learning.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Banner banner = learning.findViewById(R.id.banner);
        waitFor("the courses", () -> banner.getAdapter() != null && banner.getRealCount() == 2);
        frames();
        System.out.println(AppHarness.screenText(learning.getWindow().getDecorView()));
        assertEquals("画一个正方形", text(learning, R.id.tv_name));
        assertEquals("1/2", text(learning, R.id.tv_progress));
        assertEquals("画一个正方形", text(learning, R.id.et_works_name));
        banner.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2/2", text(learning, R.id.tv_progress));
        assertEquals("会说话的小猫", text(learning, R.id.tv_name));
        assertEquals("点击角色时让它说一句话", text(learning, R.id.tv_explain));
        banner.setCurrentItem(0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) learning.findViewById(R.id.et_works_name)).setText("我的正方形");
        learning.findViewById(R.id.but_create_works).performClick();
        idle();
        assertEditorOpened(main, "我的正方形");
        assertTrue(learning.isFinishing());
        JSONObject course = new JSONObject(MyFileHoop.readFile(root() + "/我的正方形/边学边做.pz"));
        assertEquals("画一个正方形", course.getString("name"));

        // the editor refreshes the course's videos from the server into the work
        String list = new String(Files.readAllBytes(new File("stubs/server/data/admin/learning.json").toPath()), StandardCharsets.UTF_8);
        AppHarness.dataFile("admin/learning.json", list.replace("\"videos\":\"\"", "\"videos\":\"v2.mp4\""));
        try {
            ActivityDevelopLandscape editor = Robolectric.buildActivity(ActivityDevelopLandscape.class, new Intent()).setup().get();
            JsCallJava page = (JsCallJava) shadowOf((WebView) editor.findViewById(R.id.webView1)).getJavascriptInterface("JsCallJava");
            waitFor("the videos", () -> page.getLearning().contains("v2.mp4"));
            assertEquals("画一个正方形", new JSONObject(page.getLearning()).getString("name"));
            assertFalse(new File(root(), "画一个正方形").exists());
        } finally {
            AppHarness.dataFile("admin/learning.json", list);
        }
    }

    @Test
    public void createFromTemplateDownloadsTheTemplateAndReportsAFailedDownload() throws Exception {
        login();
        MainActivity main = main();
        deve(main).findViewById(R.id.create_works).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_template).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        create_works_template template = Robolectric.buildActivity(create_works_template.class, open).setup().get();
        Banner banner = template.findViewById(R.id.banner);
        waitFor("the templates", () -> banner.getAdapter() != null && banner.getRealCount() == 1);
        frames();
        assertEquals("空白舞台", text(template, R.id.et_works_name));
        template.findViewById(R.id.but_create_works).performClick();
        waitFor("the template", () -> template.isFinishing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/admin/template1.sb3").toPath()),
                Files.readAllBytes(new File(root(), "空白舞台/空白舞台.sb3").toPath()));
        assertTrue(Ones.isDownTemplateCreate);
        assertEditorOpened(main, "空白舞台");

        // a template the server doesn't have: the new work is taken away again
        String list = new String(Files.readAllBytes(new File("stubs/server/data/admin/templates.json").toPath()), StandardCharsets.UTF_8);
        AppHarness.dataFile("admin/templates.json", list.replace("template1.sb3", "gone.sb3"));
        try {
            create_works_template again = Robolectric.buildActivity(create_works_template.class, open).setup().get();
            Banner b2 = again.findViewById(R.id.banner);
            waitFor("the templates", () -> b2.getAdapter() != null && b2.getRealCount() == 1);
            frames();
            assertEquals("空白舞台1", text(again, R.id.et_works_name));
            again.findViewById(R.id.but_create_works).performClick();
            waitFor("the failure", () -> "模板下载失败!".equals(AppHarness.toast()));
            assertFalse(new File(root(), "空白舞台1").exists());
            assertFalse(again.isFinishing());
        } finally {
            AppHarness.dataFile("admin/templates.json", list);
        }
    }

    @Test
    public void renameAndDeleteAWorkWithTheirChecks() throws Exception {
        login();
        work("旧作", "abc".getBytes(), 1_600_000_000_000L);
        work("别的", new byte[0], 1_700_000_000_000L);
        MainActivity main = main();
        View deve = deve(main);
        row("旧作").findViewById(R.id.iv_works_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edit_name);
        assertEquals("旧作", name.getText().toString());
        String[][] bad = {{"新 作", "不能使用特殊符号 | / \\ . 空格 回车等"}, {"新_作", "不能使用符号_"},
                {"别的", "当前作品名字已存在,请重新换一个名字!"}, {"旧作", "当前作品名字已存在,请重新换一个名字!"}};
        for (String[] b : bad) {
            name.setText(b[0]);
            rename.findViewById(R.id.tv_ok).performClick();
            idle();
            assertEquals(b[0], b[1], AppHarness.toast());
        }
        assertTrue(new File(root(), "旧作/旧作.sb3").isFile());
        name.setText("新作");
        rename.findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(rename.isShowing());
        assertFalse(new File(root(), "旧作").exists());
        assertEquals("abc", new String(Files.readAllBytes(new File(root(), "新作/新作.sb3").toPath())));
        assertNotNull(row("新作"));

        // delete: the login check, then cancel keeps the work and confirm takes it away
        Ones.isLogin = false;
        row("新作").findViewById(R.id.iv_works_del).performClick();
        assertEquals(my_login_user.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ones.isLogin = true;
        row("新作").findViewById(R.id.iv_works_del).performClick();
        Dialog del = ShadowDialog.getLatestDialog();
        assertEquals("作品删除", ((TextView) del.findViewById(R.id.msg_title)).getText().toString());
        del.findViewById(R.id.msg_cancel).performClick();
        assertTrue(new File(root(), "新作").exists());
        row("新作").findViewById(R.id.iv_works_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_ok).performClick();
        idle();
        assertFalse(new File(root(), "新作").exists());
        assertEquals("我的作品(1)", text(deve, R.id.tv_local_name));
        assertEquals("别的", text(worksListView.layoutItem.get(0), R.id.tv_works_name));
    }

    @Test
    public void editorBridgeSavesAndLoadsTheWorkCountsDirectionAndScreen() throws Exception {
        login();
        work("编辑作", new byte[0], 1_600_000_000_000L);
        MainActivity main = main();
        row("编辑作").findViewById(R.id.iv_works_edit).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ActivityDevelopLandscape> c = Robolectric.buildActivity(ActivityDevelopLandscape.class, open).setup();
        ActivityDevelopLandscape editor = c.get();
        WebView web = editor.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
        JsCallJava page = (JsCallJava) shadowOf(web).getJavascriptInterface("JsCallJava");
        assertTrue(page.isDevelopWorks() && !page.isPlayWorks() && page.isLogin());
        assertEquals("", page.loadWorks());

        // save then load gives back what was saved; the stage picture and the counts are kept
        byte[] works = new byte[300];
        new java.util.Random(7).nextBytes(works);
        page.saveWorks("data:false;base64," + Base64.getEncoder().encodeToString(works));
        assertArrayEquals(works, Files.readAllBytes(new File(root(), "编辑作/编辑作.sb3").toPath()));
        String loaded = page.loadWorks();
        assertTrue(loaded.startsWith("data:false;base64,"));
        assertArrayEquals(works, Base64.getMimeDecoder().decode(loaded.substring(loaded.indexOf(',') + 1)));
        File pic = new File(root(), "pic.jpg");
        jpeg(pic, 48, 27);
        byte[] stage = Files.readAllBytes(pic.toPath());
        page.saveStageCanvas("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(stage));
        assertArrayEquals(stage, Files.readAllBytes(new File(root(), "编辑作/stageCanvas.jpg").toPath()));
        page.saveWorksInfo(3, 6, 50);
        idle();
        assertEquals("作品保存成功!", AppHarness.toast());

        // stage direction: stored in 参数配置.txt and the screen turns
        assertEquals(0, page.getWorksDirection());
        page.setWorksDirection(2);
        idle();
        assertEquals(2, page.getWorksDirection());
        assertEquals("2", MyFileHoop.readObject(root() + "/编辑作/参数配置.txt", "舞台方向"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());

        // loading text and overlay
        page.setLoadingText("正在载入积木...");
        idle();
        assertEquals("正在载入积木...", text(editor, R.id.tv_londin));
        page.hideLoading();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.ll_loadin).getVisibility());

        // back asks the page to exit; exit 0 asks first, exit 1 closes
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("myRightExitImgId"));
        page.exitWorks(0);
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("退出提示", ((TextView) ask.findViewById(R.id.msg_title)).getText().toString());
        ask.findViewById(R.id.msg_cancel).performClick();
        assertFalse(editor.isFinishing());
        page.exitWorks(1);
        idle();
        assertTrue(editor.isFinishing());
        c.pause().stop().destroy();
        c = null;
        mainController.pause().resume();
        idle();
        assertEquals("角色数:6", text(row("编辑作"), R.id.tv_scene_num));
        assertEquals("积木数:50", text(row("编辑作"), R.id.tv_blocks_num));

        // play mode loads the played work's text as it is
        File played = new File(root(), "play_works/某作");
        played.mkdirs();
        Files.write(new File(played, "某作.sb3").toPath(), "QUJD\nREVG".getBytes());
        play_works.mWorks = "某作";
        Ones.isPlayWorks = true;
        Ones.isDevelopWorks = false;
        try {
            assertEquals("data:false;base64,QUJDREVG", page.loadWorks());
        } finally {
            Ones.isPlayWorks = false;
        }
    }

    @Test
    public void editorPhotoAudioAndFilePickReachThePage() throws Exception {
        AppHarness.init();
        work("媒体作", new byte[0], 1_600_000_000_000L);
        Ones.EditWorksName = "媒体作";
        ActivityDevelopLandscape editor = Robolectric.buildActivity(ActivityDevelopLandscape.class, new Intent()).setup().get();
        JsCallJava page = (JsCallJava) shadowOf((WebView) editor.findViewById(R.id.webView1)).getJavascriptInterface("JsCallJava");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // photo: the camera's picture is cut to 960x540 and handed over as a data url
        page.takePhoto();
        ActivityCamera cam = Robolectric.buildActivity(ActivityCamera.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        cam.findViewById(R.id.photo_ok).performClick();
        idle();
        assertEquals("请先拍照后,再点确定!", AppHarness.toast());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        cam.onRequestPermissionsResult(11003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent capture = started(cam, MediaStore.ACTION_IMAGE_CAPTURE);
        jpeg(new File(Environment.getExternalStorageDirectory(), "output_image.jpg"), 1200, 900);
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertEquals(960, shown.getWidth());
        assertEquals(540, shown.getHeight());
        assertNull(page.getPhoto());
        cam.findViewById(R.id.photo_ok).performClick();
        waitFor("the photo", cam::isFinishing);
        assertTrue(page.getPhoto().startsWith("data:image/png;base64,"));

        // audio: the microphone's samples go into a wav file while the timer runs; OK hands over
        // /sdcard/YJBCAudio.wav, which this host doesn't have, so it says there is no recording
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(10);
                for (int i = 0; i < 320; i++) data[offset + i] = (byte) i;
                return 320;
            }
        });
        page.recordAudio();
        ActivityAudio rec = Robolectric.buildActivity(ActivityAudio.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        rec.onRequestPermissionsResult(11005, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("停止录音", text(rec, R.id.but_luyin));
        waitFor("the timer", () -> text(rec, R.id.tv_record_audio).startsWith("录音中[00:0"));
        rec.findViewById(R.id.audio_ok).performClick();
        waitFor("the end", () -> text(rec, R.id.tv_record_audio).startsWith("录音时长["));
        ShadowAudioRecord.clearSource();
        byte[] wav = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "YJBCAudio.wav").toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        int data = (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16 | (wav[43] & 0xff) << 24;
        assertTrue(data > 0 && data % 320 == 0);
        assertEquals(44 + data, wav.length);
        assertEquals(5, wav[44 + 325]);
        idle();
        assertEquals("当前没有任何录音数据,请先录音!", AppHarness.toast());
        assertNull(page.getAudio());

        // one file from the system chooser (message 5)
        File pics = new File(Environment.getExternalStorageDirectory(), "pics");
        pics.mkdirs();
        File png = new File(pics, "a.png");
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.copy(png.toPath(), new File(pics, "c.png").toPath());
        page.selectFile("image/*");
        idle();
        Intent chooser = started(editor, Intent.ACTION_CHOOSER);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath())),
                page.getSelectFile().replaceAll("\\s", ""));

        // several files from the file manager (request 11)
        page.selectFiles();
        assertNull(page.getSelectFile());
        Intent pick = shadowOf(editor).getNextStartedActivity();
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        ListView lv = fm.findViewById(R.id.lv_files);
        clickItem(lv, "pics/");
        clickItem(lv, "a.png");
        clickItem(lv, "c.png");
        assertEquals("确定(2)", text(fm, R.id.but_ok));
        fm.findViewById(R.id.but_ok).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
        JSONArray files = new JSONArray(page.getSelectFile());
        assertEquals(2, files.length());
        assertEquals("a", files.getJSONObject(0).getString("fileName"));
        assertTrue(files.getJSONObject(0).getString("base64").startsWith("data:image/png;base64,"));
        assertEquals("c", files.getJSONObject(1).getString("fileName"));
        assertEquals(pics.getPath(), FileManagerActivity.endSelectPath);
    }

    @Test
    public void backupRestoresTheWorkByteForByteAndDeletesTheBackup() throws Exception {
        int uid = login();
        File dir = work("备份作", "第一版积木".getBytes(StandardCharsets.UTF_8), 1_600_000_000_000L);
        jpeg(new File(dir, "stageCanvas.jpg"), 32, 18);
        new File(dir, "archive").mkdirs();
        Files.write(new File(dir, "archive/a.txt").toPath(), "x".getBytes());
        Map<String, String> before = files(dir);
        MainActivity main = main();
        row("备份作").findViewById(R.id.iv_works_backup).performClick();
        developer_backup backup = Robolectric.buildActivity(developer_backup.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the backup list", () -> "返回首页".equals(text(backup, R.id.button_ok)));
        ((EditText) slot(backup, 1).findViewById(R.id.edit_note)).setText("第一版");
        slot(backup, 1).findViewById(R.id.button_backup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_ok).performClick();
        waitFor("the backup", () -> "作品备份完成!".equals(text(backup, R.id.tip)));
        waitFor("the new list", () -> !text(slot(backup, 1), R.id.textView2).equals("上次备份:无"));
        assertEquals("第一版", text(slot(backup, 1), R.id.edit_note));
        assertEquals("备份2", text(slot(backup, 1), R.id.textView1));
        StandInServer.Obj stored;
        synchronized (AppHarness.server()) {
            stored = AppHarness.server().objects.get(uid + "/backup/备份作.bac2");
            assertTrue(new String(AppHarness.server().objects.get(uid + "/backup/backupNote.txt").data, StandardCharsets.UTF_8).contains("第一版"));
        }
        assertNotNull(stored);
        int size = stored.data.length;
        assertEquals("作品大小:" + (size > 1024 ? size / 1024 + "KB" : size + "字节"), text(slot(backup, 1), R.id.textView3));
        assertFalse("encrypted", stored.data[0] == 'P' && stored.data[1] == 'K');

        // the work changes; restoring brings back the backed-up files exactly
        Files.write(new File(dir, "备份作.sb3").toPath(), "改坏了".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "new.txt").toPath(), "y".getBytes());
        slot(backup, 1).findViewById(R.id.button_down).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_ok).performClick();
        waitFor("the restore", () -> "作品恢复完成!".equals(text(backup, R.id.tip)));
        assertEquals(before, files(dir));
        assertFalse(new File(root(), "备份作.zip").exists() || new File(root(), "备份作.bac").exists());

        // all backups: one row per work with its newest backup; restoring opens the work's backups
        Ones.EditWorksName = "";
        deve(main).findViewById(R.id.backup_works).performClick();
        developer_backup_all all = Robolectric.buildActivity(developer_backup_all.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("all backups", () -> "返回首页".equals(text(all, R.id.button_ok)));
        View item = ((ViewGroup) ((ScrollView) all.findViewById(R.id.list)).getChildAt(0)).getChildAt(0);
        assertEquals("备份作", text(item, R.id.textView1));
        assertEquals("文件大小:" + stored.data.length / 1024 + "KB", text(item, R.id.textView3));
        item.findViewById(R.id.button_down).performClick();
        assertTrue(all.isFinishing());
        assertEquals("备份作", Ones.EditWorksName);
        assertEquals(developer_backup.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // delete the backup
        slot(backup, 1).findViewById(R.id.button_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_ok).performClick();
        waitFor("the delete", () -> "备份删除完成!".equals(text(backup, R.id.tip)));
        synchronized (AppHarness.server()) {
            assertNull(AppHarness.server().objects.get(uid + "/backup/备份作.bac2"));
        }
        waitFor("the new list", () -> text(slot(backup, 1), R.id.textView2).equals("上次备份:无"));
    }

    // ---- helpers ----

    /** The editor was asked for, in develop mode on the named work. */
    private static void assertEditorOpened(Activity from, String name) {
        Intent editor = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityDevelopLandscape.class.getName(), editor.getComponent().getClassName());
        assertEquals(name, Ones.EditWorksName);
        assertTrue(Ones.isDevelopWorks);
        assertFalse(Ones.isPlayWorks);
    }

    private static int users;

    /** Logs the app in as a new user; returns the uid. */
    private static int login() throws Exception {
        AppHarness.server();
        return AppHarness.login("dv" + System.nanoTime() % 100000000 + "x" + users++, "pw1234");
    }

    private static void jpeg(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Clicks the banner page showing item real (bound as the banner binds it). */
    @SuppressWarnings("unchecked")
    private static void clickBanner(Banner banner, int real) {
        BannerAdapter a = banner.getAdapter();
        RecyclerView rv = (RecyclerView) banner.getViewPager2().getChildAt(0);
        for (int p = 0; p < a.getItemCount(); p++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(p));
            a.bindViewHolder(h, p);
            if (a.getRealPosition(p) == real) {
                h.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no banner item " + real);
    }

    /** Lets the screen lay out and draw, as the next frames would. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of the local works list showing name (null if none). */
    private static View row(String name) {
        for (View v : worksListView.layoutItem) {
            if (text(v, R.id.tv_works_name).equals(name)) return v;
        }
        return null;
    }

    /** The next activity a started with the given action (skipping others, e.g. permission requests). */
    private static Intent started(Activity a, String action) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) return i;
        }
        throw new AssertionError("not started: " + action);
    }

    /** Clicks the list row whose text ends with name. */
    private static void clickItem(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).toString().endsWith(name)) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Backup slot i (0..2) of the backup screen. */
    private static View slot(Activity backup, int i) {
        return ((ViewGroup) ((ScrollView) backup.findViewById(R.id.list)).getChildAt(0)).getChildAt(i);
    }

    /** Every file under dir: relative path -> content (base64). */
    private static Map<String, String> files(File dir) throws Exception {
        Map<String, String> m = new TreeMap<>();
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (Files.isRegularFile(p)) m.put(dir.toPath().relativize(p).toString(), Base64.getEncoder().encodeToString(Files.readAllBytes(p)));
            }
        }
        return m;
    }

    private static File root() {
        return new File(Environment.getExternalStorageDirectory(), "yjwblocks");
    }

    /** A local work: root/name/name.sb3 with the given bytes and modification time. */
    private static File work(String name, byte[] sb3, long time) throws Exception {
        File dir = new File(root(), name);
        dir.mkdirs();
        File f = new File(dir, name + ".sb3");
        Files.write(f.toPath(), sb3);
        f.setLastModified(time);
        return dir;
    }

    private static ActivityController<MainActivity> mainController;

    /** MainActivity on the develop tab. */
    private static MainActivity main() throws Exception {
        AppHarness.server();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        idle();
        main.findViewById(R.id.main_bottom_menu_2).performClick();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the storage permission request of MainActivity
        }
        return main;
    }

    private static View deve(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
