// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib): the media kinds to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** 图片 */
    public static int ofImage() {
        return 1;
    }
}
