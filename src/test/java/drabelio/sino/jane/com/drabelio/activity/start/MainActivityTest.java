/*
 * Robolectric tests for MainActivity after sign-in. They cover the notification prompt, switching
 * tabs, push tags and device info sent to the server, the double-back exit, tab restore after
 * recreation, a once-a-day cache clear, the expired-password dialog, and the first screen chosen
 * from personState. open sets the person's state in server.store under its lock, then signs in and
 * builds the activity. It keeps the controller so a test can recreate the activity.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.umeng.message.PushAgent;

import java.io.File;
import java.util.List;
import java.util.Map;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.fragment.MainFragment;
import drabelio.sino.jane.com.drabelio.activity.mine.MineAccountListActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.MineResetPswActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.MineSetUserInfoActivity;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.ui.AlertView;
import drabelio.sino.jane.com.drabelio.ui.NotificationAlertView;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, routing by the person's state. */
public class MainActivityTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long suffix makes the product
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<MainActivity> controller;

    /** Sets the person's state on the server, signs in and opens the main screen. */
    private MainActivity open(String state) throws Exception {
        synchronized (server.store) {
            // The state is written under the store lock before sign-in, so the profile returned at
            // login carries it.
            server.store.personByPhone("13800000001").profile.personState = state;
        }
        // Clears any profile saved by an earlier open in the same test, so the one present
        // afterwards comes from this sign-in.
        MySpUtils.getInstance().remove(MySpKey.SP_USER_ALL_INFO_KEY);
        signIn("13800000001", "abc123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainScreenTabsNotificationsTagsAndExit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications reported as disabled, the main screen shows a NotificationAlertView.
        // Its right button opens the app's notification settings for this package.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = open("4");

        Dialog alert = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof NotificationAlertView).findFirst().get();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.tv_alert_right).performClick();
        assertFalse(alert.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // The activity's fragment manager holds the task tab first and the mine tab second. Only
        // one of them is shown at a time.
        Fragment tasks = tabs.get(0), mine = tabs.get(1);
        assertTrue(tasks instanceof MainFragment && !tasks.isHidden() && mine.isHidden());
        click(main, R.id.navigation_2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tasks.isHidden() && !mine.isHidden());
        click(main, R.id.navigation_1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!tasks.isHidden() && mine.isHidden());

        List<String>[] tags = new List[1];
        // The assertion on the next line expects this callback to have run before addTags returns.
        // The four tags must be among those registered for the signed-in person.
        PushAgent.getInstance(app).getTagManager().addTags((ok, result) -> tags[0] = result.tags);
        assertTrue(tags[0].containsAll(List.of("210", "2101", "2102", "21012")));

        // Phone details reach the store asynchronously, so the test polls before reading the first
        // entry: person id, phone number and Build.BRAND.
        waitFor(() -> !server.store.phoneInfos.isEmpty());
        Map<String, String> info = server.store.phoneInfos.get(0);
        assertEquals("1001", info.get("personInfoId"));
        assertEquals("13800000001", info.get("mobileNum"));
        assertEquals(Build.BRAND, info.get("phoneType"));

        // The first back only shows 再点一次退出. After 1.1 s the window has passed, so the second back
        // counts as a first press again and the activity stays. The third back, inside the window,
        // finishes it and sets isNormalExit.
        back(main);
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing() && MainActivity.isNormalExit);
    }

    /** Brought back after a rotation: one tab of each kind, the one shown still shown. */
    @Test
    public void recreatedScreenKeepsOneOfEachTab() throws Exception {
        click(open("4"), R.id.navigation_2);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = controller.recreate().get().getSupportFragmentManager().getFragments();
        // Only fragments placed in frame_layout count as tabs. Exactly two must remain after
        // recreation, the first hidden and the second, the mine tab, shown.
        tabs.removeIf(tab -> tab.getId() != R.id.frame_layout);
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isHidden() && !tabs.get(1).isHidden());
    }

    @Test
    public void cachesAreClearedOnceADay() throws Exception {
        signIn("13800000001", "abc123");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        // Three last-clear times: never (0), 23 hours ago and 25 hours ago. Only the 25-hour case
        // is more than a day old and deletes old.tmp.
        long[] lastTimes = {0, System.currentTimeMillis() - 23 * 3600 * 1000L, System.currentTimeMillis() - 25 * 3600 * 1000L};
        boolean[] cleared = {false, false, true};
        for (int i = 0; i < lastTimes.length; i++) {
            // createNewFile returns false when the file is still there from a previous round, so
            // exists() covers that case.
            assertTrue(cached.createNewFile() || cached.exists());
            MySpUtils.getInstance().set(MySpKey.LAST_TIME, lastTimes[i]);
            long before = System.currentTimeMillis();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(cleared[i], !cached.exists());
            long stored = MySpUtils.getInstance().getLong(MySpKey.LAST_TIME, 0);
            // LAST_TIME is rewritten to a time at or after before when it was 0 or the cache was
            // cleared. At 23 hours it keeps its old value.
            assertEquals(lastTimes[i] == 0 || cleared[i], stored >= before);
        }
    }

    @Test
    public void expiredPasswordAsksToChangeIt() throws Exception {
        synchronized (server.store) {
            // The password time moves back 91 days and stays that way for both rounds of the loop,
            // so each open shows the expired-password AlertView.
            server.store.personByPhone("13800000001").pswTime -= 91 * DAY;
        }
        for (int tap : new int[]{R.id.tv_alert_right, R.id.tv_alert_left}) {
            MainActivity main = open("4");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertView && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(tap).performClick();
            Intent next = waitForStart(main);
            // The right button opens MineResetPswActivity with flag changePsw. The left button
            // logs out to LoginActivity and drops the saved profile.
            if (tap == R.id.tv_alert_right) {
                assertEquals(MineResetPswActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("changePsw", next.getStringExtra("flag"));
            } else {
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
            }
        }
    }

    @Test
    public void personStateChoosesTheFirstScreen() throws Exception {
        // A null state starts MineResetPswActivity, 1 and 2 start MineSetUserInfoActivity, and 3
        // starts MineAccountListActivity. Every screen gets saveState true, and only state 3 also
        // finishes MainActivity.
        String[] states = {null, "1", "2", "3"};
        Class<?>[] screens = {MineResetPswActivity.class, MineSetUserInfoActivity.class,
                MineSetUserInfoActivity.class, MineAccountListActivity.class};
        for (int i = 0; i < states.length; i++) {
            MainActivity main = open(states[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("saveState", false));
            assertEquals("3".equals(states[i]), main.isFinishing());
        }
    }
}
