/*
 * Runs the login screen: it checks the phone number, can request an SMS code, and posts the phone,
 * MD5-hashed password, failure count, code and a stored user id to the login endpoint. The failure
 * count and user id live in MySpUtils preferences between attempts, and editing the phone number
 * resets both to 0 and empty. The login reply decides whether to reveal the code field, hide the
 * password field, store updated state, or store token and profile and move to MainActivity.
 * Requests run on the RxJava io scheduler and results come back on the main thread, where views
 * are updated.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginInfoBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.view.CountDownView;

import okhttp3.FormBody;

/**
 * 登录
 */
public class LoginActivity extends Activity {

    private EditText phoneEdt;        // 登录手机号
    private EditText pswEdt;          // 登录密码
    private EditText checkNumEdt;     // 验证码
    private ImageView tagImg;         // 验证手机号标记
    private ImageView clearPswImg;    // 清除密码按钮
    private ImageView seePswImg;      // 查看密码
    private CountDownView getCheckNumBtn;   // 获取手机验证码
    private RelativeLayout checkNumView;    // 验证码区域
    private RelativeLayout pswView;         // 密码区域
    private Button loginBtn;          // 登录按钮
    private TextView tvForgetPsw;     // 忘记密码

    /**
     * Starts false, meaning the password is masked; each tap on the eye icon flips it after
     * switching the transformation method.
     */
    private boolean seePsw = false;   // 是否查看密码
    /**
     * Not a live counter: it is reloaded from preferences just before each code or login request,
     * so the stored value is the one that counts.
     */
    private int frequency;            // 登录失败次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        initView();
    }

    private void initView() {
        pswView = findViewById(R.id.view_psw);
        checkNumView = findViewById(R.id.view_check_num);
        phoneEdt = findViewById(R.id.edt_phone);
        pswEdt = findViewById(R.id.edt_psw);
        checkNumEdt = findViewById(R.id.edt_check_num);
        tagImg = findViewById(R.id.img_tag);
        clearPswImg = findViewById(R.id.img_psw_clear);
        seePswImg = findViewById(R.id.img_psw_see);
        getCheckNumBtn = findViewById(R.id.btn_get_check_num);
        loginBtn = findViewById(R.id.btn_login);
        tvForgetPsw = findViewById(R.id.tv_activity_forget_psw);

        phoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 手机号改变时就清零
                MySpUtils.getInstance().set(MySpKey.SP_FREQUENCY_KEY, 0);
                // Clearing the stored id together with the count means the next request for the
                // new number sends count 0 and an empty id, not those of the previous number.
                MySpUtils.getInstance().set(MySpKey.SP_USER_ID_KEY, "");

                // Length is counted on the trimmed text in characters, not digits: empty hides the
                // tag, exactly 11 shows the ok icon, and any other length, for example 10, shows
                // the error icon.
                if (phoneEdt.getText().toString().trim().length() == 0) {
                    tagImg.setVisibility(View.GONE);
                } else if (phoneEdt.getText().toString().trim().length() == 11) {
                    Glide.with(LoginActivity.this).load(R.mipmap.img_phone_ok).into(tagImg);
                    tagImg.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(LoginActivity.this).load(R.mipmap.img_phone_error).into(tagImg);
                    tagImg.setVisibility(View.VISIBLE);
                }
            }
        });

        pswEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed text, so even a single space shows the clear button.
                if (pswEdt.getText().toString().length() > 0) {
                    clearPswImg.setVisibility(View.VISIBLE);
                } else {
                    clearPswImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches by the clicked view's id, covering login, code request, clearing the password,
     * the visibility toggle and forgot password.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:              // 登录
                // Passing true makes checkInput also demand a password and code when their areas
                // are visible; the keyboard is hidden before the request starts.
                if (checkInput(true)) {
                    AndroidUtils.hideSoftInputWindow(this, pswEdt);
                    login();
                }
                break;
            case R.id.btn_get_check_num:      // 获取手机验证码
                // Passing false limits checkInput to the phone checks, so a code can be requested
                // with the password empty.
                if (checkInput(false)) {
                    AndroidUtils.hideSoftInputWindow(this, pswEdt);
                    getCheckNum();
                }
                break;
            case R.id.img_psw_clear:          // 清除密码输入框内容
                pswEdt.setText("");
                break;
            case R.id.img_psw_see:            // 查看密码
                if (!seePsw) {
                    Glide.with(this).load(R.mipmap.img_psw_see).into(seePswImg);
                    pswEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(this).load(R.mipmap.img_psw_nosee).into(seePswImg);
                    pswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                pswEdt.setSelection(pswEdt.length());
                seePsw = !seePsw;
                break;
            case R.id.tv_activity_forget_psw:    // 忘记密码
                AndroidUtils.startActivity(this, ForgetPswCodeActivity.class, true);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckNum() {
        // The button stays disabled while the request is in flight and is re-enabled in both
        // onNext and onError, which blocks duplicate sends.
        getCheckNumBtn.setEnabled(false);
        frequency = MySpUtils.getInstance().getInt(MySpKey.SP_FREQUENCY_KEY);

        // A negative count is sent as an empty string and anything else as its digits, for example
        // -1 becomes "" and 2 becomes "2".
        FormBody requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("phone", phoneEdt.getText().toString().trim())
                .add("frequency", ""+(frequency < 0 ? "" : frequency))
                .build();
        RetrofitUtils.getInstance().getApi().getCheckNum(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<ForgetPswResetPswBean>() {
                    @Override
                    public void onNext(ForgetPswResetPswBean checkNumBean) {
                        getCheckNumBtn.setEnabled(true);
                        // Status -2 shows the server message and logs out, status 1 confirms
                        // sending and starts the countdown on the button, and any other status
                        // only shows the server message.
                        if (checkNumBean.getStatus() == -2) {
                            AndroidUtils.Toast(LoginActivity.this, checkNumBean.getMessage());
                            AndroidUtils.logout(LoginActivity.this);
                        } else if (checkNumBean.getStatus() == 1) {
                            AndroidUtils.Toast(LoginActivity.this, "发送成功");
                            getCheckNumBtn.start();
                        } else {
                            AndroidUtils.Toast(LoginActivity.this, checkNumBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getCheckNumBtn.setEnabled(true);
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. An untrimmed
     * "  " passes the empty check but then fails the trimmed 11-character check.
     */
    private boolean checkInput(boolean isLogin) {
        if (phoneEdt.getText().toString().equals("")) {
            AndroidUtils.Toast(this, "请输入手机号码");
            return false;
        }
        if (phoneEdt.getText().toString().trim().length() != 11) {
            AndroidUtils.Toast(this, "手机号码输入有误");
            return false;
        }
        if (pswView.getVisibility() == View.VISIBLE && pswEdt.getText().toString().equals("") && isLogin) {
            AndroidUtils.Toast(this, "请输入密码");
            return false;
        }
        if (checkNumView.getVisibility() == View.VISIBLE && checkNumEdt.getText().toString().equals("") && isLogin) {
            AndroidUtils.Toast(this, "请输入手机验证码");
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login() {
        // The progress dialog is dismissed at the start of onNext.
        DialogUtil.showProgressDialog(this);
        frequency = MySpUtils.getInstance().getInt(MySpKey.SP_FREQUENCY_KEY);

        // When the password area is gone (after three failures) the password is sent empty,
        // otherwise it is the MD5 of the trimmed input. The count uses the same encoding as
        // getCheckNum, and the id is the one stored from the last reply, or empty after a phone
        // change.
        FormBody requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("phone", phoneEdt.getText().toString().trim())
                .add("password", pswView.getVisibility() == View.GONE ? "" : AppMD5Util.getMD5(pswEdt.getText().toString().trim()))
                .add("frequency", ""+(frequency >= 0 ? frequency : ""))
                .add("phoneType", "phone")      // 终端类型
                .add("verifyCode", checkNumEdt.getText().toString().trim()) // 手机验证码
                .add("id", MySpUtils.getInstance().get(MySpKey.SP_USER_ID_KEY))
                .build();
        RetrofitUtils.getInstance().getApi().login(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<LoginInfoBean>>() {
                    @Override
                    public void onNext(BaseBean<LoginInfoBean> loginInfoBeanBaseBean) {
                        DialogUtil.cancelProgressDialog();

                        LoginInfoBean loginInfoBean = loginInfoBeanBaseBean.getData();
                        // 保存 token
                        MySpUtils.getInstance().set(MySpKey.SP_USER_TOKEN_KEY, loginInfoBeanBaseBean.getToken());
                        // Only a login state of "4" saves with isOk true and opens MainActivity;
                        // every other state stays on this screen and shows the server message.
                        if (!"4".equals(loginInfoBean.getLoginState())) {
                            // Either the first-login message or a count of 3 reveals the code
                            // field, and a count of 3 also hides the password field, so the next
                            // login sends an empty password and needs the code.
                            if ((loginInfoBean.getLoginMessage() != null && loginInfoBean.getLoginMessage().equals("初次登录请通过手机验证码验证")) || loginInfoBean.getFrequency() == 3) { //手机号第一次登录或登录失败3次
                                if (loginInfoBean.getFrequency() == 3) {
                                    pswView.setVisibility(View.GONE);
                                }
                                checkNumView.setVisibility(View.VISIBLE);

                                saveLoginInfo(loginInfoBean, false);
                                AndroidUtils.Toast(LoginActivity.this, loginInfoBean.getLoginMessage());
                            } else {
                                // For state "2" the count is raised locally before saving, for
                                // example a reply count of 1 is stored as 2 and sent as "2" on the
                                // next attempt.
                                if ("2".equals(loginInfoBean.getLoginState())) {
                                    loginInfoBean.setFrequency( loginInfoBean.getFrequency()+1);
                                }
                                saveLoginInfo(loginInfoBean, false);
                                AndroidUtils.Toast(LoginActivity.this, loginInfoBean.getLoginMessage());
                            }
                        } else {
                            saveLoginInfo(loginInfoBean, true);

                            AndroidUtils.startActivity(LoginActivity.this, MainActivity.class, true);
                            // Closes the login screen so it is not left behind MainActivity.
                            finish();
                        }
                    }
                });
    }

    /**
     * 保存登录信息
     * @param loginInfoBean 登录返回的信息
     * @param isOk 是否登录成功
     */
    private void saveLoginInfo(LoginInfoBean loginInfoBean, boolean isOk) {
        // Runs after every reply, so phone, count and id are saved even on failed attempts. The
        // password saved is the MD5 of whatever text is in the box, even while its area is hidden.
        MySpUtils.getInstance().set(MySpKey.SP_USER_PHONE_KEY, phoneEdt.getText().toString().trim());
        MySpUtils.getInstance().set(MySpKey.SP_USER_PSW_KEY, AppMD5Util.getMD5(pswEdt.getText().toString().trim()));
        MySpUtils.getInstance().set(MySpKey.SP_FREQUENCY_KEY, loginInfoBean.getFrequency());
        MySpUtils.getInstance().set(MySpKey.SP_USER_ID_KEY, loginInfoBean.getId());

        // The full profile is stored only for a successful login that carries a non-null login
        // entity.
        if (loginInfoBean.getLoginEntity() != null && isOk) {
            MySpUtils.getInstance().set(MySpKey.SP_USER_ALL_INFO_KEY, loginInfoBean.getLoginEntity());
        }
    }

}
