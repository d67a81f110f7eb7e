/*
 * Builds, or reuses, one chat list row for a private GIF message and fills it from a message
 * model; the caller constructs the object and then reads the row back with getConvertView. A new
 * row is inflated only when no recycled view is passed in, and the view holder it creates is
 * stored as the row's tag, so later binds can find the same child views again. Type 35 uses the
 * left layout with the peer's avatar. Any other type uses the right layout with the user's own
 * avatar, a sending indicator and a send-fail icon. The GIF either starts a download and shows a
 * placeholder, or shows the stored file, depending on the model's loaded flag.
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
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.services.chat.ChatGifAsyncHttpHandler;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PrivateGifMsg {

	/**
	 * Row produced by the constructor: the recycled view when one was given, otherwise the newly
	 * inflated one.
	 */
	private View convertView;

	/**
	 * Reference to the caller's message list, stored as given.
	 */
	private ArrayList<ChatPrivateMsgModel> data;

	public PrivateGifMsg(View _convertView,
			ChatPrivateMsgModel _entity,
			LayoutInflater _mInflater,
			View.OnClickListener _clickListener,
			View.OnClickListener _avatarClickListener,
			View.OnLongClickListener _longClickListener,
			View.OnClickListener _sendFailClickListener,
			String _toAvatarUri,
			String _selfAvatarUri,
			int _position,
			ArrayList<ChatPrivateMsgModel> _data) {

		data = _data;
		ChatPrivateMsgViewAdapter.GifViewHolder gifViewHolder;
		int msgType = _entity.getMsgType();
		// Listeners and tag holders are attached only on inflation; a recycled row keeps those
		// from its first bind, so every per-message value below must be set again on each call.
		if (_convertView == null) {

			// 35: incoming gif message, shown on the left
			if (msgType == 35) {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_gif_left,
						null, false);
				gifViewHolder = new ChatPrivateMsgViewAdapter.GifViewHolder();
				gifViewHolder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);

				gifViewHolder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				gifViewHolder.ivContent = (GifImageView) _convertView.findViewById(R.id.iv_chatGifContent);

			} else {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_gif_right,
						null, false);
				gifViewHolder = new ChatPrivateMsgViewAdapter.GifViewHolder();
				gifViewHolder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);

				gifViewHolder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				gifViewHolder.ivContent = (GifImageView) _convertView.findViewById(R.id.iv_chatGifContent);

				// Only the right-hand layout has these two views; in a left-hand holder they stay
				// null, and the code below reads them only when msgType is not 35.
				gifViewHolder.sendingStatus = (ProgressBar)_convertView.findViewById(R.id.iv_sendingIndicator);
				gifViewHolder.ivSendFail = (ImageView)_convertView.findViewById(R.id.iv_sendFailMsg);
				gifViewHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				// The fail icon carries its own holder so the send-fail listener can tell which
				// message to resend; case 0 below fills it.
				gifViewHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
			}

			gifViewHolder.ivContent.setOnLongClickListener(_longClickListener);
			// The avatar and content holders start empty and are filled on every bind further
			// down.
			gifViewHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
			gifViewHolder.ivContent.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());

			gifViewHolder.ivContent.setOnClickListener(_clickListener);
			gifViewHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(gifViewHolder);
		} else {
			gifViewHolder = (ChatPrivateMsgViewAdapter.GifViewHolder) _convertView.getTag();
		}

		// A needShowTime of 1 shows the time as hours and minutes, for example "14:05"; any other
		// value hides the time view and frees its space.
		if (_entity.getNeedShowTime() == 1) {
			gifViewHolder.tvSendTime.setVisibility(View.VISIBLE);
			gifViewHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			gifViewHolder.tvSendTime.setVisibility(View.GONE);
		}

		if (msgType == 35) {

			ImageLoaderUtil.getInstance().displayImage(_toAvatarUri,
					gifViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri,
					gifViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

			// send state: 0 failed, 1 sent, 2 sending
			switch (_entity.getSuccess()) {
			// Failed send: the fail icon is shown and its holder gets a waiting model with the
			// local id, recipient, a 0 and the file path.
			case 0:
				gifViewHolder.sendingStatus.setVisibility(View.GONE);
				gifViewHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatPrivateMsgViewAdapter.SendFailImgViewHolder)gifViewHolder.ivSendFail.getTag()).waitingMsgModel
						= new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_IMG, _entity.getLocalChatMsgId(),
						                             _entity.getToAccountId(), 0,
						                             _entity.getFilePath());

				break;
			case 1:
				gifViewHolder.sendingStatus.setVisibility(View.GONE);
				gifViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			case 2:
				gifViewHolder.sendingStatus.setVisibility(View.VISIBLE);
				gifViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			// Any state other than 0, 1 or 2 hides both indicators.
			default:
				gifViewHolder.sendingStatus.setVisibility(View.GONE);
				gifViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			}

		}

		((ChatPrivateMsgViewAdapter.AvatarViewHolder) gifViewHolder.avatarView.getTag()).accountId = _entity.getFromAccountId();

		String picFilePath = _entity.getFilePath();
		// A null or empty path skips content binding, so a recycled row keeps its previous image
		// and sub-holder values.
		if (!TextUtils.isEmpty(picFilePath)) {
			String uri;
			if (picFilePath.contains("http://")) {
				uri = picFilePath;
			} else {
				uri = "file://" + picFilePath;
			}

			if(_entity.getLoadedComplete() == 0) {
				// The id is the second "_"-separated part of the path, read as a long, so
				// "x_1234_y" gives 1234. A path without "_" throws ArrayIndexOutOfBoundsException,
				// and a non-numeric part throws NumberFormatException.
				String gifUri = Common.getOrignalPicUri(23, Long.valueOf(picFilePath.split("_")[1]));
				new ChatGifAsyncHttpHandler(gifUri, false);
				gifViewHolder.ivContent.setImageResource(R.drawable.loadpictures);
			} else {
				// The recycled row's previous drawable is dropped before the file at uri is set.
				gifViewHolder.ivContent.setImageDrawable(null);
				gifViewHolder.ivContent.setImageURI(Uri.parse(uri));
			}

			// The click handlers read the raw path, list position, content type and local id from
			// this holder.
			ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
			subHolder.uri = picFilePath;
			subHolder.position = _position;
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_GIF;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		}

		convertView = _convertView;
	}

	public View getConvertView() {
		return convertView;
	}

}
