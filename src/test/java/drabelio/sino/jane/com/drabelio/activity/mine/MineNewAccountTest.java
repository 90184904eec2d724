/*
 * Robolectric tests for the screen that links an extra account to the signed-in person 1001.
 * pickType opens the type popup, turns its wheel and confirms or cancels, and save fills both
 * fields and presses save. The tests check the server's account list, which starts with five
 * entries, the toast order of the screen's local checks, and the clear and show-password icons.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.view.WheelView;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a linked account. */
public class MineNewAccountTest extends AppTest {

    private MineNewAccountActivity open() throws Exception {
        signIn("13800000001", "abc123");
        return Robolectric.setupActivity(MineNewAccountActivity.class);
    }

    /** Opens the type wheel, scrolls it to the given row and presses 确定 or 取消. */
    private static void pickType(MineNewAccountActivity a, int row, int button) {
        click(a, R.id.tv_type);
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        // Idling the main looper lets the popup lay out first; until then the wheel's height is
        // zero and the scroll below would go nowhere.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WheelView wheel = popup.getContentView().findViewById(R.id.wheel_view);
        // Each row is a third of the wheel's height, so row 3 scrolls one full height and row 0
        // leaves the wheel where it starts.
        wheel.scrollTo(0, row * wheel.getHeight() / 3);
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    private static void save(MineNewAccountActivity a, String account, String password) {
        type(a, R.id.edt_account, account);
        type(a, R.id.edt_psw, password);
        click(a, R.id.btn_save);
    }

    @Test
    public void savedAccountOfTheChosenTypeIsOnTheServer() throws Exception {
        MineNewAccountActivity a = open();
        pickType(a, 3, R.id.tv_ok);
        assertEquals("新浪微博", text(a, R.id.tv_type));
        // The account has spaces on both sides, but the server must receive the trimmed 16
        // characters, RSA-encrypted; row 3 (新浪微博) is stored as type code "2".
        save(a, " abcdefghijklmnop ", "abcdefghijkl123456");
        waitForToast("添加成功");
        assertTrue(a.isFinishing());
        // Index 5 is the sixth entry, the one this save added after the five the store starts
        // with.
        Store.Account added = server.store.accounts.get(5);
        assertEquals("1001", added.personInfoId);
        assertEquals("2", added.accountTypeCode);
        assertEquals(RSA.encrypt("abcdefghijklmnop"), added.account);
        assertEquals("210100", added.organCode);
    }

    @Test
    public void accountRefusedByTheServerIsNotReportedAdded() throws Exception {
        MineNewAccountActivity a = open();
        pickType(a, 3, R.id.tv_ok);
        synchronized (server.store) {
            // Removing person 1001 from the store makes the server refuse the save; the count
            // check that follows shows nothing was added.
            server.store.people.remove(server.store.person("1001"));
        }
        save(a, "abcdefghijkl", "abcdefghijkl123");
        waitForToast("账号信息不完整");
        assertFalse(a.isFinishing());
        assertEquals(5, server.store.accounts.size());
    }

    @Test
    public void checksAccountTypeAndPasswordInOrder() throws Exception {
        MineNewAccountActivity a = open();
        // The account is trimmed before its checks: " abc12 " is 5 characters and the other
        // account is 17, both outside 6–16. The type is checked before the password, so the last
        // case fails on the type even though its password is also empty.
        String[][] cases = {
                {"   ", "abc123", "请输入账号"},
                {" abc12 ", "abc123", "请输入6-16位带数字、字母、汉字的账号"},
                {"abcdefghijklmnopq", "abc123", "请输入6-16位带数字、字母、汉字的账号"},
                {"abc123", "", "请选择类型"}};
        for (String[] c : cases) {
            save(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Cancelling the wheel must leave the type unchosen, so the next save still fails on the
        // type.
        pickType(a, 2, R.id.tv_cancle);
        save(a, "abc123", "abc123");
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        pickType(a, 0, R.id.tv_ok);
        assertEquals("微信账号", text(a, R.id.tv_type));
        // Passwords are trimmed as well: two spaces count as empty, "12345 " counts as 5
        // characters, and the 19-character one is over the 18 limit.
        String[][] passwords = {{"  ", "请输入密码"}, {"12345 ", "请输入6-18位带数字、字母的密码"},
                {"abcdefghijklmnopqrs", "请输入6-18位带数字、字母的密码"}};
        for (String[] c : passwords) {
            save(a, "abc123", c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> true);
        assertFalse(a.isFinishing());
        assertEquals(5, server.store.accounts.size());
    }

    @Test
    public void clearAndShowHideIcons() throws Exception {
        MineNewAccountActivity a = open();
        EditText psw = a.findViewById(R.id.edt_psw);
        type(a, R.id.edt_account, "abc");
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_account_tag).getVisibility());
        click(a, R.id.img_account_clear);
        assertEquals("", text(a, R.id.edt_account));
        assertEquals(View.GONE, a.findViewById(R.id.img_account_tag).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_account_clear).getVisibility());

        type(a, R.id.edt_psw, "secret1");
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(a, R.id.img_psw_see);
        assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Switching to the visible form must keep the cursor at the end of "secret1", which is
        // position 7.
        assertEquals(7, psw.getSelectionEnd());
        click(a, R.id.img_psw_see);
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(a, R.id.img_psw_clear);
        assertEquals("", psw.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.img_psw_clear).getVisibility());
    }
}
