/*
 * Base popup for list content. The first constructor stores the content view and data, then runs
 * the subclass hooks in a fixed order: beforeInitWeNeedSomeParams, initViews, initEvents, init.
 */
package com.lorsato.w.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示列表的弹出框基类：子类在 initViews 中绑定列表，在 initEvents 中设置监听。
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {

    protected View mContentView;
    protected Context mContext;
    protected List<T> mDatas;

    public BasePopupWindowForListView(View _contentView, int _width, int _height, boolean _focusable,
                                      List<T> _datas) {
        super(_contentView, _width, _height, _focusable);
        mContentView = _contentView;
        mContext = _contentView.getContext();
        mDatas = _datas;
        // 有背景时外部点击和返回键才会关闭弹出框
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        // These hooks run inside the superclass constructor and this one gets no arguments.
        // Subclass field initializers have not run yet, so they can overwrite values the hooks
        // set.
        beforeInitWeNeedSomeParams();
        initViews(_datas);
        initEvents();
        init();
    }

    /**
     * Runs none of the hooks and leaves mContentView unset, so findViewById depends on the other
     * constructor.
     */
    public BasePopupWindowForListView(Context _context) {
        super(_context);
        mContext = _context;
    }

    protected abstract void beforeInitWeNeedSomeParams(Object... params);

    public abstract void initViews(List<T> _datas);

    public abstract void initEvents();

    public abstract void init();

    public View findViewById(int _id) {
        return mContentView.findViewById(_id);
    }
}
