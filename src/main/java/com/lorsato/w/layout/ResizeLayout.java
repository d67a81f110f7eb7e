/*
 * Detects the soft keyboard showing and hiding from this layout's own height changes while the
 * window resizes. onSizeChanged compares the old and new heights, updates mHasKeyboard at once,
 * and posts the callbacks. On show it hides the registered bottom bar, then runs
 * ChangeLayoutHandler, then notifies the state listener. On hide it only notifies the listener.
 */
package com.lorsato.w.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 聊天界面的根布局：窗口随软键盘调整大小时，根据高度变化判断键盘弹出或收起。
 * 键盘弹出时收起设置的底部工具栏、调用 ChangeLayoutHandler 并通知状态监听器。
 */
public class ResizeLayout extends LinearLayout {

    /**
     * These two values are what onKeyboardStateChanged receives.
     */
    private static final int KEYBOARD_STATE_HIDE = -2;
    private static final int KEYBOARD_STATE_SHOW = -3;

    /** 键盘状态变化回调 */
    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    /** 键盘弹出、布局变矮时的回调 */
    public interface ChangeLayoutHandler {
        void changeLayoutHandlerFun();
    }

    private IOnKeyboardStateChangedListener mStateListener;
    private ChangeLayoutHandler mChangeLayoutHandler;
    private LinearLayout mLinearLayout;
    /**
     * Starts false and changes only when the height jumps by more than the threshold in
     * onSizeChanged.
     */
    private boolean mHasKeyboard = false;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener _listener) {
        mStateListener = _listener;
    }

    public void setChangeLayoutHandler(ChangeLayoutHandler _handler) {
        mChangeLayoutHandler = _handler;
    }

    /** 键盘弹出时要收起的底部工具栏（表情、更多功能） */
    public void setLinearLayout(LinearLayout _linearLayout) {
        mLinearLayout = _linearLayout;
    }

    public boolean getHasKeyboard() {
        return mHasKeyboard;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change and the first layout, where oldh is 0, are never treated as keyboard
        // events.
        if (oldw != w || oldh == 0) {
            return;
        }
        // 高度变化超过屏幕高度的 1/5 才视为键盘弹出或收起
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        // Example: heightPixels 1920 gives a threshold of 384. Shrinking from 1800 to 1100 (700
        // px) counts as show; shrinking by 300 px changes nothing.
        if (oldh - h > threshold) {
            mHasKeyboard = true;
            // Posted so the bar is hidden and the callbacks run after the current layout pass,
            // instead of changing views inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLinearLayout != null) {
                        mLinearLayout.setVisibility(View.GONE);
                    }
                    if (mChangeLayoutHandler != null) {
                        mChangeLayoutHandler.changeLayoutHandlerFun();
                    }
                    if (mStateListener != null) {
                        mStateListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
                    }
                }
            });
        } else if (h - oldh > threshold) {
            mHasKeyboard = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mStateListener != null) {
                        mStateListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
                    }
                }
            });
        }
    }
}
