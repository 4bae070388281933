package com.zaldetec.blocks;

import static com.zaldetec.blocks.AppHarness.idle;
import static com.zaldetec.blocks.AppHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README): Robolectric, the host, launches the manifest's launcher activity against the
 * stand-in server, the privacy agreement is agreed to, the countdown runs out, and MainActivity
 * shows its three tabs; each is saved to target/start-<tab>.png and its text printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final int[] TABS = {R.id.main_bottom_menu_1, R.id.main_bottom_menu_2, R.id.main_bottom_menu_3};
    static final String[] TAB_NAMES = {"home", "develop", "my"};

    @Test
    public void start() throws Exception {
        AppHarness.server();
        Activity welcome = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.msg_ok).performClick();
        }
        MainActivity main = afterCountdown(welcome);
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            Thread.sleep(1000);
            idle();
            View screen = main.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            String file = "target/start-" + TAB_NAMES[i] + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("==== " + TAB_NAMES[i] + " tab (" + file + ") ====\n" + AppHarness.screenText(screen));
        }
    }

    /** Launches the activity the manifest names as launcher, with the intent the launcher sends. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the countdown out and starts the activity it asks for, as Android would. */
    static MainActivity afterCountdown(Activity welcome) {
        Intent[] next = new Intent[1];
        waitFor("the countdown to open MainActivity", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        return main;
    }
}
