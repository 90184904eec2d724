/*
 * Places a text watermark over an activity's content. A full-size view tagged "watermark" is added
 * on top of the content frame, and its background is a custom Drawable that tiles the text in
 * staggered rows rotated by -30 degrees. Each show call removes any earlier tagged view first, so
 * a page holds at most one watermark. The view is neither clickable nor focusable.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面水印: 文字斜向重复铺满页面, 不拦截点击
 */
public class Watermark {
    private static final String TAG = "watermark";
    /**
     * Created lazily by getInstance; the class holds no other state, because the watermark itself
     * lives in each activity's view tree.
     */
    private static Watermark instance;

    public static Watermark getInstance() {
        if (instance == null) {
            instance = new Watermark();
        }
        return instance;
    }

    /**
     * 在页面内容上加水印, 替换之前的水印
     *
     * @param top 水印距内容顶部的距离 (px), 这部分不加水印
     */
    public void show(Activity activity, String text, int top) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The tag lookup finds a watermark from an earlier call, so calling show again replaces it
        // instead of stacking a second one.
        View old = rootView.findViewWithTag(TAG);
        if (old != null) {
            rootView.removeView(old);
        }
        // Converts 14 sp to pixels for the current screen and font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics());
        View markView = new View(activity);
        markView.setTag(TAG);
        // Because the view neither takes clicks nor focus, touches on it are not consumed and
        // reach the content below.
        markView.setClickable(false);
        markView.setFocusable(false);
        markView.setBackground(new MarkDrawable(text, textSize));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The strip above topMargin stays clear; with top 0, the whole content is covered.
        params.topMargin = top;
        // Added last, so it is drawn above every existing child of the content frame.
        rootView.addView(markView, params);
    }

    /**
     * Drawable that tiles one string across its bounds using a single Paint.
     */
    private static class MarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        MarkDrawable(String text, float textSize) {
            this.text = text;
            // Grey with alpha 60 out of 255, so the text stays faint over the content.
            paint.setColor(Color.argb(60, 160, 160, 160));
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            float textSize = paint.getTextSize();
            // The horizontal step is the text width plus three text heights; for example, text 100
            // px wide at size 40 gives 220, and the vertical step is 200.
            float stepX = paint.measureText(text) + textSize * 3;
            float stepY = textSize * 5;
            // 旋转后仍要铺满, 按对角线长度绘制
            float diagonal = (float) Math.sqrt(width * width + height * height);
            canvas.save();
            // Rotates about the centre, so the square of side diagonal around it still covers the
            // whole rotated bounds.
            canvas.rotate(-30, bounds.exactCenterX(), bounds.exactCenterY());
            int row = 0;
            for (float y = bounds.exactCenterY() - diagonal / 2; y <= bounds.exactCenterY() + diagonal / 2; y += stepY) {
                // Odd rows start half a step further right, giving a staggered pattern; with step
                // 220, rows alternate between offsets 0 and 110.
                float startX = bounds.exactCenterX() - diagonal / 2 + (row++ % 2) * stepX / 2;
                for (float x = startX; x <= bounds.exactCenterX() + diagonal / 2; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            // Restores the canvas so the rotation does not affect anything drawn after this
            // drawable.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reports translucent, because the text is semi-transparent and the gaps between it
            // are empty.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
