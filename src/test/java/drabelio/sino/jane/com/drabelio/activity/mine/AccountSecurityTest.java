/*
 * Robolectric tests that drive the account list, change-phone and problem-feedback screens against
 * the server object inherited from AppTest. The tests read the outcome from the server's store,
 * the stored preferences, toasts and the activities each screen starts. Each test signs in through
 * open(), which then builds and sets up the screen under test. Several tests seed or change the
 * store first, and every access to server.store here is made while synchronized on it. Helpers
 * such as verified() and sendFeedback() chain screens together or wrap the steps several tests
 * share.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts after the profile, change phone, problem feedback. */
public class AccountSecurityTest extends AppTest {

    /** Signs in and opens the screen as the app opens it. */
    private <T extends Activity> ActivityController<T> open(String phone, String psw, Class<T> screen) throws Exception {
        // Clearing the queued starts throws away whatever sign-in launched, so a later
        // getNextStartedActivity returns only what this screen starts.
        signIn(phone, psw);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /**
     * Reads the person's state under the store lock, so it can be polled from waitFor lambdas
     * while the app's requests are being handled.
     */
    private String state(String id) {
        synchronized (server.store) {
            return server.store.person(id).profile.personState;
        }
    }

    /**
     * The flag is tested with a bitwise AND because other flags may be set too; only CLEAR_TASK
     * has to be present.
     */
    private static void assertStartsLogin(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Person 1003 is put back to state "3" before opening, and the wait requires both one list row
     * and state "4", so merely opening this screen must move the server state from 3 to 4.
     */
    private ActivityController<MineAccountListActivity> openAccountList() throws Exception {
        synchronized (server.store) {
            server.store.person("1003").profile.personState = "3";
        }
        ActivityController<MineAccountListActivity> c = open("13800000003", "hello789", MineAccountListActivity.class);
        RecyclerView list = c.get().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "4".equals(state("1003")));
        return c;
    }

    @Test
    public void accountListAddsAndLogsIn() throws Exception {
        ActivityController<MineAccountListActivity> c = openAccountList();
        MineAccountListActivity a = c.get();
        click(a, R.id.tv_add_new_account);
        Intent add = shadowOf(a).getNextStartedActivity();
        MineNewAccountActivity n = Robolectric.buildActivity(MineNewAccountActivity.class, add).setup().get();
        click(n, R.id.tv_type);
        // Pressing 确定 without turning the wheel accepts the wheel's default type, which is enough
        // for the save to go through.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_ok).performClick();
        type(n, R.id.edt_account, "wf_weibo01");
        type(n, R.id.edt_psw, "secret12");
        click(n, R.id.btn_save);
        waitForToast("添加成功");
        // Pausing and resuming makes the list fetch again; the wait then expects the seeded row
        // plus the one just added, 1 + 1 = 2.
        c.pause().resume();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Logging in from the list must clear both the saved user bean and the saved phone before
        // it starts the login screen.
        click(a, R.id.tv_login);
        assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
        assertEquals("", MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY));
        assertStartsLogin(a);
    }

    @Test
    public void accountListBackSetsStateFour() throws Exception {
        MineAccountListActivity a = openAccountList().get();
        // openAccountList already left the state at "4", so it is reset to "3" here; the later
        // wait for "4" then proves the back key itself sets it.
        synchronized (server.store) {
            server.store.person("1003").profile.personState = "3";
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "4".equals(state("1003")));
        assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
        assertStartsLogin(a);
    }

    private static void verify(Activity a, String phone, String psw) {
        type(a, R.id.et_activity_verify_phone, phone);
        type(a, R.id.et_activity_verify_pws, psw);
        click(a, R.id.btn_activity_verify_submit);
    }

    private void getCode(Activity a, String phone) {
        type(a, R.id.et_activity_phone_num_phone, phone);
        click(a, R.id.cdv_activity_phone_num_get_code);
    }

    private static void submitCode(Activity a, String code) {
        type(a, R.id.et_activity_phone_num_code, code);
        click(a, R.id.btn_activity_phone_num_submit);
    }

    /** Verifies 13800000001 and opens the new-number screen it leads to. */
    private ResetPhoneNumActivity verified() throws Exception {
        VerifyPhonePwsActivity v = open("13800000001", "abc123", VerifyPhonePwsActivity.class).get();
        verify(v, "13800000001", "abc123");
        assertTrue(v.isFinishing());
        return Robolectric.buildActivity(ResetPhoneNumActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
    }

    @Test
    public void changePhoneLogsOutWithTheNewNumber() throws Exception {
        ResetPhoneNumActivity r = verified();
        getCode(r, "13900000009");
        waitForToast("发送成功");
        // After a successful send the get-code button must stay disabled, so a second tap cannot
        // request another code straight away.
        assertFalse(r.findViewById(R.id.cdv_activity_phone_num_get_code).isEnabled());
        submitCode(r, server.lastCode("13900000009"));
        waitForToast("修改成功,请重新登录!");
        assertEquals("13900000009", MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY));
        assertNull(MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY));
        assertStartsLogin(r);
        synchronized (server.store) {
            // The server record found under the new number must still be person 1001, which shows
            // the number moved rather than creating a new person.
            assertEquals("1001", server.store.personByPhone("13900000009").profile.personInfoId);
        }
    }

    @Test
    public void verifyRefusesOtherPhoneOrPassword() throws Exception {
        VerifyPhonePwsActivity v = open("13800000001", "abc123", VerifyPhonePwsActivity.class).get();
        // Cases run in the order the screen checks them: empty phone, a 10-digit phone, empty
        // password, wrong password, then the correct password with another person's phone; each
        // one must only raise its toast.
        String[][] cases = {{"", "abc123", "请输入登陆手机号!"}, {"1380000000", "abc123", "手机号码输入有误"},
                {"13800000001", "", "请输入登陆的密码!"}, {"13800000001", "abc124", "请输入正确的登录账号和密码!"},
                {"13800000002", "abc123", "请输入正确的登录账号和密码!"}};
        for (String[] c : cases) {
            verify(v, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(v.isFinishing());
    }

    @Test
    public void newNumberInUseOrWrongCodeIsRefused() throws Exception {
        ResetPhoneNumActivity r = verified();
        getCode(r, "");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        getCode(r, "13800000002");
        waitForToast("该手机号已被使用");
        // A number already in use must not have a code generated for it at all.
        assertNull(server.lastCode("13800000002"));
        getCode(r, "13900000009");
        waitForToast("发送成功");
        submitCode(r, "");
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        String code = server.lastCode("13900000009");
        // Picks whichever of 000000 and 111111 differs from the real code, so the submitted code
        // is always wrong.
        submitCode(r, code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        synchronized (server.store) {
            assertEquals("1001", server.store.personByPhone("13800000001").profile.personInfoId);
        }
        assertFalse(r.isFinishing());
    }

    private ProblemOfFeedbackActivity openFeedback() throws Exception {
        return open("13800000001", "abc123", ProblemOfFeedbackActivity.class).get();
    }

    /**
     * Asserts the server holds exactly one problem and returns it; the screen must finish once the
     * thank-you toast shows.
     */
    private Map<String, String> sendFeedback(ProblemOfFeedbackActivity p, String text) throws Exception {
        type(p, R.id.et_activity_feedback_content, text);
        click(p, R.id.btn_activity_feedback_submit);
        waitForToast("感谢您的反馈!");
        assertTrue(p.isFinishing());
        synchronized (server.store) {
            assertEquals(1, server.store.problems.size());
            return server.store.problems.get(0);
        }
    }

    @Test
    public void feedbackWithoutPictureIsSent() throws Exception {
        ProblemOfFeedbackActivity p = openFeedback();
        click(p, R.id.btn_activity_feedback_submit);
        assertEquals("请填写问题反馈!", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = sendFeedback(p, "任务列表加载很慢");
        // Joining the three fields with spaces gives "任务列表加载很慢 1001 ", which only matches when
        // errorImages is an empty string; a null would print as "null".
        assertEquals("任务列表加载很慢 1001 ", sent.get("errorMgs") + " " + sent.get("personInfoId") + " " + sent.get("errorImages"));
    }

    @Test
    public void feedbackNotStoredLetsTheUserRetry() throws Exception {
        ProblemOfFeedbackActivity p = openFeedback();
        synchronized (server.store) {
            // Collections.emptyList() rejects add, so the feedback cannot be stored; the screen
            // must then show the failure toast and keep the submit button enabled for another try.
            server.store.problems = Collections.emptyList();
        }
        type(p, R.id.et_activity_feedback_content, "任务列表加载很慢");
        click(p, R.id.btn_activity_feedback_submit);
        waitForToast("反馈提交失败,请重试");
        assertTrue(p.findViewById(R.id.btn_activity_feedback_submit).isEnabled());
        assertFalse(p.isFinishing());
    }

    @Test
    public void feedbackWithPictureIsSent() throws Exception {
        ProblemOfFeedbackActivity p = openFeedback();
        click(p, R.id.img_activity_feedback_add);
        String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
        // One of the two permissions is denied, which must produce the refusal toast; only the
        // second call, with both granted, goes on to the photo dialog.
        p.onRequestPermissionsResult(ProblemOfFeedbackActivity.PERMISSIONS_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("拒绝了权限申请", ShadowToast.getTextOfLatestToast());
        p.onRequestPermissionsResult(ProblemOfFeedbackActivity.PERMISSIONS_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.view_photo).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(p.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 40x30 PNG is written to the cache and handed back as the picker's result, so the
        // upload has an actual file to read.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the upload; the feedback is sent only after
        // that, so it carries the image address.
        waitFor(() -> !progress.isShowing());
        Map<String, String> sent = sendFeedback(p, "截图里的按钮点不动");
        assertTrue(sent.get("errorImages").startsWith("http://127.0.0.1:"));
        synchronized (server.store) {
            // The greedy .* strips everything up to the last "/files/", which leaves the name the
            // server stored the upload under in served.
            assertTrue(server.store.served.containsKey(sent.get("errorImages").replaceAll(".*/files/", "")));
        }
    }
}
