/*
 * Reads this app's version code and name from the package manager, with 0 and empty-string
 * fallbacks.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的版本
 */
public class VersionUtils {

    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty string when the package info could not be read.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // The app looks up its own package, which is installed while it runs, so the catch
            // below returns null only in an unexpected case.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
