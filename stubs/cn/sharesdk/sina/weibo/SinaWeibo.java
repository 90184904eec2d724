// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk): its name only.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
