/*
 * A password-change screen with three fields: current password, new password and confirmation.
 * Each field shows a live length indicator, and an eye icon toggles it between masked and plain
 * text. The save button checks the two new entries, then posts MD5 hashes of the current and new
 * passwords together with the stored phone number and personInfoId. Two intent extras steer what
 * happens after a successful change: "saveState" chains a second request that sets the person
 * state to "1", and a "flag" of "changePsw" opens LoginActivity before this screen finishes.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.base.MyActivityManager;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.AppMD5Util;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import okhttp3.FormBody;

public class MineResetPswActivity extends BaseActivity {

    /**
     * Each see flag tracks whether its field currently shows plain text; onClick reads it to
     * choose the icon and transformation, then flips it, so starting at false makes the first tap
     * reveal the text.
     */
    private boolean seePsw1 = false;
    private boolean seePsw2 = false;
    private boolean seeOrginPsw = false;
    /**
     * Read from the intent with a default of false. When true, a successful update runs
     * savePersonState, the toolbar is not set up, and the back key clears the activity stack and
     * opens LoginActivity instead of just finishing.
     */
    private boolean saveState;
    private ImageView tagImg1, tagImg2, orginTag;
    private ImageView seePswImg1, seePswImg2, seeOrginPswImag;// 密码是否可见
    private Button saveBtn;
    private EditText etOrginPsw, pswEdt1, pswEdt2;
    /**
     * Login entity read from preferences in onCreate; its personInfoId goes into both requests, so
     * it must be stored before this screen submits.
     */
    private LoginEntityBean userInfo;

    /**
     * The initial value is replaced in onCreate by the intent extra, which may be null. It is only
     * ever compared as "changePsw".equals(flag), so a null value just means "not changePsw".
     */
    private String flag = "flag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_reset_psw);
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(
                MySpKey.SP_USER_ALL_INFO_KEY);
        // Both extras are read before initView because initView uses them to decide whether to set
        // up the toolbar.
        saveState = getIntent().getBooleanExtra("saveState", false);
        flag = getIntent().getStringExtra("flag");
        initView();
    }

    private void initView() {
        setTitle("修改密码");
        etOrginPsw = findViewById(R.id.edt_original_psw);
        pswEdt1 = findViewById(R.id.edt_psw_1);
        pswEdt2 = findViewById(R.id.edt_psw_2);
        orginTag = findViewById(R.id.img_original_psw_tag);
        tagImg1 = findViewById(R.id.img_psw_tag_1);
        tagImg2 = findViewById(R.id.img_psw_tag_2);
        seeOrginPswImag = findViewById(R.id.img_original_psw_see);
        seePswImg1 = findViewById(R.id.img_psw_see_1);
        seePswImg2 = findViewById(R.id.img_psw_see_2);
        saveBtn = findViewById(R.id.btn_save);

        // The rule uses the trimmed length: 0 hides the tag, 6 to 18 shows the ok icon, and
        // anything else shows the error icon. For example, " abc12 " trims to 5 characters and
        // shows the error icon, while an all-space entry trims to 0 and hides the tag.
        etOrginPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etOrginPsw.getText().toString().trim().length() == 0) {
                    orginTag.setVisibility(View.GONE);
                } else if (etOrginPsw.getText().toString().trim().length() >= 6 &&
                        etOrginPsw.getText().toString().trim().length() <= 18) {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_ok)
                            .into(orginTag);
                    orginTag.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_error)
                            .into(orginTag);
                    orginTag.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same trimmed 6-18 rule as the current-password watcher, driving tagImg1 for the new
        // password.
        pswEdt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pswEdt1.getText().toString().trim().length() == 0) {
                    tagImg1.setVisibility(View.GONE);
                } else if (pswEdt1.getText().toString().trim().length() >= 6 &&
                        pswEdt1.getText().toString().trim().length() <= 18) {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_ok)
                            .into(tagImg1);
                    tagImg1.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_error)
                            .into(tagImg1);
                    tagImg1.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same rule again, for the confirmation field and tagImg2.
        pswEdt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pswEdt2.getText().toString().trim().length() == 0) {
                    tagImg2.setVisibility(View.GONE);
                } else if (pswEdt2.getText().toString().trim().length() >= 6 &&
                        pswEdt2.getText().toString().trim().length() <= 18) {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_ok)
                            .into(tagImg2);
                    tagImg2.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(R.mipmap.img_phone_error)
                            .into(tagImg2);
                    tagImg2.setVisibility(View.VISIBLE);
                }
            }
        });

        // The toolbar is set up only when flag is not "changePsw" and saveState is false; the
        // "changePsw" branch intentionally leaves it alone.
        if ("changePsw".equals(flag)) {

        } else {
            if (!saveState) {
                initToolbar(findViewById(R.id.toolbar));
            }
        }

    }

    /**
     * Dispatches on the tapped view's id: the three eye icons each toggle their own field, and the
     * save button validates and submits.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        // Boxed as Integer so Glide's load takes them as drawable resource ids.
        Integer see = R.mipmap.img_psw_see;
        Integer noSee = R.mipmap.img_psw_nosee;
        switch (viewId) {
            case R.id.img_original_psw_see:
                if (!seeOrginPsw) {
                    Glide.with(MineResetPswActivity.this)
                            .load(see)
                            .into(seeOrginPswImag);
                    // HideReturnsTransformationMethod shows the characters plainly, and
                    // PasswordTransformationMethod in the else branch masks them again.
                    etOrginPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(noSee)
                            .into(seeOrginPswImag);
                    etOrginPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes, so
                // the user can keep typing where they left off.
                etOrginPsw.setSelection(etOrginPsw.length());
                // Flipped only after the icon and transformation are applied, so the flag
                // describes the state the field is now in.
                seeOrginPsw = !seeOrginPsw;
                break;
            case R.id.img_psw_see_1:
                if (!seePsw1) {
                    Glide.with(MineResetPswActivity.this)
                            .load(see)
                            .into(seePswImg1);
                    pswEdt1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(noSee)
                            .into(seePswImg1);
                    pswEdt1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pswEdt1.setSelection(pswEdt1.length());
                seePsw1 = !seePsw1;
                break;
            case R.id.img_psw_see_2:
                if (!seePsw2) {
                    Glide.with(MineResetPswActivity.this)
                            .load(see)
                            .into(seePswImg2);
                    pswEdt2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(MineResetPswActivity.this)
                            .load(noSee)
                            .into(seePswImg2);
                    pswEdt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pswEdt2.setSelection(pswEdt2.length());
                seePsw2 = !seePsw2;
                break;
            case R.id.btn_save:
                // The keyboard is hidden only once validation passes; on failure it stays open so
                // the user can correct the input.
                if (checkEdt()) {
                    AndroidUtils.hideSoftInputWindow(this, etOrginPsw);
                    submit();
                }
                break;

        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Only the two
     * new-password fields are checked, and lengths here count the raw text including spaces. For
     * example, a new password "abc" fails the "< 6" check, and "abcdef" with a confirmation of
     * "abcdeg" reaches the mismatch check.
     */
    private boolean checkEdt() {
        if (pswEdt1.getText().toString().length() <= 0) {
            AndroidUtils.Toast(this, "请输入新密码");
            return false;
        }
        if (pswEdt1.getText().toString().length() < 6) {
            AndroidUtils.Toast(this, "新密码为6-18位数字字母");
            return false;
        }
        if (pswEdt1.getText().toString().length() > 18) {
            AndroidUtils.Toast(this, "新密码为6-18位数字字母");
            return false;
        }
        if (pswEdt2.getText().toString().length() <= 0) {
            AndroidUtils.Toast(this, "请输入确认新密码");
            return false;
        }
        if (pswEdt2.getText().toString().length() < 6) {
            AndroidUtils.Toast(this, "新密码为6-18位数字字母");
            return false;
        }
        if (pswEdt2.getText().toString().length() > 18) {
            AndroidUtils.Toast(this, "新密码为6-18位数字字母");
            return false;
        }
        // Compares the untrimmed texts, so entries that differ only by surrounding spaces count as
        // different here.
        if (!pswEdt1.getText().toString().equals(pswEdt2.getText().toString())) {
            AndroidUtils.Toast(this, "两次输入的新密码不一致");
            return false;
        }
        return true;
    }

    private void submit() {
        // The progress dialog opened here is closed in onNext, or by savePersonState when that
        // request is chained.
        DialogUtil.showProgressDialog(this);
        // Hashed once and reused both as the request field and as the value stored after a
        // success.
        final String md5Str = AppMD5Util.getMD5(pswEdt1.getText().toString().trim());
        FormBody requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("phoneNum", MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY))
                .add("phoneCode", AppMD5Util.getMD5(etOrginPsw.getText().toString().trim())) //原密码
                .add("newPhoneCode", md5Str) // 新密码
                .add("personInfoId", userInfo.getPersonInfoId())
                .build();
        // The request runs on the io scheduler, and results come back on the main thread because
        // onNext shows toasts and finishes the activity.
        RetrofitUtils.getInstance().getApi()
                .updatePsw(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<ResetPswBean>() {
                    @Override
                    public void onNext(ResetPswBean bean) {
                        // On status "1" with saveState set, the dialog stays open and
                        // savePersonState takes over; every other case closes it here first.
                        if (saveState && "1".equals(bean.getStatus())) {
                            savePersonState();
                        } else {
                            DialogUtil.cancelProgressDialog();
                            // "-2" shows the server message and logs out, and "0" reports a wrong
                            // current password. Any other non-null status is treated as success; a
                            // null status only closes the dialog. For example, status "1" with
                            // saveState false lands in the success branch.
                            try {
                                String status = bean.getStatus();
                                if ("-2".equals(status)) {
                                    AndroidUtils.Toast(MineResetPswActivity.this, bean.getMessage());
                                    AndroidUtils.logout(MineResetPswActivity.this);
                                } else if ("0".equals(status)) {
                                    AndroidUtils.Toast(MineResetPswActivity.this, "原始密码输入错误!");
                                } else if (status != null) {
                                    AndroidUtils.Toast(MineResetPswActivity.this, "密码修改成功!");
                                    MySpUtils.getInstance()
                                            .set(MySpKey.SP_USER_PSW_KEY, md5Str);
                                    // Only the "changePsw" entry opens the login screen; other
                                    // entries just finish back to the previous screen.
                                    if ("changePsw".equals(flag)) {
                                        AndroidUtils.startActivity(MineResetPswActivity.this, LoginActivity.class, true);
                                    }
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Reached only after a successful password update when saveState is true. It posts personState
     * "1" for the same personInfoId.
     */
    private void savePersonState() {
        FormBody requestBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .add("personState", "1")
                .build();
        RetrofitUtils.getInstance().getApi()
                .updatePersonState(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {

                    @Override
                    public void onNext(BaseBean<String> bean) {
                        // The status here is an int, unlike the string status of ResetPswBean. A
                        // value of -2 shows the message and logs out; any other value is treated
                        // as success.
                        if (bean.getStatus() == -2) {
                            AndroidUtils.Toast(MineResetPswActivity.this, bean.getMessage());
                            AndroidUtils.logout(MineResetPswActivity.this);
                        } else {
                            DialogUtil.cancelProgressDialog();
                            // Hashes the new-password field again, using the same trim, so the
                            // stored value matches what submit sent.
                            MySpUtils.getInstance().set(MySpKey.SP_USER_PSW_KEY,
                                    AppMD5Util.getMD5(pswEdt1.getText().toString().trim()));
                            // The entity is re-read from storage, its personState set to "1" and
                            // saved back, so later readers of SP_USER_ALL_INFO_KEY see the new
                            // state; the final read refreshes this activity's copy.
                            userInfo = (LoginEntityBean) MySpUtils.getInstance()
                                    .getBean(MySpKey.SP_USER_ALL_INFO_KEY);
                            userInfo.setPersonState("1");
                            MySpUtils.getInstance().set(MySpKey.SP_USER_ALL_INFO_KEY, userInfo);
                            userInfo = (LoginEntityBean) MySpUtils.getInstance()
                                    .getBean(MySpKey.SP_USER_ALL_INFO_KEY);
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (saveState) {
                MyActivityManager.clearActivities();
                AndroidUtils.startActivity(this, LoginActivity.class, true);
            } else {
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
