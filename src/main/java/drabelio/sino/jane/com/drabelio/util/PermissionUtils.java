/*
 * Filters a permission list down to the entries not yet granted, then either reports that all are
 * granted or asks the system for the rest, through an activity or a fragment. A false return means
 * a request was started. Its outcome arrives later in the requester's permission-result callback,
 * tagged with the given code.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionUtils {

    public static boolean checkAndRequestPermissions(Activity activity, ArrayList<String> permissions, int code) {

        // Works on a copy, so removing granted entries leaves the caller's list unchanged.
        ArrayList<String> permissionList = new ArrayList<>(permissions);
        for (Iterator<String> i = permissionList.iterator(); i.hasNext(); ) {
            String permission = i.next();
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                // Removing through the iterator avoids ConcurrentModificationException during the
                // loop.
                i.remove();
            }
        }
        if (permissionList.size() == 0) {//未授予的权限为0，表示都授予了
            return true;
        } else {//请求权限方法
            String[] array = permissionList.toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, array, code);
        }
        return false;
    }


    public static boolean checkAndRequestPermissions(Activity activity, Fragment fragment, ArrayList<String> permissions, int code) {

        ArrayList<String> permissionList = new ArrayList<>(permissions);
        for (Iterator<String> i = permissionList.iterator(); i.hasNext(); ) {
            String permission = i.next();
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                i.remove();
            }
        }
        if (permissionList.size() == 0) {//未授予的权限为0，表示都授予了
            return true;
        } else {//请求权限方法
            String[] array = permissionList.toArray(new String[0]);
            // Requesting through the fragment sends the result to the fragment's callback, while
            // the check above still uses the activity as context.
            fragment.requestPermissions(array, code);
        }
        return false;
    }


}
