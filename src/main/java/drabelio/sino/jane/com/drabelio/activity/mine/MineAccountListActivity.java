/*
 * Shows the signed-in user's linked accounts in a vertical list, with buttons to add an account or
 * go back to login. Each time the screen resumes, it reloads the stored user bean and empties the
 * list. When a stored token is non-empty, it then requests the account list and posts a person
 * state update, both keyed by the user's personInfoId. Responses are handled on the main thread
 * and appended to the list the adapter shares. The login button and a back key press both erase
 * the same four stored preference keys and start LoginActivity in a fresh task.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.WrapContentLinearLayoutManager;
import drabelio.sino.jane.com.drabelio.activity.start.LoginActivity;
import drabelio.sino.jane.com.drabelio.adapter.mine.MineAccountAdapter;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.AccountItemBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import okhttp3.FormBody;

public class MineAccountListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MineAccountAdapter adapter;
    /**
     * Backing list shared with the adapter. It is only appended to in initData and emptied in
     * onResume, and each change is followed by notifyDataSetChanged so the RecyclerView redraws.
     */
    private ArrayList<AccountItemBean> arrayList;
    private TextView addTv,loginTv;
    /**
     * Reloaded from preferences on every resume. Both network requests read personInfoId from it,
     * so they rely on a stored user bean being present.
     */
    private LoginEntityBean userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account_list);
        initView();
    }

    private void initView() {
        setTitle("我的账号");
        addTv = findViewById(R.id.tv_add_new_account);
        loginTv = findViewById(R.id.tv_login);
        recyclerView = findViewById(R.id.recyclerview);
        arrayList = new ArrayList<>();
        adapter = new MineAccountAdapter(this,arrayList,false);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);


        addTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
    }

    /**
     * Runs only after onResume has cleared the list, so appending the response leaves exactly the
     * server's entries. The progress dialog opened here is closed at the start of onNext.
     */
    private void initData() {
        DialogUtil.showProgressDialog(this);
        FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .build();
        RetrofitUtils.getInstance().getApi().accountList(formBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<List<AccountItemBean>>>() {
                    @Override
                    public void onNext(BaseBean<List<AccountItemBean>> baseBean) {
                        DialogUtil.cancelProgressDialog();
                        // A status of -2 shows the server message and logs out. Otherwise a null
                        // or empty data list leaves the list empty and skips the adapter refresh.
                        if (baseBean.getStatus() == -2){
                            AndroidUtils.Toast(MineAccountListActivity.this,baseBean.getMessage());
                            AndroidUtils.logout(MineAccountListActivity.this);
                        }else {
                            if (null != baseBean.getData() && baseBean.getData().size() > 0) {
                                arrayList.addAll(baseBean.getData());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        // Clearing first keeps entries from doubling on each resume, because initData appends
        // rather than replaces.
        arrayList.clear();
        adapter.notifyDataSetChanged();

        String token = MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY);
        // A null token passes the empty-string test but fails the null test, so only a non-empty
        // token triggers the two requests.
        if (!"".equals(token)&&token!=null){
            initData();
            savePersonState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_new_account:
                AndroidUtils.startActivity(this,MineNewAccountActivity.class,true);
                break;
            case R.id.tv_login:
                MySpUtils.getInstance().remove(MySpKey.SP_USER_ALL_INFO_KEY,MySpKey.SP_USER_PHONE_KEY,
                        MySpKey.SP_USER_PSW_KEY,MySpKey.SP_FREQUENCY_KEY);
                //跳转登录页面
                AndroidUtils.startActivity(this,new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK),true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts only the back key's down action. It does what the login button does, but
        // first posts the person state update. Other keys and actions fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
            savePersonState();
            MySpUtils.getInstance().remove(MySpKey.SP_USER_ALL_INFO_KEY,MySpKey.SP_USER_PHONE_KEY,
                    MySpKey.SP_USER_PSW_KEY,MySpKey.SP_FREQUENCY_KEY);
            //跳转登录页面
            AndroidUtils.startActivity(this,new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK),true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts a fixed personState of "4" for the current personInfoId and ignores the response.
     */
    private void savePersonState(){
        FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .add("personState","4")
                .build();
        RetrofitUtils.getInstance().getApi().updatePersonState(formBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> baseBean) {

                    }
                });
    }

}
