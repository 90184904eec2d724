// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib): request code and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** 选图结果回到 onActivityResult 时的请求码 */
    public static final int CHOOSE_REQUEST = 188;
    /** 单选 */
    public static final int SINGLE = 1;

    private PictureConfig() {
    }
}
