/*
 * Robolectric tests for the change-password screen in its plain, first-login (saveState) and
 * expired (flag "changePsw") forms. open signs in and starts the screen with the given extras, and
 * change fills the original and the two new fields and saves. The tests compare the server's
 * stored password and the locally saved one with MD5 hashes. They also check the person state,
 * whether the screen finishes and which screen it starts next.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password; the first-login (saveState) and expired (flag changePsw) variants. */
public class MineResetPswTest extends AppTest {
    /**
     * The server and the saved preferences both hold MD5 hashes, so the new password is compared
     * in that form.
     */
    private static final String NEW_MD5 = AppMD5Util.getMD5("newpass1");

    /** Signs in, then opens the screen with the given extras, as MineFragment or MainActivity do. */
    private MineResetPswActivity open(String phone, String password, Intent extras) throws Exception {
        signIn(phone, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineResetPswActivity.class).putExtras(extras);
        return Robolectric.buildActivity(MineResetPswActivity.class, intent).setup().get();
    }

    private static void change(MineResetPswActivity a, String original, String psw1, String psw2) {
        type(a, R.id.edt_original_psw, original);
        type(a, R.id.edt_psw_1, psw1);
        type(a, R.id.edt_psw_2, psw2);
        click(a, R.id.btn_save);
    }

    private String serverPassword(String phone) {
        synchronized (server.store) {
            return server.store.personByPhone(phone).password;
        }
    }

    @Test
    public void changeSavesTheNewPassword() throws Exception {
        MineResetPswActivity a = open("13800000001", "abc123", new Intent());
        change(a, "abc123", "newpass1", "newpass1");
        waitForToast("密码修改成功!");
        assertTrue(a.isFinishing());
        assertEquals(NEW_MD5, serverPassword("13800000001"));
        assertEquals(NEW_MD5, MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY));
        // In the plain form a successful change only finishes the screen and starts nothing else.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void badNewPasswordsAreRefusedBeforeSending() throws Exception {
        MineResetPswActivity a = open("13800000001", "abc123", new Intent());
        // The checks run in this order: empty new password, 5 and 19 characters (outside 6–18),
        // empty confirmation, a confirmation that is too short, and only then a mismatch. A short
        // confirmation is therefore reported as a format error, not a mismatch.
        String[][] cases = {
                {"", "", "请输入新密码"},
                {"abc12", "abc12", "新密码为6-18位数字字母"},
                {"abcdefghij123456789", "abcdefghij123456789", "新密码为6-18位数字字母"},
                {"newpass1", "", "请输入确认新密码"},
                {"newpass1", "new1", "新密码为6-18位数字字母"},
                {"newpass1", "newpass2", "两次输入的新密码不一致"}};
        for (String[] c : cases) {
            change(a, "abc123", c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The stored hash must still be the old one, because none of these cases may reach the
        // server.
        assertEquals(AppMD5Util.getMD5("abc123"), serverPassword("13800000001"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongOriginalIsRefusedByTheServer() throws Exception {
        MineResetPswActivity a = open("13800000001", "abc123", new Intent());
        change(a, "abc124", "newpass1", "newpass1");
        waitForToast("原始密码输入错误!");
        assertFalse(a.isFinishing());
        assertEquals(AppMD5Util.getMD5("abc123"), serverPassword("13800000001"));
        // A refused change must leave the old hash in both places: on the server and in the local
        // preferences.
        assertEquals(AppMD5Util.getMD5("abc123"), MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY));
    }

    /** Signs in the seed person whose first password change is due and opens the screen in that mode. */
    private MineResetPswActivity openFirstLogin() throws Exception {
        synchronized (server.store) {
            // Person 13800000002 has to be marked SMS-verified in the store before signing in; the
            // screen is then opened with saveState set.
            server.store.personByPhone("13800000002").smsVerified = true;
        }
        return open("13800000002", "pass456", new Intent().putExtra("saveState", true));
    }

    @Test
    public void firstLoginAlsoSetsStateOne() throws Exception {
        MineResetPswActivity a = openFirstLogin();
        change(a, "pass456", "newpass1", "newpass1");
        waitFor(a::isFinishing);
        assertEquals(NEW_MD5, serverPassword("13800000002"));
        synchronized (server.store) {
            // Besides the new password, the first-login form must set the person's state to "1" on
            // the server and in the saved user bean.
            assertEquals("1", server.store.personByPhone("13800000002").profile.personState);
        }
        LoginEntityBean saved = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        assertEquals("1", saved.getPersonState());
        assertEquals(NEW_MD5, MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY));
    }

    @Test
    public void firstLoginWithWrongOriginalKeepsStateAndPassword() throws Exception {
        MineResetPswActivity a = openFirstLogin();
        change(a, "pass457", "newpass1", "newpass1");
        waitForToast("原始密码输入错误!");
        assertFalse(a.isFinishing());
        synchronized (server.store) {
            // After a failed first-login change the state stays null on the server and in the
            // saved bean, and the old hash stays saved.
            assertNull(server.store.personByPhone("13800000002").profile.personState);
        }
        assertNull(((LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY)).getPersonState());
        assertEquals(AppMD5Util.getMD5("pass456"), MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY));
    }

    @Test
    public void expiredVariantReturnsToLogin() throws Exception {
        MineResetPswActivity a = open("13800000001", "abc123", new Intent().putExtra("flag", "changePsw"));
        change(a, "abc123", "newpass1", "newpass1");
        waitForToast("密码修改成功!");
        // In the expired form a success must start the login screen as well as finish this one.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(NEW_MD5, serverPassword("13800000001"));
    }
}
