/*
 * Drives the app's start through Robolectric. Each test starts the server with
 * AppHarness.server(), launches the launcher activity with StartApp.launch, and steps the welcome
 * activity's agreement dialog and countdown with StartApp.afterCountdown before checking
 * MainActivity's three tab fragments. The agreement is remembered in the "welcome" shared
 * preferences under "privacy", and two tests preset it to skip the dialog. assertShown is the
 * common check that one tab fragment is shown and the other two are hidden.
 */
package com.zaldetec.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaldetec.blocks.activity.main_acitvity_deve;
import com.zaldetec.blocks.activity.main_acitvity_home;
import com.zaldetec.blocks.activity.main_acitvity_my;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The start job: MyWelcome, the privacy agreement, the countdown and the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchAsksForTheAgreementThenReachesTheThreeTabs() throws Exception {
        AppHarness.server();
        Activity welcome = StartApp.launch();
        // With empty preferences, the agreement dialog is the latest dialog shown during launch.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("服务协议和隐私政策", ((TextView) agreement.findViewById(R.id.msg_title)).getText().toString());

        agreement.findViewById(R.id.msg_ok).performClick();
        // Clicking OK must store the agreement at once, before the countdown opens the next
        // screen.
        assertTrue(welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("privacy", false));
        MainActivity main = StartApp.afterCountdown(welcome);
        // The welcome activity finishes once it has started MainActivity.
        assertTrue(welcome.isFinishing());

        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // The tabs are read by position, so the fragments must be in home, develop, my order.
        assertTrue(tabs.get(0) instanceof main_acitvity_home && tabs.get(1) instanceof main_acitvity_deve && tabs.get(2) instanceof main_acitvity_my);
        assertShown(tabs, 0);
        main.findViewById(R.id.main_bottom_menu_2).performClick();
        AppHarness.idle();
        assertShown(tabs, 1);
        main.findViewById(R.id.main_bottom_menu_3).performClick();
        AppHarness.idle();
        assertShown(tabs, 2);
        assertTrue(main.findViewById(R.id.main_bottom_menu_3).isSelected());
        // Going back to the first tab checks that hiding and showing work in both directions, not
        // only forward.
        main.findViewById(R.id.main_bottom_menu_1).performClick();
        AppHarness.idle();
        assertShown(tabs, 0);
    }

    @Test
    public void aLaunchAfterAgreeingGoesStraightToTheCountdown() throws Exception {
        AppHarness.server();
        // commit() writes synchronously, so the launch that follows already reads the agreement as
        // given.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
        Activity welcome = StartApp.launch();
        assertNull(ShadowDialog.getLatestDialog());
        // The time view showing a single digit from 1 to 5 proves the countdown is running without
        // a dialog in the way.
        AppHarness.waitFor("the countdown", () -> ((TextView) welcome.findViewById(R.id.time)).getText().toString().matches("[1-5]"));
        StartApp.afterCountdown(welcome);
    }

    @Test
    public void backDuringTheCountdownLeavesTheAppClosed() throws Exception {
        AppHarness.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putBoolean("privacy", true).commit();
        Activity welcome = StartApp.launch();
        // Back is pressed while the countdown is still running.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        AppHarness.waitFor("the countdown's last second", () -> "1".equals(((TextView) welcome.findViewById(R.id.time)).getText().toString()));
        // The test waits until no thread's stack mentions MyWelcome$time_thread, so the countdown
        // has fully ended before the check below.
        AppHarness.waitFor("the countdown's end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.toString(stack).contains("MyWelcome$time_thread")));
        AppHarness.idle();
        // The ended countdown must not have started MainActivity, because the welcome activity was
        // already finishing.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsThreeTabs() throws Exception {
        AppHarness.server();
        // MainActivity is built directly, with no welcome activity or countdown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_bottom_menu_3).performClick();
        AppHarness.idle();
        // recreate() destroys and rebuilds the activity, and its fragment manager restores the
        // fragments.
        controller.recreate();
        AppHarness.idle();
        MainActivity main = controller.get();
        List<Fragment> tabs = new java.util.ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Filtering by class ignores any other fragment the manager holds; a size of three
            // shows that recreation did not add a second set.
            if (f instanceof main_acitvity_home || f instanceof main_acitvity_deve || f instanceof main_acitvity_my) tabs.add(f);
        }
        assertEquals(3, tabs.size());
        // After recreation the first tab is shown, even though the third was picked before.
        assertShown(tabs, 0);
        main.findViewById(R.id.main_bottom_menu_2).performClick();
        AppHarness.idle();
        assertShown(tabs, 1);
    }

    private static void assertShown(List<Fragment> tabs, int shown) {
        for (int i = 0; i < 3; i++) {
            // isHidden must be true exactly for the indices other than shown; for example, shown =
            // 1 expects tabs 0 and 2 hidden and tab 1 not hidden.
            assertEquals("tab " + i, i != shown, tabs.get(i).isHidden());
        }
        assertFalse(tabs.get(shown).getView().getVisibility() != android.view.View.VISIBLE);
    }
}
