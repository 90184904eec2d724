/*
 * Moves a logged-in user's account to a new mobile number in three requests. The code button
 * checks the new number and asks the server to text a code, keeping the returned id. Submit sends
 * the number, that id and the typed code for checking. Only status 1 leads to toEditPhoneNum,
 * which sends the new number, the stored old number and the person id. On success the new number
 * is saved to preferences and the user is logged out; a status of -2 in any reply also logs out.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.mine.PhoneCodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.view.CountDownView;

import okhttp3.FormBody;

public class ResetPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private EditText etNewPhoneNum;
    private EditText etCode;
    private CountDownView cdvGetCode;
    private Button btnSubmit;
    private String phoneNum;
    private String codeNum;
    /**
     * Old number from preferences; sent as oldMobileNum and overwritten once a change succeeds.
     */
    private String phoneLocal;
    private LoginEntityBean userInfo;
    private String personInfoId;
    /**
     * Id returned with a sent code; starts empty, so a submit before any code was sent posts an
     * empty id.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num);
        initView();
    }

    private void initView() {
        setTitle("绑定新手机号");
        initToolbar(findViewById(R.id.toolbar));
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        phoneLocal = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
        personInfoId = userInfo.getPersonInfoId();

        etNewPhoneNum = findViewById(R.id.et_activity_phone_num_phone);
        etCode = findViewById(R.id.et_activity_phone_num_code);

        cdvGetCode = findViewById(R.id.cdv_activity_phone_num_get_code);
        btnSubmit = findViewById(R.id.btn_activity_phone_num_submit);
        cdvGetCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch because both buttons check it the same way: empty first, then a
        // length of exactly 11. For example, 10 characters shows the wrong-number toast; the
        // characters themselves are not checked.
        phoneNum = etNewPhoneNum.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_activity_phone_num_submit:
                // Only submit needs the code, so it is read in this branch alone.
                codeNum = etCode.getText().toString().trim();
                if ("".equals(phoneNum)) {
                    AndroidUtils.Toast(this, "请输入新手机号!");
                } else if (phoneNum.length() != 11) {
                    AndroidUtils.Toast(this, "手机号码输入有误");
                } else if ("".equals(codeNum)) {
                    AndroidUtils.Toast(this, "请输入验证码!");
                } else {
                    AndroidUtils.hideSoftInputWindow(this, etNewPhoneNum);
                    verifyPhonePws();
                }
                break;
            case R.id.cdv_activity_phone_num_get_code:
                if ("".equals(phoneNum)) {
                    AndroidUtils.Toast(this, "请输入手机号码");
                } else if (phoneNum.length() != 11) {
                    AndroidUtils.Toast(this, "手机号码输入有误");
                } else {
                    AndroidUtils.hideSoftInputWindow(this, etCode);
                    getCode();
                }
                break;

        }
    }

    private void getCode() {
        DialogUtil.showProgressDialog(this);
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("phone", phoneNum)
                .build();
        // The request runs off the main thread; the callbacks return to it, so the countdown view
        // and toasts can be touched directly.
        RetrofitUtils.getInstance().getApi()
                .editPhoneNumCode(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<PhoneCodeBean>() {
                    @Override
                    public void onNext(PhoneCodeBean codeBean) {
                        try {
                            DialogUtil.cancelProgressDialog();
                            // This reply carries its status as a string, unlike the int status in
                            // the later replies, so -2 is compared as text.
                            String status = codeBean.getStatus();
                            if ("-2".equals(status)) {
                                AndroidUtils.Toast(ResetPhoneNumActivity.this, codeBean.getMessage());
                                AndroidUtils.logout(ResetPhoneNumActivity.this);
                            } else {
                                String msg = codeBean.getSuccess();
                                // Only the success value OK starts the countdown and keeps the id;
                                // any other value is shown to the user as the toast text.
                                if ("OK".equals(msg)) {
                                    cdvGetCode.start();
                                    AndroidUtils.Toast(ResetPhoneNumActivity.this, "发送成功");
                                    id = codeBean.getId();
                                } else {
                                    AndroidUtils.Toast(ResetPhoneNumActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            // Any error while handling the reply is only logged, so the user sees
                            // no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second step: the server checks the typed code, and only status 1 moves on to the actual
     * number change.
     */
    private void verifyPhonePws() {
        try {
            DialogUtil.showProgressDialog(this);
            FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("phone", phoneNum)
                    .add("id", id)
                    .add("code", codeNum)
                    .build();
            // The id kept by getCode ties this check to the code that was sent.
            RetrofitUtils.getInstance().getApi()
                    .erifySMSCode(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<ForgetPswResetPswBean>() {
                        @Override
                        public void onNext(ForgetPswResetPswBean bean) {
                            DialogUtil.cancelProgressDialog();

                            if (-2 == bean.getStatus()) {
                                AndroidUtils.Toast(ResetPhoneNumActivity.this, bean.getMessage());
                                AndroidUtils.logout(ResetPhoneNumActivity.this);
                            } else {
                                int status = bean.getStatus();
                                if (status == 1) {
                                    toEditPhoneNum();
                                } else {
                                    String toastMsg = bean.getMessage();
                                    // A missing or empty server message falls back to a generic
                                    // wrong-code toast.
                                    if (toastMsg == null || "".equals(toastMsg)) {
                                        AndroidUtils.Toast(ResetPhoneNumActivity.this, "验证码错误!");
                                    } else {
                                        AndroidUtils.Toast(ResetPhoneNumActivity.this, toastMsg);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.Toast(this, "请将此问题反馈给我们,谢谢!");
        }
    }

    /**
     * Final step, reached only after the code was verified with status 1.
     */
    private void toEditPhoneNum() {
        try {
            DialogUtil.showProgressDialog(this);
            // Nothing is sent when either the person id or the stored old number is null; the
            // dialog is then closed and the user told.
            if (null != personInfoId && null != phoneLocal) {
                FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                        .add("mobileNum", phoneNum)
                        .add("oldMobileNum", phoneLocal)
                        .add("personInfoId", personInfoId)
                        .build();
                RetrofitUtils.getInstance().getApi()
                        .changePhoneNum(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MySubscriber<ForgetPswResetPswBean>() {
                            @Override
                            public void onNext(ForgetPswResetPswBean bean) {
                                DialogUtil.cancelProgressDialog();
                                if (-2 == bean.getStatus()) {
                                    AndroidUtils.Toast(ResetPhoneNumActivity.this, bean.getMessage());
                                    AndroidUtils.logout(ResetPhoneNumActivity.this);
                                } else {
                                    int status = bean.getStatus();
                                    if (status == 1) {
                                        // The new number replaces the stored one before logout, so
                                        // preferences match the changed account.
                                        MySpUtils.getInstance().set(MySpKey.SP_USER_PHONE_KEY, phoneNum);
                                        AndroidUtils.Toast(ResetPhoneNumActivity.this, "修改成功,请重新登录!");
                                        AndroidUtils.logout(ResetPhoneNumActivity.this);
                                    } else {
                                        String toastMsg = bean.getMessage();
                                        // A failed change with no server message shows nothing.
                                        if (toastMsg != null && !"".equals(toastMsg)) {
                                            AndroidUtils.Toast(ResetPhoneNumActivity.this, toastMsg);
                                        }
                                    }
                                }
                            }
                        });
            } else {
                DialogUtil.cancelProgressDialog();
                // The progress dialog opened above is closed here because no request was sent.
                AndroidUtils.Toast(this, "请将此问题反馈给我们,谢谢!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
