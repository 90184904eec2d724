/*
 * Reads the device model, brand and OS release from Build, and opens this app's page in system
 * settings.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 手机信息和系统设置
 */
public class SystemUtil {

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 打开本应用的通知设置 (8.0 以下为应用详情)
     */
    public static void gotoSet(Context context) {
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26, which Build.VERSION_CODES.O
        // names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds the "package:" URI with the app's package name, which the details screen
            // needs to know which app to show.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Lets the call work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
