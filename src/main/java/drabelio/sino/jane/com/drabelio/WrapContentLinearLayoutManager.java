/*
 * Lays out a RecyclerView list exactly as the parent linear layout manager does. The one
 * difference is that an IndexOutOfBoundsException thrown during a layout pass is printed and
 * swallowed instead of crashing the app.
 */
package drabelio.sino.jane.com.drabelio;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据刷新时 RecyclerView 偶发 IndexOutOfBoundsException (Inconsistency detected), 在此捕获
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
