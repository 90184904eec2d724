/*
 * Static helpers for common screen actions: short toasts, starting activities with an optional
 * slide-in, logging out, dp-to-px conversion, hiding the keyboard and checking whether fingerprint
 * login can be used. logout clears stored keys through MySpUtils before it opens the login screen,
 * so MySpUtils must already be initialised.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.common.MySpKey;

/**
 * 常用的界面操作
 */
public class AndroidUtils {

    /**
     * 短提示
     */
    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the class in an explicit Intent and passes the anim flag on to the Intent overload.
     */
    public static void startActivity(Context context, Class<?> cls, boolean anim) {
        startActivity(context, new Intent(context, cls), anim);
    }

    /**
     * 打开页面, anim 为 true 时从右侧滑入
     */
    public static void startActivity(Context context, Intent intent, boolean anim) {
        // A context that is not an activity, such as the application, can only start an activity
        // into a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The transition is set right after startActivity because overridePendingTransition
        // applies to the start just requested; a context that is not an activity gets no animation
        // even when anim is true.
        if (anim && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 退出登录: 清除保存的资料和 token (手机号保留), 回到登录页并清空页面栈
     */
    public static void logout(Context context) {
        // Only these two keys are removed, so every other stored value, the phone number among
        // them, is kept.
        MySpUtils.getInstance().remove(MySpKey.SP_USER_ALL_INFO_KEY, MySpKey.SP_USER_TOKEN_KEY);
        // NEW_TASK with CLEAR_TASK finishes every existing activity in the task, so the login
        // screen is left as the only page and back cannot return to screens that need a login.
        Intent intent = new Intent(context, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInputWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method service can be absent, in which case nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否可以使用指纹: 有指纹硬件, 设置了锁屏, 至少录入了一个指纹; 不能时提示原因
     */
    public static boolean supportFingerprint(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The checks run in a fixed order and the first that fails supplies the toast, so a phone
        // with no sensor never reports a missing lock screen.
        if (!manager.isHardwareDetected()) {
            Toast(context, "您的手机不支持指纹功能");
            return false;
        } else if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            Toast(context, "您还未设置锁屏, 请先设置锁屏并添加一个指纹");
            return false;
        } else if (!manager.hasEnrolledFingerprints()) {
            Toast(context, "您至少需要在系统设置中添加一个指纹");
            return false;
        }
        return true;
    }
}
