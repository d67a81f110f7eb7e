/*
 * Shows a plain system notice in a one-to-one chat. The row is inflated once, with its single text
 * view cached in a NotificationTxtHolder tag, and each bind only replaces the text with the
 * message text. No listeners are attached.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.model.ChatPrivateMsgModel;

/**
 * 好友聊天室消息列表：一般的系统提醒处理类
 *
 */
public class PrivateNotificationMsg {
    private View convertView;


    public PrivateNotificationMsg(View convertView, ChatPrivateMsgModel entity, LayoutInflater inflater) {
        ChatPrivateMsgViewAdapter.NotificationTxtHolder notiHolder;
        //ViewHolder加载
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item_notification_bubble, null, false);
            notiHolder = new ChatPrivateMsgViewAdapter.NotificationTxtHolder();
            notiHolder.notificationContent = (TextView) convertView.findViewById(R.id.tv_notification);
            convertView.setTag(notiHolder);
        } else {
            notiHolder = (ChatPrivateMsgViewAdapter.NotificationTxtHolder) convertView.getTag();
        }
        //显示文字
        notiHolder.notificationContent.setText(entity.getText());
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }
}
