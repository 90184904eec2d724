/*
 * Shows one shared "loading" progress dialog and dismisses it. Showing a new dialog first closes
 * the previous one, so at most one is held at a time.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框, 同时只有一个
 */
public class DialogUtil {
    /**
     * Static reference to the current dialog, or null when none is held.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        // Closing the previous dialog first keeps a second dialog from being left open with no
        // reference to close it.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 关闭对话框, 没有时什么也不做
     */
    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // 页面已关闭
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next call does not try the dead dialog
            // again.
            progressDialog = null;
        }
    }
}
