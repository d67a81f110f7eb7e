/*
 * Wraps View.postOnAnimation, which runs the runnable on the next animation frame; that method
 * only exists from API 16.
 */
package com.lorsato.w.scaleimageview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 1.运行在SDK16级别之上。
 * 2.独自封装好，完完全全符合单（sdk）一职责的原则
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16
{
    public static void postOnAnimation(View view, Runnable r)
    {
        view.postOnAnimation(r);
    }
}
