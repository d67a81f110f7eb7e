/*
 * Each spring belongs to one BaseSpringSystem, which advances it once per frame. Advancing
 * integrates velocity and value in 1 ms steps toward mEndValue and notifies listeners: activate on
 * leaving rest, update after every frame, and at-rest when it settles and snaps to the end value.
 */
package com.lorsato.w.components.view.togglebutton;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 阻尼弹簧：当前值在张力和摩擦作用下趋向终值，到达后静止。
 */
public class Spring {

    /**
     * Both the speed and the remaining distance must be within this threshold for the spring to
     * count as resting.
     */
    private static final double REST_THRESHOLD = 0.005;
    /** 积分步长（秒） */
    private static final double STEP = 0.001;

    private final BaseSpringSystem mSpringSystem;
    private final CopyOnWriteArrayList<SpringListener> mListeners = new CopyOnWriteArrayList<SpringListener>();
    private static final double TENSION = 120;
    /**
     * With tension 120 and friction 14 the damping ratio is 14 / (2 * sqrt(120)), about 0.64, so
     * the value overshoots the end slightly before settling.
     */
    private static final double FRICTION = 14;
    private double mCurrentValue;
    private double mEndValue;
    private double mVelocity;
    private boolean mWasAtRest = true;

    Spring(BaseSpringSystem _springSystem) {
        mSpringSystem = _springSystem;
    }

    public Spring addListener(SpringListener _listener) {
        mListeners.add(_listener);
        return this;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    /** 设置终值，弹簧开始向它运动 */
    public Spring setEndValue(double _endValue) {
        // Skips callbacks and activation when nothing would change.
        if (mEndValue == _endValue && isAtRest()) {
            return this;
        }
        mEndValue = _endValue;
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        mSpringSystem.activateSpring(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(mVelocity) <= REST_THRESHOLD && Math.abs(mEndValue - mCurrentValue) <= REST_THRESHOLD;
    }

    /** 由 BaseSpringSystem 每帧调用，推进 _seconds 秒 */
    void advance(double _seconds) {
        if (isAtRest()) {
            mCurrentValue = mEndValue;
            mVelocity = 0;
            return;
        }
        if (mWasAtRest) {
            mWasAtRest = false;
            for (SpringListener listener : mListeners) {
                listener.onSpringActivate(this);
            }
        }
        // Frame time is capped at 64 ms, so after a long stall the spring moves at most 64 ms
        // worth instead of jumping; a 16 ms frame runs 16 steps.
        double remaining = Math.min(_seconds, 0.064);
        while (remaining > 0) {
            double dt = Math.min(STEP, remaining);
            double acceleration = TENSION * (mEndValue - mCurrentValue) - FRICTION * mVelocity;
            // Velocity is updated before position (semi-implicit Euler), and the new velocity
            // moves the value.
            mVelocity += acceleration * dt;
            mCurrentValue += mVelocity * dt;
            remaining -= dt;
        }
        boolean atRest = isAtRest();
        if (atRest) {
            mCurrentValue = mEndValue;
            mVelocity = 0;
        }
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        if (atRest) {
            mWasAtRest = true;
            for (SpringListener listener : mListeners) {
                listener.onSpringAtRest(this);
            }
        }
    }
}
