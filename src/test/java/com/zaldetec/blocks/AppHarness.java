package com.zaldetec.blocks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.init.Init;
import com.zaldetec.blocks.util.Ones;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/** What the tests share: the stand-in server the app is pointed at, looper waits, logins, screen text. */
public final class AppHarness {
    private static StandInServer server;
    private static File data;

    private AppHarness() {
    }

    /** Starts the stand-in once, on a copy of stubs/server/data, and points the app at it. */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            data = Files.createTempDirectory("standin-data").toFile();
            Path from = new File("stubs/server/data").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = data.toPath().resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(to);
                    else Files.copy(p, to);
                }
            }
            server = StandInServer.start(0, data);
        }
        System.setProperty(openUrl.SERVER_SETTING, server.baseUrl());
        forgetFileProviderRoots();
        return server;
    }

    /**
     * FileProvider keeps each authority's roots in a static map, but Robolectric gives every test
     * new storage folders: a root kept from an earlier test would refuse this test's files.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Replaces a file of the server's data folder, e.g. dataFile("app/version.txt", "2"). */
    public static void dataFile(String path, String text) throws IOException {
        Files.write(data(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the server's data folder. */
    public static File data(String path) {
        return new File(data, path);
    }

    /** Gives the app its context the way its screens do, from a bare activity. */
    public static Activity init() throws IOException {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.mainInit(activity);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a user on the stand-in and logs the app in as it, as a login reply would. */
    public static int login(String userName, String pass) {
        String base = "http://www.app-server.example:8806/";
        openUrl.getTimeUrlText(base + "userRegister?username=" + userName + "&userpass=" + pass, "utf8", 10);
        String reply = openUrl.getTimeUrlText(base + "userLogin?username=" + userName + "&userpass=" + pass, "utf8", 10);
        login_save.saveLoginMsg(RuntimeEnvironment.getApplication(), reply, true);
        assertTrue(reply, Ones.isLogin);
        return login_save.getID(RuntimeEnvironment.getApplication());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of every shown TextView under v, one per line. */
    public static String screenText(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
