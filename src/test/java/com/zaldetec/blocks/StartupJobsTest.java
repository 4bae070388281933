/*
 * Exercises the app's start-up jobs against the local server. Prefetches fill static fields of
 * Ones, a stored login token logs the user in, and the update dialog downloads with pause and
 * resume and then installs. The tests also cover a forced update, a notice shown until
 * acknowledged, the manual update check on the my tab, and fetches that fail. Every test starts
 * with the agreement given and Ones' version, forced-version and notice fields reset. Tests
 * rewrite the server's data files with dataFile, and the @After step puts those files and the
 * server URL property back.
 */
package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.dataFile;
import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.update.downButton;
import com.zaldetec.blocks.util.Ones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The start-up jobs against the stand-in: prefetches and token login, update, notice, check update. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    private StandInServer server;

    @Before
    public void agreed() throws Exception {
        server = AppHarness.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
        // These are baseline values the tests compare against; for example, the failure test
        // expects serverVersionNum to still be 1 after a bad version file.
        Ones.serverVersionNum = 1;
        Ones.mustUpdateVersion = 0;
        Ones.notice = "";
    }

    @After
    public void restoreData() throws Exception {
        // Restores the files the tests rewrite; update.apk is copied back from stubs/server/data
        // over the large one the download test writes.
        dataFile("app/version.txt", "1");
        dataFile("app/update_must.txt", "1");
        dataFile("app/notice.txt", "");
        Files.copy(new File("stubs/server/data/app/update.apk").toPath(), AppHarness.data("app/update.apk").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The failure test points this property at an unused port, and restoring it here keeps
        // later tests working even if that test stops early.
        System.setProperty(openUrl.SERVER_SETTING, server.baseUrl());
    }

    @Test
    public void startPrefetchesIntoOnesAndLogsInWithTheStoredToken() throws Exception {
        // The uid returned here is the id that the stored login must report after launch.
        int uid = AppHarness.login("starter01", "pass123");
        // The fields are cleared first, so the wait below only passes once the launch has filled
        // them again.
        Ones.isLogin = false;
        Ones.homeNewestWorks = null;
        Ones.homeRecommendWorks = null;
        Ones.contactUsUrl = "";
        dataFile("app/notice.txt", "今晚十点维护");

        Activity welcome = StartApp.launch();
        waitFor("the prefetches and the token login", () -> Ones.isLogin && Ones.homeNewestWorks != null
                && Ones.homeRecommendWorks != null && Ones.contactUsUrl.length() > 0 && Ones.notice.length() > 0);
        assertEquals("今晚十点维护", Ones.notice);
        assertEquals(server.baseUrl() + "/contact/index.html", Ones.contactUsUrl);
        assertTrue(Ones.homeNewestWorks, Ones.homeNewestWorks.startsWith("["));
        assertTrue(Ones.homeRecommendWorks, Ones.homeRecommendWorks.startsWith("["));
        // login_save.getID reads the saved user id, which proves the token login stored the same
        // user.
        assertEquals(uid, com.zaldetec.blocks.activity.my.login_save.getID(welcome));
        StartApp.afterCountdown(welcome);
    }

    @Test
    public void aNewerVersionDownloadsPausesResumesAndInstalls() throws Exception {
        dataFile("app/version.txt", "2");
        // 3 << 20 is 3,145,728 bytes, large enough that a click can pause the download before it
        // ends. The i * 31 pattern, cut to a byte, lets the final comparison catch chunks written
        // in the wrong place.
        byte[] apk = new byte[3 << 20];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        Files.write(AppHarness.data("app/update.apk").toPath(), apk);

        MainActivity main = StartApp.afterCountdown(StartApp.launch());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(Files.readString(AppHarness.data("app/update_content.txt").toPath()),
                ((TextView) update.findViewById(R.id.textView3)).getText().toString());
        // textView5 is visible for an optional update; the forced-update test expects it to be
        // GONE.
        assertEquals(View.VISIBLE, update.findViewById(R.id.textView5).getVisibility());

        // button1 starts the download and hides itself.
        update.findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, update.findViewById(R.id.button1).getVisibility());
        downButton progress = update.findViewById(R.id.down_but);
        // The downloader writes the partial file here while it runs.
        File file = new File(main.getExternalCacheDir(), "FileDownloader/update.apk");
        // Each click on the progress button toggles between downloading and paused.
        progress.performClick();
        waitFor("the pause", () -> file.length() > 0);
        idle();
        // The downButton label is read from the text it draws.
        assertEquals("[已暂停]点击继续下载", drawnText(progress));
        long partial = file.length();
        assertTrue("paused at " + partial, partial < apk.length);

        progress.performClick();
        // The second click resumes and the third pauses again, so the file must grow past the
        // first pause.
        progress.performClick();
        waitFor("the second pause", () -> file.length() > partial);
        idle();
        assertEquals("[已暂停]点击继续下载", drawnText(progress));
        assertTrue("paused again at " + file.length(), file.length() < apk.length);

        progress.performClick();
        Intent[] install = new Intent[1];
        // Started activities are drained one by one, keeping the first ACTION_VIEW intent, since
        // other intents may come first.
        waitFor("the install intent", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.zaldetec.blocks.fileProvider", install[0].getData().getAuthority());
        // The finished download, copied to yjw.apk in the external cache, must match the served
        // bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalCacheDir(), "yjw.apk").toPath()));
    }

    @Test
    public void aForcedUpdateCannotBeClosed() throws Exception {
        // Setting both the server version and the forced version to 3 makes the update forced, so
        // textView5 is hidden and back does not close the dialog.
        dataFile("app/version.txt", "3");
        dataFile("app/update_must.txt", "3");
        StartApp.afterCountdown(StartApp.launch());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.GONE, update.findViewById(R.id.textView5).getVisibility());
        update.onBackPressed();
        assertTrue(update.isShowing());
    }

    @Test
    public void aNoticeShowsOnceUntilItIsAcknowledged() throws Exception {
        dataFile("app/notice.txt", "新学期活动开始了");
        StartApp.afterCountdown(StartApp.launch());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("新学期活动开始了", ((TextView) notice.findViewById(R.id.textView3)).getText().toString());
        // button1 acknowledges the notice and closes the dialog.
        notice.findViewById(R.id.button1).performClick();
        idle();
        assertFalse(notice.isShowing());

        // A fresh MainActivity shows no new dialog: the latest dialog is still the acknowledged
        // notice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void checkUpdateOnTheMyTabSaysTheVersionIsCurrent() throws Exception {
        // The server's version file is still "1", so the check from the my tab reports the version
        // as current.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_menu_3).performClick();
        idle();
        main.findViewById(R.id.ll_update).performClick();
        waitFor("the toast", () -> "当前版本已经是最新版本!".equals(AppHarness.toast()));
    }

    @Test
    public void fetchFailuresComeBackAsErrorTextAndLeaveTheVersionAlone() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the fetch fails; it returns text
        // that starts with the error prefix instead of null.
        System.setProperty(openUrl.SERVER_SETTING, "http://127.0.0.1:1");
        String reply = openUrl.getTimeUrlText("https://storage.example/blocks/app/version.txt", "utf8", 5);
        assertNotNull(reply);
        assertTrue(reply, reply.startsWith("错误"));
        System.setProperty(openUrl.SERVER_SETTING, server.baseUrl());

        // A version that is not a number leaves serverVersionNum at 1, and no update dialog shows.
        dataFile("app/version.txt", "2a");
        StartApp.afterCountdown(StartApp.launch());
        assertEquals(1, Ones.serverVersionNum);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text a view draws, as the user reads it. */
    private static String drawnText(View v) {
        // A one-element array lets the anonymous Canvas store the captured string where this
        // method can read it.
        String[] drawn = {null};
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still gets a
        // 1x1 bitmap.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // If several strings are drawn, only the last one is kept.
                drawn[0] = text;
            }
        });
        // Null means the view drew no text.
        return drawn[0];
    }
}
