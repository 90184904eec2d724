/*
 * Empties the app's internal and external cache directories, walking each tree depth-first and
 * keeping the top folders.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class MyDataCleanUtils {

    /**
     * 删除内部和外部缓存目录里的所有文件
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir returns null when external storage is unavailable; the null check
        // below covers that.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recursing first empties a subdirectory, because File.delete does not remove a
            // directory that still holds files.
            deleteContents(file);
            file.delete();
        }
    }
}
