/*
 * Volume meter: callers push a pixel height through setLinePoint, which triggers a redraw, and
 * onDraw fills a bar of that height up from the bottom edge, capped at the view height.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量条：从底部画出给定高度（像素）的音量柱，超过视图高度时画满。
 */
public class MicSoundLineView extends View {

    private static final int LINE_COLOR = Color.parseColor("#4CAF50");

    private int mLinePoint = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MicSoundLineView(Context context) {
        super(context);
    }

    public MicSoundLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MicSoundLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置音量柱高度（像素），0 表示无声 */
    public void setLinePoint(int _linePoint) {
        // Negative input is clamped to 0, which draws no bar.
        mLinePoint = Math.max(0, _linePoint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // With height 100, a value of 30 gives top 70; a value of 150 is capped and gives top 0, a
        // full bar.
        int top = height - Math.min(mLinePoint, height);
        mPaint.setColor(LINE_COLOR);
        canvas.drawRect(0, top, getWidth(), height, mPaint);
    }
}
