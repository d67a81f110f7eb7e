/*
 * Grid view for use inside a scrolling parent. It measures tall enough to lay out every row
 * instead of scrolling itself, and it can report touches that land between or below items to a
 * listener. Without a listener, touches are handled exactly as in a plain GridView.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyNestBlankGridView extends GridView {
    private OnTouchBlankPositionListener mTouchBlankPosListener;


    public interface OnTouchBlankPositionListener {
        /**
         * Receives the masked action of a touch on an empty spot; the returned value becomes the
         * result of onTouchEvent.
         */
        boolean onTouchBlankPosition(int action);
    }

    public MyNestBlankGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestBlankGridView(Context context) {
        super(context);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }




    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = false;
        if (mTouchBlankPosListener == null)
            return super.onTouchEvent(ev);
        if (!isEnabled()) {
            // 失效的view仍然消费自己的touch事件
            return isClickable() || isLongClickable();
        }
        final int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Off any item, the grid still sees the event so its touch state stays consistent, but the
        // listener's answer decides whether the event is consumed.
        if (motionPosition == INVALID_POSITION) {
            super.onTouchEvent(ev);
            handled = mTouchBlankPosListener.onTouchBlankPosition(ev.getActionMasked());
        }else{
            handled =  super.onTouchEvent(ev);
        }
        return handled;

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //重新计算GridView的高度，解决ScrollView和GridView两个View都有滚动的效果,在嵌套有ScrollView时有效
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
