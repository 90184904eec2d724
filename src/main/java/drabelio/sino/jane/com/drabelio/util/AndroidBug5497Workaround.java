/*
 * Keeps an activity's content sized to the window area the soft keyboard leaves visible. The
 * static entry point builds an instance that listens for global layout on the first child of the
 * content frame. On each layout pass the listener reads the visible display frame. When that
 * height has changed, it sets the child's height to the visible area or back to match-parent, then
 * requests layout.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时 adjustResize 不生效的处理: 内容高度改为可见区域的高度
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must run after setContentView, because the first child of the content frame is the
        // layout that call added.
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes the area the keyboard covers, so its height shrinks while the
        // keyboard is up.
        int usableHeightNow = r.bottom - r.top;
        // Without this guard, the requestLayout below would set off another layout pass that calls
        // this again, with no end.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // The keyboard counts as open when more than a quarter of the root height lies below the
        // visible frame; for example, root 1920 and bottom 1100 give 820, which is more than 480.
        if (fullHeight - r.bottom > fullHeight / 4) {
            // 键盘弹出
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
    }
}
