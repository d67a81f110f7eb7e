/*
 * Grid that measures itself tall enough for all its rows when placed in another scrolling
 * container, by replacing the height spec before delegating to GridView.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 嵌在 ScrollView/ListView 中的 GridView：按全部内容的高度测量，不自己滚动。
 */
public class MyNestGridView extends GridView {

    public MyNestGridView(Context context) {
        super(context);
    }

    public MyNestGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView measure every row; the size is shifted right by 2
        // because MeasureSpec keeps the mode in the top two bits, so the size must fit in the
        // remaining bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
