/*
 * Collects one feedback entry for a task. The user picks an account type from a wheel popup, and
 * confirming it fetches that type's accounts from the server into the same shared lists. The user
 * then picks an account, writes a description of at most 200 characters, and uploads up to three
 * images taken with the camera or chosen in a cropping gallery picker. Each upload returns a
 * server URL that becomes a thumbnail and an attachment entry. On save, after the checks pass, the
 * fields are packed into a TaskFeedbackBean and returned to the caller under the result extra
 * "feedback". The order matters: a type must be confirmed before the account picker can open.
 */
package drabelio.sino.jane.com.drabelio.activity.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackAttachBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackImgBean;
import drabelio.sino.jane.com.drabelio.bean.mine.AccountItemBean;
import drabelio.sino.jane.com.drabelio.bean.mine.NameCodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.NameCodeUtils;
import drabelio.sino.jane.com.drabelio.util.PermissionUtils;
import drabelio.sino.jane.com.drabelio.util.PhotoUtils;
import drabelio.sino.jane.com.drabelio.util.PopupWindowUtils;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.util.Watermark;
import drabelio.sino.jane.com.drabelio.view.WheelView;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * description: 添加任务反馈信息
 */
public class TaskAddFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView typeTv, accountTv;
    private EditText describeEdt;
    private ImageView addImg;
    private LinearLayout imgView;
    private Button saveBtn;
    /**
     * Backs whichever picker is open. It holds account types after the type row is tapped, or
     * accounts after getAccounts replaces them. typeNames mirrors it index for index, so a wheel
     * index maps straight to an entry here.
     */
    private ArrayList<NameCodeBean> typeArraylist = new ArrayList<>();
    private ArrayList<AccountItemBean> accountList = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();
    public static final int CODE_PHOTO_CUT = 1000;//截取图片
    public static final int CODE_PHOTO_PICK = 2000;//相册选择后的处理
    public static final int CODE_PHOTO_CAMERA = 3000;//拍照后的处理
    /**
     * Matched in onRequestPermissionsResult to tell this activity's camera and storage request
     * apart from others.
     */
    public static final int PERMISSIONS_REQUEST = 4000;
    private String photoName;
    private RelativeLayout rlBg;//背景

    private String accountType = "";//账号类型编码
    private String account = "";//账号编码
    private String persontaskrelId = "";//任务编号
    private String contentWay = "";//反馈方式

    private String accountInfoId = "";//账号id
    ArrayList<String> permissionList = new ArrayList<String>();

    private View popView;
    private WheelView wheelView;
    private TextView cancleTv,okTv;
    private PopupWindow popupWindow;
    /**
     * Set to 1 when the type wheel opens and 2 when the account wheel opens; setWords reads it to
     * decide which fields the confirmed index fills.
     */
    private int type;//账号类型 账号名称 显示选择器区别
    /**
     * Image file about to be uploaded. onActivityResult sets it and upLodeImg reads it, so the
     * latest result replaces any earlier one.
     */
    private File tempFile;
    /**
     * Uploaded image attachments in the order they were added. Its size hides the add button at
     * three, and the list itself goes into the returned bean.
     */
    private ArrayList<TaskFeedbackAttachBean> attachList = new ArrayList<>();
    private LoginEntityBean userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_task_detail_add_feedback);
        // A missing extra leaves the field null. checkEdt copes with a null contentWay because it
        // compares with "2".equals.
        persontaskrelId = getIntent().getStringExtra("persontaskrelId");
        contentWay = getIntent().getStringExtra("contentWay");
        userInfo = (LoginEntityBean)MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        initView();
        /*
        * 水印
        * */
        if (userInfo != null) {
            String phone = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
            String tel;
            // Only an 11-character phone adds to the watermark, and only its last four characters:
            // substring(7, 11) keeps indexes 7 to 10. Any other length gives an empty suffix.
            if (phone.length() == 11) {
                tel = phone.substring(7, 11);
            } else {
                tel = "";
            }
            // The watermark text is the user's name, two tabs, then that suffix.
            String nameTel = userInfo.getName() + "\t" + "\t" + tel;
            Watermark.getInstance().show(this,nameTel, 0);
        }
    }

    private void initView() {
        setTitle("添加反馈信息");
        initToolbar(findViewById(R.id.toolbar));
        typeTv = findViewById(R.id.tv_type);
        accountTv = findViewById(R.id.tv_account);
        describeEdt = findViewById(R.id.edt_desc);
        addImg = findViewById(R.id.img_add);
        imgView = findViewById(R.id.view_imgs);
        saveBtn = findViewById(R.id.btn_save);
        rlBg = findViewById(R.id.rl_activity_main_task_feedback);
        // Camera and storage are both requested before the image source dialog may open; see the
        // img_add case in onClick.
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        typeTv.setOnClickListener(this);
        accountTv.setOnClickListener(this);
        addImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        describeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The limit counts trimmed text. On overflow the field is rewritten with the first
                // 200 trimmed characters and the cursor is moved to the end. setText calls this
                // watcher again, but the text is then exactly 200 long, so it stops. For example,
                // pasting 250 characters leaves 200.
                String temp = describeEdt.getText().toString().trim();
                int tempLength = temp.length();
                if (tempLength > 200) {
                    Toast.makeText(TaskAddFeedbackActivity.this, "字数超过200了!", Toast.LENGTH_SHORT).show();
                    describeEdt.setText(temp.substring(0, 200));
                    describeEdt.setSelection(200);
                }
            }
        });
        // One popup is built here and reused by both the type picker and the account picker.
        initPopupWindow();
    }


    // ------------账号类型&账号名称滚轴显示

    private void initPopupWindow() {
        popView = View.inflate(this, R.layout.view_popupwindow_mine_account_type, null);
        // The popup is created focusable (last argument true), so together with
        // setOutsideTouchable a back press or an outside tap dismisses it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        wheelView = popView.findViewById(R.id.wheel_view);
        cancleTv = popView.findViewById(R.id.tv_cancle);
        okTv = popView.findViewById(R.id.tv_ok);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setOutsideTouchable(true);
        cancleTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // Every dismissal, whether by cancel, OK, back or an outside tap, restores the full window
        // alpha that was dimmed to 0.5 before showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                PopupWindowUtils.setBackgroundAlpha(TaskAddFeedbackActivity.this, 1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_type:
                // Reloads the shared lists with the static account types and resets the wheel to
                // the first item. This overwrites any accounts fetched earlier, so the account row
                // won't open again until a type is confirmed and its accounts load.
                type = 1;
                typeArraylist.clear();
                typeNames.clear();
                typeArraylist.addAll(NameCodeUtils.getAccountTypes());
                for (int i = 0; i < typeArraylist.size(); i++) {
                    typeNames.add(typeArraylist.get(i).getTypeName());
                }
                wheelView.setItems(typeNames);
                wheelView.setSeletion(0);
                PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation(typeTv, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_account://选择账号
                // typeArraylist and typeNames are shared by both pickers. Only entries that
                // getAccounts filled carry an account id; account types don't. An empty list with
                // accountType already set means the chosen type has no accounts.
                if (typeArraylist.size() > 0 && typeArraylist.get(0).getAccountInfoId() != null) {
                    // The wheel items were already set by getAccounts; type 2 tells setWords that
                    // the confirmed index refers to an account.
                    type = 2;
                    PopupWindowUtils.setBackgroundAlpha(this, 0.5f);
                    popupWindow.showAtLocation(accountTv, Gravity.BOTTOM, 0, 0);
                } else if (accountType.length() > 0) {
                    AndroidUtils.Toast(this, "当前类型下没有账号信息");
                } else {
                    AndroidUtils.Toast(this, "请先选择类型");
                }
                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            case R.id.tv_ok:
                setWords();
                break;
            case R.id.img_add:
                //请求权限
                if (PermissionUtils.checkAndRequestPermissions(this, permissionList, PERMISSIONS_REQUEST)) {
                    showDialog();
                }
                break;
            case R.id.btn_save:
                // Validation runs first, so on failure the keyboard stays up and nothing is
                // returned to the caller.
                if (checkEdt()) {
                    AndroidUtils.hideSoftInputWindow(this, describeEdt);
                    save();
                }
                break;

        }

    }

    /**
     * Posts the person id and the chosen type code as a UTF-8 form. On the main thread it then
     * replaces the shared lists with the returned accounts, so the wheel shows account names.
     * accountType must be set before the call, as setWords does.
     */
    private void getAccounts() {
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", userInfo.getPersonInfoId())
                .add("accountTypeCode", accountType)
                .build();

        RetrofitUtils.getInstance().getApi().accountByType(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<List<AccountItemBean>>>() {
                    @Override
                    public void onNext(BaseBean<List<AccountItemBean>> listBaseBean) {
                        try {
                            // The lists are cleared before the status check, so a failed or empty
                            // reply leaves the account picker with nothing to show. onClick then
                            // reports that the type has no accounts.
                            accountList.clear();
                            typeArraylist.clear();
                            typeNames.clear();
                            // Status -2 shows the server message and logs the user out.
                            if (listBaseBean.getStatus() == -2) {
                                AndroidUtils.Toast(TaskAddFeedbackActivity.this, listBaseBean.getMessage());
                                //此处调用驳回登录统一方法
                                AndroidUtils.logout(TaskAddFeedbackActivity.this);
                            } else {
                                if (listBaseBean.getData() != null && listBaseBean.getData().size() > 0) {
                                    accountList.addAll(listBaseBean.getData());
                                    for (int i = 0; i < accountList.size(); i++) {
                                        //解码
                                        String decrypt = accountList.get(i).getAccount();
                                        // Account strings longer than 300 characters are treated
                                        // as RSA ciphertext and decrypted; shorter ones are shown
                                        // as they are.
                                        if (decrypt.length() > 300) {
                                            decrypt = RSA.decrypt(decrypt);
                                        }
                                        // Each entry stores the display text as its type name, the
                                        // account type code as its type code, and the account id.
                                        // The id is what lets onClick tell an account list from
                                        // the type list.
                                        NameCodeBean codeBean = new NameCodeBean(decrypt, accountList.get(i).getAccountTypeCode());
                                        codeBean.setAccountInfoId(accountList.get(i).getAccountInfoId());
                                        typeArraylist.add(codeBean);
                                        // Index i matches because both lists were cleared together
                                        // and are filled in step.
                                        typeNames.add(typeArraylist.get(i).getTypeName());
                                    }
                                    wheelView.setItems(typeNames);
                                    wheelView.setSeletion(0);
                                } else {
                                    AndroidUtils.Toast(TaskAddFeedbackActivity.this, "当前类型下没有账号信息");
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including one in decryption, is only printed, and the
                            // lists may then be left partly filled.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Applies the wheel's selected index to the picker named by type, then dismisses the popup in
     * every case.
     */
    private void setWords() {//账号类型 账号名称
        switch (type) {
            case 1://类型选择
                if (typeArraylist.size() > 0) {
                    // The index must lie inside the list. Otherwise nothing is applied, but the
                    // popup still closes.
                    if (typeArraylist.size() > wheelView.getSeletedIndex()) {
                        typeTv.setText(wheelView.getSeletedItem());
                        accountType = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                        // A new type invalidates the earlier account. The label is reset and
                        // account is cleared, so checkEdt demands a fresh choice. accountInfoId
                        // keeps its old value until a new account is picked.
                        accountTv.setText("请选择>");
                        account = "";
                        //类型确定后,联网获取账号信息
                        getAccounts();
                    }
                }
                break;
            case 2://账号名称
                if (typeArraylist.size() > 0) {
                    if (typeArraylist.size() > wheelView.getSeletedIndex()) {
                        accountTv.setText(wheelView.getSeletedItem());
                        // account takes the entry's type code, which getAccounts filled with the
                        // account type code; the account id goes to accountInfoId.
                        account = typeArraylist.get(wheelView.getSeletedIndex()).getTypeCode();
                        accountInfoId = typeArraylist.get(wheelView.getSeletedIndex()).getAccountInfoId();
                    }
                }
                break;
        }
        popupWindow.dismiss();
    }

    /**
     * 权限申请返回结果
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 申请结果数组，里面都是int类型的数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // Any single denial blocks the dialog, as does an empty grantResults array from an
            // interrupted request.
            boolean isAllGranted = grantResults.length > 0;
            // 判断是否所有的权限都已经授予了
            for (int i = 0; i < grantResults.length; i++) {
                // Each permission is logged with its own name as the log tag.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(permissions[i], "权限授予成功:" + permissions[i]);
                } else {
                    Log.e(permissions[i], "权限授予失败:" + permissions[i]);
                    isAllGranted = false;
                }
            }
            if (!isAllGranted) {
                AndroidUtils.Toast(TaskAddFeedbackActivity.this,"拒绝了权限申请");
            } else {
                //授权成功之后，回调。
                showDialog();
            }

        }
    }

    /*------------------------------------------选择反馈图片------------------------------------------*/
    private void showDialog() {
        // Offers a choice between camera and gallery; the dialog is dismissed on either choice.
        View inflate = getLayoutInflater().inflate(R.layout.dialog_mine_take_head_pic, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //对话框的布局
        builder.setView(inflate);
        final Dialog dialog = builder.show();
        RelativeLayout viewCamera = inflate.findViewById(R.id.view_camera);
        RelativeLayout viewPhoto = inflate.findViewById(R.id.view_photo);
        //相机
        viewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转相机
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentCamera, CODE_PHOTO_CAMERA);
                dialog.dismiss();
            }
        });
        //相册选择
        viewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                choosePhoto();
            }
        });

    }

    /**
     * 选择照片
     */
    private void choosePhoto() {
        // Picks one gallery image, crops it at 1:1 with a draggable frame and compresses it. The
        // result comes back under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .enableCrop(true)// 是否裁剪 true or false
                .withAspectRatio(1, 1)//比例 1:1
                .compress(true)
                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                .showCropGrid(true) // 是否显示裁剪矩形网格
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. buildPath runs before any branch creates a file under the
        // cache folder of MyAppConfig.SDCARD_APP_ROOT.
        if (resultCode == RESULT_OK) {
            MyAppConfig.buildPath("cache");
            //拍照
            if (requestCode == CODE_PHOTO_CAMERA) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A fresh file name is used for each capture. saveCropPic writes the image
                    // from the extras into it, and the upload happens only if the file then
                    // exists.
                    photoName = PhotoUtils.getPhotoFileName();
                    tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);
                    PhotoUtils.saveCropPic(extras, tempFile);
                    //上传图片
                    if (tempFile.exists()) {
                        upLodeImg();
                    }

                }
            }
            //图片选择
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                Log.i("ffffff", "ddddddd");
                // Single selection mode gives one result, read at index 0. Its crop output is used
                // when cropping happened, otherwise its compressed copy.
                List<LocalMedia> mResults = PictureSelector.obtainMultipleResult(data);
                String path;
                if (mResults.get(0).isCut()) {
                    path = mResults.get(0).getCutPath();
                } else {
                    path = mResults.get(0).getCompressPath();
                }
                tempFile = new File(path);
                if (tempFile != null && tempFile.exists()) {
                    upLodeImg();
                }
            }
            //从相册
            if (requestCode == CODE_PHOTO_PICK) {
                // The gallery URI goes to a crop step that writes into tempFile and reports back
                // under CODE_PHOTO_CUT.
                photoName = PhotoUtils.getPhotoFileName();
                tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);
                PhotoUtils.startPhotoZoom(this, data.getData(), CODE_PHOTO_CUT, tempFile);
            }
            //裁剪图片
            if (requestCode == CODE_PHOTO_CUT) {
                // The crop result's intent is not read; the file prepared before cropping is what
                // gets uploaded.
                if (tempFile != null && tempFile.exists()) {
                    upLodeImg();
                }
            }
        }

    }

    /**
     * 上传反馈图片
     */
    private void upLodeImg() {
        // Sends tempFile as a multipart form, with its name in field "name" and its bytes in field
        // "file". A progress dialog stays up until the reply arrives. Status 1 yields the stored
        // image URL, -2 logs the user out, and any other status shows the server message.
        try {
            DialogUtil.showProgressDialog(this);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", tempFile.getName())
                    .addFormDataPart("file", tempFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), tempFile))
                    .build();

            RetrofitUtils.getInstance().getApi().uplodeFeedbackImg(requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<BaseBean<TaskFeedbackImgBean>>() {
                        @Override
                        public void onNext(BaseBean<TaskFeedbackImgBean> taskFeedbackImgBeanBaseBean) {
                            DialogUtil.cancelProgressDialog();
                            if (taskFeedbackImgBeanBaseBean.getStatus() == -2) {
                                AndroidUtils.Toast(TaskAddFeedbackActivity.this, taskFeedbackImgBeanBaseBean.getMessage());
                                //此处调用驳回登录统一方法
                                AndroidUtils.logout(TaskAddFeedbackActivity.this);
                            } else if (taskFeedbackImgBeanBaseBean.getStatus() == 1) {
                                String url = taskFeedbackImgBeanBaseBean.getData().getImage();
                                addImgView(url);
                            } else {
                                AndroidUtils.Toast(TaskAddFeedbackActivity.this, taskFeedbackImgBeanBaseBean.getMessage());
                            }
                        }
                    });

        } catch (Exception e) {
            // Only errors raised while building or starting the request land here.
            e.printStackTrace();
        }

    }

    /**
     * 添加反馈图片
     */
    private void addImgView(String url) {
        try {
            // The thumbnail loads from a preview URL with one host prefix swapped, while the
            // attachment keeps the URL the server returned.
            String previewUrl = url.replace("http://10.20.30.220:80/", "http://203.0.113.15:9011/wjupload/");
            final TaskFeedbackAttachBean taskFeedbackAttachBean = new TaskFeedbackAttachBean(url);
            final View view = View.inflate(this, R.layout.view_pic, null);
            // Thumbnails are 70dp squares with 10dp margins on every side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtils.dp2px(this, 70), AndroidUtils.dp2px(this, 70));
            layoutParams.setMargins(AndroidUtils.dp2px(this, 10), AndroidUtils.dp2px(this, 10), AndroidUtils.dp2px(this, 10), AndroidUtils.dp2px(this, 10));
            view.setLayoutParams(layoutParams);
            ImageView imgPic = view.findViewById(R.id.img_pic);
            ImageView imgDel = view.findViewById(R.id.img_delete);
            Glide.with(this).load(previewUrl).into(imgPic);
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Delete removes both this thumbnail and the attachment captured with it. It shows the
            // add button again once fewer than three images remain.
            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.removeView(view);
                    attachList.remove(taskFeedbackAttachBean);
                    if (attachList.size() < 3) {
                        addImg.setVisibility(View.VISIBLE);
                    }
                }
            });
            imgView.addView(view);
            attachList.add(taskFeedbackAttachBean);
            //限制最多添加三张反馈图片
            if (attachList.size() >= 3) {
                addImg.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 是否填写完整
     */
    private boolean checkEdt() {

        // Checks run in order: type, then account, then images when contentWay is "2". The first
        // failure shows its message and stops. The description is optional.
        if (accountType.length() <= 0) {
            AndroidUtils.Toast(this, "请选择账号类型");
            return false;
        }

        if (account.length() <= 0) {
            AndroidUtils.Toast(this, "请选择账号");
            return false;
        }
        //反馈方式为"2"时至少需要一张反馈图片
        if ("2".equals(contentWay)) {
            if (attachList.size() <= 0) {
                AndroidUtils.Toast(this, "请至少添加一张反馈图片");
                return false;
            }
        }

        return true;
    }

    /**
     * 保存反馈信息
     */
    private void save() {
        // The account name comes from the label text, and the images from attachList. The bean is
        // handed back as the result and the screen closes; no request is sent here.
        TaskFeedbackBean bean = new TaskFeedbackBean();
        bean.setAccountName(accountTv.getText().toString());
        bean.setAccounType(accountType);
        bean.setAttachList(attachList);
        bean.setAccountInfoId(accountInfoId);
        bean.setFeedbackDesc(describeEdt.getText().toString().trim());
        bean.setPersonTaskRelId(persontaskrelId);
        Intent intent = new Intent();
        intent.putExtra("feedback", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

}
