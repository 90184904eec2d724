// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): pull-to-refresh and load-more around one child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * 包住一个可滚动的子控件：子控件到顶后继续下拉刷新，到底后继续上拉加载更多。
 * 拉动时子控件跟手移动，刷新或加载期间停在拉开的位置，结束后回位。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int touchSlop;
    /** 松手时超过这个距离才触发 */
    private final int triggerDistance;
    private OnRefreshLoadmoreListener listener;
    private boolean enableLoadmore = true;
    private boolean refreshing, loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                moveChild(0);
            }
        }, delayed);
    }

    public void finishLoadmore() {
        loading = false;
        moveChild(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing || loading
                || getChildCount() == 0) {
            return false;
        }
        float dy = ev.getY() - downY;
        View child = getChildAt(0);
        return (dy > touchSlop && !child.canScrollVertically(-1))
                || (dy < -touchSlop && enableLoadmore && !child.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loading && (dy > 0 || enableLoadmore)) {
                    moveChild(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing || loading) {
                    return true;
                }
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null;
                if (release && dy > triggerDistance) {
                    refreshing = true;
                    moveChild(triggerDistance / 2);
                    listener.onRefresh(this);
                } else if (release && dy < -triggerDistance && enableLoadmore) {
                    loading = true;
                    moveChild(-triggerDistance / 2);
                    listener.onLoadmore(this);
                } else {
                    moveChild(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveChild(float y) {
        if (getChildCount() > 0) {
            // Only the first child moves, and no header or footer view is drawn or animated,
            // whereas the library shows header and footer views that change with the pull and
            // refresh states.
            getChildAt(0).setTranslationY(y);
        }
    }
}
