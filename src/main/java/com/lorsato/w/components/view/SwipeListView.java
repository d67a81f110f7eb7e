/*
 * List whose rows slide left to reveal a delete area. A down records the start point and the row
 * under it, and closes any other open row. Once the finger passes the touch slop, moves decide
 * whether the gesture is a horizontal swipe or a vertical scroll. During a swipe the row's content
 * is offset with scrollTo, clamped to the delete-area width, and on release it snaps open or
 * closed. At most one row is open at a time, tracked by mOpenedView.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左滑删除的列表：行布局左边是内容（占满宽度），右边是宽 getRightViewWidth() 的删除区；
 * 向左滑动一行露出删除区，deleteItem 收回该行并通知监听器删除。
 */
public class SwipeListView extends ListView {

    /** 删除行的回调 */
    public interface OnItemDeleteListener {
        void onDelete(int position);
    }

    private OnItemDeleteListener mDeleteListener;
    private int mRightViewWidth;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /**
     * Row view under the current down, or null when the down hit no row.
     */
    private View mTouchView;
    private View mOpenedView;
    /**
     * Scroll offset the row had at the down, so dragging a row that is already open starts from
     * its open position.
     */
    private int mStartScrollX;
    private boolean mSwiping;
    /**
     * Set once vertical movement passes the slop first; after that a horizontal swipe cannot start
     * for the rest of this gesture.
     */
    private boolean mIgnoring;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context _context) {
        // 80dp rounded to pixels; at density 3 this is 240.5, truncated to 240.
        mRightViewWidth = (int) (80 * _context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener _listener) {
        mDeleteListener = _listener;
    }

    /** 右侧删除区的宽度（像素），适配器按此宽度布局每行的右侧部分 */
    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /** 收回该行并通知监听器删除该位置 */
    public void deleteItem(View _itemView, int _position) {
        if (_itemView != null) {
            // Reset before notifying, so the row view does not keep its offset when the list
            // reuses it for another item.
            _itemView.scrollTo(0, 0);
        }
        if (mOpenedView == _itemView) {
            mOpenedView = null;
        }
        if (mDeleteListener != null) {
            mDeleteListener.onDelete(_position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && checkSwipe(ev)) {
                    // 列表本身不再处理这次手势（点击、长按、滚动）
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Dragging left increases the offset; e.g. a start offset of 240 and a move
                    // 100 px to the right gives 140.
                    int x = mStartScrollX + (int) (mDownX - ev.getX());
                    // Clamped to 0..mRightViewWidth, so the row can neither move right nor slide
                    // past the delete area.
                    mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // 滑过一半则停在打开状态，否则收回
                    if (mTouchView.getScrollX() > mRightViewWidth / 2) {
                        mTouchView.scrollTo(mRightViewWidth, 0);
                        mOpenedView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                        if (mOpenedView == mTouchView) {
                            mOpenedView = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mIgnoring = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        // pointToPosition gives an adapter position, while getChildAt indexes only visible
        // children, hence the subtraction.
        mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // 按下其他行时收回已打开的行
        if (mOpenedView != null && mOpenedView != mTouchView) {
            mOpenedView.scrollTo(0, 0);
            mOpenedView = null;
        }
        mStartScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
    }

    /** 水平移动超过阈值且大于竖直移动时开始滑动一行 */
    private boolean checkSwipe(MotionEvent ev) {
        if (mTouchView == null || mIgnoring) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dx > mTouchSlop && dx > dy) {
            mSwiping = true;
            // Stops parents, such as an enclosing vertical scroller, from intercepting the rest of
            // the swipe.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (dy > mTouchSlop) {
            mIgnoring = true;
        }
        return false;
    }
}
