/*
 * Builds or reuses the list-row view for one private-chat audio message, and binds sender side,
 * avatar, send state and playback state to it. Type 2 gets the left layout for the other party,
 * with a played marker and a download icon; any other type gets the right layout with send
 * indicators. A positive duration shows a static or animated sound icon. A zero or negative
 * duration clears the icons and makes the bubble pulse. When a file path is present, the bubble
 * width and label follow the duration, and the bubble's tag is filled for the shared click
 * listener.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

public class PrivateAudioMsg {

	private View convertView;

	public PrivateAudioMsg(Context _context, View _convertView, ChatPrivateMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener,
			View.OnClickListener _avatarClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener, String _toAvatarUri,
			String _selfAvatarUri, int _position) {
		final int msgType = _entity.getMsgType();
		ChatPrivateMsgViewAdapter.AudioViewHolder audioHolder;
		// Any non-null view is reused and its tag is cast to AudioViewHolder. The caller must
		// therefore pass only rows built here for the same side, or the cast fails or
		// side-specific fields are null.
		if (_convertView == null) {
			if (msgType == 2) {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_audio_left, null, false);
				audioHolder = new ChatPrivateMsgViewAdapter.AudioViewHolder();

				audioHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				audioHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				audioHolder.ivAudio = (ImageView) _convertView.findViewById(R.id.iv_chatAudioContent);
				audioHolder.tvAudio = (TextView) _convertView.findViewById(R.id.tv_chatAudioContent);
				audioHolder.playedTxt = (TextView) _convertView.findViewById(R.id.tv_chat_audio_dot);
				audioHolder.bgImg = (ImageView) _convertView.findViewById(R.id.iv_bg);
				audioHolder.downloadImg = (ImageView) _convertView.findViewById(R.id.iv_download);
			} else {
				_convertView = _mInflater.inflate(R.layout.chat_private_item_msg_audio_right, null, false);
				audioHolder = new ChatPrivateMsgViewAdapter.AudioViewHolder();

				audioHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				audioHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				audioHolder.ivAudio = (ImageView) _convertView.findViewById(R.id.iv_chatAudioContent);
				audioHolder.tvAudio = (TextView) _convertView.findViewById(R.id.tv_chatAudioContent);
				audioHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
				audioHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
				audioHolder.bgImg = (ImageView) _convertView.findViewById(R.id.iv_bg);

				audioHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				audioHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());

				// Only right-side bubbles get the long-click listener.
				audioHolder.bgImg.setOnLongClickListener(_longClickListener);
			}

			// Tag holders are created once per inflated view, and their fields are overwritten on
			// every bind.
			audioHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
			audioHolder.bgImg.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());

			audioHolder.bgImg.setOnClickListener(_clickListener);
			audioHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(audioHolder);
		} else {
			audioHolder = (ChatPrivateMsgViewAdapter.AudioViewHolder) _convertView.getTag();
		}

		// 是否显示发送时间
		if (_entity.getNeedShowTime() == 1) {
			audioHolder.tvSendTime.setVisibility(View.VISIBLE);
			audioHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			audioHolder.tvSendTime.setVisibility(View.GONE);
		}

		if (msgType == 2) {
			// 设置对方的头像
			ImageLoaderUtil.getInstance().displayImage(_toAvatarUri, audioHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, audioHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// Send states match the group text rows. On 0, the stored WaitingMsgPrivateModel
			// carries the audio type, local id, recipient id, duration and file path.
			switch (_entity.getSuccess()) {
			case 0:
				audioHolder.sendingStatus.setVisibility(View.GONE);
				audioHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatPrivateMsgViewAdapter.SendFailImgViewHolder) audioHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_AUDIO,
						_entity.getLocalChatMsgId(), _entity.getToAccountId(), _entity.getDuration(), _entity.getFilePath());
				break;
			case 1:
				audioHolder.sendingStatus.setVisibility(View.GONE);
				audioHolder.ivSendFail.setVisibility(View.GONE);
				break;
			case 2:
				audioHolder.sendingStatus.setVisibility(View.VISIBLE);
				audioHolder.ivSendFail.setVisibility(View.GONE);
				break;
			default:
				audioHolder.sendingStatus.setVisibility(View.GONE);
				audioHolder.ivSendFail.setVisibility(View.GONE);
				break;

			}
		}

		((ChatPrivateMsgViewAdapter.AvatarViewHolder) audioHolder.avatarView.getTag()).accountId = _entity.getFromAccountId();

		// The label is cleared first, so a recycled row shows nothing when duration is 0 or the
		// file path is null.
		audioHolder.tvAudio.setText("");
		final int duration = _entity.getDuration();
		if (duration > 0) {
			// This clears leftover icons and animations from a recycled row, including the pulse a
			// zero-duration bind puts on the bubble.
			audioHolder.ivAudio.clearAnimation();
			audioHolder.ivAudio.setImageDrawable(null);
			audioHolder.bgImg.clearAnimation();

			if (_entity.getPlayingStatus()) {
				// 播放中
				if (msgType == 2) {
					audioHolder.ivAudio.setImageResource(R.drawable.audio_left_anim);
				} else {
					audioHolder.ivAudio.setImageResource(R.drawable.audio_right_anim);
				}
				// The cast assumes both anim resources inflate to an AnimationDrawable.
				AnimationDrawable frameAnimation = (AnimationDrawable) audioHolder.ivAudio.getDrawable();
				frameAnimation.start();
			} else {
				if (_entity.getMsgType() == 2) {
					audioHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
				} else {
					audioHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
				}
			}

			if (_entity.getMsgType() == 2) {

				// A played value of exactly 1 shows the played marker; any other value hides it.
				if (_entity.getPlayed() == 1) {
					audioHolder.playedTxt.setVisibility(View.VISIBLE);
				} else {
					audioHolder.playedTxt.setVisibility(View.GONE);
				}
				// The right holder never sets downloadImg, and this check also covers a left
				// layout without that view.
				if (audioHolder.downloadImg != null) {
					if (_entity.isDownloading()) {
						// 下载中
						audioHolder.downloadImg.setVisibility(View.VISIBLE);
						audioHolder.downloadImg.setImageResource(R.drawable.audio_chat_bubble_download);
						AnimationDrawable frameAnimation = (AnimationDrawable) audioHolder.downloadImg.getDrawable();
						frameAnimation.start();
					} else {
						audioHolder.downloadImg.clearAnimation();
						audioHolder.downloadImg.setImageDrawable(null);
						audioHolder.downloadImg.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// The pulse fades opacity from half to full over one second, then back again with
			// REVERSE, without end. The clearing step above stops it once a positive duration
			// arrives.
			audioHolder.ivAudio.setImageDrawable(null);
			audioHolder.bgImg.setImageDrawable(null);

			AlphaAnimation bubbleAn = new AlphaAnimation(0.5f, 1.0f);
			bubbleAn.setDuration(1000);
			bubbleAn.setRepeatCount(Animation.INFINITE);
			bubbleAn.setRepeatMode(Animation.REVERSE);

			audioHolder.bgImg.setAnimation(bubbleAn);
		}

		if (_entity.getFilePath() != null) {
			ViewGroup.LayoutParams params = audioHolder.bgImg.getLayoutParams();
			// ChatService turns the duration into a width in dp, and dip2px converts it to pixels.
			// A zero duration still gets a width.
			params.width = Common.dip2px(_context, ChatService.getChatAudioWidth(duration));
			audioHolder.bgImg.setLayoutParams(params);

			// A zero duration keeps the label empty from the clearing above.
			if (duration != 0) {
				audioHolder.tvAudio.setText(String.format(_context.getString(R.string.chat_audio_format), duration));
			}

			ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) audioHolder.bgImg.getTag();
			// Position, type and local id tell the shared click listener which row was touched and
			// that it is audio. The uri carries the file path.
			subHolder.uri = _entity.getFilePath();
			subHolder.position = _position;
			// The content type tells the shared click listener that this bubble is audio.
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_AUDIO;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		}

		// The caller reads the bound row back through getConvertView.
		this.convertView = _convertView;
	}

	public View getConvertView() {
		return convertView;
	}

}
