/*
 * Robolectric tests for MainActivity's version check. openMain sets the store's appVersion and an
 * appLogout of 1, then waits until MySpKey.LOGOUT holds 1, which shows the version answer was
 * handled. A newer version shows an AlertDialog whose positive button reads 立即更新. Accepting
 * downloads the served APK with a progress dialog. Declining shows a toast and finishes the
 * activity.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import drabelio.sino.jane.com.drabelio.AppTest;
import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity asks the server for the latest version and offers a newer one. */
public class VersionCheckTest extends AppTest {

    /** Signs in, sets the server's version (appLogout 1 marks that the answer arrived) and opens the main screen. */
    private MainActivity openMain(int appVersion) throws Exception {
        signIn("13800000001", "abc123");
        synchronized (server.store) {
            server.store.version.appVersion = appVersion;
            // appLogout is set to 1 so that LOGOUT becoming 1 locally can serve as the sign that
            // the version response arrived.
            server.store.version.appLogout = 1;
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> MySpUtils.getInstance().getInt(MySpKey.LOGOUT) == 1);
        return main;
    }

    /** The version checker's update dialog, when shown. */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that are not AlertDialogs have no positive button, so they are skipped
            // through a null button.
            TextView button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && button != null && "立即更新".equals(button.getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // 42 triggers the offer, while 41 in sameVersionDoesNothing does not.
        MainActivity main = openMain(42);
        AlertDialog ask = updateDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("2026-12-01"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive click run, so the latest dialog is the download
        // dialog, not the offer.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog downloading = ShadowDialog.getLatestDialog();
        ProgressBar bar = downloading.findViewById(R.id.pb);
        TextView progress = downloading.findViewById(R.id.tv_progress);
        // The dialog closes when the download ends. By then the bar must be at 100 and the label
        // must read 100/100.
        waitFor(() -> !downloading.isShowing());
        assertEquals(100, bar.getProgress());
        assertEquals("100/100", progress.getText().toString());
        File file = new File(main.getExternalFilesDir(null), "app-update.apk");
        synchronized (server.store) {
            // The saved file in the app's external files dir must match byte for byte what the
            // store served under app-update.apk.
            assertArrayEquals(server.store.served.get("app-update.apk"), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void sameVersionDoesNothing() throws Exception {
        openMain(41);
        assertNull(updateDialog());
    }

    @Test
    public void cancellingTheUpdateClosesTheApp() throws Exception {
        MainActivity main = openMain(42);
        // Declining the update is not allowed to continue: 请更新至最新版本 is shown and the activity
        // finishes.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("请更新至最新版本");
        assertTrue(main.isFinishing());
    }
}
