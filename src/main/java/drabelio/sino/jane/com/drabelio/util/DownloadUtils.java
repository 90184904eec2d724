/*
 * Downloads a file over HTTP with OkHttp into the app's download folder and reports the outcome
 * with toasts. The request runs asynchronously; the response body is copied to the file in 8 KB
 * chunks on OkHttp's callback thread. Each result message is posted to the main thread through
 * tell.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务附件到 SDCARD_APP_ROOT/download
 */
public class DownloadUtils {

    /**
     * @param name 保存的文件名
     * @param type 文件类型 (扩展名), 文件名没有扩展名时补上
     */
    public static void download(Context context, String url, String name, String type) {
        // The application context outlives the calling activity, which may be gone by the time the
        // download ends.
        final Context appContext = context.getApplicationContext();
        // OkHttp runs enqueue callbacks on a background thread, and toasts must be shown from the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A name that contains a dot is kept as it is; any other name gets the type appended, so
        // "report" with "pdf" becomes "report.pdf".
        final File file = new File(MyAppConfig.buildPath("download"), name.contains(".") ? name : name + "." + type);
        AndroidUtils.Toast(context, "开始下载");
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                tell(handler, appContext, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any status outside 2xx is turned into an IOException, so it takes the same
                    // failure path as a broken connection.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    tell(handler, appContext, "下载完成, 文件保存在" + file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Deletes any partial file so a failed download leaves nothing behind that
                    // looks complete.
                    file.delete();
                    tell(handler, appContext, "下载失败");
                } finally {
                    // Closing the response releases its connection on success and on failure
                    // alike.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts the toast to the main looper, since the callers run on OkHttp's thread.
     */
    private static void tell(Handler handler, final Context context, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.Toast(context, msg);
            }
        });
    }
}
