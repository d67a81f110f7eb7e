/*
 * Abstract clock: subclasses implement start and stop, while setSpringSystem records, in the
 * protected field, the system they drive.
 */
package com.lorsato.w.components.view.togglebutton;

/**
 * 驱动 BaseSpringSystem 的时钟：start 后反复调用 mSpringSystem.loop(自 start 起的毫秒数)，
 * 直到系统空闲或 stop。
 */
public abstract class SpringLooper {

    protected BaseSpringSystem mSpringSystem;

    public void setSpringSystem(BaseSpringSystem _springSystem) {
        mSpringSystem = _springSystem;
    }

    public abstract void start();

    public abstract void stop();
}
