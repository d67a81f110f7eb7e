/*
 * Builds or rebinds one group-chat list row that shows a GIF message, and hands the finished row
 * back through getConvertView. The constructor inflates a left layout for message type 35
 * (received) or a right layout for any other type, caches the found views in a GifViewHolder kept
 * as the row's tag, and gives the avatar, content and send-fail views their own tag holders. Each
 * bind then fills time, sender name, avatar, send status and GIF content from the ChatMsgModel. It
 * also writes the account id, position, local message id and path into those tag holders, so the
 * shared click listeners can tell which message was touched.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.chat.ChatGifAsyncHttpHandler;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class GroupGifMsg {

    private View convertView;
    private ArrayList<ChatMsgModel> data;

    public View getConvertView() {
        return convertView;
    }

    /**
     * The whole row is built here, so callers construct an instance per bind and read the row back
     * from getConvertView. A non-null _convertView must come from an earlier instance of this
     * class built for the same side, because left rows leave sendingStatus and ivSendFail null and
     * right rows leave tvUserName null.
     */
    public GroupGifMsg(View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener,
                       View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener,
                       String _selfAvatarUri, int _position, ArrayList<ChatMsgModel> dataList) {
        data = dataList;
        ChatGroupMsgViewAdapter.GifViewHolder holder;
        int msgType = _entity.getMsgType();
        // Only a freshly inflated row gets listeners and tag holders; a recycled row keeps them,
        // and each later bind just overwrites the fields inside the holders.
        if (_convertView == null) {
            if (msgType == 35) {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_gif_left, null, false);
                holder = new ChatGroupMsgViewAdapter.GifViewHolder();
                holder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                holder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
                holder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                holder.ivContent = (GifImageView) _convertView.findViewById(R.id.iv_chatGifContent);
                holder.avatarView.setOnLongClickListener(_avatarLongClickListener);
            } else {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_gif_right, null, false);
                holder = new ChatGroupMsgViewAdapter.GifViewHolder();
                holder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                holder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                holder.ivContent = (GifImageView) _convertView.findViewById(R.id.iv_chatGifContent);
                holder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
                holder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
                holder.ivSendFail.setOnClickListener(_sendFailClickListener);
                // The empty SendFailImgViewHolder is filled later, only when the message is in the
                // failed state.
                holder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
            }
            holder.ivContent.setOnLongClickListener(_longClickListener);
            holder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
            holder.ivContent.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
            holder.ivContent.setOnClickListener(_clickListener);
            holder.avatarView.setOnClickListener(_avatarClickListener);
            // The holder is stored on the row so the reuse branch below can fetch it without
            // further findViewById calls.
            _convertView.setTag(holder);
        } else {
            holder = (ChatGroupMsgViewAdapter.GifViewHolder) _convertView.getTag();
        }
        // A value of 1 shows the time formatted as HH:mm; any other value hides the time view
        // completely.
        if (_entity.getNeedShowTime() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
            holder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        if (msgType == 35) {
            holder.tvUserName.setText(_entity.getName());
        }
        String uri = "";
        if (msgType == 35) {
            if (Validator.isEmpty(_entity.getAvatarUri())) // 得到头像版本号, 用于得到头像path
            {
                // The URL built from the account id and stored avatar version is cached on the
                // entity, so later binds of the same message skip the database lookup.
                int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
                uri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
                _entity.setAvatarUri(uri);
            }
            ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), holder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
        } else { // 如果不是接收到的消息（是发送出去的消息）（则设置发送失败图片）
            ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, holder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
            switch (_entity.getSuccess()) {
                case 2: //发送中
                    holder.sendingStatus.setVisibility(View.VISIBLE);
                    holder.ivSendFail.setVisibility(View.GONE);
                    break;
                case 1: //成功
                    holder.sendingStatus.setVisibility(View.GONE);
                    holder.ivSendFail.setVisibility(View.GONE);
                    break;
                case 0: //失败
                    holder.sendingStatus.setVisibility(View.GONE);
                    holder.ivSendFail.setVisibility(View.VISIBLE);
                    ChatGroupMsgViewAdapter.SendFailImgViewHolder sendFailImgHolder = (ChatGroupMsgViewAdapter.SendFailImgViewHolder) holder.ivSendFail.getTag();
                    // Failed sends place a WaitingMsgModel with the GIF type, local id, group id
                    // and file path in the icon's tag holder, where the send-fail click listener
                    // can read it.
                    sendFailImgHolder.waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_GIF, _entity.getLocalChatMsgId(), _entity.getGroupId(), 0, _entity.getFilePath());
                    break;
                // Any success code other than 0, 1 or 2 hides both the progress spinner and the
                // fail icon.
                default:
                    holder.sendingStatus.setVisibility(View.GONE);
                    holder.ivSendFail.setVisibility(View.GONE);
                    break;
            }
        }
        // The avatar's tag holder gets the sender's account id so the avatar click and long-click
        // listeners know whose avatar was pressed.
        ChatGroupMsgViewAdapter.AvatarViewHolder avatarViewHolder = (ChatGroupMsgViewAdapter.AvatarViewHolder) holder.avatarView.getTag();
        avatarViewHolder.accountId = _entity.getAccountId();
        String picFilePath = _entity.getFilePath(); // bitmap或图片uri
        // With an empty path, the content view and its tag holder keep whatever an earlier bind
        // left in them.
        if (!TextUtils.isEmpty(picFilePath)) {
            if (picFilePath.contains("http://")) {
                uri = picFilePath;
            } else {
                uri = "file://" + picFilePath;
            }
            if (_entity.getLoadedComplete() == 0) {
                // 路径中 "_" 之后的部分作为原图的ID
                String[] tmpStrs = picFilePath.split("_");
                // The piece after the first "_" is parsed as a long, so "x_123_y" gives 123. A
                // path without "_" throws ArrayIndexOutOfBoundsException, and a non-numeric piece
                // throws NumberFormatException.
                String orignalUri = Common.getOrignalPicUri(22, Long.valueOf(tmpStrs[1]));
                ChatGifAsyncHttpHandler handler = new ChatGifAsyncHttpHandler(orignalUri, true);
                holder.ivContent.setImageResource(R.drawable.loadpictures);
            } else {
                // Clearing the drawable also resets the ImageView's remembered URI, so setImageURI
                // reloads even when a recycled view last showed this same URI.
                holder.ivContent.setImageDrawable(null);
                holder.ivContent.setImageURI(Uri.parse(uri));
            }
            ChatGroupMsgViewAdapter.SubViewPropertyHolder subViewHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) holder.ivContent.getTag();
            subViewHolder.uri = picFilePath;
            subViewHolder.position = _position;
            subViewHolder.msgContentType = ChatGlobal.CHAT_TYPE_GIF;     //GIF消息
            subViewHolder.localChatMsgId = _entity.getLocalChatMsgId();
        }
        this.convertView = _convertView;
    }
}
