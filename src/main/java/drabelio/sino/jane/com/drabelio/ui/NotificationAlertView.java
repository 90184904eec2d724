package drabelio.sino.jane.com.drabelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 通知未开启的提示对话框: 左(取消)右(去设置)两个按钮
 */
public class NotificationAlertView extends Dialog {
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doLeft();

        void doRight();
    }

    public NotificationAlertView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_notification_alert);
        findViewById(R.id.tv_notification_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doLeft();
            }
        });
        findViewById(R.id.tv_notification_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doRight();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
