/*
 * Checks the phone number and password typed by the user against the values saved in MySpUtils
 * before opening ResetPhoneNumActivity. initView reads the saved phone and password once, then
 * wires two handlers. The eye icon switches the password field between shown and masked text. The
 * submit handler validates the input in order: empty phone, then length 11, then empty password. A
 * saved password of exactly 32 characters is compared with AppMD5Util.getMD5 of the input, and any
 * other length is compared as plain text.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

public class VerifyPhonePwsActivity extends BaseActivity {
    /**
     * False means the password is masked, so the next tap on the icon reveals it; each tap flips
     * it.
     */
    private boolean seePsw = false;
    private String phoneLocal;
    private String pwsLocal;
    private LoginEntityBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_pws);
        initView();

    }

    private EditText etPhone;
    private EditText etPws;
    private ImageView ivImage;
    private Button btnSubmit;

    private void initView() {
        setTitle("验证账号");
        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolbar(toolbar);
        // The saved values are read only here, so anything saved while this screen is open is not
        // seen by the submit check.
        phoneLocal = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
        pwsLocal = MySpUtils.getInstance().get(MySpKey.SP_USER_PSW_KEY);
        etPhone = findViewById(R.id.et_activity_verify_phone);
        etPws = findViewById(R.id.et_activity_verify_pws);
        ivImage = findViewById(R.id.iv_activity_verify);
        btnSubmit = findViewById(R.id.btn_activity_verify_submit);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the current state. When masked, the icon switches to the "see" image
                // and the text is shown; otherwise it switches back and the text is masked again.
                if (!seePsw) {//密码可见
                    Glide.with(VerifyPhonePwsActivity.this).load(R.mipmap.img_psw_see).into(ivImage);
                    etPws.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//如果选中，显示密码

                } else {
                    Glide.with(VerifyPhonePwsActivity.this).load(R.mipmap.img_psw_nosee).into(ivImage);
                    etPws.setTransformationMethod(PasswordTransformationMethod.getInstance());// 否则隐藏密码
                }
                // Puts the caret back after the last character once the transformation method has
                // changed.
                etPws.setSelection(etPws.length());
                seePsw = !seePsw;
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The keyboard is hidden before validation, so any toast below is not covered
                    // by it.
                    AndroidUtils.hideSoftInputWindow(VerifyPhonePwsActivity.this, etPws);
                    String phone = etPhone.getText().toString().trim();
                    String psw = etPws.getText().toString().trim();
                    if ("".equals(phone)) {
                        AndroidUtils.Toast(VerifyPhonePwsActivity.this, "请输入登陆手机号!");
                        return;
                    }
                    // Only the length is checked, so any 11-character value passes here, for
                    // example "12345678901".
                    if (phone.length() != 11) {
                        AndroidUtils.Toast(VerifyPhonePwsActivity.this, "手机号码输入有误");
                        return;
                    }
                    if ("".equals(psw)) {
                        AndroidUtils.Toast(VerifyPhonePwsActivity.this, "请输入登陆的密码!");
                        return;
                    }

                    // The screen returns early only when both saved values are null.
                    if (phoneLocal == null && pwsLocal == null) {
                        AndroidUtils.Toast(VerifyPhonePwsActivity.this, "请把此问题反馈给我们,谢谢!");
                        return;
                    } else {
                        boolean verified = false;
                        // A 32-character saved value is taken to be a hash of the password. For
                        // example, a saved "abc123" has length 6 and is matched only by typing
                        // "abc123" exactly.
                        if (pwsLocal.length() == 32) {
                            verified = AppMD5Util.getMD5(psw).equals(pwsLocal);
                        } else {
                            verified = psw.equals(pwsLocal);
                        }
                        // 账号也需与本地保存的一致
                        verified = verified && phone.equals(phoneLocal);
                        if (verified) { //密码正确
                            Intent intent = new Intent(VerifyPhonePwsActivity.this, ResetPhoneNumActivity.class);
                            AndroidUtils.startActivity(VerifyPhonePwsActivity.this, intent, true);
                            // Finishes this screen so that going back from the reset screen does
                            // not return here.
                            finish();
                        } else {
                            AndroidUtils.Toast(VerifyPhonePwsActivity.this, "请输入正确的登录账号和密码!");
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the handler is printed, and the click has no other effect.
                    e.printStackTrace();
                }

            }
        });
    }
}
