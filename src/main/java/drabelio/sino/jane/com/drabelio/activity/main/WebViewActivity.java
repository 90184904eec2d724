/*
 * Shows a fixed tutorial page in a web view with a progress indicator and JavaScript turned on.
 * Clicked links load inside the same view. A back press steps back through the page history and
 * closes the screen only when there is no earlier page.
 */
package drabelio.sino.jane.com.drabelio.activity.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.base.BaseActivity;
import drabelio.sino.jane.com.drabelio.ui.ProgressWebView;

//用于加载H5网页，使用教程
public class WebViewActivity extends BaseActivity {

    private ProgressWebView webView;
    private String html;

    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initData();
    }

    private void initData() {
        setTitle("使用教程");
        toolbar = findViewById(R.id.toolbar);
        initToolbar(toolbar);
        webView = findViewById(R.id.pw_webView);
        //可以和js交互
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load a clicked link itself instead of handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
            }
        });

        html = "http://h5.eqxiu.com/ls/7ok539m9";

        webView.loadUrl(html);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key doesn't step back
        // repeatedly. Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        webView.reload();
        super.onPause();
    }


}
