// Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib): one picked picture as files on disk.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String cutPath;
    private final String compressPath;

    public LocalMedia(String cutPath, String compressPath) {
        this.cutPath = cutPath;
        this.compressPath = compressPath;
    }

    /** 是否裁剪过（裁剪后的文件见 getCutPath） */
    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }

    /** 压缩后的文件；没能压缩时是原图的本地副本 */
    public String getCompressPath() {
        return compressPath;
    }
}
