/*
 * Robolectric tests for the profile-completion screen, opened with saveState for person
 * 13800000003, whose state starts at "1". pick opens a field's wheel popup, sets its row and
 * confirms, and fill types the card, job and major and submits. A valid submit must write the
 * chosen codes to the server, move the state to "3" and save them in the local user bean. Invalid
 * input must leave the state at "1" and the screen open.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.view.WheelView;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing the profile (person 13800000003, state "1"). */
public class MineSetUserInfoTest extends AppTest {

    private MineSetUserInfoActivity open() throws Exception {
        signIn("13800000003", "hello789");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineSetUserInfoActivity.class)
                .putExtra("saveState", true);
        return Robolectric.buildActivity(MineSetUserInfoActivity.class, intent).setup().get();
    }

    /** Opens a wheel by its label, turns it to the given row and confirms. */
    private static void pick(MineSetUserInfoActivity a, int label, int row) {
        click(a, label);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.wheel_view)).setSeletion(row);
        pop.findViewById(R.id.tv_ok).performClick();
    }

    private static void fill(MineSetUserInfoActivity a, String card, String job, String major) {
        type(a, R.id.edt_card, card);
        type(a, R.id.edt_job, job);
        type(a, R.id.edt_zhuanye, major);
        click(a, R.id.btn_submit);
    }

    @Test
    public void submitSavesProfileAndStateThree() throws Exception {
        MineSetUserInfoActivity a = open();
        // Each row is stored as a code, not a label: gender row 0 (男) becomes "1", nation row 1
        // becomes "59", politics row 2 becomes "13" and speciality row 4 becomes "5", as the
        // assertions below expect.
        pick(a, R.id.tv_gender, 0);
        pick(a, R.id.tv_minzu, 1);
        pick(a, R.id.tv_gaverment, 2);
        pick(a, R.id.tv_techang, 4);
        assertEquals("男", text(a, R.id.tv_gender));
        click(a, R.id.tv_birth);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the date dialog without changes must fill in 1990-01-01, its starting date.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-01-01".equals(text(a, R.id.tv_birth)));
        fill(a, "21010219950901002X", "网评员", "汉语言");
        waitFor(() -> {
            synchronized (server.store) {
                return "3".equals(server.store.person("1003").profile.personState);
            }
        });
        waitFor(a::isFinishing);
        synchronized (server.store) {
            Store.Profile p = server.store.person("1003").profile;
            assertEquals("1 59 13 5 1990-01-01 网评员 汉语言", p.gender + " " + p.nation + " " + p.politics
                    + " " + p.speciality + " " + p.birth + " " + p.position + " " + p.major);
        }
        LoginEntityBean saved = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        assertEquals("3 1 59 13 5 1990-01-01 21010219950901002X", saved.getPersonState() + " " + saved.getGender()
                + " " + saved.getNation() + " " + saved.getPolitics() + " " + saved.getSpeciality()
                + " " + saved.getBirth() + " " + saved.getIdentityCard());
    }

    @Test
    public void submitKeepsTheStoredClass() throws Exception {
        synchronized (server.store) {
            server.store.person("1003").profile.classes = "2";
        }
        MineSetUserInfoActivity a = open();
        // A stored class of "2" must show as 骨干, and the submit must send it back unchanged.
        assertEquals("骨干", text(a, R.id.tv_type));
        fill(a, "21010219950901002X", "网评员", "汉语言");
        waitFor(a::isFinishing);
        assertEquals("2", ((LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY)).getClasses());
    }

    @Test
    public void secondNationOfASharedCodeIsShownAgain() throws Exception {
        MineSetUserInfoActivity a = open();
        pick(a, R.id.tv_minzu, 27);
        // Row 27, 水族, shares its code with another nation. After saving, the reopened screen must
        // show 水族 again, not the other nation that has the same code.
        assertEquals("水族", text(a, R.id.tv_minzu));
        fill(a, "21010219950901002X", "网评员", "汉语言");
        waitFor(a::isFinishing);
        // The reopened screen has no saveState extra, so it fills itself from the saved profile.
        MineSetUserInfoActivity again = Robolectric.buildActivity(MineSetUserInfoActivity.class).setup().get();
        assertEquals("水族", text(again, R.id.tv_minzu));
    }

    @Test
    public void badCardJobOrMajorIsRefused() throws Exception {
        MineSetUserInfoActivity a = open();
        // Card rules shown by the cases: 15 or 18 characters, where only the last may be X or x.
        // Lowercase x passes on to the job check, while a trailing A, an X in the wrong place or
        // 16 characters are refused. Job and major must each be 2–10 Chinese characters, so " 汉 "
        // and an 11-character string both fail.
        String[][] cases = {
                {"", "网评员", "汉语言", "请输入身份证号"},
                {"2101021995090100", "网评员", "汉语言", "请输入正确的身份证号"},
                {"21010219950901002A", "网评员", "汉语言", "请输入正确的身份证号"},
                {"2101021995090100X1", "网评员", "汉语言", "请输入正确的身份证号"},
                {"21010219950901002x", "", "汉语言", "请输入职务"},
                {"210102950901002", "员", "汉语言", "职务为2-10位汉字"},
                {"210102950901002", "一二三四五六七八九十一", "汉语言", "职务为2-10位汉字"},
                {"210102950901002", "网评员", "", "请输入专业"},
                {"210102950901002", "网评员", " 汉 ", "专业为2-10位汉字"},
                {"210102950901002", "网评员", "一二三四五六七八九十一", "专业为2-10位汉字"}};
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        synchronized (server.store) {
            assertEquals("1", server.store.person("1003").profile.personState);
        }
    }

    @Test
    public void backReturnsToLogin() throws Exception {
        MineSetUserInfoActivity a = open();
        // Back must finish the screen and go to login, so an unfinished profile cannot be left
        // open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
