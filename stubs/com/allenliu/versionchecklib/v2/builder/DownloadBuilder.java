// Stand-in for AllenVersionChecker's DownloadBuilder (com.allenliu.versionchecklib): asks, then downloads with okhttp.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 先用对话框询问（立即更新 / 取消），再把 UIData 的下载地址下到应用外部文件目录，
 * 文件名取地址的最后一段。下载中的进度交给自定义对话框，完成后关掉对话框，文件留下。
 */
public class DownloadBuilder {
    private final UIData uiData;
    private boolean silentDownload;
    private boolean forceRedownload;
    private ForceUpdateListener forceUpdateListener;
    private CustomDownloadingDialogListener dialogListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** true 时不询问、直接下载 */
    public void setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
    }

    public void setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
    }

    /** true 时文件已在也重新下载 */
    public void setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
    }

    public void setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.dialogListener = listener;
    }

    public void executeMission(final Context context) {
        if (silentDownload) {
            download(context);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(uiData.getTitle())
                .setMessage(uiData.getContent())
                .setCancelable(forceUpdateListener == null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdateListener != null) {
                            forceUpdateListener.onShouldForceUpdate();
                        }
                    }
                })
                .show();
    }

    private void download(final Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String name = Uri.parse(uiData.getDownloadUrl()).getLastPathSegment();
        final File file = new File(dir, name == null ? "update.apk" : name);
        // If the file already exists, the mission ends with nothing shown or installed, whereas
        // the library goes on to install the APK it already has.
        if (file.exists() && !forceRedownload) {
            return;
        }
        // A custom downloading dialog listener is required here and is never checked for null; the
        // library falls back to its own downloading dialog when none is set.
        final Dialog dialog = dialogListener.getCustomDownloadingDialog(context, 0, uiData);
        dialog.show();
        dialogListener.updateUI(dialog, 0, uiData);
        Request request = new Request.Builder().url(uiData.getDownloadUrl()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(context, dialog, file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long read = 0;
                        int last = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            int progress = total > 0 ? (int) (read * 100 / total) : (int) -read;
                            if (progress != last) {
                                last = progress;
                                postProgress(dialog, progress);
                            }
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After a finished download the dialog only closes and nothing is
                            // installed, whereas the library goes on to start the APK install.
                            dialog.dismiss();
                        }
                    });
                } catch (IOException e) {
                    failed(context, dialog, file);
                }
            }
        });
    }

    private void postProgress(final Dialog dialog, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialogListener.updateUI(dialog, progress, uiData);
            }
        });
    }

    private void failed(final Context context, final Dialog dialog, File file) {
        file.delete();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
