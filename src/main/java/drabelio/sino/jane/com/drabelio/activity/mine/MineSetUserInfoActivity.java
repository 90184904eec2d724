/*
 * Collects and saves the signed-in user's personal profile. It loads the stored login entity,
 * pre-fills the form and keeps the display labels apart from the codes that get sent. Gender,
 * ethnicity, political status and speciality all share one wheel popup. The `type` field records
 * which of these the popup is serving, so the popup is refilled each time it opens and `setWords`
 * writes back to the matching field. Submitting first validates, then posts a form with the ID
 * number encrypted; on success it rewrites the stored entity and closes, while the back key
 * instead returns to login.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.base.MyActivityManager;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.NameCodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidBug5497Workaround;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.NameCodeUtils;
import drabelio.sino.jane.com.drabelio.util.PopupWindowUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.view.WheelView;

import okhttp3.FormBody;

public class MineSetUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameTv, classesTv, genderTv, birthTv, minzuTv, gavermentTv, techangTv, tvUnit;
    private EditText cardEdt, zhuanyeEdt;
    private TextView phoneTv;
    private EditText jobEdt;//职务
    private Button submmitBtn;
    /**
     * Holds name/code pairs for the open category; `typeNames` is built from it index by index, so
     * a wheel index maps straight back to the pair.
     */
    private ArrayList<NameCodeBean> typeArraylist = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();
    private View popView, datePopView;
    private PopupWindow popupWindow, datePopupWindow;
    private WheelView wheelView, yearWheelView, monthWheelView, dayWheelView;
    private TextView cancleTv, okTv, cancleTv2, okTv2;
    private int type;//1,性别2，民族3，政治面貌4，特长
    private DatePicker picker;
    /**
     * Codes chosen for the coded fields, sent on submit instead of the visible labels; each stays
     * null until a stored value or a wheel choice sets it.
     */
    private String gender, minzu, gaverment, techang, classes;
    /**
     * Accepts exactly 15 digits, or 17 digits followed by a digit, X or x; e.g.
     * "12345678901234567X" matches and "1234567890123456AB" does not.
     */
    public static final String REGEX_ID_CARD = "^\\d{15}$|^\\d{17}[0-9Xx]$";
    private LoginEntityBean userInfo;
    private boolean saveState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set_user_info);
        // Must be loaded before `initView`, which dereferences it for every field.
        userInfo = (LoginEntityBean) MySpUtils.getInstance().
                getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        saveState = getIntent().getBooleanExtra("saveState", false);
        initView();
        AndroidBug5497Workaround.assistActivity(this);
        hideBottomUIMenu();
    }
    private void initView() {
        setTitle("完善个人信息");
        nameTv = findViewById(R.id.tv_name);
        genderTv = findViewById(R.id.tv_gender);
        birthTv = findViewById(R.id.tv_birth);
        cardEdt = findViewById(R.id.edt_card);
        jobEdt = findViewById(R.id.edt_job);
        minzuTv = findViewById(R.id.tv_minzu);
        gavermentTv = findViewById(R.id.tv_gaverment);
        zhuanyeEdt = findViewById(R.id.edt_zhuanye);
        phoneTv = findViewById(R.id.tv_phone);
        techangTv = findViewById(R.id.tv_techang);
        tvUnit = findViewById(R.id.tv_unit);
        submmitBtn = findViewById(R.id.btn_submit);
        classesTv = findViewById(R.id.tv_type);
        nameTv.setText(userInfo.getName());
        phoneTv.setText(MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY));
        if (userInfo.getBirth() != null && userInfo.getBirth().length() > 0) {
            birthTv.setText(userInfo.getBirth());
        }
        // Only the codes "1" and "2" fill the label; any other value leaves `gender` null and
        // keeps the layout's placeholder text, which `checkEdt` then rejects.
        if (userInfo.getGender() != null && (userInfo.getGender().equals("1") ||
                userInfo.getGender().equals("2"))) {
            genderTv.setText(userInfo.getGender().equals("1") ? "男" : "女");
            gender = userInfo.getGender();
        }
        if (userInfo.getIdentityCard() != null && userInfo.getIdentityCard().length() > 0) {
            // Plain ID numbers are 15 or 18 characters, so anything longer than 20 is taken to be
            // ciphertext and decrypted; the plain value stored after a successful submit stays
            // short and is shown as-is.
            if (userInfo.getIdentityCard().length() > 20) {
                cardEdt.setText(RSA.decrypt(userInfo.getIdentityCard()));
            } else {
                cardEdt.setText(userInfo.getIdentityCard());
            }
        }
        if (userInfo.getPosition() != null && userInfo.getPosition().length() > 0) {
            jobEdt.setText(userInfo.getPosition());
        }
        if (userInfo.getNation() != null && userInfo.getNation().length() > 0) {
            minzuTv.setText(NameCodeUtils.getMinzuName(userInfo.getNation()));
            minzu = userInfo.getNation();
        }
        if (userInfo.getPolitics() != null && userInfo.getPolitics().length() > 0) {
            gavermentTv.setText(NameCodeUtils.getGavermentName(userInfo.getPolitics()));
            gaverment = userInfo.getPolitics();
        }
        if (userInfo.getMajor() != null && userInfo.getMajor().length() > 0) {
            zhuanyeEdt.setText(userInfo.getMajor());
        }
        if (userInfo.getSpeciality() != null && userInfo.getSpeciality().length() > 0) {
            techangTv.setText(NameCodeUtils.getTechangName(userInfo.getSpeciality()));
            techang = userInfo.getSpeciality();
        }

        if (userInfo.getUnit() != null && userInfo.getUnit().length() > 0) {
            tvUnit.setText(userInfo.getUnit());
        }
        // Without a stored class, both the label and the code get a default, so `submit` always
        // has a value for "classes".
        if (userInfo.getClasses() != null && userInfo.getClasses().length() > 0) {
            classesTv.setText(NameCodeUtils.getTypeName(userInfo.getClasses()));
            classes = userInfo.getClasses();
        } else {
            classesTv.setText("普通");
            classes = "3";
        }
        genderTv.setOnClickListener(this);
        birthTv.setOnClickListener(this);
        minzuTv.setOnClickListener(this);
        gavermentTv.setOnClickListener(this);
        techangTv.setOnClickListener(this);
        submmitBtn.setOnClickListener(this);
        initPopupWindow();
    }

    /**
     * 初始化弹出窗口
     */
    private void initPopupWindow() {
        datePopView = View.inflate(this, R.layout.view_popupwindow_choose_date, null);
        popView = View.inflate(this, R.layout.view_popupwindow_mine_account_type, null);
        // The fourth argument makes the popups focusable; together with a background drawable and
        // outside-touchable, a tap outside dismisses them and fires the dismiss listener.
        datePopupWindow = new PopupWindow(datePopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        wheelView = popView.findViewById(R.id.wheel_view);
        cancleTv = popView.findViewById(R.id.tv_cancle);
        okTv = popView.findViewById(R.id.tv_ok);
        yearWheelView = datePopView.findViewById(R.id.wheel_year);
        monthWheelView = datePopView.findViewById(R.id.wheel_month);
        dayWheelView = datePopView.findViewById(R.id.wheel_day);
        cancleTv2 = datePopView.findViewById(R.id.tv_cancle_2);
        okTv2 = datePopView.findViewById(R.id.tv_ok_2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setOutsideTouchable(true);
        datePopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        datePopupWindow.setOutsideTouchable(true);
        cancleTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        cancleTv2.setOnClickListener(this);
        okTv2.setOnClickListener(this);
        // Every open path dims the activity to 0.5 alpha first; this listener undoes that on any
        // kind of dismissal, whether cancel, OK or an outside tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtils.setBackgroundAlpha(MineSetUserInfoActivity.this, 1f);
            }
        });
        datePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtils.setBackgroundAlpha(MineSetUserInfoActivity.this, 1f);
            }
        });
        initDate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The first failed check in `checkEdt` shows its own toast, so nothing is sent.
            case R.id.btn_submit:
                if (checkEdt()) {
                    submit();
                }
                break;
            case R.id.tv_birth:
                // Birth date normally comes from the DatePicker dialog; the date popup's OK below
                // builds the same hyphenated text from its three wheels.
                picker.show();
                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            case R.id.tv_cancle_2:
                datePopupWindow.dismiss();
                break;
            // Each coded field sets `type` before `initNameCode` so the wheel is refilled with
            // that category, and so `setWords` later writes to the same field.
            case R.id.tv_gaverment:
                type = 3;
                initNameCode();
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(gavermentTv, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_gender:
                type = 1;
                initNameCode();
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(genderTv, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_minzu:
                type = 2;
                initNameCode();
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(minzuTv, Gravity.BOTTOM, 0, 0);
                break;
            // Copies the wheel's choice into the field picked by `type` and closes the popup.
            case R.id.tv_ok:
                setWords();
                break;
            case R.id.tv_ok_2:
                birthTv.setText(yearWheelView.getSeletedItem() + "-"
                        + monthWheelView.getSeletedItem()
                        + "-" + dayWheelView.getSeletedItem());
                datePopupWindow.dismiss();
                break;
            case R.id.tv_techang:
                type = 4;
                initNameCode();
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(techangTv, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Clears and rebuilds both parallel lists on every open, so choices from a previous category
     * never leak into the wheel. A `type` outside 1–4 leaves the wheel empty.
     */
    private void initNameCode() {
        typeArraylist.clear();
        typeNames.clear();
        switch (type) {
            case 1:
                typeArraylist.addAll(NameCodeUtils.getGenders());
                break;
            case 2:
                typeArraylist.addAll(NameCodeUtils.getMinzus());
                break;
            case 3:
                typeArraylist.addAll(NameCodeUtils.getGaverments());
                break;
            case 4:
                typeArraylist.addAll(NameCodeUtils.getTechangs());
                break;
        }
        for (int i = 0; i < typeArraylist.size(); i++) {
            typeNames.add(typeArraylist.get(i).getTypeName());
        }
        wheelView.setItems(typeNames);
        // Selection always restarts at the first item, whatever was chosen before.
        wheelView.setSeletion(0);
    }

    private void initDate() {
        // Dates range from 1950-01-01 to 2018-10-01 and start at 1990-01-01. The picker's wheels
        // are not reset while scrolling.
        picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setRangeEnd(2018, 10, 1);
        picker.setRangeStart(1950, 1, 1);
        picker.setSelectedItem(1990, 1, 1);
        picker.setResetWhileWheel(false);
        // The chosen date is stored only as text, as year-month-day joined by hyphens, and
        // `submit` sends that text unchanged.
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
               String date = year + "-" + month + "-" + day;
               birthTv.setText(date);
            }
        });
        // Each wheel callback passes only the value that moved, so the other two parts are read
        // back from the picker to keep the title showing the full current date.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
    }

    /**
     * The label comes from the wheel's item and the code from `typeArraylist` at the same index,
     * which relies on the two lists being built in step by `initNameCode`.
     */
    private void setWords() {
        try {
            switch (type) {
                case 1:
                    genderTv.setText(wheelView.getSeletedItem());
                    gender = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                    break;
                case 2:
                    minzuTv.setText(wheelView.getSeletedItem());
                    minzu = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                    break;
                case 3:
                    gavermentTv.setText(wheelView.getSeletedItem());
                    gaverment = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                    break;
                case 4:
                    techangTv.setText(wheelView.getSeletedItem());
                    techang = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                    break;
            }
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in form order and stop at the first failure, with one toast each. Picker fields
     * count as unset while they still show the "请选择>" placeholder.
     */
    private boolean checkEdt() {
        if (genderTv.getText().toString().trim().equals("请选择>")) {
            AndroidUtils.Toast(this, "请选择性别");
            return false;
        }
        if (birthTv.getText().toString().trim().equals("请选择>")) {
            AndroidUtils.Toast(this, "请选择出生年月");
            return false;
        }
        String idCard = cardEdt.getText().toString().trim();
        if (idCard.equals("")) {
            AndroidUtils.Toast(this, "请输入身份证号");
            return false;
        }
        // Length is checked before the pattern so a wrong length gets its own rejection; for
        // example, a 16-character entry fails here.
        if (idCard.length() != 18 && idCard.length() != 15) {
            AndroidUtils.Toast(this, "请输入正确的身份证号");
            return false;
        }
        if ((idCard.length() == 18 || idCard.length() == 15) && !Pattern.matches(REGEX_ID_CARD, idCard)) {
            AndroidUtils.Toast(this, "请输入正确的身份证号");
            return false;
        }
        if (jobEdt.getText().toString().trim().equals("")) {
            AndroidUtils.Toast(this, "请输入职务");
            return false;
        }
        // Only the trimmed length is checked, so any 2 to 10 characters pass.
        if (jobEdt.getText().toString().trim().length() < 2 || jobEdt.getText().toString().trim().length() > 10) {
            AndroidUtils.Toast(this, "职务为2-10位汉字");
            return false;
        }
        if (minzuTv.getText().toString().trim().equals("请选择>")) {
            AndroidUtils.Toast(this, "请选择民族");
            return false;
        }
        if (gavermentTv.getText().toString().trim().equals("请选择>")) {
            AndroidUtils.Toast(this, "请选择政治面貌");
            return false;
        }
        if (zhuanyeEdt.getText().toString().trim().equals("")) {
            AndroidUtils.Toast(this, "请输入专业");
            return false;
        }
        if (zhuanyeEdt.getText().toString().trim().length() < 2 || zhuanyeEdt.getText().
                toString().trim().length() > 10) {
            AndroidUtils.Toast(this, "专业为2-10位汉字");
            return false;
        }
        if (techangTv.getText().toString().trim().equals("请选择>")) {
            AndroidUtils.Toast(this, "请选择工作特长");
            return false;
        }
        return true;
    }

    /**
     * Field order in the form does not matter to the server call. Coded fields send their codes,
     * the ID number goes through `RSA.encrypt`, and `personInfoId` ties the update to the stored
     * user.
     */
    private void submit() {

        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("birth", birthTv.getText().toString())
                .add("classes", classes)
                .add("gender", gender)
                .add("identityCard", RSA.encrypt(cardEdt.getText().toString().trim()))
                .add("major", zhuanyeEdt.getText().toString().trim())
                .add("name", nameTv.getText().toString())
                .add("nation", minzu)
                .add("politics", gaverment)
                .add("position", jobEdt.getText().toString())
                .add("speciality", techang)
                .add("unit", tvUnit.getText().toString().trim())
                .add("personInfoId", userInfo.getPersonInfoId())
                .build();

        // The request runs on the IO scheduler and its result is handled on the main thread,
        // because `onNext` touches views and finishes the activity.
        RetrofitUtils.getInstance().getApi().updatePersonState(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> bean) {
                        // Runs on every response, before the status is inspected.
                        savePersonState();
                        try {
                            // A status of -2 shows the server message and logs the user out. Status 1
                            // is success; any other status shows the server message.
                            if (bean.getStatus() == -2) {
                                AndroidUtils.Toast(MineSetUserInfoActivity.this, bean.getMessage());
                                AndroidUtils.logout(MineSetUserInfoActivity.this);
                            } else if (bean.getStatus() == 1) {
                                // Mirrors what was sent, except that the ID is kept as plain
                                // trimmed text rather than the encrypted form. The entity is then
                                // saved back under the same key, so the next `initView` reads
                                // these values.
                                userInfo.setBirth(birthTv.getText().toString());
                                userInfo.setClasses(classes);
                                userInfo.setGender(gender);
                                userInfo.setIdentityCard(cardEdt.getText().toString().trim());
                                userInfo.setMajor(zhuanyeEdt.getText().toString().trim());
                                userInfo.setName(nameTv.getText().toString());
                                userInfo.setNation(minzu);
                                userInfo.setPolitics(gaverment);
                                userInfo.setPosition(jobEdt.getText().toString().trim());
                                userInfo.setSpeciality(techang);
                                userInfo.setUnit(tvUnit.getText().toString().trim());
                                userInfo.setPersonState("3");
                                MySpUtils.getInstance().set(MySpKey.SP_USER_ALL_INFO_KEY, userInfo);
                                finish();
                            } else {
                                AndroidUtils.Toast(MineSetUserInfoActivity.this, bean.getMessage());
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }
    /**
     * Posts only the user id with person state "3" through the same API call; the response is
     * ignored.
     */
    private void savePersonState() {
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .add("personState", "3")
                .build();
        RetrofitUtils.getInstance().getApi().updatePersonState(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> bean) {
                    }
                });
    }
    /**
     * Back does not simply close this screen: it clears the activity stack and opens login, and
     * returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyActivityManager.clearActivities();
            AndroidUtils.startActivity(this, LoginActivity.class, true);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void hideBottomUIMenu() {
        // API levels 12–18 only hide the navigation bar. Level 19 and up also hide the status bar
        // with sticky immersive mode, so a swipe shows the bars briefly before they hide again.
        // Below 12 nothing changes.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
