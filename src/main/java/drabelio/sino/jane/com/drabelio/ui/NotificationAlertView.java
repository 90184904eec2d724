/*
 * AlertView preset with a fixed title and a message about disabled notifications, with the right
 * button relabelled. Callers still attach the click listener.
 */
package drabelio.sino.jane.com.drabelio.ui;

import android.content.Context;
import android.widget.TextView;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 通知未开启的提示对话框: 左(取消)右(去设置)两个按钮
 */
public class NotificationAlertView extends AlertView {

    public NotificationAlertView(Context context) {
        super(context, "温馨提示", "通知权限未开启, 将收不到新任务提醒, 是否前往设置开启?");
        ((TextView) findViewById(R.id.tv_alert_right)).setText("去设置");
    }
}
