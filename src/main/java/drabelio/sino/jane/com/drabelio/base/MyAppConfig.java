/*
 * Holds the server base URL and the app's folder on external storage. buildPath creates named
 * subfolders under that folder on demand.
 */
package drabelio.sino.jane.com.drabelio.base;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置
 */
public class MyAppConfig {
    /** 服务器地址: 本机的服务 (stubs/server), 端口可由系统属性 drabelio.port 指定 */
    public static String SERVER_URL = "http://127.0.0.1:" + System.getProperty("drabelio.port", "8089") + "/";

    /** 应用在存储卡上的根目录 */
    public static final String SDCARD_APP_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "drabelio";

    /**
     * 在根目录下创建文件夹
     */
    public static String buildPath(String name) {
        // mkdirs creates any missing parent folders, including the root folder itself, in one
        // call.
        File dir = new File(SDCARD_APP_ROOT, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
