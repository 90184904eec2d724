/*
 * Lists the logged-in user's accounts in a RecyclerView and reloads them from the server each time
 * the fragment resumes. initView builds the list, the adapter and the layout manager once.
 * onResume reads the saved user and token, and only when both are present clears the list and
 * calls initData. initData posts personInfoId as a UTF-8 form through RetrofitUtils on the io
 * scheduler and handles the reply on the main thread. A status of -2 shows the message and logs
 * out; any other status appends the returned items and refreshes the adapter.
 */
package drabelio.sino.jane.com.drabelio.activity.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.adapter.mine.MineAccountAdapter;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.AccountItemBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;

import okhttp3.FormBody;

public class UserAcountFragment extends Fragment{

    private RecyclerView recyclerView;
    /**
     * This is the list handed to the adapter. It is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private ArrayList<AccountItemBean> arrayList;
    private MineAccountAdapter adapter;

    private LoginEntityBean userInfo;

    public UserAcountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_acount, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        arrayList = new ArrayList<>();
        adapter = new MineAccountAdapter(getActivity(), arrayList, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs userInfo to be non-null, which only onResume sets before calling this.
     */
    private void initData() {
        FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .build();
        RetrofitUtils
                .getInstance()
                .getApi()
                .accountList(formBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new MySubscriber<BaseBean<List<AccountItemBean>>>() {
                    @Override
                    public void onNext(BaseBean<List<AccountItemBean>> listBaseBean) {

                        // Status -2 is handled as an expired token: the server message is shown
                        // and the user is logged out, and the list stays empty.
                        if (listBaseBean.getStatus() == -2) {//token失效
                            AndroidUtils.Toast(getActivity(), listBaseBean.getMessage());
                            AndroidUtils.logout(getActivity());
                        } else {
                            // Items are appended, not replaced. onResume clears the list first so
                            // that each resume shows only the latest reply.
                            arrayList.addAll(listBaseBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY);
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        // A null or empty token, or no saved user, skips both the clear and the request, so rows
        // already shown stay as they are.
        if (userInfo != null && (token != null && !"".equals(token))) {
            arrayList.clear();
            initData();
        }
    }
}
