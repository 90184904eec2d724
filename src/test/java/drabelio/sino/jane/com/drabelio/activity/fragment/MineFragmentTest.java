/*
 * Drives the main screen's personal-center tab under Robolectric against the in-process server,
 * whose store every test reads and some change under its lock before opening the screen. openMine
 * signs in and switches to the tab, after which the tests check the phone number, the placeholder
 * avatar, the two tabs and the three point totals, and that the totals reload each time the tab is
 * shown again. choose and waitForAvatar walk the avatar path: tap the head, pick camera or
 * gallery, hand back a picture, then wait until the server holds a new decodable image, the view
 * shows a round one and the saved login data carries the new address.
 */
package drabelio.sino.jane.com.drabelio.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.MainActivity;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal center tab of the main screen and its avatar. */
public class MineFragmentTest extends AppTest {
    /**
     * Order matters: the requested array is compared element by element, and grant results passed
     * back line up with these positions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity openMine() throws Exception {
        // The tests then treat the store's person 1001 as this user when they read the avatar
        // address.
        signIn("13800000001", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.navigation_2);
        return main;
    }

    /**
     * Marks a task as finished in the store by setting its status to "2" and its finish time. The
     * store's lock is held, as in the other tests that change the store, so that no request being
     * served sees a half-made change.
     */
    private void done(String taskId, String finshTime) {
        synchronized (server.store) {
            Store.Task task = server.store.task(taskId, null);
            task.persontaskStatus = "2";
            task.finshTime = finshTime;
        }
    }

    /**
     * Joins the total, year and month points with single spaces, so that one string comparison
     * such as "10 8 5" checks all three at once.
     */
    private static String points(Activity a) {
        return text(a, R.id.tv_fragment_mine_integral) + " " + text(a, R.id.tv_fragment_mine_year_integral) + " "
                + text(a, R.id.tv_fragment_mine_integral_mouth);
    }

    /** Taps the avatar, then 拍照 or 从相册选择, and returns the intent that went out for a picture. */
    private static Intent choose(MainActivity main, int choice) {
        // The tests that call this grant both permissions first, so the tap opens the chooser
        // dialog directly instead of asking for them.
        click(main, R.id.img_head);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Popping the started intent lets receiveResult route the picture back with the request
        // code the screen used.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Waits for a new avatar on the server, shown in the head image, and returns its address. */
    private String waitForAvatar(MainActivity main, String old) throws Exception {
        ImageView head = main.findViewById(R.id.img_head);
        Drawable before = head.getDrawable();
        // Passing "" for the first upload means any non-empty address counts as new; passing the
        // previous address forces a second, different one.
        waitFor(() -> !old.equals(server.store.person("1001").profile.imageAddress));
        String address = server.store.person("1001").profile.imageAddress;
        // The store keeps served bytes under the address's last path segment, so decoding them
        // proves a real image reached the server.
        byte[] sent = server.store.served.get(address.substring(address.lastIndexOf('/') + 1));
        assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));
        // circle-cropped to the 64dp view (the host's canvas draws no pixels, so only the shape is seen)
        waitFor(() -> head.getDrawable() != null && head.getDrawable() != before);
        // Width and height both equal to the view's width show the drawable was scaled to a square
        // matching the view.
        assertEquals(head.getWidth(), head.getDrawable().getIntrinsicWidth());
        assertEquals(head.getWidth(), head.getDrawable().getIntrinsicHeight());
        // The new address must also be written into the login bean saved under
        // SP_USER_ALL_INFO_KEY, not only shown.
        assertEquals(address, ((LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY)).getImageAddress());
        return address;
    }

    @Test
    public void showsPhonePlaceholderTabsAndPointsRefreshedOnEachShow() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(Store.TIME);
        Calendar otherMonth = Calendar.getInstance();
        // Adding one month in January and taking one away otherwise keeps the date in the current
        // year but in another month.
        otherMonth.add(Calendar.MONTH, otherMonth.get(Calendar.MONTH) == 0 ? 1 : -1);
        // t17 finishes now, t18 this year in another month, t19 long ago, so each task falls in a
        // different set of the three totals.
        done("t17", Store.now());
        done("t18", format.format(otherMonth.getTime()));
        done("t19", "2000-01-01 00:00:00");
        MainActivity main = openMine();
        // The points load asynchronously, so the test polls until the expected text appears.
        waitFor(() -> "10 8 5".equals(points(main)));
        assertEquals("13800000001", text(main, R.id.tv_phone));
        ImageView head = main.findViewById(R.id.img_head);
        waitFor(() -> head.getDrawable() != null);
        // No avatar is set yet, so matching the intrinsic width of the img_head mipmap identifies
        // the placeholder.
        assertEquals(main.getResources().getDrawable(R.mipmap.img_head).getIntrinsicWidth(), head.getDrawable().getIntrinsicWidth());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("个人信息", tabs.getTabAt(0).getText());
        assertEquals("我的账号", tabs.getTabAt(1).getText());

        // Finishing t01 while another tab is shown, then coming back, checks that showing the tab
        // again reloads the points: each total rises by 3, from "10 8 5" to "13 11 8".
        click(main, R.id.navigation_1);
        done("t01", Store.now());
        click(main, R.id.navigation_2);
        waitFor(() -> "13 11 8".equals(points(main)));
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploadedShownRoundAndSaved() throws Exception {
        MainActivity main = openMine();
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        // A 40x30 PNG in the cache directory serves as the gallery file handed back as a file Uri.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        File file = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent pick = choose(main, R.id.view_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String fromGallery = waitForAvatar(main, "");

        Intent shot = choose(main, R.id.view_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera result carries its picture as the "data" extra rather than as a Uri.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        waitForAvatar(main, fromGallery);
    }

    @Test
    public void avatarThatCannotBeSentClosesTheProgressAndSaysSo() throws Exception {
        MainActivity main = openMine();
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        Intent shot = choose(main, R.id.view_camera);
        // Removing the saved login data before the picture arrives makes the upload fail, which is
        // the path checked here.
        MySpUtils.getInstance().remove(MySpKey.SP_USER_ALL_INFO_KEY);
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        waitForToast("头像上传失败");
        // The latest dialog is the upload progress, which must be closed even though the upload
        // failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", server.store.person("1001").profile.imageAddress);
    }

    @Test
    public void avatarNeedsBothPermissionsAndIgnoresACancelledCamera() throws Exception {
        MainActivity main = openMine();
        // Nothing is granted yet, so the tap asks for both permissions instead of opening the
        // chooser.
        click(main, R.id.img_head);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitForToast("拒绝了权限申请");
        // With one permission denied, only a toast appears and no AlertDialog chooser is created.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The platform ends a request when it answers it; a new one asked before that is refused.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        click(main, R.id.img_head);
        request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof AlertDialog && chooser.isShowing());
        chooser.findViewById(R.id.view_camera).performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled camera result with no data must open no progress dialog and leave the stored
        // address empty.
        shadowOf(main).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertSame(chooser, ShadowDialog.getLatestDialog());
        assertEquals("", server.store.person("1001").profile.imageAddress);
    }
}
