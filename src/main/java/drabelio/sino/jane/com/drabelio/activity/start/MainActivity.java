/*
 * Hosts the app's two main tabs and runs post-login checks each time the screen is created or
 * resumed. onCreate builds the tabs and copies the saved login into fields via initView. It then
 * asks the user to enable notifications if they are off, clears the cache once more than 24 whole
 * hours have passed, sends device info when a token is saved, and checks for a newer app version.
 * onResume re-reads the saved login and, by its person state, opens a password, profile or account
 * screen, or asks the server whether the password has expired. initView must run before
 * getPhoneInfo and changePws, since both post the personInfoId it copies.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.fragment.MainFragment;
import drabelio.sino.jane.com.drabelio.activity.fragment.MineFragment;
import drabelio.sino.jane.com.drabelio.activity.mine.MineAccountListActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.MineResetPswActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.MineSetUserInfoActivity;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.base.MyActivityManager;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.ChangePswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.bean.start.PhoneInfoBean;
import drabelio.sino.jane.com.drabelio.bean.start.VersionInfo;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.ui.AlertView;
import drabelio.sino.jane.com.drabelio.ui.NotificationAlertView;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.MyDataCleanUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.SystemUtil;
import drabelio.sino.jane.com.drabelio.util.VersionUtils;
import drabelio.sino.jane.com.drabelio.view.BottomNavigationViewHelper;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class MainActivity extends BaseActivity {
    private MainFragment mainFragment;
    private MineFragment mineFragment;

    private String organId = "";
    private String nation = "";
    private String classes="";
    private String personInfoId="";
    private String phoneType;

    private LoginEntityBean userInfo;
    private PushAgent mPushAgent;
    private String token="";

    private Handler handler;
    /**
     * Set to false in onCreate and to true only when a second back press finishes the screen;
     * being static, it outlives this instance and can be read without one.
     */
    public static boolean isNormalExit;

    /**
     * Switches tabs by hiding one fragment and showing the other, so both stay added and keep
     * their state; returning true marks the tapped item as selected. Any other item id still
     * commits an empty transaction.
     */
    BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            switch (item.getItemId()) {
                case R.id.navigation_1:
                    transaction.hide(mineFragment).show(mainFragment);
                    break;
                case R.id.navigation_2:
                    transaction.hide(mainFragment).show(mineFragment);
                    break;
            }
            // Allowing state loss lets the switch commit even after the activity state has been
            // saved, at the cost that the switch may be lost if the activity is then recreated.
            transaction.commitAllowingStateLoss();
            return true;
        }
    };

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long backPressTime = 0;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        checkNotifySetting();
        isNormalExit = false;
        isClearCache();
        String userToken =  MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY);
        // Device info is only sent when a login token is saved; the check treats both a null and
        // an empty token as none.
        if (!"".equals(userToken)&&userToken!=null){
            getPhoneInfo();
        }
        // false keeps the start-up check silent when the app is already up to date; only a newer
        // version produces UI.
        getVerInfo(false);
    }

    /**
     * Hours are cut down by integer division, so an elapsed 24 h 59 min gives 24 and does not
     * clear, while 25 h gives 25 and clears. The first run only saves the current time under
     * LAST_TIME. After each clear the saved time is reset to now, so the next clear needs another
     * 25 whole hours.
     */
    private void isClearCache() {
        //获取当前时间
        long time = System.currentTimeMillis();
        long lastTime = MySpUtils.getInstance().getLong(MySpKey.LAST_TIME,0);
        long hours=0;
        if (lastTime!=0){
            hours = (time - lastTime) / (1000 * 60 * 60);
        }else {
            hours=0;
            MySpUtils.getInstance().set(MySpKey.LAST_TIME,time);
        }
        //每24小时执行一次删除数据
        if (hours>24){
            MyDataCleanUtils.clearAllCache(this);
            MySpUtils.getInstance().set(MySpKey.LAST_TIME,System.currentTimeMillis());
        }
    }

    /**
     * Des:检查通知设置是否开启
     **/
    private void checkNotifySetting() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        if (!manager.areNotificationsEnabled()) {
            showNotificationAlert();
        }
    }

    /**
     * Des:初始化界面
     **/
    private void initView() {
        // Null when no login is saved; the organId, nation, classes and personInfoId fields then
        // keep their empty defaults.
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        BottomNavigationViewHelper.disableShiftMode(navigation);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a restore the fragment manager has brought back both fragments and which one shows.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
        // Only mainFragment is checked because both fragments are added in the same transaction
        // under the tags main and mine, so they are taken to be restored together and their saved
        // shown/hidden state is kept.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            mineFragment = new MineFragment();
            // First start: the main tab is shown and the mine tab is added hidden.
            transaction.add(R.id.frame_layout, mainFragment, "main").show(mainFragment);
            transaction.add(R.id.frame_layout, mineFragment, "mine").hide(mineFragment);
        }
        transaction.commitAllowingStateLoss();

        // Kept for getPhoneInfo, which posts it as phoneType.
        phoneType = SystemUtil.getDeviceBrand();
        mPushAgent = PushAgent.getInstance(this);
        //应用统计
        mPushAgent.onAppStart();
        handler=new Handler();
        if (userInfo != null) {
            personInfoId = userInfo.getPersonInfoId();
            organId = userInfo.getOrganId();
            nation = userInfo.getNation();
            classes = userInfo.getClasses();
        }

        /*同时设置多项*/
        mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, organId,organId+nation,organId+classes,organId+nation+classes);
    }


    /**
     * Des:页面重新展示时调用
     **/
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-read on every resume, so changes saved by the screens launched below are seen
            // when the user comes back here. If nothing is saved, userInfo is null, the call on it
            // throws inside the try, and the catch only prints the stack trace, so no screen is
            // launched.
            userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
            if (userInfo.getPersonState() == null) {//首次登录需要改密码
                Intent intent=new Intent(this, MineResetPswActivity.class);
                intent.putExtra("saveState",true);
                AndroidUtils.startActivity(this,intent,true);
            } else {
                if (userInfo.getPersonState().equals("1")) {//未选填完成
                    Intent intent=new Intent(this, MineSetUserInfoActivity.class);
                    intent.putExtra("saveState",true);
                    AndroidUtils.startActivity(this,intent,true);
                } else if (userInfo.getPersonState().equals("2")) //审核不通过
                {
                    Intent intent=new Intent(this, MineSetUserInfoActivity.class);
                    intent.putExtra("saveState",true);
                    AndroidUtils.startActivity(this,intent,true);
                } else if (userInfo.getPersonState().equals("3")) {//已选择了账号
                    Intent intent=new Intent(this, MineAccountListActivity.class);
                    intent.putExtra("saveState",true);
                    AndroidUtils.startActivity(this,intent,true);
                    // Only this branch also finishes MainActivity, so the account list replaces it
                    // instead of sitting on top of it.
                    finish();
                } else if (userInfo.getPersonState().equals("4")) {//密码过期或等待重置
                    // The server decides here: changePws shows the expired-password dialog only
                    // when it reports password state 1.
                    changePws();
                } else {
                    // Any other state value also leads to the password reset screen.
                    Intent intent=new Intent(this, MineResetPswActivity.class);
                    intent.putExtra("saveState",true);
                    AndroidUtils.startActivity(this,intent,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double press to exit. A press more than one second after the last hinted press shows the
        // hint and restarts the window; a press inside that window sets isNormalExit and finishes.
        // For example, presses at 0 ms and 600 ms exit, while presses at 0 ms and 1500 ms show the
        // hint twice. Back key-downs are never passed to super, so the default back handling does
        // not close the screen on the first press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - backPressTime) > 1000) {
                AndroidUtils.Toast(MainActivity.this, "再点一次退出");
                backPressTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - exitTime > 1000) {
                isNormalExit = true;
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @param isClick whether to show a toast when the app is already up to date
     */
    public void getVerInfo(boolean isClick) {
        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // dialogs and toasts can be shown.
        RetrofitUtils.getInstance()
                .getApi()
                .version()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<VersionInfo>>() {
                    @Override
                    public void onNext(BaseBean<VersionInfo> baseBean) {
                        int appLogout = baseBean.getData().getAppLogout();
                        // The server's logout setting is saved on every response, whether or not
                        // an update is offered.
                        MySpUtils.getInstance().set(MySpKey.LOGOUT, appLogout);
                        VersionInfo info = baseBean.getData();
                        int oldVerCode = VersionUtils.getVerCode(MainActivity.this);
                        int newVerCode = info.getAppVersion();
                        // An update is offered only when the server version code is strictly
                        // greater than the installed one; equal codes count as up to date.
                        if (oldVerCode < newVerCode) {
                            try {
                                DownloadBuilder builder = AllenVersionChecker
                                        .getInstance()
                                        .downloadOnly(
                                                UIData.create()
                                                        .setDownloadUrl(info.getAppDwurl())
                                                        .setTitle("提示")
                                                        .setContent("发现新版本！\n点击确认下载最新版本。\n更新时间：" + info.getAppPubdate())
                                        );
                                builder.setSilentDownload(false);

                                // When the version checker reports a forced update, forceUpdate
                                // shows a toast and clears the activities.
                                builder.setForceUpdateListener(new ForceUpdateListener() {
                                    @Override
                                    public void onShouldForceUpdate() {
                                        forceUpdate();
                                    }
                                });
                                builder.setForceRedownload(true);

                                builder.setCustomDownloadingDialogListener(new CustomDownloadingDialogListener() {
                                    @Override
                                    public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                                        // 带下载进度条
                                        View view = LinearLayout.inflate(context, R.layout.view_version_downloading, null);

                                        Dialog dialog = new Dialog(context);
                                        // Not cancelable, so the progress dialog stays until the
                                        // version checker closes it.
                                        dialog.setCancelable(false);
                                        dialog.setContentView(view);

                                        return dialog;
                                    }

                                    @Override
                                    public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                                        ProgressBar pb_progress = dialog.findViewById(R.id.pb);
                                        TextView tv_progress = dialog.findViewById(R.id.tv_progress);

                                        // Non-negative progress is shown as is. A negative value
                                        // is divided by a negative constant, which yields a
                                        // non-negative integer, capped at 99. For example,
                                        // -8742680 gives 2, and any result above 99 shows as
                                        // 99/100.
                                        if (progress < 0) {
                                            progress /= -4371340;
                                            if (progress > 99) {
                                                progress = 99;
                                            }
                                        }

                                        pb_progress.setProgress(progress);
                                        tv_progress.setText(progress + "/100");
                                    }
                                });

                                builder.executeMission(MainActivity.this);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (isClick) {
                                AndroidUtils.Toast(MainActivity.this, "已经是最新版本");
                            }
                        }

                    }
                });
    }

    private void forceUpdate() {
        Toast.makeText(this, "请更新至最新版本", Toast.LENGTH_SHORT).show();
        MyActivityManager.clearActivities();

    }

    /**
     * Kept as a field so the click listener created in showNotificationAlert can dismiss the same
     * dialog.
     */
    NotificationAlertView dialog;

    private void showNotificationAlert() {
        dialog = new NotificationAlertView(this);
        // Only the two buttons close it: cancelling, touching outside and the cancel listener are
        // all turned off.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(null);
        dialog.show();
        dialog.setClicklistener(new NotificationAlertView.ClickListenerInterface() {
            @Override
            public void doLeft() {
                dialog.dismiss();
            }

            @Override
            public void doRight() {
                dialog.dismiss();
                // Dismisses first, then hands over to SystemUtil.gotoSet.
                SystemUtil.gotoSet(MainActivity.this);
            }
        });
    }


    /**
     * Posts the personInfoId copied in initView. Status -2 shows the server message and logs out.
     * Otherwise, only data whose password state is 1 opens the expired-password dialog; null data
     * or any other state leaves the screen as is.
     */
    public void changePws() {
        RequestBody formBody = new FormBody
                .Builder(Charset.forName("utf-8"))
                .add("personInfoId", personInfoId)
                .build();

        RetrofitUtils.getInstance()
                .getApi()
                .changePsw(formBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<ChangePswBean>>() {

                    @Override
                    public void onNext(BaseBean<ChangePswBean> baseBean) {
                        if (baseBean.getStatus() == -2) {
                            AndroidUtils.Toast(MainActivity.this, baseBean.getMessage());
                            AndroidUtils.logout(MainActivity.this);
                        } else {
                            ChangePswBean data = baseBean.getData();
                            if (data!=null){
                                if ("1".equals(data.getPasswordState())) {//密码过期
                                    showUIDialog();
                                } 
                            }                         
                        }
                    }
                });
    }

    /**
     * Posts the device brand, the saved phone number and the personInfoId; the response is not
     * used, so the call only reports to the server. It relies on initView having set phoneType and
     * personInfoId before onCreate calls it.
     */
    public void getPhoneInfo() {
        String phoneNum = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
        RequestBody formBody = new FormBody
                .Builder(Charset.forName("utf-8"))
                .add("personInfoId", personInfoId)
                .add("phoneType", phoneType)
                .add("mobileNum", phoneNum)
                .build();

        RetrofitUtils.getInstance()
                .getApi()
                .getPhoneInfo(formBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<PhoneInfoBean>() {
                    @Override
                    public void onNext(PhoneInfoBean phoneInfoBean) {


                    }
                });
    }

    /**
     * The left button logs out. The right button opens the reset screen with the flag changePsw in
     * a new task that clears the current one, so the user cannot go back here from it.
     */
    private void showUIDialog() {
        AlertView dialog = new AlertView(this, "温馨提示", "密码过期,请重新修改密码");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setClicklistener(new AlertView.ClickListenerInterface() {
            @Override
            public void doLeft() {
                dialog.dismiss();
                AndroidUtils.logout(MainActivity.this);
            }

            @Override
            public void doRight() {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, MineResetPswActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("flag","changePsw");
                AndroidUtils.startActivity(MainActivity.this, intent, true);
            }
        });
    }

    /**
     * Des:权限请求结果
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 123, if the first result is a denial, the storage write permission is requested
        // again, so the prompt returns after each denial. Other codes and empty results are
        // ignored.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //动态申请写入存储卡权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
