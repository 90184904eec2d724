/*
 * Shows one task's detail screen. On creation it reads the task, assignment and content-way ids
 * from the intent, binds the views, loads the task from the server and overlays a watermark with
 * the logged-in user's name. The decoded task in taskDetail fills the text views and the
 * attachment rows; tapping a row downloads that file once storage-read permission is granted, with
 * index carrying the chosen row through a permission request. Feedback entries come back from
 * TaskAddFeedbackActivity, are kept in feedbackList as removable cards, and submit posts them and
 * then marks the assignment finished. Tapping the task link asks the server for an app scheme and
 * opens it, falling back to a browser.
 */
package drabelio.sino.jane.com.drabelio.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.main.SchemeBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskDetailBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFileBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskSaveFeedbackBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.JsonUtils;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.pop.SharePopupWindow;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.DownloadUtils;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.NameCodeUtils;
import drabelio.sino.jane.com.drabelio.util.PermissionUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.util.TimeUtils;
import drabelio.sino.jane.com.drabelio.util.Watermark;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points at this instance, so destroying an older instance cannot wipe a newer one's
     * reference; the link-jump callback checks it for null before starting an activity.
     */
    private static TaskDetailActivity activity;
    private String taskId;
    private LinearLayout fileListView, fankuiListView;

    private ImageView ivCopy;
    private TextView titleTv, orderTv, urlTv, timeTv, senderTv, sendTimeTv, addTv;
    private Button submitBtn;
    /**
     * Both come from the launching intent and are forwarded to the add-feedback screen;
     * persontaskrelId also names the assignment whose status saveFeedbackStatus updates.
     */
    private String contentWay, persontaskrelId;
    private RelativeLayout rlError;
    private ScrollView scrollView;
    private RelativeLayout rlBg;
    private LinearLayout llContainBg;
    /**
     * Position of the attachment row last tapped, read back in onRequestPermissionsResult to
     * download that file after the permission dialog returns.
     */
    private int index;
    private SharePopupWindow mwindowShare;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_task_detail);
        activity = this;
        taskId = getIntent().getStringExtra("taskId");
        contentWay = getIntent().getStringExtra("contentWay");
        persontaskrelId = getIntent().getStringExtra("persontaskrelId");
        // initView binds every view that setListener and initData's response callback write to,
        // and fills permissionList, so it runs first.
        initView();
        initData();
        setListener();
        /*获取当前登录者信息 用作水印*/
        LoginEntityBean bean = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        if (bean != null) {
            String phone = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
            String lastStr = "";
            // Only a phone string of exactly 11 characters contributes its last four characters
            // (substring 7 to 11); any other length leaves the suffix empty.
            if ((phone.length()) == 11) {
                lastStr = phone.substring(7, 11);
            }
            // The watermark text is the user's name, two tabs, then that phone suffix, or just the
            // name and tabs when the suffix is empty.
            String name = bean.getName() + "\t\t" + lastStr;
            Watermark.getInstance().show(this, name, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    private void initView() {
        setTitle("任务详情");
        toolbar = findViewById(R.id.toolbar);
        initToolbar(toolbar);
        titleTv = findViewById(R.id.tv_task_title);
        orderTv = findViewById(R.id.tv_order);
        urlTv = findViewById(R.id.tv_task_url);
        ivCopy = findViewById(R.id.iv_task_url_copy);

        timeTv = findViewById(R.id.tv_time);
        senderTv = findViewById(R.id.tv_sender);
        sendTimeTv = findViewById(R.id.tv_send_time);
        addTv = findViewById(R.id.tv_add_fankui);

        fileListView = findViewById(R.id.view_file);
        fankuiListView = findViewById(R.id.view_fankui);
        submitBtn = findViewById(R.id.btn_submit);
        rlError = findViewById(R.id.rl_activity_details_error);
        scrollView = findViewById(R.id.scrollView);
        rlBg = findViewById(R.id.rl_activity_main_task);
        llContainBg = findViewById(R.id.ll_details_contain);
        // Read-external-storage is the one permission this activity adds; the same list is checked
        // on every attachment tap.
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskDetailActivity.this, TaskAddFeedbackActivity.class);
                i.putExtra("persontaskrelId", persontaskrelId);
                i.putExtra("contentWay", contentWay);
                // The new entry comes back through onActivityResult under CODE_ADD_FEEDBACK.
                startActivityForResult(i, CODE_ADD_FEEDBACK);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void setListener() {
        ivCopy.setOnClickListener(this);

        // Underlines and colours the link so it reads as clickable; taps on it and on the copy
        // icon both go to onClick.
        urlTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        urlTv.setTextColor(getResources().getColor(R.color.text_color_blue));
        urlTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The link is read and trimmed before the switch so both branches act on the same value.
        String url = urlTv.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_task_url_copy:
                if (!"" .endsWith(url) && url != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard receives the text as displayed, not the trimmed copy held in
                    // url.
                    clipboardManager.setText(urlTv.getText());
                    AndroidUtils.Toast(TaskDetailActivity.this, "链接已复制成功!");
                } else {
                    AndroidUtils.Toast(TaskDetailActivity.this, "无链接可复制!");
                }
                break;
            case R.id.tv_task_url:
                // An empty link does nothing; otherwise the server is asked how the link should be
                // opened.
                if (!"".equals(url))
                    getSkipByTaskUrl(url);
                break;

        }
    }

    /**
     * 获取手机浏览器列表
     */
    public static List<ResolveInfo> getBrowserList(Context context) {
        List<ResolveInfo> browserList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://www.baidu.com/"));

        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, as a
        // plain startActivity would.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo defaultBrowserActivity = resolveInfoList.get(0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (defaultBrowserActivity.priority == resolveInfo.priority && defaultBrowserActivity.isDefault == resolveInfo.isDefault) {
                browserList.add(resolveInfo);
            }
        }

        return browserList;
    }


    /**
     * Request code shared by the attachment permission check and onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST = 4000;
    /**
     * Request code for TaskAddFeedbackActivity, matched in onActivityResult together with
     * RESULT_OK.
     */
    private int CODE_ADD_FEEDBACK = 1000;
    ArrayList<String> permissionList = new ArrayList<>();
    private String realurl = "";
    private String describeStr = "";//分享时描述的内容
    private String taskUrl = "";//任务链接

    /**
     * 分享到微信
     */

    private void showShareFileListDialog() {
        // Needs a loaded task with a non-empty link; the link is cached in taskUrl before the
        // share popup opens.
        if (taskDetail != null && taskDetail.getTaskUrl() != null && !"".equals(taskDetail.getTaskUrl())) {
            taskUrl = taskDetail.getTaskUrl();
            sharedWeChat();
        } else {
            AndroidUtils.Toast(this, "没有任务链接");
        }
    }

    private void sharedWeChat() {
        // The popup routes item clicks to itemsShareOnClick and is anchored at the bottom centre
        // of view_head.
        mwindowShare = new SharePopupWindow(this, itemsShareOnClick);
        //显示窗口
        mwindowShare.showAtLocation((View) this.findViewById(R.id.view_head),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    /**
     * Each share item first closes the popup, then shares to the target matching the tapped row's
     * id; any other id only closes the popup.
     */
    private View.OnClickListener itemsShareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出框
            mwindowShare.dismiss();
            switch (v.getId()) {
                case R.id.ll_pop_shared_sinaweibo:  //新浪微博
                    showShare(SinaWeibo.NAME);
                    break;
                case R.id.ll_pop_shared_wechat:  //微信
                    showShare(Wechat.NAME);
                    break;
                case R.id.ll_pop_shared_wechatmoments:  //朋友圈
                    showShare(WechatMoments.NAME);
                    break;
            }
        }
    };

    /**
     * Asks for a share description while showing the cached taskUrl. On confirm an empty
     * description becomes the default label stored in describeStr, and flag 1, 2 or 3 picks the
     * share target; any other flag only stores the description. Cancel does nothing.
     */
    private void showMyDialog(final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("分享内容");
        View view = LayoutInflater.from(this).inflate(R.layout.ui_alert_view, null);
        builder.setView(view);
        final EditText etDescribe = view.findViewById(R.id.et_describe);
        TextView tvUrl = view.findViewById(R.id.tv_task_url);
        tvUrl.setText("任务链接:\t\t\t" + taskUrl);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                describeStr = etDescribe.getText().toString().trim();
                if ("".equals(describeStr))
                    describeStr = "任务链接";
                switch (flag) {
                    case 1:
                        showShare(SinaWeibo.NAME);
                        break;
                    case 2:
                        showShare(Wechat.NAME);
                        break;
                    case 3:
                        showShare(WechatMoments.NAME);
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Builds a one-key share of the task with its title, link and the app logo as image, limited
     * to the named target when one is given. Any exception, including a failed decryption, ends
     * the share without a message.
     */
    private void showShare(String name) {
        try {
            // Unlike setValueToView, the title always goes through RSA.decrypt here, whatever its
            // length.
            String title = RSA.decrypt(taskDetail.getTaskTitle());
            String taskUrl = taskDetail.getTaskUrl();
            OnekeyShare oks = new OnekeyShare();
            if (name != null) {
                oks.setPlatform(name);
            }
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            oks.setUrl(taskUrl);

            // For the SinaWeibo.NAME target the body text is set to empty; other targets leave it
            // unset.
            if (name.equals(SinaWeibo.NAME)) {
                oks.setText("");
            }
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_1, null);
            oks.setImageData(bitmap);
            // 启动分享GUI
            oks.show(this);
        } catch (Exception e) {

        }
    }

    /**
     * Null until the detail request succeeds; the display, share, attachment and download paths
     * all read the task from here.
     */
    private TaskDetailBean taskDetail;


    /**
     * 获取任务详情
     */
    private void initData() {
        // Posts taskId as a UTF-8 form, runs the call on an IO thread and handles the reply on the
        // main thread. Any status other than -2 is treated as success; a request error shows the
        // error layout in place of the scroll view.
        try {
            DialogUtil.showProgressDialog(this);
            FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("taskId", taskId)
                    .build();
            RetrofitUtils.getInstance().getApi().taskDetail(formBody)
                    .subscribeOn(Schedulers.io())//在子线程请求网络
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<BaseBean<String>>() {

                        @Override
                        public void onNext(BaseBean<String> data) {
                            // The progress dialog is closed on every reply here; initFiles closes
                            // it again when attachments exist.
                            DialogUtil.cancelProgressDialog();
                            //如果status -2 ：没有登录或者登录凭证过期
                            if (data.getStatus() == -2) {
                                AndroidUtils.Toast(TaskDetailActivity.this, data.getMessage());
                                AndroidUtils.logout(TaskDetailActivity.this);
                            } else {
                                rlError.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                // The payload string is decoded in two JsonUtils steps: first to
                                // the detail JSON, then to TaskDetailBean.
                                String json = JsonUtils.getTastDetailResult(data.getData());
                                taskDetail = JsonUtils.getTastDetail(json);
                                // setValueToView also sets platform, which the link-jump failure
                                // toast includes; initFiles then builds the attachment rows from
                                // the same taskDetail.
                                setValueToView();
                                initFiles();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogUtil.cancelProgressDialog();
                            rlError.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server how to open the link. Status 1 with analyseState "1" opens the returned
     * scheme as a VIEW intent; status 1 with any other analyseState, or any status other than 1,
     * opens the original URL in a browser; status 1 with no payload does nothing further. The
     * subscriber overrides only onNext.
     */
    private void getSkipByTaskUrl(final String url) {
        try {
            DialogUtil.showProgressDialog(this);
            FormBody formBody = new FormBody.Builder(Charset.forName("utf-8"))
                    .add("taskUrl", url).build();
            RetrofitUtils.getInstance().getApi().getSkipByUrl(formBody)
                    .subscribeOn(Schedulers.io())//在子线程请求网络
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<BaseBean<SchemeBean>>() {
                        @Override
                        public void onNext(BaseBean<SchemeBean> data) {
                            DialogUtil.cancelProgressDialog();
                            if (data.getStatus() == 1) {//请求成功
                                SchemeBean schemeBean = data.getData();
                                if (schemeBean != null) {
                                    if ("1".equals(schemeBean.getAnalyseState())) {
                                        String scheme = schemeBean.getScheme();
                                        // The reply can arrive after the screen is gone; with no
                                        // live instance the jump is skipped.
                                        if (activity == null)
                                            return;
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);// ACTION_VIEW
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            Uri content_url = Uri.parse(scheme);
                                            intent.setData(content_url);
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            // The message names the platform derived from the link
                                            // in setValueToView, which stays empty when no pattern
                                            // matched.
                                            AndroidUtils.Toast(TaskDetailActivity.this, "无法跳转" + platform + "app,请复制链接在浏览器中打开");
                                        }
                                    } else {
                                        AndroidUtils.Toast(TaskDetailActivity.this, "当前链接不支持APP直接跳转，正在用浏览器打开");
                                        openBrowser(url);
                                    }
                                }
                            } else {
                                AndroidUtils.Toast(TaskDetailActivity.this, "当前链接无法用APP直接跳转,正在用浏览器打开");
                                openBrowser(url);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when building or subscribing the request throws, not for a failed
            // request.
            AndroidUtils.Toast(this, "请复制链接后在浏览器中打开!");
        }
    }

    /**
     * Display name of the app the task link belongs to, set from URL patterns in setValueToView;
     * empty until then or when none matches.
     */
    private String platform = "";

    private void setValueToView() {
        try {
            String title = taskDetail.getTaskTitle();
            // A title longer than 300 characters is treated as encrypted and decrypted; shorter
            // titles are shown as they are. For example a 344-character title is decrypted, a
            // 20-character one is not.
            if (title.length() > 300) {
                titleTv.setText(RSA.decrypt(title));
            } else {
                titleTv.setText(title);
            }
            String request = taskDetail.getTaskRequest();
            // The task request uses decryptLong rather than decrypt, with the same 300-character
            // threshold. A missing request leaves its line empty.
            if (request != null && request.length() > 300) {
                orderTv.setText(RSA.decryptLong(request));
            } else {
                orderTv.setText(request);
            }
            urlTv.setText(taskDetail.getTaskUrl());
            // getTime() is called directly on the start and end times. Either of them being null
            // aborts the rest of this method through the catch. A missing disposal time is left empty.
            String startTime = TimeUtils.getStringTime(taskDetail.getStartTime().getTime());
            String endTime = TimeUtils.getStringTime(taskDetail.getEndTime().getTime());
            // Shown as start--end, both formatted by TimeUtils.getStringTime.
            timeTv.setText(startTime + "--" + endTime);
            senderTv.setText(taskDetail.getDisposalName());
            sendTimeTv.setText(taskDetail.getDisposalTime() == null ? "" : TimeUtils.getStringTime(taskDetail.getDisposalTime().getTime()));
            // 根据任务链接判断所属平台
            String taskUrl = taskDetail.getTaskUrl() == null ? "" : taskDetail.getTaskUrl();
            if (taskUrl.contains("v.douyin.com")) {
                platform = "抖音";
            } else if (taskUrl.contains("wap.peopleapp")) {
                platform = "人民日报";
            } else if (taskUrl.contains("toutiao")) {
                platform = "今日头条";
            } else if (taskUrl.contains("weixin.qq.")) {
                platform = "微信";
            } else if (taskUrl.contains("tieba.baidu")) {
                platform = "百度贴吧";
            } else if (taskUrl.contains("news.sina")) {
                platform = "新浪新闻";
            } else if (taskUrl.contains("kandianshare") || taskUrl.contains("kuaibao.qq")) {
                platform = "看点快报";
            } else if (taskUrl.contains("new.qq.com") || taskUrl.contains("view.inews.qq.com")) {
                platform = "腾讯新闻";
            } else if (taskUrl.contains("video.kuaishou") || taskUrl.contains("v.kuaishou")) {
                platform = "快手";
            } else if (taskUrl.contains("zhihu.com")) {
                platform = "知乎";
            } else if (taskUrl.contains("shouhu.com")) {
                platform = "搜狐新闻";
            } else if (taskUrl.contains("163.com")) {
                platform = "网易新闻";
            } else if (taskUrl.contains("thepaper")) {
                platform = "澎湃新闻";
            } else if (taskUrl.contains("fromapp=cctvnews") || taskUrl.contains("fromapp=cctvnews")) {
                platform = "央视新闻";
            } else if (taskUrl.contains("weibo.com") || taskUrl.contains("weibo.cn")) {
                platform = "微博";
            } else if (taskUrl.contains("xinhuanet.com")) {
                platform = "新华网";
            } else if (taskUrl.contains("cnr.cn")) {
                platform = "央广网";
            } else if (taskUrl.contains("news.ifeng") || taskUrl.contains("ishare.ifeng")) {
                platform = "凤凰新闻";
            } else if (taskUrl.contains("yidianzixun")) {
                platform = "一点资讯";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one gray, padded, full-width TextView per attachment to fileListView. Each row keeps
     * its position; a tap stores it in index and downloads the file at once if permission is
     * already granted, otherwise the download waits for onRequestPermissionsResult. A file missing
     * its URL, name or type is not downloaded.
     */
    private void initFiles() {
        try {
            ArrayList<TaskFileBean> fileInfoEntityList = taskDetail.getFileInfoEntityList();
            if (fileInfoEntityList != null && fileInfoEntityList.size() > 0) {
                for (int i = 0; i < fileInfoEntityList.size(); i++) {
                    TextView textView = new TextView(this);
                    textView.setTextColor(getResources().getColor(R.color.gray));
                    textView.setPadding(0, (int) getResources().getDimension(R.dimen.dp_5), 0, (int) getResources().getDimension(R.dimen.dp_5));
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    String fileName = taskDetail.getFileInfoEntityList().get(i).getFileName();
                    // A null name leaves the row blank but still clickable.
                    if (fileName != null) {
                        textView.setText(fileName);
                    }
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            index = finalI;
                            if (PermissionUtils.checkAndRequestPermissions(TaskDetailActivity.this, permissionList, PERMISSIONS_REQUEST)) {
                                TaskFileBean taskFileBean = taskDetail.getFileInfoEntityList().get(finalI);
                                String fileUrl = taskFileBean.getFileUrl();
                                String fileName = taskFileBean.getFileName();
                                String fileType = taskFileBean.getFileType();
                                if (fileUrl != null && fileName != null && fileType != null) {
                                    DownloadUtils.download(TaskDetailActivity.this, fileUrl, fileName, fileType);
                                }
                            }
                        }
                    });
                    fileListView.addView(textView);
                }
                // Only reached with at least one attachment; with none, initData's callback has
                // already closed the dialog.
                DialogUtil.cancelProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String accountInfoId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-feedback screen is handled; the entry arrives as
        // the serializable extra "feedback".
        if (resultCode == RESULT_OK && requestCode == CODE_ADD_FEEDBACK) {
            TaskFeedbackBean feedbaceBean = (TaskFeedbackBean) data.getSerializableExtra("feedback");
            // Each added feedback overwrites accountInfoId. submit() sends only the value from the
            // most recently added entry that is still listed.
            accountInfoId = feedbaceBean.getAccountInfoId();
            initFeedbackView(feedbaceBean);
        }
    }

    /**
     * Entries to submit, in the order they were added; deleting a card removes its entry, and
     * submit serializes the whole list.
     */
    private ArrayList<TaskFeedbackBean> feedbackList = new ArrayList<>();

    /**
     * Marks the entry with feedback source "1", stores it and inflates a card with the account
     * name and type label, the description, attachment thumbnails, a full-text toggle and a delete
     * button.
     */
    private void initFeedbackView(final TaskFeedbackBean feedbaceBean) {
        feedbaceBean.setFeedbackSource("1");
        feedbackList.add(feedbaceBean);
        final View view = View.inflate(this, R.layout.view_task_feedback, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView accountTv = view.findViewById(R.id.tv_account);
        final TextView describeTv = view.findViewById(R.id.tv_desc);
        final TextView showTv = view.findViewById(R.id.tv_show);
        ImageView deleteImg = view.findViewById(R.id.img_delete);
        LinearLayout imgsView = view.findViewById(R.id.view_imgs);

        accountTv.setText(feedbaceBean.getAccountName() + "(" + NameCodeUtils.getAccountName(feedbaceBean.getAccounType()) + ")");
        describeTv.setText(feedbaceBean.getFeedbackDesc());

        // Each attachment becomes a 70 by 70 dp thumbnail with 10 dp side margins, loaded through
        // Glide.
        for (int i = 0; i < feedbaceBean.getAttachList().size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtils.dp2px(this, 70), AndroidUtils.dp2px(this, 70));
            params.setMargins(AndroidUtils.dp2px(this, 10), 0, AndroidUtils.dp2px(this, 10), 0);
            String url = feedbaceBean.getAttachList().get(i).getAttachPosition();
            // The stored attachment location has one server base replaced by another before
            // loading; locations without that prefix load unchanged.
            url = url.replace("http://10.20.30.220:80/", "http://203.0.113.15:9011/wjupload/");
            Glide.with(this).load(url).into(imageView);
            imageView.setLayoutParams(params);
            imgsView.addView(imageView);
        }
        showTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle relies on the label text: "全文" lets the description wrap its content
                // and switches the label to "收起"; any other label collapses it back to 50 dp high.
                if (showTv.getText().toString().equals("全文")) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    describeTv.setLayoutParams(params);
                    showTv.setText("收起");
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AndroidUtils.dp2px(TaskDetailActivity.this, 50));
                    describeTv.setLayoutParams(params);
                    showTv.setText("全文");
                }
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fankuiListView.removeView(view);
                // After a delete the submit button hides when no entry is left; otherwise
                // accountInfoId falls back to the last remaining entry.
                feedbackList.remove(feedbaceBean);
                if (feedbackList.size() <= 0) {
                    submitBtn.setVisibility(View.GONE);
                } else {
                    submitBtn.setVisibility(View.VISIBLE);
                    accountInfoId = feedbackList.get(feedbackList.size() - 1).getAccountInfoId();
                }
            }
        });
        fankuiListView.addView(view);
        // An entry was just added, so the list holds at least one item here and this branch shows
        // the submit button.
        if (feedbackList.size() <= 0) {
            submitBtn.setVisibility(View.GONE);
        } else {
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the whole feedbackList as JSON plus accountInfoId in a multipart form. On status 1 the
     * progress dialog stays open and saveFeedbackStatus runs next, closing it when its own reply
     * arrives; any status other than 1 or -2 closes it and shows the server message.
     */
    private void submit() {
        try {
            DialogUtil.showProgressDialog(this);
            Gson gson = new Gson();
            String feedbackJson = gson.toJson(feedbackList);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("taskFeedBackListJson", feedbackJson)
                    .addFormDataPart("accountInfoId", accountInfoId)
                    .build();
            RetrofitUtils.getInstance().getApi().saveFeedback(multipartBody)
                    .subscribeOn(Schedulers.io())//在子线程请求网络
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<BaseBean<TaskSaveFeedbackBean>>() {
                        @Override
                        public void onNext(BaseBean<TaskSaveFeedbackBean> body) {
                            //如果status -2 ：没有登录或者登录凭证过期
                            if (body.getStatus() == -2) {
                                AndroidUtils.Toast(TaskDetailActivity.this, body.getMessage());
                                AndroidUtils.logout(TaskDetailActivity.this);
                            } else if (body.getStatus() == 1) {
                                // Chained here, so the assignment is marked finished only after
                                // the feedback itself was saved.
                                saveFeedbackStatus();
                            } else {
                                DialogUtil.cancelProgressDialog();
                                AndroidUtils.Toast(TaskDetailActivity.this, body.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the assignment in persontaskrelId with status "2", feedback state "1" and the current
     * time from TimeUtils as finish time. Status 1 confirms and closes the screen; other statuses
     * show the server message and keep it open.
     */
    private void saveFeedbackStatus() {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("persontaskrelId", persontaskrelId)
                .addFormDataPart("persontaskStatus", "2")
                .addFormDataPart("feedbackState", "1")
                .addFormDataPart("finshTime", TimeUtils.getNowTime())
                .build();
        RetrofitUtils.getInstance().getApi().saveFeedbackStatus(body)
                .subscribeOn(Schedulers.io())//在子线程请求网络
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> body) {
                        DialogUtil.cancelProgressDialog();
                        //如果status -2 ：没有登录或者登录凭证过期
                        if (body.getStatus() == -2) {
                            AndroidUtils.Toast(TaskDetailActivity.this, body.getMessage());
                            AndroidUtils.logout(TaskDetailActivity.this);
                        } else if (body.getStatus() == 1) {
                            AndroidUtils.Toast(TaskDetailActivity.this, "反馈成功");
                            finish();
                        } else {
                            AndroidUtils.Toast(TaskDetailActivity.this, body.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isAllGranted = grantResults.length > 0;
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Any single denied permission, or an interrupted request with no results, cancels
                // the pending download.
                for (int g = 0; g < grantResults.length; g++) {
                    if (grantResults[g] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(permissions[g], "权限授予成功:" + permissions[g]);
                    } else {
                        isAllGranted = false;
                        Log.e(permissions[g], "权限授予失败:" + permissions[g]);
                    }
                }
                if (isAllGranted) {
                    // The file is picked by index, the row tapped before the permission dialog
                    // appeared.
                    TaskFileBean taskFileBean = taskDetail.getFileInfoEntityList().get(index);
                    String fileUrl = taskFileBean.getFileUrl();
                    String fileName = taskFileBean.getFileName();
                    String fileType = taskFileBean.getFileType();
                    if (fileUrl != null && fileName != null && fileType != null) {
                        DownloadUtils.download(TaskDetailActivity.this, fileUrl, fileName, fileType);
                    }
                } else {
                    AndroidUtils.Toast(this, "拒绝了权限申请");
                }
            }
        }
    }

    /**
     * Opens the original URL with a plain VIEW intent and no category; if no app can handle it,
     * the user is told to copy the link instead.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidUtils.Toast(this, "请复制链接后在浏览器中打开!");
        }

    }
}
