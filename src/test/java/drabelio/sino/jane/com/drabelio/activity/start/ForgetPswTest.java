/*
 * Robolectric tests for the two-step forgotten-password flow. The first screen validates the
 * phone, asks the server for a code and checks the code. It then starts the reset screen, which
 * validates the new password pair. server.lastCode gives the code the server sent, so the full
 * flow can end with signing in under the new password.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forgotten password, code first, then a new password. */
public class ForgetPswTest extends AppTest {
    private static final String PHONE = "13800000001";

    private static void clickExpecting(Activity activity, int id, String toast) throws Exception {
        // Recorded toasts are cleared first, so the wait can only be satisfied by the toast raised
        // by this click.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    /** Opens the code screen from login's 忘记密码? and asks for a code for the phone. */
    private ForgetPswCodeActivity askCode(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_activity_forget_psw);
        // The code screen is built from the intent that login's link started, so it runs as it
        // would when opened from login.
        ForgetPswCodeActivity code = Robolectric.buildActivity(ForgetPswCodeActivity.class, waitForStart(login)).setup().get();
        type(code, R.id.edt_forget_psw_phone, phone);
        clickExpecting(code, R.id.btn_get_forget_psw_code, "发送成功");
        return code;
    }

    @Test
    public void resetWithTheCodeThenLoginWithTheNewPassword() throws Exception {
        ForgetPswCodeActivity code = askCode(PHONE);
        // The code typed is the last one the server issued for this phone, which lets the happy
        // path pass the code check.
        type(code, R.id.edt_forget_psw_code, server.lastCode(PHONE));
        click(code, R.id.btn_next);
        Intent next = waitForStart(code);
        assertEquals(ForgetPswActivity.class.getName(), next.getComponent().getClassName());
        ForgetPswActivity reset = Robolectric.buildActivity(ForgetPswActivity.class, next).setup().get();
        type(reset, R.id.edt_new_psw, "newpass7");
        type(reset, R.id.edt_confirm_psw, "newpass7");
        clickExpecting(reset, R.id.btn_submit, "密码重置成功");
        // A successful reset finishes the reset screen. Signing in with the new password then
        // stores the phone as the saved user.
        assertTrue(reset.isFinishing());
        signIn(PHONE, "newpass7");
        assertEquals(PHONE, MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY));
    }

    @Test
    public void codeScreenChecksPhoneAndCode() throws Exception {
        ForgetPswCodeActivity code = Robolectric.setupActivity(ForgetPswCodeActivity.class);
        clickExpecting(code, R.id.btn_get_forget_psw_code, "请输入手机号码");
        // Twelve digits fail the format check. The unregistered 13900000000 passes the format but
        // gets 该手机号未注册, and no code is recorded for it.
        type(code, R.id.edt_forget_psw_phone, "138000000011");
        clickExpecting(code, R.id.btn_get_forget_psw_code, "手机号码输入有误");
        type(code, R.id.edt_forget_psw_phone, "13900000000");
        clickExpecting(code, R.id.btn_get_forget_psw_code, "该手机号未注册");
        assertNull(server.lastCode("13900000000"));
        type(code, R.id.edt_forget_psw_phone, PHONE);
        clickExpecting(code, R.id.btn_next, "请输入手机验证码");
        // No code was requested for PHONE in this test, so any code, here seven digits, is
        // rejected.
        type(code, R.id.edt_forget_psw_code, "1234567");
        clickExpecting(code, R.id.btn_next, "验证码错误");
    }

    @Test
    public void newPasswordMustBe6To18AndTypedTwice() throws Exception {
        ForgetPswActivity reset = Robolectric.setupActivity(ForgetPswActivity.class);
        // Each case is {new, confirm, expected toast}. Lengths 5 and 19 fall outside 6-18, while 6
        // passes. The confirm field is length-checked before it is compared, so abc12 gets the
        // length message, not the mismatch one.
        String[][] cases = {{"", "", "请输入新密码"}, {"abc12", "", "新密码为6-18位数字字母"},
                {"abcdefghij123456789", "", "新密码为6-18位数字字母"}, {"abc123", "", "请输入确认新密码"},
                {"abc123", "abc12", "新密码为6-18位数字字母"}, {"abc123", "abc124", "两次输入的新密码不一致"}};
        for (String[] c : cases) {
            type(reset, R.id.edt_new_psw, c[0]);
            type(reset, R.id.edt_confirm_psw, c[1]);
            clickExpecting(reset, R.id.btn_submit, c[2]);
        }
    }
}
