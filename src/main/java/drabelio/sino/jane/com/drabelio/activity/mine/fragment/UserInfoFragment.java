/*
 * Shows the logged-in user's profile from the LoginEntityBean saved in MySpUtils and offers logout
 * behind a confirmation dialog. initView binds the views once. onResume reloads the saved bean
 * every time, so changes saved elsewhere appear on return. Code fields such as nation, politics,
 * classes and speciality are turned into display names by NameCodeUtils. The identity card is
 * passed through RSA.decrypt when it is longer than 20 characters. The phone number comes from its
 * own preference key, not from the bean.
 */
package drabelio.sino.jane.com.drabelio.activity.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.ui.AlertView;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.NameCodeUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;

public class UserInfoFragment extends Fragment implements View.OnClickListener {

    private LoginEntityBean userInfo;

    private TextView nameTv, genderTv, birthTv, cardTv, jobTv,
            minzuTv, gavermentTv, typeTv, zhuanyeTv,
            phoneTv, emailTv, qqTv, wangxintongTv, techangTv, unitTv;
    private Button logoutBtn;

    public UserInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_user_info, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        nameTv = view.findViewById(R.id.tv_name);
        genderTv = view.findViewById(R.id.tv_gender);
        birthTv = view.findViewById(R.id.tv_birth);
        cardTv = view.findViewById(R.id.tv_card);
        jobTv = view.findViewById(R.id.tv_job);
        minzuTv = view.findViewById(R.id.tv_minzu);
        gavermentTv = view.findViewById(R.id.tv_gaverment);
        typeTv = view.findViewById(R.id.tv_type);
        zhuanyeTv = view.findViewById(R.id.tv_zhuanye);
        phoneTv = view.findViewById(R.id.tv_phone);
        emailTv = view.findViewById(R.id.tv_email);
        qqTv = view.findViewById(R.id.tv_qq);
        wangxintongTv = view.findViewById(R.id.tv_wangxintong);
        techangTv = view.findViewById(R.id.tv_techang);
        unitTv = view.findViewById(R.id.tv_unit);
        logoutBtn = view.findViewById(R.id.btn_logout);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the logout button is registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.btn_logout:
                showUIDialog();
                break;
        }
    }

    private void showUIDialog() {
        final AlertView logoutDialog = new AlertView(getActivity(), "温馨提示", "确定退出?");
        // Taps outside the dialog are ignored, so the user has to pick one of its two buttons.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.show();

        // doLeft only closes the dialog. doRight closes it and then logs out through
        // AndroidUtils.logout.
        logoutDialog.setClicklistener(new AlertView.ClickListenerInterface() {
            @Override
            public void doLeft() {
                logoutDialog.dismiss();

            }

            @Override
            public void doRight() {
                logoutDialog.dismiss();
                AndroidUtils.logout(getActivity());
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        // With no saved user the views keep whatever text they already had.
        if (userInfo == null) {
            return;
        } else {
            setValueToView();
        }
    }


    private void setValueToView() {
        try {
            nameTv.setText(userInfo.getName());
            if (userInfo.getGender() != null) {
                // "1" is shown as male and any other non-null value as female; a null gender
                // leaves the field unchanged.
                genderTv.setText(userInfo.getGender().equals("1") ? "男" : "女");
            }
            birthTv.setText(userInfo.getBirth());
            String identityCard = userInfo.getIdentityCard();
            // Values longer than 20 characters are treated as encrypted. For example, an
            // 18-character value is shown as stored, and a null value sets empty text.
            if (identityCard != null && identityCard.length() > 20) {
                cardTv.setText(RSA.decrypt(identityCard));
            } else {
                cardTv.setText(identityCard);
            }
            jobTv.setText(userInfo.getPosition());
            minzuTv.setText(NameCodeUtils.getMinzuName(userInfo.getNation()));
            gavermentTv.setText(NameCodeUtils.getGavermentName(userInfo.getPolitics()));
            typeTv.setText(NameCodeUtils.getTypeName(userInfo.getClasses()));
            zhuanyeTv.setText(userInfo.getMajor());
            // The phone is read from SP_USER_PHONE_KEY rather than from the bean.
            String phone = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
            phoneTv.setText(phone);
            emailTv.setText(userInfo.getMail());
            qqTv.setText(userInfo.getQqNum());
            wangxintongTv.setText(userInfo.getWxtAccount());
            techangTv.setText(NameCodeUtils.getTechangName(userInfo.getSpeciality()));
            unitTv.setText(userInfo.getUnit());
        } catch (Exception e) {
            // An exception stops filling partway, so the fields after the failing one keep their
            // earlier text.
            e.printStackTrace();
        }

    }
}
