/*
 * Shows one shared full-width bar below an anchor view to announce new chat messages. Tapping it
 * hides the bar and asks the hosting chat screen to jump to the history item. The static instance
 * and anchor are shared: makeText re-inflates and relabels the bar, show drops it from the anchor
 * if it is hidden, and hide dismisses it if it is showing. Nothing hides it on a timer.
 */
package com.lorsato.w.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;

public class NotifyChatNewMsgPopup extends PopupWindow {

    private static View parentView;
    private static NotifyChatNewMsgPopup popup;

    public NotifyChatNewMsgPopup() {
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.notify_popup_style);
    }

    public NotifyChatNewMsgPopup(Context context) {
        super(context);
    }

    public static NotifyChatNewMsgPopup getInstance() {
        if (popup == null) {
            popup = new NotifyChatNewMsgPopup();
        }
        return popup;
    }


    @SuppressLint("InflateParams")
    public static NotifyChatNewMsgPopup makeText(final Context _context, String _message, View _parentView) {
        popup = getInstance();
        parentView = _parentView;
        final View contentView = LayoutInflater.from(_context).inflate(R.layout.notify_new_chatmsg_popup, null);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_desc);
        tvMsg.setText(_message);

        popup.setContentView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap only acts while the bar is visible, so the jump runs at most once per
                // showing.
                if (popup.isShowing()) {
                    popup.dismiss();
                    if (_context instanceof ChatGroupViewActivity) {
                        ((ChatGroupViewActivity) _context).jumpLocalChatHistoryItem();
                    } else if (_context instanceof ChatPrivateViewActivity) {
                        ((ChatPrivateViewActivity) _context).jumpLocalChatHistoryItem();
                    }
                }
            }
        });
        return popup;
    }

    public void show() {
        if (!popup.isShowing()) {
            popup.showAsDropDown(parentView, 0, 0);
        }
    }

    /**
     * The null check lets hide be called before any makeText has created the instance.
     */
    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

}
