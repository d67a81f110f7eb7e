/*
 * Vertical index strip of 27 labels, each given an equal slice of the height. A touch maps the
 * finger's y to a slice. On entering a new slice the listener receives the label, the optional
 * dialog shows it, and the strip redraws with that label highlighted. Lifting or cancelling clears
 * the highlight and hides the dialog.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A-Z 和 #，触摸到的字母交给监听器，并在提示框中显示。
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int CHOSEN_COLOR = Color.parseColor("#3399FF");
    private static final int LETTER_COLOR = Color.parseColor("#666666");

    /** 触摸字母变化的回调 */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted label, or -1 when none is touched; it also suppresses repeat
     * callbacks while the finger stays in one slice.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener _listener) {
        mListener = _listener;
    }

    /** 触摸时居中显示当前字母的提示框 */
    public void setTextView(TextView _textDialog) {
        mTextDialog = _textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        float singleHeight = (float) height / LETTERS.length;
        // Text size is 80% of a slice, but never above 12dp.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? CHOSEN_COLOR : LETTER_COLOR);
            // Centers each label horizontally; the baseline sits 80% of the way down its slice.
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // E.g. height 540 and y 100 gives 100 / 540 * 27 = 5, label "F". A y just above the top
        // truncates toward zero and still maps to 0; y at or below the bottom gives 27 or more and
        // is ignored below.
        int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            // Every event is consumed, so the strip receives the whole gesture.
            return true;
        }
        // Only a change of slice fires the listener, so dragging within one letter calls it once.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
