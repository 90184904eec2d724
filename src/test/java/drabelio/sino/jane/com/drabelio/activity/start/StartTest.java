/*
 * Robolectric tests for WelcomeActivity's start-up. launch checks that storage permissions are
 * requested first. Each test then feeds a result to onRequestPermissionsResult and advances the
 * main looper one second. With both grants, login or the main screen opens, depending on whether a
 * user signed in first. A denial gives a toast and no next screen.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import drabelio.sino.jane.com.drabelio.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for storage, then opens login or the main screen. */
public class StartTest extends AppTest {
    /**
     * Read before write; assertArrayEquals requires the requested permissions in this exact order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the launcher, which first asks for the storage permissions. */
    private WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertArrayEquals(STORAGE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, and reading it here removes it from the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        return welcome;
    }

    @Test
    public void grantedWithoutUserOpensLogin() {
        WelcomeActivity welcome = launch();
        welcome.onRequestPermissionsResult(WelcomeActivity.PERMISSIONS_REQUEST, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Nothing opens right after the grant. The next screen starts only once the looper has
        // advanced by 1000 ms.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedWithSavedUserOpensMain() throws Exception {
        // A signed-in user saved beforehand makes the same grant open MainActivity instead of
        // LoginActivity.
        signIn("13800000001", "abc123");
        WelcomeActivity welcome = launch();
        welcome.onRequestPermissionsResult(WelcomeActivity.PERMISSIONS_REQUEST, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedTellsTheUser() {
        WelcomeActivity welcome = launch();
        welcome.onRequestPermissionsResult(WelcomeActivity.PERMISSIONS_REQUEST, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("拒绝了权限申请", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
