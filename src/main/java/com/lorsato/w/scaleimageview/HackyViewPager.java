/*
 * Wraps `ViewPager` touch interception in a catch. An `IllegalArgumentException` thrown there is
 * treated as "do not intercept", so the event goes on to the page instead of stopping the app.
 */
package com.lorsato.w.scaleimageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片页用的 ViewPager：双指缩放时 ViewPager 可能因触点索引抛出异常，这里忽略该异常。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event to the child view.
            return false;
        }
    }
}
