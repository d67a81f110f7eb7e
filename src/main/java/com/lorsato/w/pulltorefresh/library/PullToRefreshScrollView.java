/*
 * Pull-to-refresh wrapper around a `ScrollView`. It is at the top when its scroll offset is 0, and
 * at the bottom when the offset reaches the child's height minus its own height. Children written
 * inside it in XML go into the inner `ScrollView` through the base class's `addView`.
 */
package com.lorsato.w.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的 ScrollView；布局中写在里面的子视图放进内部的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // For example, a 2000 px child in an 800 px view is at the bottom from scrollY 1200. A
        // missing child, or one shorter than the view, counts as being at the bottom.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
