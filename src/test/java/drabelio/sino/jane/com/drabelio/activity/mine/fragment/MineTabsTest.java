/*
 * Robolectric tests for the profile tab and the account-list tab inside the personal-center
 * fragment. openTab signs in, starts MainActivity, taps the second navigation item and polls the
 * nested fragment managers until the requested tab has a view. The activity stays in main so tests
 * can read what it started. Some tests change server.store under its lock before opening a tab, to
 * set up unusual data. The tests then compare the shown texts, the dialog answers, the toasts and
 * the store contents.
 */
package drabelio.sino.jane.com.drabelio.activity.mine.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.fragment.MineFragment;
import drabelio.sino.jane.com.drabelio.activity.mine.MineNewAccountActivity;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.activity.start.MainActivity;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The 个人信息 and 我的账号 tabs of the personal center (a tall screen shows every row). */
@Config(qualifiers = "h1000dp")
public class MineTabsTest extends AppTest {
    /**
     * The order matches the fifteen expected strings in
     * profileShowsEveryFieldByNameAndLogsOutOnlyOnConfirm, since texts keeps the order of the ids
     * it is given.
     */
    private static final int[] FIELDS = {R.id.tv_name, R.id.tv_gender, R.id.tv_birth, R.id.tv_card, R.id.tv_job,
            R.id.tv_minzu, R.id.tv_gaverment, R.id.tv_type, R.id.tv_zhuanye, R.id.tv_phone, R.id.tv_email,
            R.id.tv_qq, R.id.tv_wangxintong, R.id.tv_techang, R.id.tv_unit};

    /**
     * Set by openTab; tests read the activities it starts, such as LoginActivity after logout or
     * MineNewAccountActivity after the add row.
     */
    private MainActivity main;

    /** Signs in, opens the personal center and returns the view of the given tab's fragment. */
    private View openTab(Class<? extends Fragment> tab) throws Exception {
        signIn("13800000001", "abc123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.navigation_2);
        // Draining the queue here means later getNextStartedActivity calls on main see only
        // activities started from the tab itself.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what signing in started
        }
        // One-element array so the polling lambda can assign the found view; a local variable
        // could not be reassigned inside it.
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment mine : main.getSupportFragmentManager().getFragments()) {
                // Only a MineFragment's children are searched; any other top-level fragment
                // contributes an empty list, so the loop body never runs for it.
                for (Fragment f : mine instanceof MineFragment ? mine.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    // The ternary keeps the earlier value when f is not the wanted tab, so one
                    // non-matching child cannot reset a view that was already found.
                    page[0] = tab.isInstance(f) ? f.getView() : page[0];
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * Casts each id's view to TextView, so every id passed must name a TextView in the given view,
     * or the cast or findViewById result fails.
     */
    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The account rows shown, as "type account". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only account rows carry tv_delete, so the header at child 0 and the trailing add row
            // are skipped. Six children give four rows.
            if (list.getChildAt(i).findViewById(R.id.tv_delete) != null) {
                rows.add(String.join(" ", texts(list.getChildAt(i), R.id.tv_type, R.id.tv_account_name)));
            }
        }
        return rows;
    }

    /** Taps the view and answers the AlertView it opens with its left or right button. */
    private static void confirm(View view, String message, int button) {
        // The dialog is found as ShadowDialog's latest one, so the click must open it
        // synchronously before this lookup.
        view.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(R.id.tv_alert_message)).getText().toString());
        alert.findViewById(button).performClick();
        // Either button must dismiss the dialog; the assertion checks that for both the cancel
        // (left) and confirm (right) paths.
        assertFalse(alert.isShowing());
    }

    @Test
    public void profileShowsEveryFieldByNameAndLogsOutOnlyOnConfirm() throws Exception {
        View info = openTab(UserInfoFragment.class);
        assertEquals(Arrays.asList("张明", "男", "1990-05-12", "210102199005120011", "宣传干事", "汉族", "党员", "骨干",
                "新闻学", "13800000001", "zhangming@example.com", "123456789", "zm2019", "时评文章", "市网信办"),
                texts(info, FIELDS));
        // The left button cancels: no activity starts and the saved profile bean stays. Only the
        // right button starts LoginActivity and removes the bean.
        confirm(info.findViewById(R.id.btn_logout), "确定退出?", R.id.tv_alert_left);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
        confirm(info.findViewById(R.id.btn_logout), "确定退出?", R.id.tv_alert_right);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
    }

    @Test
    public void profileShowsFallbackNamesForOtherCodesAndALongCardThroughRsa() throws Exception {
        // The card field is set to this text and the screen is expected to show whatever
        // RSA.decrypt returns for it, rather than the raw value.
        String card = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQ";
        synchronized (server.store) {
            Store.Profile p = server.store.person("1001").profile;
            // Codes outside the usual set: gender 2 shows 女, nation 99 shows 未知, politics 7 shows
            // 其他, classes 4 shows 专家 and speciality 8 shows 其他, as the assertion lists.
            p.gender = "2";
            p.identityCard = card;
            p.nation = "99";
            p.politics = "7";
            p.classes = "4";
            p.speciality = "8";
        }
        View info = openTab(UserInfoFragment.class);
        assertEquals(Arrays.asList("女", RSA.decrypt(card), "未知", "其他", "专家", "其他"),
                texts(info, R.id.tv_gender, R.id.tv_card, R.id.tv_minzu, R.id.tv_gaverment, R.id.tv_type, R.id.tv_techang));
    }

    @Test
    public void accountsListDeleteOnConfirmAndAddRow() throws Exception {
        RecyclerView list = openTab(UserAcountFragment.class).findViewById(R.id.recyclerview);
        // Six children are the header, four account rows and the add row.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals("账号类型", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("新浪微博 zhangming_wb", "微信账号 zhangming_wx", "抖音账号 zm_douyin", "新浪微博 zm_news"), rows(list));

        // Child 2 is the second account row (微信账号 zhangming_wx), because child 0 is the header.
        // After deletion the list drops to five children and the store to four accounts.
        confirm(list.getChildAt(2).findViewById(R.id.tv_delete), "是否删除该账号?", R.id.tv_alert_right);
        waitForToast("删除成功");
        waitFor(() -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("新浪微博 zhangming_wb", "抖音账号 zm_douyin", "新浪微博 zm_news"), rows(list));
        assertEquals(4, server.store.accounts.size());

        // After the delete the add row has moved to the last index, 4.
        list.getChildAt(4).findViewById(R.id.tv_add_new_account).performClick();
        assertEquals(MineNewAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountWithoutTypeIsShownAndDeletesItself() throws Exception {
        synchronized (server.store) {
            // Store entry 1 is the account shown as child 2. Its null type code makes the type
            // text empty.
            server.store.accounts.get(1).accountTypeCode = null;
        }
        RecyclerView list = openTab(UserAcountFragment.class).findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 6);
        // An empty type joined with a space leaves a leading space: "" plus " " plus
        // "zhangming_wx".
        assertEquals(" zhangming_wx", rows(list).get(1));
        confirm(list.getChildAt(2).findViewById(R.id.tv_delete), "是否删除该账号?", R.id.tv_alert_right);
        waitForToast("删除成功");
        // The null type code must not stop the delete request from naming the account, so the
        // entry with id a2 is gone from the store.
        assertNull(server.store.accounts.stream().filter(x -> "a2".equals(x.accountInfoId)).findAny().orElse(null));
    }

    @Test
    public void deleteCancelledOrRefusedKeepsTheAccountAndAnExpiredLoginLogsOut() throws Exception {
        RecyclerView list = openTab(UserAcountFragment.class).findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 6);
        // Cancelling with the left button keeps four shown rows and all five store accounts.
        confirm(list.getChildAt(1).findViewById(R.id.tv_delete), "是否删除该账号?", R.id.tv_alert_left);
        waitFor(() -> true);
        assertEquals(4, rows(list).size());
        assertEquals(5, server.store.accounts.size());

        synchronized (server.store) {
            // Removing the store entry behind child 2 makes the confirmed delete below fail with
            // 账号不存在, and the rows stay at four.
            server.store.accounts.remove(1);
        }
        confirm(list.getChildAt(2).findViewById(R.id.tv_delete), "是否删除该账号?", R.id.tv_alert_right);
        waitForToast("账号不存在");
        assertEquals(4, rows(list).size());

        synchronized (server.store) {
            // Clearing tokens invalidates the saved login, so the next delete returns the expiry
            // toast and opens LoginActivity. The store keeps its four accounts.
            server.store.tokens.clear();
        }
        confirm(list.getChildAt(1).findViewById(R.id.tv_delete), "是否删除该账号?", R.id.tv_alert_right);
        waitForToast("登录已失效,请重新登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, server.store.accounts.size());
    }
}
