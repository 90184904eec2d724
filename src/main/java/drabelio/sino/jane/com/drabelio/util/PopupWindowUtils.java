/*
 * Dims or restores the whole activity window while a popup is shown.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 弹窗时的背景
 */
public class PopupWindowUtils {

    /**
     * 设置页面透明度, 1 为不透明
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window alpha applies to everything in the window; for example, 0.5 makes the page half
        // transparent, and 1 restores it.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
