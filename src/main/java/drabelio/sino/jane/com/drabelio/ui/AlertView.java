/*
 * Dialog with a title, a message and two buttons whose clicks go to a listener attached with
 * setClicklistener. The constructor sets the layout and fills in the texts. The buttons do not
 * dismiss the dialog themselves, so doLeft or doRight must do that if needed.
 */
package drabelio.sino.jane.com.drabelio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 提示对话框: 标题、内容, 左(取消)右(确定)两个按钮
 */
public class AlertView extends Dialog {
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doLeft();

        void doRight();
    }

    public AlertView(Context context, String title, String message) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_alert_dialog);
        ((TextView) findViewById(R.id.tv_alert_title)).setText(title);
        ((TextView) findViewById(R.id.tv_alert_message)).setText(message);
        findViewById(R.id.tv_alert_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it can be set after construction but
                // must be set before any click.
                clickListenerInterface.doLeft();
            }
        });
        findViewById(R.id.tv_alert_right).setOnClickListener(new View.OnClickListener() {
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
