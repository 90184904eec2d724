/*
 * Share popup built like MainPopupWindow: inflated at full width and wrapped height, focusable,
 * with three share targets. All of them send clicks to one listener supplied by the caller, which
 * tells them apart by view id.
 */
package drabelio.sino.jane.com.drabelio.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 分享菜单: 微信、朋友圈、新浪微博
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(View.inflate(context, R.layout.pop_share, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Each item id must exist in pop_share; otherwise findViewById returns null and the
        // constructor throws.
        View view = getContentView();
        view.findViewById(R.id.ll_pop_shared_wechat).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_pop_shared_wechatmoments).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_pop_shared_sinaweibo).setOnClickListener(itemsOnClick);
        // 设置背景后点击外部可关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
