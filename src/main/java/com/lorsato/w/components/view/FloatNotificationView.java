/*
 * A single shared instance shows a short text banner as a system window at the top of the screen.
 * showView adds it only while the app is in the foreground and no banner is showing, then
 * schedules a check that closes it after about ten seconds. closeView removes it and clears the
 * static isShow flag, which is what lets the next showView go through.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;

public class FloatNotificationView {
    /**
     * Static state is shared by every caller; isShow records whether the banner window is
     * attached.
     */
    private static boolean isShow = false;
    private static FloatNotificationView fview;
    private static Handler handler = new Handler();
    private static WindowManager wm;
    private TextView tvFloatContent;
    private WindowManager.LayoutParams floatViewParams;
    private Long startTime;
    private View view;
    private Context context;

    /**
     * Keeps the application context, so the instance does not hold on to an activity.
     */
    private FloatNotificationView(Context _context) {
        context = _context.getApplicationContext();
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Created on the first call; the context passed on later calls is ignored.
     */
    public static FloatNotificationView getInstance(Context _context) {
        if (fview == null) {
            fview = new FloatNotificationView(_context);
        }
        return fview;
    }

    /**
     * The view, window parameters and text view are created once and reused, and only the text and
     * click listener change on each call.
     */
    private void addView(String content, final OnFloatViewClickListener onFloatViewClick) {
        if (view == null) {
            view = View.inflate(context, R.layout.lorsato_notification_float_view, null);
        }
        if (floatViewParams == null) {
            floatViewParams = new WindowManager.LayoutParams();
            floatViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            floatViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatViewParams.format = PixelFormat.TRANSLUCENT;//半透明
            floatViewParams.windowAnimations = R.style.float_view_anim;    //出现和消失的动画
            // Not focusable, so key input goes to the window underneath; the screen stays on while
            // the banner is shown.
            floatViewParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            floatViewParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE; // 系统窗口类型
        }
        if (tvFloatContent == null) {
            tvFloatContent = (TextView) view.findViewById(R.id.tv_newMsg);
        }
        tvFloatContent.setText(content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFloatViewClick != null) {
                    onFloatViewClick.onFloatViewClick();
                }
            }
        });
        if (!isShow)
            wm.addView(view, floatViewParams);
        else {
            synchronized (wm) {
                wm.notify();
            }
        }
    }

    /**
     * 显示浮动窗口
     *
     * @param content
     */
    public void showView(String content, final OnFloatViewClickListener onFloatViewClick) {
        // Ignored while the app is in the background or a banner is already shown; the visible
        // text is then not replaced.
        if (LorsatoApp.getInstance().isOnForeground() && !isShow) {
            addView(content, onFloatViewClick);
            isShow = true;
            startTime = System.currentTimeMillis();

            handler.postDelayed(new Runnable() {
                private Long endTime;

                @Override
                public void run() {
                    endTime = System.currentTimeMillis();
                    // Each show resets startTime, so an older pending check does not close a newer
                    // banner. For example, shown at 0 s, closed at 3 s and shown again at 5 s: the
                    // first check at 10 s sees 5000 ms and skips, and the second at 15 s closes
                    // it.
                    if (endTime - startTime >= 9999) {
                        closeView();
                    }
                }
            }, 10000);
        }
    }

    /**
     * 关闭浮动view
     */
    public void closeView() {
        // isShow is cleared even when the view was not attached, and removal happens only when it
        // was.
        if (wm != null && view != null) {
            if (isShow)
                wm.removeViewImmediate(view);
            isShow = false;
        }

    }

    public interface OnFloatViewClickListener {
        void onFloatViewClick();
    }
}
