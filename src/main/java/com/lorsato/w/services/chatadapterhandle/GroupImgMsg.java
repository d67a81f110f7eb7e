/*
 * Builds or rebinds one group-chat list row that shows a picture message, and hands the finished
 * row back through getConvertView. The constructor inflates a left layout for message type 1
 * (received) or a right layout for any other type, caches its views in an ImgViewHolder, and fills
 * time, name, avatar and send status. It then sizes the picture view from the stored dimensions
 * and starts an asynchronous Universal Image Loader request. The request's ImgDisplayListener
 * shares the message list passed in as dataList. When a load completes, the listener finds the
 * matching message in that list and marks it loaded both in memory and through ChatDao.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupImgMsg {

    private View convertView;
    /**
     * This is the same list the adapter displays; ImgDisplayListener scans it when a picture
     * finishes loading, so it must hold the live message objects.
     */
    private ArrayList<ChatMsgModel> data;

    public View getConvertView() {
        return convertView;
    }

    /**
     * A non-null _convertView must come from an earlier instance of this class built for the same
     * side, because left rows leave sendingStatus and ivSendFail null and right rows leave
     * tvUserName null.
     */
    public GroupImgMsg(View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener,
                       View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener,
                       View.OnClickListener _sendFailClickListener, String _selfAvatarUri, int _position, ArrayList<ChatMsgModel> dataList) {
        data = dataList;
        ChatGroupMsgViewAdapter.ImgViewHolder holder;
        int msgType = _entity.getMsgType();
        // Listeners and tag holders are attached only on inflation; recycled rows keep them, and
        // later binds overwrite only the holder fields.
        if (_convertView == null) {
            if (msgType == 1) {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_img_left, null, false);
                holder = new ChatGroupMsgViewAdapter.ImgViewHolder();
                holder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                holder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
                holder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                holder.ivContent = (ImageView) _convertView.findViewById(R.id.iv_chatPicContent);
                holder.avatarView.setOnLongClickListener(_avatarLongClickListener);
            } else {
                _convertView = _mInflater.inflate(R.layout.chat_item_msg_img_right, null, false);
                holder = new ChatGroupMsgViewAdapter.ImgViewHolder();
                holder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
                holder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
                holder.ivContent = (ImageView) _convertView.findViewById(R.id.iv_chatPicContent);
                holder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
                holder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
                holder.ivSendFail.setOnClickListener(_sendFailClickListener);
                holder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
            }
            holder.ivContent.setOnLongClickListener(_longClickListener);
            holder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
            holder.ivContent.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
            holder.ivContent.setOnClickListener(_clickListener);
            holder.avatarView.setOnClickListener(_avatarClickListener);
            _convertView.setTag(holder);
        } else {
            holder = (ChatGroupMsgViewAdapter.ImgViewHolder) _convertView.getTag();
        }
        // Only a value of 1 shows the HH:mm time; every other value hides the time view.
        if (_entity.getNeedShowTime() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
            holder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        if (msgType == 1) {
            holder.tvUserName.setText(_entity.getName());
        }
        String uri = "";
        if (msgType == 1) {
            if (Validator.isEmpty(_entity.getAvatarUri())) // 得到头像版本号, 用于得到头像path
            {
                // The built avatar URL is cached on the entity, so the DAO is queried only the
                // first time the message is bound.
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
                    // For a failed send, the WaitingMsgModel carrying the image type, local id,
                    // group id and path is put into the fail icon's tag holder for the send-fail
                    // listener to read.
                    sendFailImgHolder.waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_IMG, _entity.getLocalChatMsgId(), _entity.getGroupId(), 0, _entity.getFilePath());
                    break;
                // Unknown success codes hide both status views.
                default:
                    holder.sendingStatus.setVisibility(View.GONE);
                    holder.ivSendFail.setVisibility(View.GONE);
                    break;
            }
        }
        // Recording the sender's account id lets the avatar listeners resolve which account was
        // pressed.
        ChatGroupMsgViewAdapter.AvatarViewHolder avatarViewHolder = (ChatGroupMsgViewAdapter.AvatarViewHolder) holder.avatarView.getTag();
        avatarViewHolder.accountId = _entity.getAccountId();
        String picFilePath = _entity.getFilePath(); // bitmap或图片uri
        // When the path is empty, no load starts, and the content view keeps its previous image,
        // size and tag values.
        if (!TextUtils.isEmpty(picFilePath)) {
            uri = Common.getImageUrl(picFilePath);
            // Width and height are applied before loading, so the row already has the picture's
            // final size while the bitmap is fetched, and a recycled row drops the previous
            // message's size.
            ViewGroup.LayoutParams par = holder.ivContent.getLayoutParams();
            par.height = _entity.getPicHeight();
            par.width = _entity.getPicWidth();
            holder.ivContent.setLayoutParams(par);
            // Dropping the old drawable stops a recycled row from showing the previous message's
            // picture while the new one loads.
            holder.ivContent.setImageDrawable(null);
            // A new listener is created on every bind, and its completion callback compares the
            // loaded URI against the shared message list.
            ImageLoaderUtil.getInstance().displayImage(uri, holder.ivContent, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
            ChatGroupMsgViewAdapter.SubViewPropertyHolder subViewHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) holder.ivContent.getTag();
            // The tag holder keeps the raw stored path, not the URI built by Common.getImageUrl,
            // together with position, type and local id for the click listeners.
            subViewHolder.uri = picFilePath;
            subViewHolder.position = _position;
            subViewHolder.msgContentType = ChatGlobal.CHAT_TYPE_IMG;     //表示图片消息
            subViewHolder.localChatMsgId = _entity.getLocalChatMsgId();
        }
        this.convertView = _convertView;
    }

    /**
     * Inner class, so every callback can reach the enclosing instance's data list; all callbacks
     * log under the tag "TAG".
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Log.i("TAG", "onLoadingCancelled : " + imageUri);
            super.onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.i("TAG", "onLoadingComplete : " + imageUri);
            super.onLoadingCancelled(imageUri, view);
            // The loop stops at the first message whose loadedComplete is 0 and whose file path
            // equals imageUri exactly, so it matches only when the loader URI and the stored path
            // are the same string. Messages already marked loaded are skipped. If nothing matches,
            // the method returns with no database write.
            if (imageUri != null) {
                Iterator<ChatMsgModel> entityIterator = data.iterator();
                ChatMsgModel entity;
                while (true) {
                    if (!entityIterator.hasNext())
                        return;
                    entity = entityIterator.next();
                    if (entity.getLoadedComplete() != 0)
                        continue;
                    if (imageUri.equals(entity.getFilePath()))
                        break;
                }
                // The database row is updated by URI with the value 1, and then the in-memory
                // entity gets the same flag, so a later completion for this URI skips it during
                // the scan.
                ChatDao.updateImgMsg(imageUri, 1);
                entity.setLoadedComplete(1);
            }
        }

        /**
         * Failed loads are only logged, and the message's loaded flag stays as it was.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.i("TAG", "onLoadingFailed : " + imageUri);
            super.onLoadingFailed(imageUri, view, failReason);
        }

        /**
         * Start events are only logged before deferring to the base listener.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            Log.i("TAG", "onLoadingStarted : " + imageUri);
            super.onLoadingStarted(imageUri, view);
        }
    }
}
