/*
 * First step of the forgot-password flow: the user enters an 11-digit phone number, requests an
 * SMS code, then submits the received code. A successful getCode response stores the code id,
 * phoneId and personInfoId in fields. next sends the phone, that id and the typed code for
 * verification, and on status 1 it opens ForgetPswActivity with all these values and closes this
 * screen. A code must be requested before next; otherwise id is still the empty string when it is
 * sent.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.start.CodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.view.CountDownView;

import okhttp3.FormBody;

/**
 * desc:忘记密码获取短信验证码
 */
public class ForgetPswCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhoneNum;
    private EditText etCode;
    private CountDownView cdGetCode;
    private Button btnNext;

    /**
     * After the first successful send, getCode includes this id in later requests to resend a
     * code.
     */
    private String id = "";//验证码ID,在获取验证码成功时保存
    /**
     * Filled only by a successful getCode and passed on to ForgetPswActivity.
     */
    private String phoneId = "";
    private String personInfoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw_code);

        initView();
        setListener();
    }

    private void initView() {
        setTitle("短信验证");
        initToolbar(findViewById(R.id.toolbar));
        etPhoneNum = findViewById(R.id.edt_forget_psw_phone);
        etCode = findViewById(R.id.edt_forget_psw_code);
        cdGetCode = findViewById(R.id.btn_get_forget_psw_code);
        btnNext = findViewById(R.id.btn_next);
    }

    private void setListener() {
        cdGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard on any click, before validation runs.
        AndroidUtils.hideSoftInputWindow(this, etCode);
        switch (view.getId()) {
            case R.id.btn_get_forget_psw_code:
                if (checkInput(false)) {
                    getCode();
                }
                break;
            case R.id.btn_next:
                if (checkInput(true)) {
                    next();
                }
                break;
        }
    }


    /**
     * checkCode is false when requesting a code (only the phone is checked) and true for next (the
     * code must also be non-empty). The trimmed phone must be exactly 11 characters: "" asks for a
     * number, and "1381234" (7 characters) reports an input error.
     */
    private boolean checkInput(boolean checkCode) {

        try {
            String phone = etPhoneNum.getText().toString().trim();
            if ("".equals(phone)) {
                AndroidUtils.Toast(ForgetPswCodeActivity.this, "请输入手机号码");
                return false;
            } else if (phone != null && phone.length() != 11) {
                AndroidUtils.Toast(ForgetPswCodeActivity.this, "手机号码输入有误");
                return false;
            } else if ("".equals(etCode.getText().toString()) && checkCode) {
                AndroidUtils.Toast(ForgetPswCodeActivity.this, "请输入手机验证码");
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }


    private void getCode() {
        // Disabled while the request is pending to block repeat sends; onNext and onError turn it
        // back on.
        cdGetCode.setEnabled(false);
        FormBody requestBody;
        // The first request sends only the phone; later ones also send the id saved from the
        // previous success.
        if ("".equals(id)) {
            requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("phone", etPhoneNum.getText().toString().trim())
                    .build();
        } else {
            requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("phone", etPhoneNum.getText().toString().trim())
                    .add("id", id)
                    .build();
        }
        RetrofitUtils.getInstance().getApi().getForgetPswGetCode(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<CodeBean>() {

                    public void onNext(CodeBean bean) {
                        try {

                            cdGetCode.setEnabled(true);
                            // CodeBean's status is compared as a string. -2 logs out, a success
                            // value of "OK" starts the countdown and saves the three ids, and
                            // otherwise a message is toasted only for status "-1".
                            if ("-2".equals(bean.getStatus())) {
                                AndroidUtils.Toast(ForgetPswCodeActivity.this, bean.getMessage());
                                AndroidUtils.logout(ForgetPswCodeActivity.this);
                            } else if ("OK".equals(bean.getSuccess())) {
                                cdGetCode.start();
                                AndroidUtils.Toast(ForgetPswCodeActivity.this, "发送成功");
                                // These saved values are what next sends and what it forwards to
                                // ForgetPswActivity.
                                id = bean.getId();
                                phoneId = bean.getPhoneId();
                                personInfoId = bean.getPersonInfoId();
                            } else {
                                String status = bean.getStatus();
                                String message = bean.getMessage();
                                if ("-1".equals(status)) {
                                    AndroidUtils.Toast(ForgetPswCodeActivity.this, message);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Turns the button back on after a network failure, so the user can try
                        // again.
                        cdGetCode.setEnabled(true);
                    }
                });
    }

    private void next() {
        try {
            FormBody requestBody;
            requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("phone", etPhoneNum.getText().toString().trim())
                    .add("id", id)
                    .add("code", etCode.getText().toString().trim())
                    .build();
            // Same io-thread and main-thread split as getCode, so the callbacks can update views.
            RetrofitUtils.getInstance().getApi().erifySMSCode(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<ForgetPswResetPswBean>() {

                        public void onNext(ForgetPswResetPswBean checkBean) {
                            // Unlike CodeBean, this bean's status is compared as an int.
                            if (checkBean.getStatus() == -2) {
                                AndroidUtils.Toast(ForgetPswCodeActivity.this, checkBean.getMessage());
                                AndroidUtils.logout(ForgetPswCodeActivity.this);
                            } else if (checkBean.getStatus() == 1) {
                                // The extra keys match those read by ForgetPswActivity.onCreate,
                                // with id passed as "codeId"; finish removes this screen so Back
                                // does not return to it.
                                Intent intent = new Intent(ForgetPswCodeActivity.this, ForgetPswActivity.class);
                                intent.putExtra("phone", etPhoneNum.getText().toString().trim());
                                intent.putExtra("code", etCode.getText().toString().trim());
                                intent.putExtra("phoneId", phoneId);
                                intent.putExtra("codeId", id);
                                intent.putExtra("personInfoId", personInfoId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                finish();
                            } else {
                                String msg = checkBean.getMessage();
                                // Null or empty messages are skipped, so no blank toast is shown.
                                if (msg != null && !"".equals(msg)) {
                                    AndroidUtils.Toast(ForgetPswCodeActivity.this, msg);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
