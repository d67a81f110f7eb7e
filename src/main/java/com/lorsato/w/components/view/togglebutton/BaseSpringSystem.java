/*
 * Runs all active springs off one looper. A spring's setEndValue calls activateSpring, which
 * registers the spring and starts the looper if the system was idle. The looper then calls loop
 * each frame with elapsed milliseconds; loop advances every active spring and drops those at rest.
 * When none remain it marks the system idle and stops the looper, and listeners are notified
 * before and after each pass.
 */
package com.lorsato.w.components.view.togglebutton;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一组弹簧：有弹簧运动时启动 looper，looper 每帧调用 loop 推进所有运动中的弹簧，
 * 全部静止后系统回到空闲。
 */
public class BaseSpringSystem {

    private final SpringLooper mLooper;
    private final List<Spring> mActiveSprings = new ArrayList<Spring>();
    private final List<SpringSystemListener> mListeners = new ArrayList<SpringSystemListener>();
    private boolean mIdle = true;
    private long mLastTime;

    public BaseSpringSystem(SpringLooper _looper) {
        mLooper = _looper;
        // Binds the looper back to this system, so it knows whose loop to call.
        mLooper.setSpringSystem(this);
    }

    public boolean getIsIdle() {
        return mIdle;
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    public void addListener(SpringSystemListener _listener) {
        mListeners.add(_listener);
    }

    /** 弹簧开始运动：加入活动列表，系统空闲时从时间 0 启动 looper */
    void activateSpring(Spring _spring) {
        if (!mActiveSprings.contains(_spring)) {
            mActiveSprings.add(_spring);
        }
        if (mIdle) {
            mIdle = false;
            // Reset to 0 because the looper's time restarts from 0 on each start.
            mLastTime = 0;
            mLooper.start();
        }
    }

    /**
     * 推进到 looper 时钟的 _time 毫秒（自 looper start 起），步长为与上次调用的差。
     */
    public void loop(long _time) {
        // E.g. calls at 16 and then 33 give steps of 0.016 and 0.017 s; a clock going backward
        // gives a 0 step rather than a negative one.
        double deltaSeconds = Math.max(0, _time - mLastTime) / 1000.0;
        mLastTime = _time;
        for (SpringSystemListener listener : mListeners) {
            listener.onBeforeIntegrate(this);
        }
        // Iterates over a copy so resting springs can be removed inside the loop.
        for (Spring spring : new ArrayList<Spring>(mActiveSprings)) {
            spring.advance(deltaSeconds);
            if (spring.isAtRest()) {
                mActiveSprings.remove(spring);
            }
        }
        if (mActiveSprings.isEmpty()) {
            mIdle = true;
        }
        for (SpringSystemListener listener : mListeners) {
            listener.onAfterIntegrate(this);
        }
        if (mIdle) {
            // Stopped after the after-integrate listeners, so they still see this final pass.
            mLooper.stop();
        }
    }
}
