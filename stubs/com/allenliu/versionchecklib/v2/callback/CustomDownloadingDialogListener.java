// Stand-in for AllenVersionChecker's CustomDownloadingDialogListener (com.allenliu.versionchecklib).
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/**
 * 自定义下载中的对话框。progress 为 0–100；不知道文件大小时为负的已下载字节数
 */
public interface CustomDownloadingDialogListener {

    Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle);

    void updateUI(Dialog dialog, int progress, UIData versionBundle);
}
