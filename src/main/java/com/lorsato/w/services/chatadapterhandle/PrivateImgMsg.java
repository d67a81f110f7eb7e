/*
 * Builds, or reuses, one chat list row for a private image message and fills it from a message
 * model; the caller constructs the object and then reads the row back with getConvertView. The
 * inflate-or-recycle steps, the left or right layout choice by type (1 is the left one), the
 * avatars and the send-state indicators work as in the GIF row. The image view is resized to the
 * model's stored width and height, and the image is loaded asynchronously through ImageLoaderUtil.
 * ImgDisplayListener gets the load callbacks. On completion it searches the shared message list
 * and marks the first matching, not-yet-loaded message as loaded, both in memory and through
 * ChatPrivateDao.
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
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class PrivateImgMsg {

	/**
	 * Row produced by the constructor: the recycled view when one was given, otherwise the newly
	 * inflated one.
	 */
	private View convertView;
	/**
	 * The caller's message list. ImgDisplayListener changes entries in it when a load completes,
	 * so it must be the same list the adapter shows.
	 */
	private ArrayList<ChatPrivateMsgModel> data;

	public PrivateImgMsg(View _convertView,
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
		ChatPrivateMsgViewAdapter.ImgViewHolder imgViewHolder;
		int msgType = _entity.getMsgType();
		// Listeners and tag holders are attached only on inflation; a recycled row keeps those
		// from its first bind, so every per-message value below must be set again on each call.
		if (_convertView == null) {

			// 1: incoming image message, shown on the left
			if (msgType == 1) {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_img_left,
						null, false);
				imgViewHolder = new ChatPrivateMsgViewAdapter.ImgViewHolder();
				imgViewHolder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);

				imgViewHolder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				imgViewHolder.ivContent = (ImageView) _convertView.findViewById(R.id.iv_chatPicContent);

			} else {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_img_right,
						null, false);
				imgViewHolder = new ChatPrivateMsgViewAdapter.ImgViewHolder();
				imgViewHolder.tvSendTime = (TextView) _convertView
						.findViewById(R.id.tv_sendtime);

				imgViewHolder.avatarView = (CircleImageView) _convertView
						.findViewById(R.id.iv_userhead);
				imgViewHolder.ivContent = (ImageView) _convertView.findViewById(R.id.iv_chatPicContent);

				// Only the right-hand layout has these views; in a left-hand holder they stay
				// null, and the code below reads them only when msgType is not 1.
				imgViewHolder.sendingStatus = (ProgressBar)_convertView.findViewById(R.id.iv_sendingIndicator);
				imgViewHolder.ivSendFail = (ImageView)_convertView.findViewById(R.id.iv_sendFailMsg);
				imgViewHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				imgViewHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
			}

			imgViewHolder.ivContent.setOnLongClickListener(_longClickListener);
			imgViewHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
			imgViewHolder.ivContent.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());

			imgViewHolder.ivContent.setOnClickListener(_clickListener);
			imgViewHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(imgViewHolder);
		} else {
			imgViewHolder = (ChatPrivateMsgViewAdapter.ImgViewHolder) _convertView.getTag();
		}

		// A needShowTime of 1 shows the time as hours and minutes; any other value hides the time
		// view and frees its space.
		if (_entity.getNeedShowTime() == 1) {
			imgViewHolder.tvSendTime.setVisibility(View.VISIBLE);
			imgViewHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			imgViewHolder.tvSendTime.setVisibility(View.GONE);
		}

		if (msgType == 1) {

			ImageLoaderUtil.getInstance().displayImage(_toAvatarUri,
					imgViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri,
					imgViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());

			// send state: 0 failed, 1 sent, 2 sending
			switch (_entity.getSuccess()) {
			// Failed send: the fail icon is shown and its holder gets a waiting model with the
			// local id, recipient, a 0 and the file path, which the send-fail listener can read
			// back.
			case 0:
				imgViewHolder.sendingStatus.setVisibility(View.GONE);
				imgViewHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatPrivateMsgViewAdapter.SendFailImgViewHolder)imgViewHolder.ivSendFail.getTag()).waitingMsgModel
						= new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_IMG, _entity.getLocalChatMsgId(),
						                             _entity.getToAccountId(), 0,
						                             _entity.getFilePath());

				break;
			case 1:
				imgViewHolder.sendingStatus.setVisibility(View.GONE);
				imgViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			case 2:
				imgViewHolder.sendingStatus.setVisibility(View.VISIBLE);
				imgViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			// Any state other than 0, 1 or 2 hides both indicators.
			default:
				imgViewHolder.sendingStatus.setVisibility(View.GONE);
				imgViewHolder.ivSendFail.setVisibility(View.GONE);
				break;
			}

		}

		((ChatPrivateMsgViewAdapter.AvatarViewHolder) imgViewHolder.avatarView.getTag()).accountId = _entity.getFromAccountId();

		String picFilePath = _entity.getFilePath();
		// A null or empty path skips sizing and loading, so a recycled row keeps its previous
		// image and sub-holder values.
		if (!TextUtils.isEmpty(picFilePath)) {
			String uri;
			if (picFilePath.contains("http://")) {
				uri = picFilePath;
			} else {
				uri = "file://" + picFilePath;
			}

			// The view is sized to the stored image size before loading, so the row height stays
			// fixed while the image loads. For example, 300 and 200 give a 200-wide, 300-high view
			// in pixels; -1 or -2 would act as match_parent or wrap_content.
			ViewGroup.LayoutParams ivParams = imgViewHolder.ivContent.getLayoutParams();
			ivParams.height = _entity.getPicHeight();
			ivParams.width = _entity.getPicWidth();
			imgViewHolder.ivContent.setLayoutParams(ivParams);
			// The recycled row's old image is cleared so it doesn't show while the new one loads.
			imgViewHolder.ivContent.setImageDrawable(null);

			// Each bind passes a new listener, which reads the shared data list when the load
			// completes.
			ImageLoaderUtil.getInstance().displayImage(uri,
					imgViewHolder.ivContent, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());

			// The click handlers read the raw path, list position, content type and local id from
			// this holder.
			ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
			subHolder.uri = picFilePath;
			subHolder.position = _position;
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_IMG;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		}
		convertView = _convertView;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * Logs each load stage under the "TAG" tag; only completion changes any state.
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
			if (imageUri != null) {
				// mark the first not-yet-loaded message with this path as loaded
				for (ChatPrivateMsgModel entity : data) {
					if (entity.getLoadedComplete() == 0
							&& imageUri.equals(entity.getFilePath())) {
						// The database row is updated first and the in-memory entry second; the
						// break stops the search after the first match, even if duplicates share
						// the path.
						ChatPrivateDao.updateImgMsg(imageUri, 1);
						entity.setLoadedComplete(1);
						break;
					}
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.i("TAG", "onLoadingFailed : " + imageUri);
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.i("TAG", "onLoadingStarted : " + imageUri);
			super.onLoadingStarted(imageUri, view);
		}
	}
}
