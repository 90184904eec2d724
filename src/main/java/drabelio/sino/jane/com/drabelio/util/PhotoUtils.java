/*
 * Supports a photo-picking flow: builds a timestamped file name, launches the system crop activity
 * for a given image, and saves a cropped bitmap from a result bundle to a file. The crop and save
 * steps share no state, and each works only on the arguments it receives.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {


    /**
     * Expects the cropped bitmap under the "data" key. If it is missing, compress throws before
     * the file is opened. A failed write is printed and the partly written file is deleted.
     */
    public static void saveCropPic(Bundle bundle, File file) {
        Bitmap bitmap = bundle.getParcelable("data");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 does not change the bytes; the whole image is
        // buffered in memory before the file is opened.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileOutputStream fileOutputStream = null;
        try {

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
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


    public static void startPhotoZoom(Activity activity, Uri uri, int code, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");


        intent.putExtra("crop", true);

        // Asks the crop activity for a 600 by 600 pixel result, written to the given file through
        // the output extra; the result returns to the activity under code.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);

        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, code);
    }


    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Single quotes make PNG literal text, so names take the form PNG_yyyyMMdd_HHmmss.png in
        // local time; two calls within the same second return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }


}
