/*
 * Robolectric tests of the main task-list fragment, run against the in-process server that AppTest
 * starts for each test. open() logs in through the login screen, builds MainActivity, takes its
 * first fragment and waits for the first list answer. It then lays the fragment out at a fixed
 * 1080 × 1920, so the RecyclerView creates rows. Helpers dispatch synthetic finger drags to the
 * pull-to-refresh layout, open the header popup menu and read the next started activity. The tests
 * cover paging and refresh, a failed refresh, row rebinding, the empty state, receiving a task
 * before opening it, a task the server refuses, and the menu entries.
 */
package drabelio.sino.jane.com.drabelio.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.main.TaskDetailActivity;
import drabelio.sino.jane.com.drabelio.activity.main.WebViewActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.ProblemOfFeedbackActivity;
import drabelio.sino.jane.com.drabelio.activity.start.MainActivity;
import drabelio.sino.jane.com.drabelio.adapter.main.TaskListAdapter;
import drabelio.sino.jane.com.drabelio.bean.main.TaskItemBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.pop.MainPopupWindow;
import drabelio.sino.jane.com.drabelio.ui.ProgressWebView;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task list, opening a task, head menu. */
public class MainFragmentTest extends AppTest {
    /**
     * Set by open(); only reusedRowShowsOnlyItsOwnTask runs without it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MainFragment fragment;

    /** Signs in as the seed person with 16 pending tasks and waits for the first answer of the list. */
    private void open() throws Exception {
        signIn("13800000001", "abc123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The cast fails if the first fragment the manager holds is not a MainFragment.
        fragment = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        // getLong returns its default 0 until a list request has stored its time, so a nonzero
        // value means an answer has arrived.
        waitFor(() -> MySpUtils.getInstance().getLong(MySpKey.HTTP_TIME, 0) != 0);
        // Without measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null.
        layout();
        // Drops the starts made while opening, so later waitForStart and getNextStartedActivity
        // calls see only those the test causes.
        shadowOf(main).clearNextStartedActivities();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.recyclerview);
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    /**
     * Lays the fragment out at exactly 1080 × 1920 px, whatever its parent would allow.
     */
    private void layout() {
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays out again first, because the adapter may have changed; a position that is not laid out
     * leaves a null holder and fails here.
     */
    private View item(int position) {
        layout();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag on the pull-to-refresh layout, from one height to another (fractions of it). */
    private void drag(float from, float to) {
        // Runs one second of main-looper time first, so tasks queued by an earlier drag have run
        // before the new one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View layout = view(R.id.smart_refresh_layout);
        float h = layout.getHeight();
        long t = SystemClock.uptimeMillis();
        // x is fixed at 500; y is a fraction of the layout height, so with h 1000, from 0.8 to 0.2
        // moves from 800 to 200.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, from * h, 0));
        // Ten MOVE events 10 ms apart, each covering a tenth of the distance; with the numbers
        // above, i = 5 is at y 500.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500,
                    (from + (to - from) * i / 10) * h, 0));
        }
        // UP comes 10 ms after the last MOVE, at the end point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 500, to * h, 0));
    }

    /** Scrolls the list to its end in the drag's direction, then pulls past it. */
    private void pull(float from, float to) {
        drag(from, to);
        // A drag with from above to is an upward finger that scrolls toward the bottom (direction
        // 1); the first drag must reach that end so the second one pulls past it.
        assertFalse(list().canScrollVertically(from > to ? 1 : -1));
        drag(from, to);
    }

    private PopupWindow menu() {
        // Tapping the header's right icon is expected to show the popup menu.
        click(main, R.id.iv_right);
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof MainPopupWindow && menu.isShowing());
        return menu;
    }

    private String started() throws Exception {
        // Waits for the next started activity and returns its class name.
        return waitForStart(main).getComponent().getClassName();
    }

    @Test
    public void taskListPagesRefreshesAndShowsWatermark() throws Exception {
        open();
        // The first answer fills one page of 10 rows.
        assertEquals(10, count());
        // Pulling up past the bottom is expected to load the next page, making 16 in all.
        pull(0.8f, 0.2f);
        waitFor(() -> count() == 16);
        // Lays out again so the new rows are created before the next pull.
        layout();

        pull(0.2f, 0.8f);
        View recycler = list();
        // During the pull the list is moved down by the header.
        assertNotEquals(0f, recycler.getTranslationY());
        // After two seconds of looper time the header is expected to have bounced back to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0f, recycler.getTranslationY(), 0);
        // Real time passes so an answer from a server thread could arrive; the count staying at 16
        // shows this pull, made shortly after the last request, did not reload the list.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, count());

        // Backdates the stored request time by 301 seconds; the next drag is expected to reload
        // and replace the 16 rows with the first page of 10.
        MySpUtils.getInstance().set(MySpKey.HTTP_TIME, System.currentTimeMillis() - 301000);
        drag(0.2f, 0.8f);
        waitFor(() -> count() == 10);

        List<String> texts = new ArrayList<>();
        // Canvas that records each string passed to drawText instead of drawing it.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // Finds the watermark by the same "watermark" tag that Watermark sets.
        View mark = main.findViewById(android.R.id.content).findViewWithTag("watermark");
        // Gives the drawable explicit bounds, so draw has an area to tile.
        mark.getBackground().setBounds(0, 0, 1080, 1920);
        mark.getBackground().draw(canvas);
        // Only the first recorded string is checked; every drawText call in the drawable uses the
        // same text.
        assertEquals("张明\t\t0001", texts.get(0));
    }

    /** A refresh that fails leaves no rows standing for tasks the list no longer holds. */
    @Test
    public void failedRefreshLeavesNoStaleRows() throws Exception {
        open();
        // With the server stopped, the refresh request cannot connect.
        server.stop();
        // Backdating makes the drag send a request instead of skipping it.
        MySpUtils.getInstance().set(MySpKey.HTTP_TIME, System.currentTimeMillis() - 301000);
        drag(0.2f, 0.8f);
        waitForToast("网络异常,请稍后重试");
        // Lets the header animation finish after the failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0f, list().getTranslationY(), 0);
        // No rows are left on screen after the failed refresh.
        assertEquals(0, list().getChildCount());
    }

    /** A reused row shows its own task: a missing status is a new task, times that are no numbers as they are. */
    @Test
    public void reusedRowShowsOnlyItsOwnTask() {
        Gson gson = new Gson();
        // Gson's fromJson reads leniently, so unquoted names and single-quoted values parse.
        TaskItemBean pending = gson.fromJson("{persontaskStatus:'1',taskTitle:'a',acceptanceTime:'1765000000000',endTime:'1765000000000'}", TaskItemBean.class);
        // This task has no status field and has times that are not numbers.
        TaskItemBean odd = gson.fromJson("{taskTitle:'b',acceptanceTime:'soon',endTime:'later'}", TaskItemBean.class);
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView.Adapter adapter = new TaskListAdapter(app, new ArrayList<>(List.of(pending, odd)));
        // One holder is created and bound twice, the way RecyclerView reuses a row for another
        // position.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Every field must come from the second task; a value left from the first binding would
        // fail these checks.
        assertEquals("新任务", ((TextView) row.itemView.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("soon", ((TextView) row.itemView.findViewById(R.id.tv_time_begin)).getText().toString());
        assertEquals("later", ((TextView) row.itemView.findViewById(R.id.tv_time_left)).getText().toString());
    }

    @Test
    public void emptyListRetriesOnTap() throws Exception {
        List<Store.Task> tasks;
        // Synchronised on the store because server threads read it; emptying it before open()
        // makes the first answer empty.
        synchronized (server.store) {
            tasks = new ArrayList<>(server.store.tasks);
            server.store.tasks.clear();
        }
        open();
        // An empty first answer shows the no-data text and hides the list.
        assertEquals(View.VISIBLE, view(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, view(R.id.smart_refresh_layout).getVisibility());
        synchronized (server.store) {
            server.store.tasks.addAll(tasks);
        }
        // Tapping the no-data text is expected to request the list again, now that the tasks are
        // back.
        view(R.id.tv_no_data).performClick();
        waitFor(() -> count() == 10);
        assertEquals(View.GONE, view(R.id.tv_no_data).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.smart_refresh_layout).getVisibility());
    }

    @Test
    public void newTaskIsReceivedBeforeItOpens() throws Exception {
        open();
        // Row 0 is a new task; tapping it first sends a receive request, and the detail screen
        // opens only after that succeeds.
        item(0).performClick();
        waitForToast("接收成功");
        Intent detail = waitForStart(main);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t01", detail.getStringExtra("taskId"));
        assertEquals("r01", detail.getStringExtra("persontaskrelId"));
        // The server's copy of the task has moved to status "1".
        assertEquals("1", server.store.task("t01", null).persontaskStatus);

        // Pausing and resuming the activity is expected to reload the list, so row 0's tag shows
        // the task as received.
        controller.pause().resume();
        waitFor(() -> "待反馈".equals(((TextView) item(0).findViewById(R.id.tv_tag)).getText().toString()));

        // Row 2 is read at once without waiting, so it is expected to open with no server round
        // trip.
        item(2).performClick();
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals("t03", detail.getStringExtra("taskId"));
    }

    @Test
    public void taskTheServerRefusesDoesNotOpen() throws Exception {
        open();
        synchronized (server.store) {
            // Removing the task makes the server refuse the receive request.
            server.store.tasks.remove(server.store.task("t01", null));
        }
        item(0).performClick();
        // Waits until the loading dialog has closed, which marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Neither the detail screen nor the success toast may appear.
        assertNotEquals("接收成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headMenuOpensFeedbackAboutAndTutorial() throws Exception {
        open();
        PopupWindow menu = menu();
        menu.getContentView().findViewById(R.id.tv_pop_feedback).performClick();
        // Choosing an entry dismisses the menu.
        assertFalse(menu.isShowing());
        assertEquals(ProblemOfFeedbackActivity.class.getName(), started());

        menu().getContentView().findViewById(R.id.tv_pop_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the version name and code read from the package.
        assertEquals("当前版本：v1.4.1\n版本号：41",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_ok).performClick();
        assertFalse(about.isShowing());

        menu().getContentView().findViewById(R.id.tv_pop_tutorial).performClick();
        assertEquals(WebViewActivity.class.getName(), started());
        // The header's right text opens the same tutorial screen as the menu entry.
        click(main, R.id.tv_right);
        Intent tutorial = waitForStart(main);
        assertEquals(WebViewActivity.class.getName(), tutorial.getComponent().getClassName());

        // Builds the web activity from the started intent, so it loads the URL that intent
        // carries.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, tutorial).setup().get();
        ProgressWebView page = web.findViewById(R.id.pw_webView);
        String first = "http://h5.eqxiu.com/ls/7ok539m9";
        assertEquals(first, page.getUrl());
        String next = "http://h5.eqxiu.com/ls/next";
        // Returning false means the web view loads followed links itself instead of leaving the
        // page to another handler.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next));
        // Two history entries, so one back step has a page to return to.
        shadowOf(page).pushEntryToHistory(first);
        shadowOf(page).pushEntryToHistory(next);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back goes back one page in history and keeps the activity open.
        web.dispatchKeyEvent(back);
        assertEquals(first, page.getUrl());
        assertFalse(web.isFinishing());
        // With no earlier page left, back finishes the activity.
        web.dispatchKeyEvent(back);
        assertTrue(web.isFinishing());
    }
}
