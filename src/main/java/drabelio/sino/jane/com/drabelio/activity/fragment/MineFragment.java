/*
 * Shows the signed-in user's profile screen: phone number, round avatar, point totals and two tabs
 * of child fragments in a ViewPager. It also lets the user replace the avatar and opens the
 * password and phone-number screens. The user bean cached in preferences is read in initView and
 * drives the other steps: onResume draws the avatar from it, onHiddenChanged fetches points with
 * its id, and after an avatar upload the same object is updated and saved back. An avatar change
 * runs from the permission check to showDialog, then to the camera or the gallery picker, then
 * onActivityResult, which sets tempFile, and finally getHeadUrl, which uploads tempFile. Requests
 * run on the io scheduler and their results are handled on the main thread, each behind a progress
 * dialog that onNext closes.
 */
package drabelio.sino.jane.com.drabelio.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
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
import drabelio.sino.jane.com.drabelio.activity.mine.MineResetPswActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.VerifyPhonePwsActivity;
import drabelio.sino.jane.com.drabelio.activity.mine.fragment.UserAcountFragment;
import drabelio.sino.jane.com.drabelio.activity.mine.fragment.UserInfoFragment;
import drabelio.sino.jane.com.drabelio.adapter.mine.MineViewPagerAdapter;
import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ImageResultBean;
import drabelio.sino.jane.com.drabelio.bean.mine.IntegralBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginEntityBean;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.http.MySubscriber;
import drabelio.sino.jane.com.drabelio.http.RetrofitUtils;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import drabelio.sino.jane.com.drabelio.util.PermissionUtils;
import drabelio.sino.jane.com.drabelio.util.VersionUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 个人中心
 */

public class MineFragment extends Fragment implements View.OnClickListener {


    private TextView titleTv;
    private TextView phoneTv;
    private TextView rightTv;
    private TextView resetPswTv;
    private ImageView headImg;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MineViewPagerAdapter adapter;
    private List<Fragment> fragments;



    /**
     * Holds the camera and external-storage write permissions added in initView; it is handed to
     * PermissionUtils on every avatar click.
     */
    ArrayList<String> permissionList = new ArrayList<>();
    private String phone;
    /**
     * The image that getHeadUrl uploads; the camera, gallery-picker and crop branches of
     * onActivityResult each set it, so a later result overwrites an earlier one.
     */
    private File tempFile;
    /**
     * Timestamp name from getPhotoFileName for files written into the app's cache folder.
     */
    private String photoName;
    // 拍照
    public static final int CODE_PHOTO_CAMERA = 3000;
    // 裁剪
    public static final int CODE_PHOTO_CUT = 1000;
    // 相册
    public static final int CODE_PHOTO_PICK = 2000;
    // 权限
    public static final int PERMISSIONS_REQUEST = 4000;
    private TextView tvResetPhoneNum;
    /**
     * Avatar address as the server returns it; it is rewritten by getImageUrl only when loaded
     * into the ImageView.
     */
    private String headerUrl;
    private TextView tvAllIntegral, tvYearIntegral, tvMonthIntegral;
    /**
     * Null when no login bean is cached; in that case no avatar is drawn in onResume and no points
     * are fetched.
     */
    LoginEntityBean userInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container supplies the layout params when the
        // view is attached.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        return view;
    }

    //初始化控件
    private void initView(View view) {
        // Read once per view creation; the upload callback later mutates this same object and
        // writes it back under the same key.
        userInfo = (LoginEntityBean) MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY);
        titleTv = view.findViewById(R.id.tv_title);
        phoneTv = view.findViewById(R.id.tv_phone);
        resetPswTv = view.findViewById(R.id.tv_reset_psw);
        tvResetPhoneNum = view.findViewById(R.id.tv_reset_phone_num);
        headImg = view.findViewById(R.id.img_head);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        tvAllIntegral = view.findViewById(R.id.tv_fragment_mine_integral);
        tvYearIntegral = view.findViewById(R.id.tv_fragment_mine_year_integral);
        tvMonthIntegral = view.findViewById(R.id.tv_fragment_mine_integral_mouth);

        titleTv.setText("个人中心");


        // The order added here is the order the adapter receives the pages, so the info page comes
        // before the account page.
        fragments = new ArrayList<>();
        fragments.add(new UserInfoFragment());
        fragments.add(new UserAcountFragment());

        adapter = new MineViewPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        // The TabLayout is linked before the adapter exists; with the support library's default
        // auto-refresh it builds its tabs when setAdapter runs on the next line.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);

        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        headImg.setOnClickListener(this);
        resetPswTv.setOnClickListener(this);
        tvResetPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when show/hide toggles visibility, not on first creation, so points refresh
        // each time the tab is shown again; the request needs the cached user's person id.
        if (!hidden){
            if (userInfo!=null){
                getPersonIntegral();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_right://关于
                showAboutDialog();
                break;
            case R.id.tv_reset_psw://重置密码

                 intent = new Intent(getActivity(),MineResetPswActivity.class);
                intent.putExtra("saveState",false);
                AndroidUtils.startActivity(getActivity(), intent, true);

                break;

            case R.id.img_head://修改头像
                // When the call returns true the chooser opens at once; otherwise the answer comes
                // back in onRequestPermissionsResult under PERMISSIONS_REQUEST, which opens the
                // chooser only if every permission was granted.
                if (PermissionUtils.checkAndRequestPermissions(getActivity(), this, permissionList, PERMISSIONS_REQUEST)) {
                    showDialog();
                }

                break;
            case R.id.tv_reset_phone_num://重置手机号
                intent = new Intent(getActivity(), VerifyPhonePwsActivity.class);

                AndroidUtils.startActivity(getActivity(), intent, true);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The phone label is refreshed on every resume, so a number changed on the verify
            // screen shows when the user returns.
            phone = MySpUtils.getInstance().get(MySpKey.SP_USER_PHONE_KEY);
            if (phone != null) {
                phoneTv.setText(phone);
            }
            if (userInfo != null) {

                // After an upload, userInfo already holds the new raw address, so a resume draws
                // the new avatar.
                headerUrl =userInfo.getImageAddress();
                // A null address shows the bundled default head; any other value goes through
                // getImageUrl and falls back to the same default if loading fails.
                if (headerUrl == null && TextUtils.isEmpty("")) {
                    Glide.with(getActivity()).load(R.mipmap.img_head).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.mipmap.img_head)).into(headImg);

                } else {

                    String imageUrl = getImageUrl(headerUrl);
                    Glide.with(getActivity()).load(imageUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.mipmap.img_head)).into(headImg);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The avatar address with one of the known server prefixes replaced by the image host prefix.
     * The last branch covers the form without a port.
     */
    private String getImageUrl(String headerUrl) {
        String imageUrl;
        // Only the first matching prefix is replaced; an address containing none of the three
        // keeps its text, because replace leaves a string without the target unchanged. A null
        // address would throw at contains, so callers pass only non-null values or catch the
        // exception.
        if (headerUrl.contains("http://10.20.10.118:8083/")) {
            imageUrl = headerUrl.replace("http://10.20.10.118:8083/", "http://203.0.113.15:9011/wjupload/");
        }else if (headerUrl.contains("http://10.20.30.220:80/")){
            imageUrl = headerUrl.replace("http://10.20.30.220:80/", "http://203.0.113.15:9011/wjupload/");
        }else {//正式地址
            imageUrl = headerUrl.replace("http://10.20.30.220/", "http://203.0.113.15:9011/wjupload/");
        }
        return imageUrl;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST://权限申请
                // This flag becomes true when any permission is denied, or the
                // request was interrupted (no results). One denial shows a toast instead of the chooser.
                boolean permissionDenied = grantResults.length == 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //用户同意使用权限
                        Log.d(permissions[i], "权限授予成功:" + permissions[i]);
                    } else {
                        Log.e(permissions[i], "权限授予失败:" + permissions[i]);
                        //用户拒绝了该权限
                        permissionDenied = true;
                    }
                }
                if (permissionDenied) {
                    // One denied permission is enough to show the toast; the chooser dialog is not
                    // opened.
                    AndroidUtils.Toast(getActivity(), "拒绝了权限申请");
                } else {
                    showDialog();

                }
                break;
        }
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_mine_take_head_pic, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // show() returns the dialog, kept final so both row listeners can dismiss it.
        final Dialog dialog = builder.show();
        RelativeLayout cameraView = view.findViewById(R.id.view_camera);
        RelativeLayout photoView = view.findViewById(R.id.view_photo);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用相机
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CODE_PHOTO_CAMERA);
                dialog.dismiss();

            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the picker opens so it is not left behind the
                // gallery screen.
                dialog.dismiss();
                choosePhoto();
            }
        });
    }

    private void choosePhoto() {
        // Single choice, square crop and compression are requested; the result comes back to
        // onActivityResult under PictureConfig.CHOOSE_REQUEST, not one of this class's request
        // codes.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(PictureConfig.SINGLE)//PictureConfig.SINGLE单选 or PictureConfig.MULTIPLE多选
                .isCamera(false)
                .enableCrop(true)
                .withAspectRatio(1, 1)
                .compress(true)// 是否压缩[true or false]
                .freeStyleCropEnabled(true)
                .showCropGrid(true)
                .isDragFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so tempFile and the avatar stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            // Both the camera and pick branches write into the "cache" folder under
            // SDCARD_APP_ROOT.
            MyAppConfig.buildPath("cache");
            // Camera branch: the returned thumbnail is saved as a timestamped PNG in the cache
            // folder and uploaded right away.
            if (requestCode == CODE_PHOTO_CAMERA) {
                //获取返回的数据，这里是android自定义的Bundle，
                Bundle extras = data.getExtras();
                //判断是否有数据返回
                if (extras != null) {
                    photoName = getPhotoFileName();// 用当前时间创建文件名
                    tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);
                    saveCropPic(extras);
                    getHeadUrl();
                }
            }
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                String filePath;
                // Single selection mode means only the first item is used; the crop path is
                // preferred, and the compressed path is used when no crop was made.
                if (selectList.get(0).isCut()) {
                    filePath = selectList.get(0).getCutPath();
                } else {
                    filePath = selectList.get(0).getCompressPath();
                }
                tempFile = new File(filePath);
                // The upload is started only if the chosen file is on disk.
                if (tempFile != null && tempFile.exists()) {
                    getHeadUrl();
                }

            }

            // Two-step path: the picked image is handed to the system crop screen, which writes
            // into tempFile and returns under CODE_PHOTO_CUT.
            if (requestCode == CODE_PHOTO_PICK) {
                photoName = getPhotoFileName();// 用当前时间创建文件名
                tempFile = new File(MyAppConfig.SDCARD_APP_ROOT + File.separator + "cache", photoName);
                startPhotoZoom(data.getData(), CODE_PHOTO_CUT, tempFile);
            }

            // Uploads the tempFile set by the pick branch in the earlier result, which the crop
            // screen has filled by then.
            if (requestCode == CODE_PHOTO_CUT) {
                getHeadUrl();

            }
        }
    }

    /**
     * Produces the literal PNG, an underscore, an eight-digit date, an underscore, a six-digit
     * time and ".png"; two photos taken within the same second get the same name and the second
     * overwrites the first.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    private void saveCropPic(Bundle extras) {
        // The camera thumbnail; PNG is lossless, so Android ignores the quality value of 100.
        Bitmap bitmap = extras.getParcelable("data");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// (0 - 100)压缩文件
        FileOutputStream fos = null;
        // A write failure is only printed; the caller still goes on to getHeadUrl with whatever is
        // at tempFile.
        try {
            fos = new FileOutputStream(tempFile);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the write succeeded; a close failure is only
            // printed.
            try {
                baos.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void startPhotoZoom(Uri uri, int type, File file) {
        // Uses the system crop action; the crop screen writes a 600 by 600 JPEG to the given file,
        // and the result returns under the passed request code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, type);
    }

    /**
     * 上传头像并获取返回的头像url
     */
    private void getHeadUrl() {
        try {
            DialogUtil.showProgressDialog(getActivity());
            // The form carries the file name, the cached user's person id and the file itself; a
            // missing cached bean throws here and lands in the outer catch.
            MultipartBody.Builder builder = new MultipartBody
                    .Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", tempFile.getName())
                    .addFormDataPart("personInfoId",((LoginEntityBean)MySpUtils.getInstance().getBean(MySpKey.SP_USER_ALL_INFO_KEY)).getPersonInfoId())
                    .addFormDataPart("file", tempFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), tempFile));//以表单的形式添加要上传的文件，文件的二进制
            MultipartBody body = builder.build();//创建请求体
            Observable observable = RetrofitUtils.getInstance().getApi().uplode(body);
            // The upload runs on the io scheduler and its result is handled on the main thread, so
            // the views can be touched in onNext.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubscriber<BaseBean<ImageResultBean>>() {
                @Override
                public void onNext(BaseBean<ImageResultBean> bean) {
                    DialogUtil.cancelProgressDialog();
                    try {
                        // Status -2 ends the session with a toast and logout; every other status
                        // is treated as success and reads the new address from the data.
                        if (bean.getStatus() == -2) {
                            AndroidUtils.Toast(getActivity(), bean.getMessage());
                            AndroidUtils.logout(getActivity());
                            return;
                        } else {
                            // The raw address is stored in the bean and the rewritten one is only
                            // used for display, so onResume can apply the same rewrite later.
                            headerUrl = bean.getData().getImageAddress();
                            String imageUrl = getImageUrl(headerUrl);
                            Glide.with(getActivity()).load(imageUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.mipmap.img_head)).into(headImg);
                            //更新本地缓存用户头像地址
                            userInfo.setImageAddress(headerUrl);
                            MySpUtils.getInstance().set(MySpKey.SP_USER_ALL_INFO_KEY,userInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            DialogUtil.cancelProgressDialog();
            AndroidUtils.Toast(getActivity(), "头像上传失败");
        }

    }

    private void showAboutDialog() {
        View view = View.inflate(getActivity(), R.layout.view_about, null);
        TextView versionTv = view.findViewById(R.id.tv_version);
        TextView okBtn = view.findViewById(R.id.btn_ok);
        // Shows the version name and version code from VersionUtils on two lines.
        versionTv.setText("当前版本：" + VersionUtils.getVerName(getActivity()) + "\n版本号：" + VersionUtils.getVerCode(getActivity()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        final Dialog dialog = builder.show();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 获取个人积分
     */
    private void getPersonIntegral() {
        // The progress dialog is closed in onNext, which also runs when the response has no data.
        DialogUtil.showProgressDialog(getActivity());
        // The server field personOrganId is filled with the cached user's person info id.
        FormBody body = new FormBody.Builder(Charset.forName("utf-8"))
                .add("personOrganId", userInfo.getPersonInfoId())
                .build();
        Observable observable = RetrofitUtils.getInstance().getApi().getPersonIntegral(body);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubscriber<BaseBean<IntegralBean>>() {
            @Override
            public void onNext(BaseBean<IntegralBean> bean) {
                DialogUtil.cancelProgressDialog();
                IntegralBean data = bean.getData();
                // A response without data leaves the three point labels as they were.
                if (data != null){
                    tvAllIntegral.setText(data.getTotalIntegral());
                    tvYearIntegral.setText(data.getYearIntegral());
                    tvMonthIntegral.setText(data.getMonthIntegral());
                }
            }
        });
    }
}
