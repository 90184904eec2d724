/*
 * Collects a free-text problem report, optionally with one picture, and posts it with the device
 * brand, model and system version. Tapping the picture first checks camera and storage
 * permissions, then offers the camera or a PictureSelector gallery pick. The chosen image returns
 * through onActivityResult as tempFile. getImgUrl uploads tempFile and keeps the rewritten address
 * in imageUrl, which submit sends as errorImages; imageUrl stays empty until an upload succeeds.
 * In every reply, a status of -2 shows the server message and logs the user out.
 */
package drabelio.sino.jane.com.drabelio.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackImgBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ProblemBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.PermissionUtils;
import drabelio.sino.jane.com.drabelio.util.SystemUtil;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 问题反馈页面
 */
public class ProblemOfFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Logged-in user read from shared preferences in initView; submit reads its personInfoId.
     */
    private LoginEntityBean userInfo;
    /**
     * The three device values are filled once in onCreate after initView and are sent with every
     * submit as phoneCode, phoneModel and firm.
     */
    private String systemVersion;
    private String systemModel;
    private String deviceBrand;
    private EditText etContent;
    /**
     * Trimmed report text, captured when submit is tapped and sent as errorMgs.
     */
    private String content;
    private Button btnSubmit;
    /**
     * Camera and external-storage permissions, added in initView and handed to PermissionUtils
     * each time the picture is tapped.
     */
    private ArrayList<String> permissionList = new ArrayList<>();

    private ImageView imgAdd;

    /**
     * Image to upload: a timestamped file in the app cache folder on the camera and system-crop
     * paths, or the cropped or compressed file PictureSelector returns on the gallery path.
     */
    private File tempFile;
    private String photoName;
    /**
     * Server address of the last uploaded picture; empty until an upload succeeds, and sent as
     * errorImages either way.
     */
    private String imageUrl = "";

    /**
     * 请求码
     */
    public static final int CODE_PHOTO_CUT = 1000;
    /**
     * These request codes keep the branches in onActivityResult apart; PICK and CUT form the
     * system crop path, while the gallery pick uses PictureConfig.CHOOSE_REQUEST instead.
     */
    public static final int CODE_PHOTO_PICK = 2000;
    public static final int CODE_PHOTO_CAMERA = 3000;
    /**
     * Matched in onRequestPermissionsResult so the picture dialog can open once the user answers
     * the permission prompt.
     */
    public static final int PERMISSIONS_REQUEST = 4000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        initView();
        // Read after initView; the values do not change while the screen is open.
        deviceBrand = SystemUtil.getDeviceBrand();
        systemModel = SystemUtil.getSystemModel();
        systemVersion = SystemUtil.getSystemVersion();
    }

    private void initView() {
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        setTitle("问题反馈");
        initToolbar(findViewById(R.id.toolbar));

        etContent = findViewById(R.id.et_activity_feedback_content);
        btnSubmit = findViewById(R.id.btn_activity_feedback_submit);

        imgAdd = findViewById(R.id.img_activity_feedback_add);
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        btnSubmit.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_feedback_submit:
                // Trimmed, so a report of only spaces counts as empty and shows the prompt instead
                // of sending a request.
                content = etContent.getText().toString().trim();
                if (!"".equals(content)) {
                    // Disabled before the request so repeated taps cannot send the feedback twice.
                    // onError and a refused reply turn it back on so the user can retry.
                    btnSubmit.setEnabled(false);
                    submit();
                } else {
                    AndroidUtils.Toast(this, "请填写问题反馈!");
                }
                break;
            case R.id.img_activity_feedback_add:
                // When this returns true the dialog opens at once; otherwise it waits for
                // onRequestPermissionsResult, which opens it only if every result is a grant.
                if (PermissionUtils.checkAndRequestPermissions(this, permissionList, PERMISSIONS_REQUEST)) {
                    showDialog();
                }
                break;
        }
    }

    private void submit() {
        // Shown until onNext closes it.
        DialogUtil.showProgressDialog(this);
        String personInfoId = userInfo.getPersonInfoId();
        // Fields are encoded as UTF-8 so Chinese report text arrives intact; errorImages is an
        // empty string when no picture was uploaded.
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personInfoId", personInfoId)
                .add("errorMgs", content)
                .add("firm", deviceBrand)
                .add("phoneModel", systemModel)
                .add("phoneCode", systemVersion)
                .add("errorImages", imageUrl)
                .build();
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // button and toasts can be touched directly.
        RetrofitUtils.getInstance().getApi()
                .appProblemFeedback(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<ProblemBean>() {
                    @Override
                    public void onNext(ProblemBean problemBean) {
                        DialogUtil.cancelProgressDialog();
                        // Status -2 is handled as an ended session: the server message is shown
                        // and the user is logged out, and the button is not re-enabled.
                        if (problemBean.getStatus() == -2) {
                            AndroidUtils.Toast(ProblemOfFeedbackActivity.this, problemBean.getMessage());
                            AndroidUtils.logout(ProblemOfFeedbackActivity.this);
                        } else {
                            // Only the exact message INSERT_SUCCESS finishes the screen. Any other
                            // reply that is not status -2 turns the button back on so the user can
                            // retry.
                            if ("INSERT_SUCCESS".equals(problemBean.getMessage())) {
                                btnSubmit.setEnabled(true);
                                AndroidUtils.Toast(ProblemOfFeedbackActivity.this, "感谢您的反馈!");
                                finish();
                            } else {
                                btnSubmit.setEnabled(true);
                                AndroidUtils.Toast(ProblemOfFeedbackActivity.this, "反馈提交失败,请重试");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError keeps MySubscriber's shared error handling; re-enabling
                        // the button afterwards lets the user send again.
                        super.onError(e);
                        btnSubmit.setEnabled(true);
                    }

                });
    }

    private void showDialog() {
        // The inflated layout must contain view_camera and view_photo, or findViewById returns
        // null and setting the listeners below fails.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_mine_take_head_pic, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // show() both builds and displays the dialog; the returned handle lets each option dismiss
        // it after starting its action.
        final Dialog dialog = builder.show();

        RelativeLayout view_camera = dialogView.findViewById(R.id.view_camera);
        RelativeLayout view_photo = dialogView.findViewById(R.id.view_photo);

        view_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output file is passed, so the camera returns only a small bitmap in the data
                // extra, which saveCropPic writes to tempFile.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CODE_PHOTO_CAMERA);
                dialog.dismiss();
            }
        });

        view_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
                dialog.dismiss();
            }
        });
    }

    private void choosePhoto() {
        // Single-image gallery pick with a square starting crop the user may resize, plus
        // compression; the result arrives under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)//不调用相机
                .enableCrop(true)//是否裁剪
                .withAspectRatio(1, 1)//裁剪比例
                .compress(true)
                .freeStyleCropEnabled(true)//自由裁剪
                .showCropGrid(true)//裁剪网格
                .isDragFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码等于取消时候，不执行if语句内的操作，否则程序会报错
        if (resultCode == RESULT_OK) {
            // Runs before any branch below that creates a file in the cache folder.
            MyAppConfig.buildPath("cache");
            if (requestCode == CODE_PHOTO_CAMERA) {
                // The camera bitmap travels in the extras; without them nothing is saved or
                // uploaded.
                Bundle extras = data.getExtras();
                if (extras != null) {
/////////////////保存
                    photoName = getPhotoFileName();//通过时间来创建文件名
                    tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);

                    saveCropPic(extras);
/////////////////保存
                    //通过getimgurl 请求网络将裁剪好的图片上传到服务器获取图片在服务器上的 路径
                    getImgUrl();
                }
            }

            //图片裁剪用的插件
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                //图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                String filePath = "";
                // Only the first entry is read because selection is single; a cropped pick gives
                // getCutPath, otherwise the compressed copy is used.
                if (selectList.get(0).isCut()) {
                    filePath = selectList.get(0).getCutPath();
                } else {
                    filePath = selectList.get(0).getCompressPath();
                }
                tempFile = new File(filePath);
                // The upload starts only when the returned path names an existing file.
                if (null != tempFile && tempFile.exists()) {
                    getImgUrl();
                }
            }
//----------------------------------从相册中选择一张图片-----------------------------------------------
            if (requestCode == CODE_PHOTO_PICK) {
                // Target file for the system crop: startPhotoZoom passes it as the crop output,
                // and the CODE_PHOTO_CUT result then uploads it.
                photoName = getPhotoFileName();
                tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);
                startPhotoZoom(data.getData(), CODE_PHOTO_CUT, tempFile);
            }
            //-----------------------------------裁剪后的图片回调---------------------------------------------
            if (requestCode == CODE_PHOTO_CUT) {
                // tempFile still holds the crop target set in the CODE_PHOTO_PICK branch.
                getImgUrl();
            }
        }
    }

    private void getImgUrl() {
        DialogUtil.showProgressDialog(this);
        // The whole file is sent as one multipart part named file, with its file name repeated in
        // a separate name field.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), tempFile);
        MultipartBody photoRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", tempFile.getName())
                .addFormDataPart("file", tempFile.getName(), fileBody)
                .build();
        RetrofitUtils.getInstance().getApi()
                .uplodeFeedbackImg(photoRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<BaseBean<TaskFeedbackImgBean>>() {
                    @Override
                    public void onNext(BaseBean<TaskFeedbackImgBean> imgBeanBaseBean) {
                        // The same -2 rule as in submit: show the server message and log out
                        // without changing imageUrl.
                        if (imgBeanBaseBean.getStatus() == -2) {
                            DialogUtil.cancelProgressDialog();
                            AndroidUtils.Toast(ProblemOfFeedbackActivity.this, imgBeanBaseBean.getMessage());
                            AndroidUtils.logout(ProblemOfFeedbackActivity.this);
                        } else {
                            DialogUtil.cancelProgressDialog();
                            TaskFeedbackImgBean data = imgBeanBaseBean.getData();
                            String image = data.getImage();
                            // The upload reply holds an address under one host prefix; replace
                            // swaps that prefix for another before the address is shown with Glide
                            // and kept for submit.
                            imageUrl = image.replace("http://10.20.10.118:8083/", "http://203.0.113.15:9011/wjupload/");
                            Glide.with(ProblemOfFeedbackActivity.this).load(imageUrl).into(imgAdd);
                        }
                    }
                });
    }


    private void startPhotoZoom(Uri uri, int requestCode, File file) {
        // Asks a crop activity for a 600 by 600 JPEG written to file; its result comes back under
        // requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCode);
    }

    //通过日期 来获取图片的文件名
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted PNG is literal text, so a photo taken at 09:05:07 is named PNG_ followed by
        // the yyyyMMdd date, then _090507.png.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    /**
     * 保存拍摄的图片到 tempFile
     */
    private void saveCropPic(Bundle picdata) {
        // Reads the camera thumbnail from the data extra and encodes it as PNG into memory (PNG
        // ignores the quality value of 100), then writes the bytes to tempFile.
        Bitmap bitmap = picdata.getParcelable("data");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
        } catch (Exception e) {
            // Write errors are only logged; the caller still calls getImgUrl afterwards with
            // whatever tempFile holds.
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so the file handle is released even when writing
            // fails.
            try {
                baos.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                // Set when any permission is denied, or when the request is interrupted and
                // delivers an empty grantResults array.
                boolean permissionDenied = grantResults.length == 0;
                // Each entry in grantResults matches the entry of permissions at the same index.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(permissions[i], "权限授予成功:" + permissions[i]);
                    } else {
                        permissionDenied = true;
                        Log.e(permissions[i], "权限授予失败:" + permissions[i]);
                    }
                }
                if (permissionDenied) {
                    AndroidUtils.Toast(this, "拒绝了权限申请");
                } else {
                    // The dialog opens only when every requested permission was granted.
                    showDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
