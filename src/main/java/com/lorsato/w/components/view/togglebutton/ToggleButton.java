/*
 * Switch view with a rounded track and a white knob. A click flips mToggleOn, sets the spring's
 * end value to 1 or 0 and then calls the listener. The spring is driven by its own system and a
 * main-thread frame looper, and reports each step through onSpringUpdate, which stores the value
 * in mSpotFraction and redraws. onDraw blends the track color and places the knob from that
 * fraction, so the programmatic setters animate the same way as a click.
 */
package com.lorsato.w.components.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并回调 OnToggleChanged；setToggleOn/setToggleOff 只改状态不回调。
 * 圆点位置由弹簧动画过渡。
 */
public class ToggleButton extends View {

    /** 开关切换的回调 */
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADADA");

    private boolean mToggleOn = false;
    private OnToggleChanged mListener;
    private final Spring mSpring;
    /** 圆点位置：0 关，1 开 */
    private float mSpotFraction = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each button gets its own spring system and looper.
        mSpring = new BaseSpringSystem(new FrameLooper()).createSpring();
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                mSpotFraction = (float) spring.getCurrentValue();
                invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        // The state changes before the callback, so the listener sees the new value through both
        // its argument and isChecked.
        setToggle(!mToggleOn);
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
    }

    private void setToggle(boolean _on) {
        mToggleOn = _on;
        mSpring.setEndValue(_on ? 1 : 0);
    }

    public void setToggleOn() {
        setToggle(true);
    }

    public void setToggleOff() {
        setToggle(false);
    }

    public boolean isChecked() {
        return mToggleOn;
    }

    public void setOnToggleChanged(OnToggleChanged _listener) {
        mListener = _listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50x30dp; resolveSize honors EXACTLY specs and caps the size at AT_MOST
        // limits.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(blend(OFF_COLOR, ON_COLOR, mSpotFraction));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Inset between the track edge and the knob: at least 2 px, otherwise one fifteenth of the
        // height.
        float border = Math.max(2, h / 15f);
        float spotRadius = radius - border;
        // The knob center moves from radius to w - radius; e.g. w 150 and h 90 give 45 to 105, and
        // the halfway point is 75.
        float spotX = radius + (w - 2 * radius) * mSpotFraction;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(spotX, radius, spotRadius, mPaint);
    }

    private static int blend(int _from, int _to, float _fraction) {
        // Clamped because the spring can overshoot past 0 or 1; e.g. a fraction of 0.5 takes each
        // channel halfway between the two colors.
        float f = Math.max(0, Math.min(1, _fraction));
        int r = (int) (Color.red(_from) + (Color.red(_to) - Color.red(_from)) * f);
        int g = (int) (Color.green(_from) + (Color.green(_to) - Color.green(_from)) * f);
        int b = (int) (Color.blue(_from) + (Color.blue(_to) - Color.blue(_from)) * f);
        // Alpha of both colors is dropped, so the result is always opaque.
        return Color.rgb(r, g, b);
    }

    /** 主线程上约每 16ms 推进一次弹簧系统，系统空闲后停止 */
    private static class FrameLooper extends SpringLooper implements Runnable {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * uptimeMillis at start; run passes time relative to it, which matches loop's expectation
         * of a clock that starts at 0.
         */
        private long mStartTime;
        private boolean mStarted;

        @Override
        public void start() {
            // Guards against posting a second callback chain.
            if (mStarted) {
                return;
            }
            mStarted = true;
            mStartTime = SystemClock.uptimeMillis();
            mHandler.postDelayed(this, 16);
        }

        @Override
        public void stop() {
            mStarted = false;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!mStarted || mSpringSystem == null) {
                return;
            }
            mSpringSystem.loop(SystemClock.uptimeMillis() - mStartTime);
            // loop may have called stop when the system went idle, so the next frame is posted
            // only if the looper is still started.
            if (mStarted) {
                mHandler.postDelayed(this, 16);
            }
        }
    }
}
