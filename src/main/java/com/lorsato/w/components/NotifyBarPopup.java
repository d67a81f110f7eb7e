/*
 * Shows one shared full-width bar with a message below an anchor view and hides it about 1.5
 * seconds later. makeText stores the anchor in a static field and replaces the content of the
 * single static instance. show drops the bar down from that anchor. Because both fields are
 * static, each makeText call replaces the previous anchor and text. show does nothing while the
 * bar is already visible.
 */
package com.lorsato.w.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsato.w.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class NotifyBarPopup extends PopupWindow {

    private static View parentView;
    private static NotifyBarPopup popup;

    /**
     * The instance is created lazily on the first makeText call and is reused afterwards.
     */
    private static NotifyBarPopup getInstanse() {
        if (popup == null) {
            popup = new NotifyBarPopup();
        }
        return popup;
    }

    /**
     * This runs on the looper of the thread that first initialises this class. The timer thread
     * sends a message here instead of touching the window from its own thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            popup.dismiss();
        }
    };

    public NotifyBarPopup() {
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.notify_popup_style);
    }

    public NotifyBarPopup(Context context) {
        super(context);
    }

    public static NotifyBarPopup makeText(Context _context, String _message, View _parentView) {
        popup = getInstanse();
        parentView = _parentView;
        // A new content view is inflated on each call, so earlier text never carries over.
        final View contentView = LayoutInflater.from(_context).inflate(R.layout.notify_bar, null);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_desc);
        tvMsg.setText(_message);
        popup.setContentView(contentView);
        return popup;
    }

    public void show() {
        if (!popup.isShowing()) {
            popup.showAsDropDown(parentView, 0, 0);
            // Each visible show starts its own daemon timer, which fires once after 1500 ms.
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 1500);
        }
    }

}
