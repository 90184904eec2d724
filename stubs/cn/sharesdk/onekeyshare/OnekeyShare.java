// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk): hands the share on to the system share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 一键分享的替身：标题、文字和链接交给系统的分享面板（ACTION_SEND），
 * 面板标题是选中的平台名。系统文字分享不带图片，也不需要授权。
 */
public class OnekeyShare {
    private String platform;
    private String title;
    private String text;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** 没有授权这一步，无需关闭 */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 系统文字分享不带图片 */
    public void setImageData(Bitmap bitmap) {
    }

    /** 没设文字时用标题作文字，后面接链接 */
    public void show(Context context) {
        String body = text != null ? text : title;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body == null || body.isEmpty() ? url : body + "\n" + url);
        // Any app may be picked here; ShareSDK shares straight to the set platform, whose name
        // only titles this chooser.
        context.startActivity(Intent.createChooser(send, platform != null ? platform : title));
    }
}
