/*
 * Drives the add-feedback screen under Robolectric, opened the way the task detail of t02 opens
 * it, and feeds its result back into that same detail. Static helpers work the popup wheel for
 * account type and account, build a real PNG file for the picture picker, and tap through the
 * camera/gallery chooser. The tests check the 200-character limit on the description, the cap of
 * three pictures and their upload to the server store, which fields save requires and in what
 * order it reports them, and that pictures need both camera and storage permission. toast resets
 * Robolectric's toast record after each check so that a missing toast cannot pass by matching an
 * older one.
 */
package drabelio.sino.jane.com.drabelio.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.view.WheelView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Adding a feedback to a task. */
public class TaskAddFeedbackTest extends AppTest {
    /**
     * Kept with addIntent so that the add screen's result can be handed back to the same detail
     * with the intent that started it.
     */
    private TaskDetailActivity detail;
    private Intent addIntent;

    /** Signs in, opens the detail of t02 (a picture needed) and from it the add-feedback screen. */
    private TaskAddFeedbackActivity openAdd() throws Exception {
        signIn("13800000001", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskId", "t02").putExtra("contentWay", "2").putExtra("persontaskrelId", "r02");
        detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // A non-empty title shows the detail has loaded before its add button is tapped.
        waitFor(() -> text(detail, R.id.tv_task_title).length() > 0);
        click(detail, R.id.tv_add_fankui);
        addIntent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(TaskAddFeedbackActivity.class, addIntent).setup().get();
    }

    /**
     * The wheel lives in the latest popup window, so it only refers to the picker opened last.
     */
    static WheelView wheel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.wheel_view);
    }

    /** Picks the item at index in the open wheel and confirms it. */
    static void pick(int index) {
        wheel().setSeletion(index);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_ok).performClick();
    }

    /** Picks 新浪微博 and, once its accounts are loaded, the account at index. */
    private static void pickWeiboAccount(Activity add, int index) throws Exception {
        click(add, R.id.tv_type);
        // Index 3 of the type wheel is 新浪微博, as the later check of the type text shows.
        pick(3);
        // The accounts load asynchronously; the wheel showing "zhangming_wb" as selected means the
        // list has arrived.
        waitFor(() -> "zhangming_wb".equals(wheel().getSeletedItem()));
        click(add, R.id.tv_account);
        pick(index);
    }

    /** A small real PNG on disk, handed back by the picker as a file:// Uri. */
    private static Intent picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Taps the add-picture icon and chooses camera or gallery in the dialog. */
    private static Intent choose(Activity add, int row) {
        click(add, R.id.img_add);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // The chooser starts the picker with a plain start, so the intent is taken from the
        // started-activity queue.
        return shadowOf(add).getNextStartedActivity();
    }

    /** Checks the latest toast, then forgets it so that the next one can be told apart. */
    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void addsAFeedbackThatTheDetailLists() throws Exception {
        TaskAddFeedbackActivity add = openAdd();
        pickWeiboAccount(add, 1);
        assertEquals("新浪微博", text(add, R.id.tv_type));
        assertEquals("zm_news", text(add, R.id.tv_account));
        StringBuilder desc = new StringBuilder();
        // 25 copies of a 10-character phrase give 250 characters; the field keeps the first 200
        // and shows a toast.
        for (int i = 0; i < 25; i++) {
            desc.append("评论已发布并获得点赞");
        }
        type(add, R.id.edt_desc, desc.toString());
        assertEquals(desc.substring(0, 200), text(add, R.id.edt_desc));
        toast("字数超过200了!");

        // Granting both permissions up front makes each tap on the add icon open the chooser at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LinearLayout imgs = add.findViewById(R.id.view_imgs);
        Intent gallery = choose(add, R.id.view_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, picture());
        waitFor(() -> imgs.getChildCount() == 1);
        Intent camera = choose(add, R.id.view_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitFor(() -> imgs.getChildCount() == 2);
        shadowOf(add).receiveResult(choose(add, R.id.view_photo), Activity.RESULT_OK, picture());
        waitFor(() -> imgs.getChildCount() == 3);
        // After the third picture the add icon is hidden, so three is the most a feedback can
        // hold.
        assertEquals(View.GONE, add.findViewById(R.id.img_add).getVisibility());
        int images = 0;
        // Counts stored items starting with 0xff (JPEG) or 0x89 (PNG), so each of the three
        // pictures must have reached the server as an image.
        for (byte[] kept : server.store.served.values()) {
            images += (kept[0] & 0xff) == 0xff || (kept[0] & 0xff) == 0x89 ? 1 : 0;
        }
        assertEquals(3, images);
        // Deleting the second picture brings the add icon back, and the saved feedback later lists
        // two pictures.
        imgs.getChildAt(1).findViewById(R.id.img_delete).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_add).getVisibility());

        click(add, R.id.btn_save);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The detail only lists the feedback once it receives the add screen's result intent.
        shadowOf(detail).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        LinearLayout listed = detail.findViewById(R.id.view_fankui);
        View row = listed.getChildAt(0);
        assertEquals("zm_news(新浪微博)", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        assertEquals(desc.substring(0, 200), ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.view_imgs)).getChildCount());
        TextView show = row.findViewById(R.id.tv_show);
        show.performClick();
        assertEquals("收起", show.getText().toString());
        show.performClick();
        assertEquals("全文", show.getText().toString());
        // The submit button is visible only while the detail lists at least one feedback; deleting
        // the only row hides it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_submit).getVisibility());
        row.findViewById(R.id.img_delete).performClick();
        assertEquals(0, listed.getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_submit).getVisibility());
    }

    /** Type (a cancelled type picker chooses none), account (none of that type, or cleared by a new type) and a picture are required. */
    @Test
    public void savesOnlyWhenComplete() throws Exception {
        TaskAddFeedbackActivity add = openAdd();
        click(add, R.id.btn_save);
        toast("请选择账号类型");
        click(add, R.id.tv_type);
        // Cancelling the type picker leaves no type chosen, so the account tap that follows asks
        // for a type first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_cancle).performClick();
        click(add, R.id.tv_account);
        toast("请先选择类型");
        click(add, R.id.tv_type);
        // Index 2 is a type with no accounts, which the screen reports once its account list has
        // loaded.
        pick(2);
        waitForToast("当前类型下没有账号信息");
        // Resetting here means the next check sees only the toast from the account tap, not the
        // one from loading.
        ShadowToast.reset();
        click(add, R.id.tv_account);
        toast("当前类型下没有账号信息");
        click(add, R.id.btn_save);
        toast("请选择账号");

        pickWeiboAccount(add, 0);
        click(add, R.id.btn_save);
        toast("请至少添加一张反馈图片");
        // Choosing a type again clears the chosen account back to its placeholder, so save asks
        // for an account again.
        click(add, R.id.tv_type);
        pick(3);
        assertEquals("请选择>", text(add, R.id.tv_account));
        click(add, R.id.btn_save);
        toast("请选择账号");
        assertFalse(add.isFinishing());
    }

    /** Pictures need camera and storage: refused, no chooser opens. */
    @Test
    public void pictureNeedsPermission() throws Exception {
        TaskAddFeedbackActivity add = openAdd();
        Dialog before = ShadowDialog.getLatestDialog();
        click(add, R.id.img_add);
        String[] asked = shadowOf(add).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The answer is sent with the screen's own request code so that it is handled as the
        // picture permission request.
        add.onRequestPermissionsResult(TaskAddFeedbackActivity.PERMISSIONS_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        toast("拒绝了权限申请");
        // The latest dialog is unchanged, so no chooser was created after the refusal.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
