/*
 * Base activity whose initToolbar makes the given Toolbar the action bar, showing the activity
 * title and an up arrow.
 */
package drabelio.sino.jane.com.drabelio.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 带标题栏的页面基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 显示页面标题和返回箭头, 点击返回关闭页面
     */
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow only finishes this activity. No navigation to a parent screen is
                // performed.
                finish();
            }
        });
    }
}
