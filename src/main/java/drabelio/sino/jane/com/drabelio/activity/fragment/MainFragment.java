/*
 * Shows the signed-in user's tasks as a paged list with pull-to-refresh and load-more, and lays a
 * watermark of the user's name and phone suffix over the screen. initData posts the current
 * pageIndex to the task-list endpoint. Page 1 replaces the shared arrayList, later pages append to
 * it, and the adapter renders that same list. Tapping a task either opens its detail screen
 * directly or first calls taskUpdateStatus to set its status. The flag field makes onResume reload
 * page 1 after coming back from a tapped task. Every request and callback reads and writes the
 * fields pageIndex, flag, isClick and arrayList.
 */
package drabelio.sino.jane.com.drabelio.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.WrapContentLinearLayoutManager;
import drabelio.sino.jane.com.drabelio.activity.main.TaskDetailActivity;
import drabelio.sino.jane.com.drabelio.activity.main.WebViewActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.ProblemOfFeedbackActivity;
import drabelio.sino.jane.com.drabelio.adapter.main.TaskListAdapter;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskItemBean;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.pop.MainPopupWindow;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.VersionUtils;
import drabelio.sino.jane.com.drabelio.util.Watermark;

import okhttp3.FormBody;

/**
 *   网军 - 我的任务fragment
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<TaskItemBean> arrayList = new ArrayList<>();
    private List<TaskItemBean> pageItems = new ArrayList<>();
    private TaskListAdapter adapter;
    private RelativeLayout rlError, rlBg;
    private MainPopupWindow menuWindow;
    private ImageView ivRight;
    /**
     * The 1-based page sent to the server. Load-more raises it before the request, refresh and
     * retry reset it to 1, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * The end-of-list check in initData compares against the literal 10, not this field, so the
     * two must change together.
     */
    private int pageSize = 10;
    private TextView titleTv, noDataTv, tvRight;
    /**
     * Holds 2 at rest. An item tap sets it to 1, so the next onResume reloads page 1. It also
     * allows a single retry in taskUpdateStatus, and both paths put it back to 2.
     */
    private int flag = 2;
    /**
     * True only after page 1 came back empty. It turns the no-data text into a retry button.
     */
    private boolean isClick = false;
    /**
     * Read once in onCreateView. If it is empty, neither onCreateView nor onResume requests the
     * list.
     */
    private String token = "";
    LoginEntityBean userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        initView(view);
        pageIndex = 1;
        token = MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY);
        // The initial load passes isFirst = true, so a blocking progress dialog shows until the
        // first response arrives.
        if (!"".equals(token) && token != null) {
            initData(true);
        }

        LoginEntityBean loginEntityBean = (LoginEntityBean) MySpUtils.getInstance()
                .getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        if (loginEntityBean != null) {
            String tel = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
            String telChange = "";
            // An 11-character phone value keeps characters 7 to 10, its last four. Any other
            // length leaves the suffix empty.
            if (tel.length() == 11) {
                telChange = tel.substring(7, 11);
            }
            // The watermark text is the name, two tabs, then the phone suffix.
            String name = loginEntityBean.getName() + "\t\t" + telChange;
            Watermark.getInstance().show(getActivity(), name, 165);
        }

        return view;
    }

    private void initView(View view) {

        // Cached here because initData reads organId and personInfoId from it, so initView must
        // run before any request.
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);

        titleTv = view.findViewById(R.id.tv_title);
        ivRight = view.findViewById(R.id.iv_right);
        noDataTv = view.findViewById(R.id.tv_no_data);
        tvRight = view.findViewById(R.id.tv_right);
        smartRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
        rlError = view.findViewById(R.id.rl_fragment_main_error);
        recyclerView = view.findViewById(R.id.recyclerview);
        rlBg = view.findViewById(R.id.rl_fragment_main);

        titleTv.setText("我的任务");

        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);

        tvRight.setText("使用教程");

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,false));
        // The adapter is given arrayList itself. Later changes to that list take effect through
        // notifyDataSetChanged, and replacing the reference would not.
        adapter = new TaskListAdapter(getActivity(), arrayList);
        recyclerView.setAdapter(adapter);

        noDataTv.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {

                // The next page is requested straight away. If it fails, onError lowers pageIndex
                // so the same page is requested next time.
                pageIndex++;
                initData(false);

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // An empty list always reloads page 1, whatever the time since the last fetch.
                if (arrayList.size() == 0 || arrayList == null) {
                    pageIndex = 1;
                    initData(false);
                } else {
                    long time = MySpUtils.getInstance().getLong(MySpKey.HTTP_TIME, 0);
                    long elapsedSeconds = (System.currentTimeMillis() - time) / 1000;
                    // HTTP_TIME is the time of the last successful list response. If that was 200
                    // s ago, elapsed is 200, not above 300, so no request is made. At 301 s the
                    // list is cleared and page 1 is fetched again. A stored 0 means no response
                    // was ever saved.
                    if (elapsedSeconds > 300 || time==0) {
                        arrayList.clear();
                        adapter.notifyDataSetChanged();
                        pageIndex = 1;
                        initData(false);
                    }else {
                        // Closes the refresh header after a 2000 ms delay without making a network
                        // call.
                        refreshLayout.finishRefresh(2000);
                    }

                }

            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on each tap. It is kept in menuWindow so itemsOnClick can
                // dismiss it.
                menuWindow = new MainPopupWindow(getActivity(), itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.view_head),
                        Gravity.TOP, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });

        /**
         * 点击事件
         */
        adapter.setOnItemClickListener(new TaskListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Makes onResume reload page 1 once the user comes back from the screen this tap
                // opens.
                flag = 1;

                TaskItemBean taskItemBean = arrayList.get(position);

                // A null status or "1" opens the detail screen directly. Any other status first
                // goes through taskUpdateStatus, which sets it to "1".
                if (taskItemBean.getPersontaskStatus()==null||
                        taskItemBean.getPersontaskStatus().equals("1")) {
                    //获取其他页面需要的数据
                    Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                    intent.putExtra("taskId", taskItemBean.getTaskId());
                    intent.putExtra("contentWay", taskItemBean.getContentWay());
                    intent.putExtra("persontaskrelId", taskItemBean.getPersontaskrelId());
                    AndroidUtils.startActivity(getActivity(), intent, true);

                } else {
                    taskUpdateStatus(position);
                }
            }
        });
    }

    //为弹出窗口实现监听类
        private View.OnClickListener itemsOnClick = new View.OnClickListener() {

            // Each branch dismisses menuWindow, which the ivRight tap has set beforehand.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_pop_feedback:// 问题反馈
                        menuWindow.dismiss();
                        Intent intent = new Intent(getActivity(), ProblemOfFeedbackActivity.class);
                        AndroidUtils.startActivity(getActivity(), intent, true);

                        break;
                    case R.id.tv_pop_about:// 关于
                        menuWindow.dismiss();
                        showAboutDialog();

                        break;
                    case R.id.tv_pop_tutorial:
                        menuWindow.dismiss();
                        Intent tutorialIntent = new Intent(getActivity(), WebViewActivity.class);
                        AndroidUtils.startActivity(getActivity(), tutorialIntent, true);
                        break;
                    default:
                        break;
                }
            }

        };

    /**
     * 关于的对话框
     */
    private void showAboutDialog() {

        View view = View.inflate(getActivity(), R.layout.view_about, null);

        TextView tvVersion = view.findViewById(R.id.tv_version);
        TextView btnOk =  view.findViewById(R.id.btn_ok);

        tvVersion.setText("当前版本：" + VersionUtils.getVerName(getActivity()) + "\n" + "版本号：" +
                VersionUtils.getVerCode(getActivity()));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);

        // show() returns the dialog, which is captured so the layout's own OK button can dismiss
        // it.
        final Dialog dialog = builder.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after the first onCreateView. flag is still 2 then, so the list
        // is not loaded twice; it reloads only after an item tap.
        if (!"".equals(token) && token != null) {
            if (flag == 1) {
                pageIndex = 1;
                initData(false);
            }
            flag = 2;
        }
    }

    private void initData(final boolean isFirst) {

        try {
            // Only the initial load and the no-data retry block with a dialog. Refresh and
            // load-more rely on the layout's own indicators.
            if (isFirst) {
                //提示框
                DialogUtil.showProgressDialog(getActivity());
            }
            // The form values are sent as written. A null userInfo throws here, the catch below
            // takes it, and no request is made.
            FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("feedbackState", "dcz")
                    .add("pageIndex", String.valueOf(pageIndex))
                    .add("pageSize", String.valueOf(pageSize))
                    .add("organId", userInfo.getOrganId())
                    .add("personinfoId", userInfo.getPersonInfoId())
                    .build();

            RetrofitUtils.getInstance().getApi()
                    .taskList(formBody)
                    .subscribeOn(Schedulers.io())//请求网络 独立线程
                    .observeOn(AndroidSchedulers.mainThread())//回调 主线程
                    .subscribe(new MySubscriber<BaseBean<List<TaskItemBean>>>() {//观察者

                        @Override
                        public void onNext(BaseBean<List<TaskItemBean>> taskListBean) {

                            if (isFirst) {
                                DialogUtil.cancelProgressDialog();
                            }

                            // A status of -2 shows the server message and logs the user out,
                            // leaving the list and pageIndex as they were.
                            if (taskListBean.getStatus() == -2) {
                                AndroidUtils.Toast(getActivity(), taskListBean.getMessage());
                                AndroidUtils.logout(getActivity());
                            } else {

                                long time = System.currentTimeMillis();

                                // This timestamp drives the 300-second check in onRefresh.
                                MySpUtils.getInstance().set(MySpKey.HTTP_TIME, time);

                                pageItems = taskListBean.getData();

                                // Fewer than 10 items marks the last page. For example, 7 items
                                // disable load-more. Exactly 10 keep it on, and if the next page
                                // comes back empty, the else branch below just closes the
                                // load-more footer.
                                if (pageItems.size() < 10) {
                                    smartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    smartRefreshLayout.setEnableLoadmore(true);
                                }

                                if (pageItems.size() > 0 && pageItems != null) {

                                    // Page 1 closes the refresh header and replaces the whole
                                    // list, shows the list again and disarms the no-data retry.
                                    // Later pages append to the list.
                                    if (pageIndex == 1) {
                                        smartRefreshLayout.finishRefresh();
                                        arrayList.clear();
                                        arrayList.addAll(pageItems);
                                        adapter.notifyDataSetChanged();

                                        noDataTv.setVisibility(View.GONE);
                                        smartRefreshLayout.setVisibility(View.VISIBLE);

                                        isClick = false;

                                    } else {
                                        smartRefreshLayout.finishLoadmore();
                                        arrayList.addAll(pageItems);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // An empty first page hides the list, shows the no-data text
                                    // and arms isClick so that tapping the text retries.
                                    if (pageIndex == 1) {
                                        smartRefreshLayout.finishRefresh();
                                        noDataTv.setVisibility(View.VISIBLE);
                                        smartRefreshLayout.setVisibility(View.GONE);

                                        isClick = true;
                                    } else {
                                        smartRefreshLayout.finishLoadmore();
                                    }
                                }
                            }
                        }

                        //请求失败
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (isFirst) {
                                DialogUtil.cancelProgressDialog();
                            }
                            // For the isFirst load, closing the dialog is all the cleanup needed.
                            // Otherwise the matching refresh or load-more indicator has to be
                            // closed, or it keeps spinning.
                            if (!isFirst) {
                                if (pageIndex == 1) {
                                    smartRefreshLayout.finishRefresh();
                                } else {
                                    smartRefreshLayout.finishLoadmore();
                                    // The failed page is asked for again on the next load-more.
                                    pageIndex--;
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_no_data:

                // Ignored unless the last page-1 load was empty. Otherwise the text is hidden
                // anyway.
                if (isClick) {
                    arrayList.clear();
                    pageIndex = 1;
                    initData(true);
                }

                break;

            case R.id.tv_right:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                AndroidUtils.startActivity(getActivity(), intent, true);
                break;
        }
    }

    private void taskUpdateStatus(final int position) {

        try {
            DialogUtil.showProgressDialog(getActivity());

            // Captured as final so the async callback opens the same task even if arrayList
            // changes before the response arrives.
            final TaskItemBean taskItemBean = arrayList.get(position);

            LoginEntityBean loginEntityBean = (LoginEntityBean) MySpUtils.getInstance()
                    .getBean(MySpKey.SP_USER_ALL_INFO_KEY);
            String personinfoId = loginEntityBean.getPersonInfoId();
            String organId = loginEntityBean.getOrganId();
            String name = loginEntityBean.getName();
            // The value "1" for persontaskStatus is the one the item tap treats as openable. The
            // organisation key here is spelled "organid", unlike the list request's "organId".
            FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("persontaskStatus", "1")
                    .add("taskId", taskItemBean.getTaskId())
                    .add("personinfoId", personinfoId)
                    .add("organid", organId)
                    .add("name", name)
                    .build();

            RetrofitUtils.getInstance().getApi()
                    .taskUpdateStatus(formBody)
                    .subscribeOn(Schedulers.io())//请求网络 独立线程
                    .observeOn(AndroidSchedulers.mainThread())//回调 主线程
                    .subscribe(new MySubscriber<ForgetPswResetPswBean>() {//观察者

                        @Override
                        public void onNext(ForgetPswResetPswBean updateStatusBean) {

                            DialogUtil.cancelProgressDialog();
                            // On success the user sees a toast, and the detail screen opens with
                            // the same three extras as the direct path in onItemClick.
                            if (updateStatusBean.getStatus() == 1) {
                                AndroidUtils.Toast(getActivity(), "接收成功");
                                //获取其他页面需要的数据
                                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                                intent.putExtra("taskId", taskItemBean.getTaskId());
                                intent.putExtra("contentWay", taskItemBean.getContentWay());
                                intent.putExtra("persontaskrelId", taskItemBean.getPersontaskrelId());
                                AndroidUtils.startActivity(getActivity(), intent, true);
                            } else if (updateStatusBean.getStatus() == -2) {

                                AndroidUtils.Toast(getActivity(), updateStatusBean.getMessage());
                                AndroidUtils.logout(getActivity());
                            } else {
                                // Any other status retries once, and only when the retry comes
                                // from an item tap. flag becomes 2 before the retry's response can
                                // arrive, so a second failure does not retry again. The same reset
                                // stops onResume from reloading the list.
                                if (flag == 1) {
                                  taskUpdateStatus(position);
                                  flag = 2;
                                }
                            }
                        }

                        //请求失败
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
