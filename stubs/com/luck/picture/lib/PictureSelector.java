// Stand-in for PictureSelector (com.luck.picture.lib): hands picking to the system picker, then crops and compresses.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开系统的图片选择（ACTION_GET_CONTENT），结果由 obtainMultipleResult 读成本地文件：
 * content:// 先复制到缓存目录；要求裁剪时按比例居中裁剪，要求压缩时另存为 JPEG。
 * 系统选择器没有相机格、可拖动裁剪框、裁剪网格，这些设置只被接受。
 */
public class PictureSelector {
    /** 上一次选图的设置，obtainMultipleResult 按它处理结果 */
    private static Context appContext;
    private static boolean crop, compress;
    private static int ratioX, ratioY;

    private final Activity activity;
    private final Fragment fragment;
    private String type = "*/*";
    private boolean multiple;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = (activity != null ? activity : fragment.getActivity()).getApplicationContext();
        crop = false;
        compress = false;
        ratioX = 1;
        ratioY = 1;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelector openGallery(int mimeType) {
        if (mimeType == PictureMimeType.ofImage()) {
            type = "image/*";
        }
        return this;
    }

    public PictureSelector selectionMode(int mode) {
        multiple = mode != PictureConfig.SINGLE;
        return this;
    }

    public PictureSelector isCamera(boolean camera) {
        return this;
    }

    public PictureSelector enableCrop(boolean enable) {
        crop = enable;
        return this;
    }

    public PictureSelector withAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        return this;
    }

    public PictureSelector compress(boolean enable) {
        compress = enable;
        return this;
    }

    public PictureSelector freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelector showCropGrid(boolean show) {
        return this;
    }

    public PictureSelector isDragFrame(boolean drag) {
        return this;
    }

    /** 打开系统选择器，结果以 requestCode 回到 onActivityResult */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 读选择结果：data 的 Uri，或多选时的 ClipData。读不出的条目跳过。
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // Copying, cropping and compressing all run here, on whatever thread calls this method,
        // whereas the library does that work in its own screens and only reads the finished list
        // back from the Intent.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            try {
                String name = "pick_" + System.currentTimeMillis() + "_" + i;
                File file = localFile(uris.get(i), name);
                File cut = null;
                File source = file;
                if (crop) {
                    cut = new File(appContext.getCacheDir(), name + "_cut.jpg");
                    if (!writeJpeg(file, cut, true, 100)) {
                        cut = null;
                    } else {
                        source = cut;
                    }
                }
                File compressed = new File(appContext.getCacheDir(), name + "_compress.jpg");
                if (!compress || !writeJpeg(source, compressed, false, 80)) {
                    compressed = file;
                }
                result.add(new LocalMedia(cut == null ? null : cut.getPath(), compressed.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** file:// 直接用其路径，其他 Uri 复制进缓存目录 */
    private static File localFile(Uri uri, String name) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String ext = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
        File file = new File(appContext.getCacheDir(), name + "." + (ext == null ? "jpg" : ext));
        InputStream in = appContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * 把图片另存为 JPEG，长边不超过 1280；cut 时先按 ratioX:ratioY 居中裁剪。不是图片时返回 false。
     */
    private static boolean writeJpeg(File from, File to, boolean cut, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(from.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        if (cut) {
            int w = bitmap.getWidth();
            int h = Math.min(bitmap.getHeight(), w * ratioY / ratioX);
            w = h * ratioX / ratioY;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
                    (bitmap.getHeight() - h) / 2, w, h);
        }
        OutputStream out = new FileOutputStream(to);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
