/*
 * Menu popup that inflates its layout at full width and wrapped height and takes focus. Clicks on
 * its three items all go to one listener supplied by the caller, which must tell them apart by
 * view id.
 */
package drabelio.sino.jane.com.drabelio.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 首页右上角菜单: 问题反馈、关于、使用教程
 */
public class MainPopupWindow extends PopupWindow {

    public MainPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // The final true makes the popup focusable, so it receives touch and key input.
        super(View.inflate(context, R.layout.pop_main, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_pop_feedback).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_pop_about).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_pop_tutorial).setOnClickListener(itemsOnClick);
        // 设置背景后点击外部可关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
