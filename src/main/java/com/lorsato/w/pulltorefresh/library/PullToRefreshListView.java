/*
 * Pull-to-refresh wrapper around a `ListView`. The base class's `AbsListView` helpers decide when
 * the list is at its top or bottom. The remaining methods forward common `ListView` calls to the
 * inner list, so callers can treat this container much like a list.
 */
package com.lorsato.w.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView；常用的 ListView 方法直接转给内部列表。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing the attributes lets XML list attributes such as dividers apply to the inner
        // list.
        return new ListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Pulling down is allowed only when the first list position is fully visible or the list
        // is empty.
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

    /**
     * The listener is attached to the inner list, because the container itself does not scroll.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setSelectionFromTop(int position, int y) {
        getRefreshableView().setSelectionFromTop(position, y);
    }

    public int getTranscriptMode() {
        return getRefreshableView().getTranscriptMode();
    }

    /**
     * Sets the transcript mode of the inner list.
     */
    public void setTranscriptMode(int mode) {
        getRefreshableView().setTranscriptMode(mode);
    }

    /**
     * Header views become part of the list's count and positions, so a header counts as the first
     * item in the top-edge test.
     */
    public void addHeadView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    /**
     * Likewise, a footer view counts as the last item in the bottom-edge test.
     */
    public void addFootView(View view) {
        getRefreshableView().addFooterView(view);
    }
}
