/*
 * Collects a new account name, password and account type, checks them locally and submits them to
 * the server for the user stored in preferences. Two text watchers update the clear and status
 * icons as the user types. A bottom popup with a wheel lists the type names from
 * NameCodeUtils.getAccountTypes. Confirming the popup copies the chosen type's code into
 * accountTypeCode and its name into the type label. Saving runs checkEdt first, then posts the
 * RSA-encrypted account and password with the type code, personInfoId, organ code and current
 * time, and closes the screen on a status of 1.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.NameCodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.NameCodeUtils;
import drabelio.sino.jane.com.drabelio.util.PopupWindowUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.util.TimeUtils;
import drabelio.sino.jane.com.drabelio.view.WheelView;

import okhttp3.FormBody;

public class MineNewAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdt,pswEdt;
    private ImageView accountClearImg,pswClearImg,accountTagImg,pswSeeImg;
    private TextView typeTv;
    private Button saveBtn;
    private ArrayList<NameCodeBean> typeArraylist = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();
    /**
     * Stays empty until a type is confirmed in the popup. checkEdt catches an unchosen type
     * through the type label, not through this field.
     */
    private String accountTypeCode = "";
    private String organCode = "exampleorgan";
    private PopupWindow popupWindow;
    private TextView cancleTv,okTv;
    private WheelView wheelView;
    /**
     * False while the password is masked. Each tap on the eye icon flips it after switching the
     * transformation.
     */
    private boolean seePsw = false;
    private View popView;
    /**
     * Read once in onCreate and used by save for personInfoId and organCode.
     */
    private LoginEntityBean userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_new_account);
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        initView();
    }

    private void initView() {
        setTitle("添加新账号");
        initToolbar(findViewById(R.id.toolbar));
        accountEdt = findViewById(R.id.edt_account);
        pswEdt = findViewById(R.id.edt_psw);
        accountClearImg = findViewById(R.id.img_account_clear);
        pswClearImg = findViewById(R.id.img_psw_clear);
        accountTagImg = findViewById(R.id.img_account_tag);
        pswSeeImg = findViewById(R.id.img_psw_see);
        typeTv = findViewById(R.id.tv_type);
        saveBtn = findViewById(R.id.btn_save);

        accountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length picks the status icon: 0 hides both icons, 6 to 16 shows the
                // ok image, and anything else shows the error image. For example, "abc" (3) gets
                // the error image and "abcdef" (6) the ok image. These bounds match the account
                // length check in checkEdt.
                if (accountEdt.getText().toString().trim().length() == 0) {
                    accountTagImg.setVisibility(View.GONE);
                    accountClearImg.setVisibility(View.GONE);
                } else if (accountEdt.getText().toString().trim().length() >= 6&&accountEdt.getText().toString().trim().length() <= 16) {
                    Glide.with(MineNewAccountActivity.this).load(R.mipmap.img_phone_ok).into(accountTagImg);
                    accountTagImg.setVisibility(View.VISIBLE);
                    accountClearImg.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(MineNewAccountActivity.this).load(R.mipmap.img_phone_error).into(accountTagImg);
                    accountTagImg.setVisibility(View.VISIBLE);
                    accountClearImg.setVisibility(View.VISIBLE);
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
                // The password only toggles its clear icon here; its length is checked just when
                // saving.
                if (pswEdt.getText().toString().trim().length() == 0) {
                    pswClearImg.setVisibility(View.GONE);
                } else {
                    pswClearImg.setVisibility(View.VISIBLE);
                }
            }
        });
        accountClearImg.setOnClickListener(this);
        pswClearImg.setOnClickListener(this);
        pswSeeImg.setOnClickListener(this);
        typeTv.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // The popup is built once, so the type list and wheel exist before the type label can be
        // tapped.
        initPopupWindow();
    }

    private void initPopupWindow() {
        // Names are copied out of the beans in the same order, because the wheel takes plain
        // strings. Keeping the two lists parallel lets tv_ok map the selected wheel index back to
        // a bean and its code.
        typeArraylist.addAll(NameCodeUtils.getAccountTypes());
        for (int i = 0; i < typeArraylist.size(); i++) {
            typeNames.add(typeArraylist.get(i).getTypeName());
        }
        popView = View.inflate(this, R.layout.view_popupwindow_mine_account_type, null);
        // The last argument makes the popup focusable. With a background and outside touches
        // enabled, a tap outside dismisses it and runs the dismiss listener set in onClick.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        wheelView = popView.findViewById(R.id.wheel_view);
        cancleTv = popView.findViewById(R.id.tv_cancle);
        okTv = popView.findViewById(R.id.tv_ok);

        wheelView.setItems(typeNames);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setOutsideTouchable(true);
        wheelView.setOffset(1);

        cancleTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden only after the checks pass, so a failed check leaves it open
            // for correction.
            case R.id.btn_save:
                if (checkEdt()){
                    AndroidUtils.hideSoftInputWindow(this,pswEdt);
                    save();
                }
                break;
            case R.id.img_account_clear:
                accountEdt.setText("");
                break;
            case R.id.img_psw_clear:
                pswEdt.setText("");
                break;
            case R.id.img_psw_see:
                // The eye image and the transformation change together. When false, it shows plain
                // text with the open-eye image; when true, it masks the text again with the
                // closed-eye image.
                if (!seePsw){
                    Glide.with(this).load(R.mipmap.img_psw_see).into(pswSeeImg);
                    pswEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Glide.with(this).load(R.mipmap.img_psw_nosee).into(pswSeeImg);
                    pswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                pswEdt.setSelection(pswEdt.length());
                seePsw =!seePsw;
                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            case R.id.tv_ok:
                // The wheel index is used directly on typeArraylist, which holds because typeNames
                // was built from it in the same order. After this, the label no longer equals the
                // prompt text that checkEdt looks for.
                accountTypeCode = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                typeTv.setText(typeArraylist.get(wheelView.getSeletedIndex()).getTypeName());
                popupWindow.dismiss();
                break;
            case R.id.tv_type:
                // Dims the window to half alpha while the popup is open. The dismiss listener set
                // here restores full alpha whether the popup closes through cancel, ok or an
                // outside tap, and each opening replaces the previous listener.
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(typeTv, Gravity.BOTTOM, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PopupWindowUtils.setBackgroundAlpha(MineNewAccountActivity.this, 1f);
                    }
                });
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty account,
     * account length outside 6 to 16, no type chosen, empty password, password length outside 6 to
     * 18. All lengths are measured after trim. For example, a password of "  ab12c  " trims to 5
     * characters and is rejected.
     */
    private boolean checkEdt(){
        if(accountEdt.getText().toString().trim().equals("")){
            AndroidUtils.Toast(this,"请输入账号");
            return false;
        }else if (accountEdt.getText().toString().trim().length()<6|| accountEdt.getText().toString().trim().length()>16){
            AndroidUtils.Toast(this,"请输入6-16位带数字、字母、汉字的账号");
            return false;
        }else if (typeTv.getText().toString().equals("请选择>")){
            AndroidUtils.Toast(this,"请选择类型");
            return false;
        }else if (pswEdt.getText().toString().trim().equals("")){
            AndroidUtils.Toast(this,"请输入密码");
            return false;
        }else if (pswEdt.getText().toString().trim().length()<6|| pswEdt.getText().toString().trim().length()>18){
            AndroidUtils.Toast(this,"请输入6-18位带数字、字母的密码");
            return false;
        }
        return true;
    }

    private void save(){
        DialogUtil.showProgressDialog(this);
        // Account and password are trimmed before encryption, matching the lengths checkEdt
        // checked. The organ code comes from the stored user bean.
        FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("accountTypeCode", accountTypeCode)
                .add("account", RSA.encrypt(accountEdt.getText().toString().trim()))
                .add("password", RSA.encrypt(pswEdt.getText().toString().trim()))
                .add("personInfoId",userInfo.getPersonInfoId())
                .add("createTime", TimeUtils.getNowTime())
                .add("organCode",userInfo.getOrganCode())
                .build();
        RetrofitUtils.getInstance().getApi().accountAdd(formBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> baseBean) {
                        DialogUtil.cancelProgressDialog();
                        // Status -2 shows the server message and logs out. Status 1 is success
                        // and closes the screen; any other status shows the server message.
                        if (baseBean.getStatus() == -2){
                            AndroidUtils.Toast(MineNewAccountActivity.this,baseBean.getMessage());
                            AndroidUtils.logout(MineNewAccountActivity.this);
                        }else if (baseBean.getStatus() == 1){
                            AndroidUtils.Toast(MineNewAccountActivity.this,"添加成功");
                            // Only status 1 closes the screen, so after an error message the
                            // entered values stay for another try.
                            finish();
                        }else {
                            AndroidUtils.Toast(MineNewAccountActivity.this,baseBean.getMessage());
                        }
                    }
                });
    }
}
