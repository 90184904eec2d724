/*
 * Robolectric tests for LoginActivity's checks and flows: field validation, the icon toggles,
 * password login, the SMS code step for a first login, the 60-second resend countdown, and falling
 * back to a code after three wrong passwords. Each test builds a fresh login screen with open and
 * taps login through loginExpecting. loginExpecting clears old toasts so each check sees only the
 * toast from that tap. The last test clears server tokens to show that an expired saved login
 * sends MainActivity back to login.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, login SMS code, expired login. */
public class LoginTest extends AppTest {

    /**
     * Typing happens after setup, so the screen's text listeners see both values.
     */
    private LoginActivity open(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_psw, password);
        return login;
    }

    private static void loginExpecting(LoginActivity login, String toast) throws Exception {
        ShadowToast.reset();
        click(login, R.id.btn_login);
        waitForToast(toast);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the given view, which tests compare against to
     * see which input group is showing.
     */
    private static int shown(LoginActivity login, int id) {
        return login.findViewById(id).getVisibility();
    }

    /** Asks for a code, types what the server sent and logs in: MainActivity opens. */
    private void loginWithCode(LoginActivity login, String phone) throws Exception {
        // Requires the code view to be visible already, which the callers ensure through a first
        // login or three failed passwords.
        click(login, R.id.btn_get_check_num);
        waitForToast("发送成功");
        type(login, R.id.edt_check_num, server.lastCode(phone));
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void rightPasswordOpensMainWithTokenAndProfileSaved() throws Exception {
        LoginActivity login = open("13800000001", "abc123");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        String token = MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY);
        synchronized (server.store) {
            // The saved token must map to person 1001 in the store's token table, tying the local
            // session to the server's.
            assertEquals("1001", server.store.tokens.get(token));
        }
        LoginEntityBean profile = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        assertEquals("1001", profile.getPersonInfoId());
        assertEquals("13800000001", MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY));
        // The password is saved as its MD5 digest, not as the typed text.
        assertEquals(AppMD5Util.getMD5("abc123"), MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY));
    }

    @Test
    public void inputChecksAndUnknownPhone() throws Exception {
        LoginActivity login = open("", "abc123");
        loginExpecting(login, "请输入手机号码");
        // Ten digits, one short, give the format error rather than the unregistered-phone error.
        type(login, R.id.edt_phone, "1380000000");
        loginExpecting(login, "手机号码输入有误");
        type(login, R.id.edt_phone, "13800000001");
        type(login, R.id.edt_psw, "");
        loginExpecting(login, "请输入密码");
        type(login, R.id.edt_phone, "13900000000");
        type(login, R.id.edt_psw, "abc123");
        loginExpecting(login, "该手机号未注册");
        // An unknown phone leaves the screen in password mode: the password view is shown and the
        // code view hidden.
        assertEquals(View.VISIBLE, shown(login, R.id.view_psw));
        assertEquals(View.GONE, shown(login, R.id.view_check_num));
    }

    @Test
    public void phoneTagClearAndShowPasswordIcons() {
        LoginActivity login = open("", "");
        assertEquals(View.GONE, shown(login, R.id.img_tag));
        assertEquals(View.GONE, shown(login, R.id.img_psw_clear));
        // Any text shows the phone tag and the password clear icon. Emptying a field hides them
        // again, as the clear tap and the emptied phone show.
        type(login, R.id.edt_phone, "138");
        type(login, R.id.edt_psw, "secret");
        assertEquals(View.VISIBLE, shown(login, R.id.img_tag));
        assertEquals(View.VISIBLE, shown(login, R.id.img_psw_clear));
        EditText psw = login.findViewById(R.id.edt_psw);
        // Each tap of the eye toggles between plain text and PasswordTransformationMethod,
        // starting from masked.
        click(login, R.id.img_psw_see);
        assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.img_psw_see);
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.img_psw_clear);
        assertEquals("", psw.getText().toString());
        assertEquals(View.GONE, shown(login, R.id.img_psw_clear));
        type(login, R.id.edt_phone, "");
        assertEquals(View.GONE, shown(login, R.id.img_tag));
    }

    @Test
    public void firstLoginAsksForTheSmsCode() throws Exception {
        LoginActivity login = open("13800000002", "pass456");
        assertEquals(View.GONE, shown(login, R.id.view_check_num));
        // The first login attempt for this phone reveals the code view. The next tap, with an
        // empty code, asks for the code.
        loginExpecting(login, "初次登录请通过手机验证码验证");
        assertEquals(View.VISIBLE, shown(login, R.id.view_check_num));
        loginExpecting(login, "请输入手机验证码");
        loginWithCode(login, "13800000002");
    }

    @Test
    public void codeButtonSendsACodeAndCountsDown() throws Exception {
        LoginActivity login = open("13800000002", "pass456");
        loginExpecting(login, "初次登录请通过手机验证码验证");
        TextView button = login.findViewById(R.id.btn_get_check_num);
        button.performClick();
        waitForToast("发送成功");
        assertTrue(server.lastCode("13800000002").matches("\\d{6}"));
        assertFalse(button.isEnabled());
        // After 10 of the 60 seconds the button reads 50s and is still disabled. After 50 more
        // seconds, 60 in all, it is enabled and shows its label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50s", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void threeWrongPasswordsLeaveOnlyTheCode() throws Exception {
        LoginActivity login = open("13800000001", "wrong1");
        loginExpecting(login, "密码错误");
        loginExpecting(login, "密码错误");
        assertEquals(View.VISIBLE, shown(login, R.id.view_psw));
        // The third consecutive failure hides the password view and shows the code view.
        loginExpecting(login, "密码错误3次,请通过手机验证码登录");
        assertEquals(View.GONE, shown(login, R.id.view_psw));
        assertEquals(View.VISIBLE, shown(login, R.id.view_check_num));
        type(login, R.id.edt_psw, "abc123");
        type(login, R.id.edt_check_num, "000000");
        // Once locked, even the right password with a wrong code is refused with the
        // too-many-failures toast, before loginWithCode completes.
        loginExpecting(login, "密码错误次数过多,请通过手机验证码登录");
        loginWithCode(login, "13800000001");
    }

    @Test
    public void expiredLoginLogsOut() throws Exception {
        signIn("13800000001", "abc123");
        synchronized (server.store) {
            server.store.tokens.clear();
        }
        // Clears the starts recorded during signIn, so waitForStart returns the intent
        // MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = waitForStart(main);
        waitForToast("登录已失效,请重新登录");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the intent flags to just these two and requires both, so login opens as a fresh
        // task in place of the old stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
        // Logging out removes the profile bean and leaves the token stored as an empty string.
        assertEquals("", MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY));
    }
}
