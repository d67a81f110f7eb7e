/*
 * Builds or rebinds a plain notification row whose single text view shows the entity's text,
 * reusing the NotificationTxtHolder tag of a recycled view when one is passed.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.model.ChatMsgModel;

public class GroupNotificationMsg {
    private View convertView;

    public GroupNotificationMsg(View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater) {
        ChatGroupMsgViewAdapter.NotificationTxtHolder notiHolder;
        // This class sets no listeners or sub-view tags here, only the holder for the text view.
        if (_convertView == null) {
            _convertView = _mInflater.inflate( R.layout.chat_item_notification_bubble, null, false );
            notiHolder = new ChatGroupMsgViewAdapter.NotificationTxtHolder();
            notiHolder.notificationContent = (TextView)_convertView.findViewById( R.id.tv_notification );
            _convertView.setTag( notiHolder );
        } else {
            notiHolder = (ChatGroupMsgViewAdapter.NotificationTxtHolder)_convertView.getTag();
        }

        // The text is replaced on every bind so a recycled row shows the current message.
        notiHolder.notificationContent.setText( _entity.getText() );
        convertView = _convertView;
    }

    public View getConvertView() {
        return convertView;
    }
}
