/*
 * Drives the task detail screen under Robolectric against the in-process server. open starts the
 * detail with the extras the task list gives, waits for it to load and empties the queue of
 * started intents, so that each later check sees only what its own tap started. The tests cover
 * copying and following the task link, falling back to a browser or to a toast when no app or
 * browser can take it, downloading the attached file after the storage permission, and submitting
 * feedback added through the add screen. Several tests change the store under its lock before
 * acting and then check the store and the API directly: task status, stored feedback, the pending
 * list and the points.
 */
package drabelio.sino.jane.com.drabelio.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import drabelio.sino.jane.com.drabelio.bean.main.TaskItemBean;
import drabelio.sino.jane.com.drabelio.http.Api;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import okhttp3.FormBody;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task detail, its attached file, and submitting feedback. */
public class TaskDetailTest extends AppTest {

    /** Opens a task's detail with the extras the task list gives, once it has loaded. */
    private TaskDetailActivity open(String taskId, String contentWay) throws Exception {
        // The relation id is the task id with each 't' turned into 'r', for example "t01" gives
        // "r01".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskId", taskId).putExtra("contentWay", contentWay)
                .putExtra("persontaskrelId", taskId.replace('t', 'r'));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.tv_task_title).length() > 0);
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // only what the detail starts from here on counts
        }
        return detail;
    }

    /**
     * The attachment is the first child of the file list; tapping it asks for storage permission
     * unless already granted.
     */
    private static void tapFile(TaskDetailActivity detail) {
        ((LinearLayout) detail.findViewById(R.id.view_file)).getChildAt(0).performClick();
    }

    /** Adds a feedback through the add screen: 新浪微博, the account at index, a description. */
    private static void addFeedback(TaskDetailActivity detail, int account, String desc) throws Exception {
        click(detail, R.id.tv_add_fankui);
        Intent addIntent = shadowOf(detail).getNextStartedActivity();
        TaskAddFeedbackActivity add = Robolectric.buildActivity(TaskAddFeedbackActivity.class, addIntent).setup().get();
        click(add, R.id.tv_type);
        TaskAddFeedbackTest.pick(3);
        // Waits for the 新浪微博 accounts to load before the account wheel is opened.
        waitFor(() -> "zhangming_wb".equals(TaskAddFeedbackTest.wheel().getSeletedItem()));
        click(add, R.id.tv_account);
        TaskAddFeedbackTest.pick(account);
        type(add, R.id.edt_desc, desc);
        click(add, R.id.btn_save);
        // The add screen's real result code and intent are passed back, so the detail lists the
        // feedback only if saving succeeded.
        shadowOf(detail).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /**
     * Calls go straight through the app's Retrofit API, bypassing the screens, to read server
     * state.
     */
    private static Api api() {
        return RetrofitUtils.getInstance().getApi();
    }

    private static int points() {
        // blockingFirst waits for the first response; the total points arrive as a string and are
        // parsed into an int.
        return Integer.parseInt(api().getPersonIntegral(new FormBody.Builder().add("personOrganId", "1001").build())
                .blockingFirst().getData().getTotalIntegral());
    }

    @Test
    public void showsTheTaskCopiesAndFollowsItsLink() throws Exception {
        signIn("13800000001", "abc123");
        TaskDetailActivity detail = open("t01", "1");
        assertEquals("转发市政府冬季供暖通知", text(detail, R.id.tv_task_title));
        assertEquals("转发并评论, 评论不少于20字", text(detail, R.id.tv_order));
        assertEquals("https://weibo.com/1234567890/Nq1aB2c", text(detail, R.id.tv_task_url));
        assertEquals("2026-12-16 09:00--2026-12-20 18:00", text(detail, R.id.tv_time));
        assertEquals("赵强", text(detail, R.id.tv_sender));
        assertEquals("2026-12-16 08:50", text(detail, R.id.tv_send_time));
        assertEquals("任务说明.txt",
                ((TextView) ((LinearLayout) detail.findViewById(R.id.view_file)).getChildAt(0)).getText().toString());

        // Copying puts the task URL on the clipboard and confirms it with a toast.
        click(detail, R.id.iv_task_url_copy);
        waitForToast("链接已复制成功!");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://weibo.com/1234567890/Nq1aB2c", clipboard.getText().toString());

        click(detail, R.id.tv_task_url);
        Intent jump = waitForStart(detail);
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        // A weibo.com link is opened through the weibo scheme, with the original URL
        // percent-encoded into the url parameter (":" as %3A, "/" as %2F).
        assertEquals("weibo://open?url=https%3A%2F%2Fweibo.com%2F1234567890%2FNq1aB2c", jump.getDataString());
    }

    /** No link to copy or tap; a link of no known app, or no URL at all, opens the browser; no browser or no app for the scheme. */
    @Test
    public void linksWithoutAnAppJump() throws Exception {
        signIn("13800000001", "abc123");
        TaskDetailActivity detail = open("t05", "1");
        // t05 has no link, so copying only shows a toast and tapping starts nothing.
        click(detail, R.id.iv_task_url_copy);
        assertEquals("无链接可复制!", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.tv_task_url);
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail = open("t04", "1");
        click(detail, R.id.tv_task_url);
        assertEquals("https://news.example.org/local/2026/1213.html", waitForStart(detail).getDataString());
        waitForToast("当前链接不支持APP直接跳转，正在用浏览器打开");

        // Giving t06 text that is not a URL checks the other fallback: the text itself still goes
        // out as the data, with a different toast.
        synchronized (server.store) {
            server.store.task("t06", null).taskUrl = "weibo status 4981234567";
        }
        detail = open("t06", "1");
        click(detail, R.id.tv_task_url);
        assertEquals("weibo status 4981234567", waitForStart(detail).getDataString());
        waitForToast("当前链接无法用APP直接跳转,正在用浏览器打开");

        // From here Robolectric starts only activities that resolve, so a browser or app cannot be
        // opened and the screen falls back to toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        detail = open("t06", "1");
        click(detail, R.id.tv_task_url);
        waitForToast("请复制链接后在浏览器中打开!");
        // t02 opened with contentWay "2" targets the 抖音 app, and failing to reach it gives its own
        // message.
        detail = open("t02", "2");
        click(detail, R.id.tv_task_url);
        waitForToast("无法跳转抖音app,请复制链接在浏览器中打开");
    }

    @Test
    public void downloadsTheAttachedFileOnceAllowed() throws Exception {
        signIn("13800000001", "abc123");
        TaskDetailActivity detail = open("t01", "1");
        tapFile(detail);
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        // Reading storage is the permission asked for first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        detail.onRequestPermissionsResult(TaskDetailActivity.PERMISSIONS_REQUEST, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The file is saved under the app's download folder with the attachment's shown name, and
        // its content must equal the store's "task-guide.txt".
        File file = new File(MyAppConfig.buildPath("download"), "任务说明.txt");
        waitForToast("下载完成, 文件保存在" + file.getAbsolutePath());
        assertEquals(server.store.files.get("task-guide.txt"),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Denied: nothing is fetched; a file the server lacks: failure told, nothing left on disk. */
    @Test
    public void downloadRefusedOrFailed() throws Exception {
        signIn("13800000001", "abc123");
        synchronized (server.store) {
            // Points the attachment at a name the store does not serve, so the download fails.
            server.store.task("t01", null).files.get(0).file = "gone.txt";
        }
        TaskDetailActivity detail = open("t01", "1");
        File file = new File(MyAppConfig.buildPath("download"), "任务说明.txt");
        // Removes any copy left by an earlier run, so the final exists check reflects only this
        // download.
        file.delete();
        tapFile(detail);
        detail.onRequestPermissionsResult(TaskDetailActivity.PERMISSIONS_REQUEST,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝了权限申请", ShadowToast.getTextOfLatestToast());

        // With the permission now held, a second tap downloads straight away without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapFile(detail);
        waitForToast("下载失败");
        assertFalse(file.exists());
    }

    @Test
    public void submitsEveryFeedbackAndFinishesTheTask() throws Exception {
        signIn("13800000001", "abc123");
        // Read before submitting, so the check at the end measures only what finishing t01 adds.
        int before = points();
        TaskDetailActivity detail = open("t01", "1");
        addFeedback(detail, 0, "已转发");
        addFeedback(detail, 1, "已评论");
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.view_fankui)).getChildCount());
        click(detail, R.id.btn_submit);
        waitForToast("反馈成功");
        assertTrue(detail.isFinishing());

        Store.Task task = server.store.task("t01", null);
        assertEquals("2", task.persontaskStatus);
        assertEquals(2, task.feedbacks.size());
        // Feedback is stored in the order it was added; account index 0 maps to accountInfoId
        // "a1".
        assertEquals("a1", task.feedbacks.get(0).get("accountInfoId").getAsString());
        assertEquals("已评论", task.feedbacks.get(1).get("feedbackDesc").getAsString());
        // The pending ("dcz") list for user 1001 in organ 210 must shrink to 15 entries and no
        // longer hold t01.
        List<TaskItemBean> pending = api().taskList(new FormBody.Builder().add("feedbackState", "dcz")
                .add("pageIndex", "1").add("pageSize", "20").add("organId", "210").add("personinfoId", "1001")
                .build()).blockingFirst().getData();
        assertEquals(15, pending.size());
        for (TaskItemBean item : pending) {
            assertFalse("t01".equals(item.getTaskId()));
        }
        assertEquals(before + 3, points());
    }

    /** A task the server no longer has: its refusal is told and the screen stays. */
    @Test
    public void submitRefusedStaysOnTheTask() throws Exception {
        signIn("13800000001", "abc123");
        TaskDetailActivity detail = open("t01", "1");
        addFeedback(detail, 0, "已转发");
        synchronized (server.store) {
            // The task is removed only after the feedback is added, so the detail loaded normally
            // and the refusal comes at submit.
            server.store.tasks.remove(server.store.task("t01", null));
        }
        click(detail, R.id.btn_submit);
        waitForToast("任务不存在");
        assertFalse(detail.isFinishing());
    }

    /** A login that expired meanwhile: the submit logs out and the task stays pending. */
    @Test
    public void submitWithExpiredLoginLogsOut() throws Exception {
        signIn("13800000001", "abc123");
        TaskDetailActivity detail = open("t01", "1");
        addFeedback(detail, 0, "已转发");
        synchronized (server.store) {
            // Clearing the store's tokens invalidates the session, so the submit is answered as an
            // expired login.
            server.store.tokens.clear();
        }
        click(detail, R.id.btn_submit);
        waitForToast("登录已失效,请重新登录");
        assertEquals(LoginActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
        // Status "0" shows the refused submit left the task unfinished.
        assertEquals("0", server.store.task("t01", null).persontaskStatus);
    }
}
