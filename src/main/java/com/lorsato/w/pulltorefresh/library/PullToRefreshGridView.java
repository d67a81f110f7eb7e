/*
 * Pull-to-refresh wrapper around a `GridView`. The edge tests reuse the base class's `AbsListView`
 * helpers on the inner grid. `setAdapter` and `setOnItemClickListener` forward to the inner grid,
 * so callers need not call `getRefreshableView`.
 */
package com.lorsato.w.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载的 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing the attributes to the inner grid lets XML grid attributes such as `numColumns`
        // take effect on it.
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The grid is at the top only when position 0 is visible and its row is not scrolled above
        // the top padding.
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
