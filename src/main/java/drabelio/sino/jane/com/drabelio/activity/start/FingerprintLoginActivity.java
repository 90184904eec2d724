/*
 * Runs a fingerprint check when the screen opens, but only if AndroidUtils.supportFingerprint
 * reports support. It first creates an AES key in the Android keystore that needs user
 * authentication before use. It then builds an AES/CBC/PKCS7 cipher in encrypt mode with that key
 * and hands it to FingerprintManagerCompat.authenticate inside a CryptoObject. The
 * cancellationSignal field links showFingerPrintDialog to onDestroy, so a scan still running is
 * stopped when the activity is destroyed. Outcomes go to MyCallBack, which only logs them, and any
 * failure while setting up the key or cipher is rethrown unchecked out of onCreate.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;

public class FingerprintLoginActivity extends BaseActivity {

    /**
     * initKey creates the key under this alias and initCipher reads it back, so both must use the
     * same name.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Only showFingerPrintDialog sets this, so it stays null when fingerprint is unsupported; that
     * is why onDestroy checks it for null.
     */
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_login);

        // When this is false, the layout is shown and no key or scan is ever created.
        if (AndroidUtils.supportFingerprint(this)) {
            initKey();
        }
    }

    private void initKey() {
        try {
            //KeyStore.getInstance("AndroidKeyStore"),固定写法,获取处理AndroidKeyStore的Keystore对象.
            KeyStore keyStore;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before use, and the Android keystore takes no input
            // stream, so null is passed.
            keyStore.load(null);
            KeyGenerator keyGenerator;
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key can encrypt and decrypt with CBC and PKCS7 padding, and
            // setUserAuthenticationRequired(true) blocks its use until the user authenticates,
            // which the fingerprint CryptoObject supplies.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();
            // This is called only after generateKey, so the alias already exists when initCipher
            // looks it up.
            initCipher(keyStore);
        } catch (Exception e) {
            // Wraps any checked keystore or generator exception, so a failure here ends onCreate
            // with a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private void initCipher(KeyStore keyStore) {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            // The transformation string is built from the same constants as the key spec, so it
            // matches the key's allowed block mode and padding.
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // In ENCRYPT_MODE with no parameters, the cipher picks its own IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void showFingerPrintDialog(Cipher cipher) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        cancellationSignal = new CancellationSignal();
        // Flags are 0 and no handler is passed; the scan runs until a callback ends it or
        // cancellationSignal is cancelled.
        manager.authenticate(new FingerprintManagerCompat.CryptoObject(cipher), 0, cancellationSignal, new MyCallBack(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancellationSignal != null) {
            // Stops a pending scan so that no callbacks arrive after the activity is gone.
            cancellationSignal.cancel();
        }
    }

    /**
     * Every callback only logs; a success does not use the result's cipher and does not move to
     * another screen.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback{
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.e("TAG", "errMsgId=" + errMsgId);
            // A lockout error also logs the system's message text.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                Log.e("TAG", String.valueOf(errString));
            }
        }

        @Override
        public void onAuthenticationFailed() {
            Log.e("TAG", "onAuthenticationFailed");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.e("TAG", "helpString=" + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.e("TAG", "onAuthenticationSucceeded=" + result.toString());
        }

    }

}
