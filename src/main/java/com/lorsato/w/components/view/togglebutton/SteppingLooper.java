/*
 * Drives a spring system with a clock advanced by hand rather than by wall time: start zeroes the
 * clock, each step adds stepTime and runs one loop, and stop makes later steps do nothing.
 */
package com.lorsato.w.components.view.togglebutton;

public class SteppingLooper extends SpringLooper {

     private long mLastTime;
     private boolean mStarted;

    @Override
    public void start() {
        mStarted = true;
        mLastTime = 0;
    }

    /**
     * @return boolean indicating whether the controlled BaseSpringSystem is now idle
     * @param stepTime
     */
    public boolean step(long stepTime) {
        if (mSpringSystem != null && mStarted) {
            // Time accumulates from the last start, so two steps of 16 pass 16 and then 32 to
            // loop.
            long time = mLastTime + stepTime;
            mSpringSystem.loop(time);
            mLastTime = time;
            return mSpringSystem.getIsIdle();
        }
        // Also reached before start or with no system attached; false then means "not run", not
        // "busy".
        return false;
    }

    @Override
    public void stop() {
        mStarted = false;
    }
}
