/*
 * Vertical scroll picker built on a ScrollView over one LinearLayout of fixed-height text rows.
 * offset blank rows are added above and below the items, and the view's height is fixed at 2 ×
 * offset + 1 rows, so the selected item sits in the middle. Scrolling updates selectedIndex from
 * the scroll position and recolours the rows. Lifting the finger starts a poll that waits for the
 * scroll to settle and then snaps to the nearest row.
 */
package drabelio.sino.jane.com.drabelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drabelio.sino.jane.com.drabelio.R;

/**
 * 滚轮选择器: 竖直排列的条目, 停止滚动时对齐到最近的条目, 选中项为蓝色
 */
public class WheelView extends ScrollView {
    /**
     * Holds the blank padding rows and the item rows; it is the ScrollView's only child.
     */
    private final LinearLayout container;
    /**
     * Row height in pixels from 40 dp; every scroll and snap calculation is a multiple of it.
     */
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;         // 选中项上下各显示的条目数(即上下空白行数)
    /**
     * Index into items, not into the container; the row that shows it is child selectedIndex +
     * offset.
     */
    private int selectedIndex = 0;
    /**
     * Scroll position seen at the last check; the poll compares against it to tell when scrolling
     * has stopped.
     */
    private int lastScrollY;

    // 每 50ms 检查一次, 滚动停止后对齐到最近的条目
    private final Runnable snapTask = new Runnable() {
        @Override
        public void run() {
            // While the position still changes, for example during a fling, the check repeats
            // after another 50 ms.
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
            } else {
                // Rounds to the nearest row boundary; with itemHeight 120, y 190 gives 1.58, which
                // rounds to 2, so it scrolls to 240.
                smoothScrollTo(0, Math.round((float) y / itemHeight) * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes to the caller's list do not change the wheel.
        items = new ArrayList<>(list);
        // Resets the selection so an index left from a longer list cannot point past the new one.
        selectedIndex = 0;
        refresh();
    }

    public void setOffset(int offset) {
        // Changing offset rebuilds the padding rows; onMeasure then uses the new value for the
        // height.
        this.offset = offset;
        refresh();
    }

    /**
     * Does not check position against the item count.
     */
    public void setSeletion(final int position) {
        selectedIndex = position;
        updateColors();
        // Posted so the scroll runs after layout; ScrollView clamps scrollTo to its child's
        // height, which is still 0 before the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        // Throws when the list is empty, since index 0 does not exist.
        return items.get(selectedIndex);
    }

    // 重建条目: 上下各 offset 个空白行
    private void refresh() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createItem(""));
        }
        for (String item : items) {
            container.addView(createItem(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createItem(""));
        }
        // With offset blank rows above, scrolling by selectedIndex rows puts the selected item in
        // the middle row.
        scrollTo(0, selectedIndex * itemHeight);
        updateColors();
        requestLayout();
    }

    private TextView createItem(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    private void updateColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children are shifted by offset; for example, with offset 1 and selectedIndex 0,
            // child 1 is blue and the others are grey.
            int color = i == selectedIndex + offset ? R.color.blue : R.color.gray;
            ((TextView) container.getChildAt(i)).setTextColor(getResources().getColor(color));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为 2 * offset + 1 个条目
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds the scroll to the nearest row; with itemHeight 120, t 250 gives index 2.
        int index = Math.round((float) t / itemHeight);
        // Indexes outside the list, such as while overscrolling, are ignored, and the same index
        // does not recolour again.
        if (index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            updateColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Snapping begins only once the finger lifts, so it does not fight the drag.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // Removing a pending poll first keeps two polls from running after repeated lifts.
            removeCallbacks(snapTask);
            postDelayed(snapTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
