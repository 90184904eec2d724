/*
 * Button that, after start(), is disabled and counts down from 60 seconds in its text, then
 * restores its original text and enables itself again.
 */
package drabelio.sino.jane.com.drabelio.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: start() 后倒计时 60 秒, 期间不可点击, 结束后恢复原文字
 */
public class CountDownView extends Button {

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The original text is captured before it is overwritten, so onFinish can put it back.
        final CharSequence text = getText();
        setEnabled(false);
        // Set at once because CountDownTimer's first tick may come only after the timer starts.
        setText("60s");
        // Runs for 60000 ms with a tick every 1000 ms.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive slightly early, so the value is rounded instead of truncated;
                // 58990 ms shows 59s, not 58s.
                setText(Math.round(millisUntilFinished / 1000f) + "s");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }
}
