package drabelio.sino.jane.com.drabelio.activity.start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import drabelio.sino.jane.com.drabelio.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The fingerprint screen opens; this host has no fingerprint hardware, which the user is told. */
public class FingerprintLoginTest extends AppTest {

    @Test
    public void opensAndTellsFingerprintsAreUnsupported() {
        FingerprintLoginActivity a = Robolectric.setupActivity(FingerprintLoginActivity.class);
        assertFalse(a.isFinishing());
        assertEquals("您的手机不支持指纹功能", ShadowToast.getTextOfLatestToast());
    }
}
