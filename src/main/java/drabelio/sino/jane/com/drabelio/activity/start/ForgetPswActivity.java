/*
 * Last step of the forgot-password flow. onCreate reads phone, code, codeId, phoneId and
 * personInfoId from the intent started by the SMS verification screen. The user then types a new
 * password and a confirmation, with a live length marker and a show/hide toggle for each field. On
 * submit, checkEdt validates both fields, and resetPsw posts the MD5 of the password together with
 * those identifiers. The server's message is toasted for every response; status -2 logs the user
 * out and status 1 closes the screen.
 */
package drabelio.sino.jane.com.drabelio.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;

import okhttp3.FormBody;

/**
 * desc:密码重置
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private EditText etNewPsw;
    private EditText etConfirmPsw;
    private Button btnSubmit;

    private ImageView ivNewPswTag;
    private ImageView ivConfirmPswTag;
    private ImageView ivNewSee;
    private ImageView ivConfirmSee;

    /**
     * Tracks whether each field currently shows plain text; both start false, so the first tap on
     * a toggle reveals the text.
     */
    private boolean newSee = false;
    private boolean confirmSee = false;


    /**
     * These empty defaults are replaced in onCreate by getStringExtra, which returns null for any
     * extra that was not supplied.
     */
    private String codeId = "";
    private String phone = "";
    private String code = "";
    private String phoneId = "";
    private String personInfoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);

        Intent intent = getIntent();
        // The keys must match those put by ForgetPswCodeActivity; codeId is the verification
        // code's ID, and resetPsw sends it under the form key "id".
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        codeId = intent.getStringExtra("codeId");
        phoneId = intent.getStringExtra("phoneId");
        personInfoId = intent.getStringExtra("personInfoId");

        initView();
        setListener();
    }

    private void initView() {
        setTitle("密码重置");
        initToolbar(findViewById(R.id.toolbar));
        etNewPsw = findViewById(R.id.edt_new_psw);
        etConfirmPsw = findViewById(R.id.edt_confirm_psw);
        btnSubmit = findViewById(R.id.btn_submit);

        ivNewPswTag = findViewById(R.id.img_new_psw_tag);
        ivConfirmPswTag = findViewById(R.id.img_confirm_psw_tag);
        ivNewSee = findViewById(R.id.img_new_psw_see);
        ivConfirmSee = findViewById(R.id.img_confirm_psw_see);

        etNewPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the trimmed length: 0 hides the marker, 6 to 18 shows the ok image, and
                // anything else shows the error image. For example, "abc" (3) gives error,
                // "abc123" (6) gives ok, and 19 characters give error.
                if (etNewPsw.getText().toString().trim().length() == 0) {
                    ivNewPswTag.setVisibility(View.GONE);
                } else if (etNewPsw.getText().toString().trim().length() >= 6 && etNewPsw.getText().toString().trim().length() <= 18) {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_phone_ok).into(ivNewPswTag);
                    ivNewPswTag.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_phone_error).into(ivNewPswTag);
                    ivNewPswTag.setVisibility(View.VISIBLE);
                }
            }
        });

        etConfirmPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same length rule as the new-password field; it does not check whether the two
                // fields match, which is left to checkEdt.
                if (etConfirmPsw.getText().toString().trim().length() == 0) {
                    ivConfirmPswTag.setVisibility(View.GONE);
                } else if (etConfirmPsw.getText().toString().trim().length() >= 6 && etConfirmPsw.getText().toString().trim().length() <= 18) {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_phone_ok).into(ivConfirmPswTag);
                    ivConfirmPswTag.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_phone_error).into(ivConfirmPswTag);
                    ivConfirmPswTag.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setListener() {
        ivNewSee.setOnClickListener(this);
        ivConfirmSee.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_new_psw_see:
                // When the text is hidden, the tap switches to the "see" icon and to
                // HideReturnsTransformationMethod, which shows plain text; the next tap restores
                // the password dots and the "nosee" icon.
                if (!newSee) {
                    Glide.with(this).load(R.mipmap.img_psw_see).into(ivNewSee);
                    etNewPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_psw_nosee).into(ivNewSee);
                    etNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation method
                // changes.
                etNewPsw.setSelection(etNewPsw.length());
                // The flag flips only after the view has been updated, so it always describes the
                // state now shown.
                newSee = !newSee;
                break;
            case R.id.img_confirm_psw_see:
                if (!confirmSee) {
                    Glide.with(this).load(R.mipmap.img_psw_see).into(ivConfirmSee);
                    etConfirmPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(ForgetPswActivity.this).load(R.mipmap.img_psw_nosee).into(ivConfirmSee);
                    etConfirmPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etConfirmPsw.setSelection(etConfirmPsw.length());
                // Mirrors the new-password toggle, with its own flag.
                confirmSee = !confirmSee;
                break;
            case R.id.btn_submit:
                if (checkEdt()) {
                    // The keyboard is hidden only once validation passes and the request is about
                    // to be sent.
                    AndroidUtils.hideSoftInputWindow(this, etNewPsw);
                    resetPsw();
                }
                break;
        }
    }

    /**
     * Checks run in order, and the first one that fails shows a toast and returns false. The
     * new-password minimum uses trimmed text, while its maximum and every confirm-field check use
     * raw text. The final equality test also compares raw text, so " abcdef" and "abcdef" pass the
     * length checks but fail as "not the same".
     */
    private boolean checkEdt(){
        if (etNewPsw.getText().toString().length() <= 0) {
            AndroidUtils.Toast(ForgetPswActivity.this, "请输入新密码");
            return false;
        } else if (etNewPsw.getText().toString().trim().length() < 6) {
            AndroidUtils.Toast(ForgetPswActivity.this, "新密码为6-18位数字字母");
            return false;
        } else if (etNewPsw.getText().toString().length() > 18) {
            AndroidUtils.Toast(ForgetPswActivity.this, "新密码为6-18位数字字母");
            return false;
        } else if (etConfirmPsw.getText().toString().length() <= 0) {
            AndroidUtils.Toast(ForgetPswActivity.this, "请输入确认新密码");
            return false;
        } else if (etConfirmPsw.getText().toString().length() < 6) {
            AndroidUtils.Toast(ForgetPswActivity.this, "新密码为6-18位数字字母");
            return false;
        } else if (etConfirmPsw.getText().toString().length() > 18) {
            AndroidUtils.Toast(ForgetPswActivity.this, "新密码为6-18位数字字母");
            return false;
        } else if (!etNewPsw.getText().toString().equals(etConfirmPsw.getText().toString())) {
            AndroidUtils.Toast(ForgetPswActivity.this, "两次输入的新密码不一致");
            return false;
        } else {
            return true;
        }
    }

    private void resetPsw(){
        // The password is sent as AppMD5Util.getMD5 of the trimmed text, form-encoded as UTF-8,
        // along with the values taken from the intent.
        FormBody requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("password", AppMD5Util.getMD5(etNewPsw.getText().toString().trim()))
                .add("phone", phone)
                .add("id", codeId)
                .add("code", code)
                .add("personInfoId", personInfoId)
                .add("phoneId", phoneId)
                .build();
        // The request runs on an io thread and delivers results on the main thread, so the toast
        // and finish can touch the UI.
        RetrofitUtils.getInstance().getApi().forgetPswReset(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<ForgetPswResetPswBean>() {

                    public void onNext(ForgetPswResetPswBean resetBean) {
                        String message = resetBean.getMessage();
                        AndroidUtils.Toast(ForgetPswActivity.this, message);
                        // The message is toasted whatever the status; -2 logs out, 1 closes the
                        // screen, and any other status leaves the screen open for another try.
                        if (resetBean.getStatus() == -2) {
                            AndroidUtils.logout(ForgetPswActivity.this);
                        }else if(resetBean.getStatus() == 1){
                            finish();
                        }
                    }
                });
    }

}
