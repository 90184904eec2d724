/*
 * Splash screen that asks for storage read and write permissions. One second later it opens either
 * the login or the main screen, depending on whether a login is saved, and finishes itself. The
 * delayed routing is posted right away when the permission helper returns true, or later from the
 * result callback once every requested permission is granted. onDestroy removes the pending
 * routing so a closed splash launches nothing. On two device models, a reflection step stops the
 * finalizer watchdog daemon.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.PermissionUtils;
import drabelio.sino.jane.com.drabelio.util.SystemUtil;

public class WelcomeActivity extends Activity {
    ArrayList<String> permissionList = new ArrayList<>();//需要的权限
    /**
     * Request code used for the runtime permission request.
     */
    public static final int PERMISSIONS_REQUEST = 4000;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PermissionUtils.checkAndRequestPermissions(this, permissionList, PERMISSIONS_REQUEST)) {
            handler = new Handler();
            handler.postDelayed(runnable, 1 * 1000);
        }

        fixOppoAssetManager();
    }

    /**
     * A saved login bean decides the target; finishing keeps the splash out of the back stack.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //如果未登陆则进入登陆页面
            LoginEntityBean userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
            if (userInfo == null) {
                AndroidUtils.startActivity(WelcomeActivity.this, LoginActivity.class, true);
            } else {
                AndroidUtils.startActivity(WelcomeActivity.this, MainActivity.class, true);
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void fixOppoAssetManager() {
        String mobile_info = SystemUtil.getSystemModel();

        if (!TextUtils.isEmpty(mobile_info)) {
            // Models are matched by substring, so any model string containing either name
            // qualifies; any failure in the reflection chain is caught and only printed.
            if (mobile_info.contains("OPPO R9") || mobile_info.contains("OPPO A57")) {
                try {
                    //停止FinalizerWatchdogDaemon
                    Class<?> aClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                    Method method = aClass.getSuperclass().getDeclaredMethod("stop");
                    method.setAccessible(true);
                    Field field = aClass.getDeclaredField("INSTANCE");
                    field.setAccessible(true);
                    method.invoke(field.get(null));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Handles user acceptance (or denial) of our permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied. A denial leaves
        // the user on this screen with a toast, and nothing further is requested here.
        boolean permissionDenied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.d(permissions[i], "权限授予成功:" + permissions[i]);

            } else {
                Log.e(permissions[i], "权限授予失败:" + permissions[i]);
                permissionDenied = true;
            }
        }

        if (permissionDenied) {
            AndroidUtils.Toast(WelcomeActivity.this, "拒绝了权限申请");
        } else {
            handler = new Handler();
            handler.postDelayed(runnable, 1 * 1000);
        }

    }
}
