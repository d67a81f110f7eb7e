/*
 * Binds one group-chat audio message to a list row view. With no recycled view, the constructor
 * inflates the left layout for a received message (msgType 2) or the right one otherwise, fills an
 * AudioViewHolder, and attaches listeners and tag holders. A recycled view instead gives back its
 * holder from the tag. It then sets the time, name, avatar, send status, audio icon and
 * animations, plus the bubble width and the bubble tag data that the shared click listeners read.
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
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

/**
 * handle audio message item
 *
 */
public class GroupAudioMsg {
	
	private View convertView;
	
	public GroupAudioMsg(Context _context, View _convertView, ChatMsgModel _entity, LayoutInflater _mInflater, View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener, View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener, View.OnClickListener _sendFailClickListener, String _selfAvatarUri, int _position) {
		int msgType = _entity.getMsgType();
		ChatGroupMsgViewAdapter.AudioViewHolder audioViewHolder;
		// A recycled view must come from the same side as msgType, because the left holder never
		// sets sendingStatus or ivSendFail and the right holder never sets tvUserName, playedTxt
		// or downloadImg.
		if (null == _convertView) {
			// msg type 2: received message (left layout)
			if (msgType == 2) {
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_audio_left, null, false);
				audioViewHolder = new ChatGroupMsgViewAdapter.AudioViewHolder();
				audioViewHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				audioViewHolder.tvUserName = (TextView) _convertView.findViewById(R.id.tv_username);
				audioViewHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				audioViewHolder.ivAudio = (ImageView) _convertView.findViewById(R.id.iv_chatAudioContent);
				audioViewHolder.tvAudio = (TextView) _convertView.findViewById(R.id.tv_chatAudioContent);
				audioViewHolder.playedTxt = (TextView) _convertView.findViewById(R.id.tv_chat_audio_dot);
				audioViewHolder.bgImg =  (ImageView) _convertView.findViewById(R.id.iv_bg);
				audioViewHolder.downloadImg =  (ImageView) _convertView.findViewById(R.id.iv_download);
				// Only received rows get an avatar long-click; sent rows put their long-click on
				// the bubble instead.
				audioViewHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
			}else{
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_audio_right, null, false);
				audioViewHolder = new ChatGroupMsgViewAdapter.AudioViewHolder();
				audioViewHolder.tvSendTime = (TextView) _convertView.findViewById(R.id.tv_sendtime);
				audioViewHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead);
				audioViewHolder.ivAudio = (ImageView) _convertView.findViewById(R.id.iv_chatAudioContent);
				audioViewHolder.tvAudio = (TextView) _convertView.findViewById(R.id.tv_chatAudioContent);
				audioViewHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
				audioViewHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);
				audioViewHolder.bgImg =  (ImageView) _convertView.findViewById(R.id.iv_bg);
				audioViewHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				// This holder's waitingMsgModel is filled in below when the message is in the
				// failed state (0), so the listener can resend it.
				audioViewHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
				audioViewHolder.bgImg.setOnLongClickListener(_longClickListener);
			}
			// The same listener instances serve every row, and these per-view tag objects carry
			// the row-specific data they read.
			audioViewHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
			audioViewHolder.bgImg.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
			audioViewHolder.bgImg.setOnClickListener(_clickListener);
			audioViewHolder.avatarView.setOnClickListener(_avatarClickListener);
			_convertView.setTag(audioViewHolder);
		} else {
			audioViewHolder = (ChatGroupMsgViewAdapter.AudioViewHolder) _convertView.getTag();
		}
		
		// Only a needShowTime value of 1 shows the time line, formatted as HH:mm; any other value
		// hides it.
		if(_entity.getNeedShowTime() == 1){
			audioViewHolder.tvSendTime.setVisibility(View.VISIBLE);
			audioViewHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		}else{
			audioViewHolder.tvSendTime.setVisibility(View.GONE);
		}
		
		if (msgType == 2) {
			audioViewHolder.tvUserName.setText(_entity.getName());
		}
		if(msgType == 2){
			// A missing avatar URI is built from the account id and the stored avatar version,
			// then written back to the entity so later binds skip the database lookup.
			if(Validator.isEmpty(_entity.getAvatarUri())){
				int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
				String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(),avatarVersion);
				_entity.setAvatarUri(comAvatarUri);
			}
			ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), audioViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		}else{
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, audioViewHolder.avatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// 0: send failed, 1: sent, 2: sending
			switch(_entity.getSuccess()){
				case 1:
					audioViewHolder.sendingStatus.setVisibility(View.GONE);
					audioViewHolder.ivSendFail.setVisibility(View.GONE);
					break;
				case 0:
					audioViewHolder.sendingStatus.setVisibility(View.GONE);
					audioViewHolder.ivSendFail.setVisibility(View.VISIBLE);
					((ChatGroupMsgViewAdapter.SendFailImgViewHolder)audioViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_AUDIO, _entity.getLocalChatMsgId(), _entity.getGroupId(), _entity.getDuration(), _entity.getFilePath());
					break;
				case 2:
					audioViewHolder.sendingStatus.setVisibility(View.VISIBLE);
					audioViewHolder.ivSendFail.setVisibility(View.GONE);
					break;
				default:
					audioViewHolder.sendingStatus.setVisibility(View.GONE);
					audioViewHolder.ivSendFail.setVisibility(View.GONE);
					break;
			}
		}
		
		((ChatGroupMsgViewAdapter.AvatarViewHolder) audioViewHolder.avatarView.getTag()).accountId = _entity.getAccountId();
		// The label is cleared for recycled rows and is refilled only when a file path exists and
		// the duration is non-zero.
		audioViewHolder.tvAudio.setText("");
		int duration = _entity.getDuration();
		// A positive duration counts as a ready clip; zero or negative makes the bubble pulse
		// instead.
		if (duration > 0) {
			// Leftover drawables and animations from a recycled row are cleared before the new
			// state is applied.
			audioViewHolder.ivAudio.clearAnimation();
			audioViewHolder.ivAudio.setImageDrawable(null);
			audioViewHolder.bgImg.clearAnimation();
			if (_entity.getPlayingStatus()) {
				if (msgType == 2)
					audioViewHolder.ivAudio.setImageResource(R.drawable.audio_left_anim);
				else
					audioViewHolder.ivAudio.setImageResource(R.drawable.audio_right_anim);
				// The cast relies on audio_left_anim and audio_right_anim being frame-animation
				// drawables.
				AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.ivAudio.getDrawable();
				frameAnimation.start();
			} else {
				if (_entity.getMsgType() == 2)
					audioViewHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
				else
					audioViewHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
			}
			if(_entity.getMsgType() == 2){
				// A played value of 1 shows the playedTxt view; any other value hides it.
				if(_entity.getPlayed() ==1){
					audioViewHolder.playedTxt.setVisibility(View.VISIBLE);
				}else{
					audioViewHolder.playedTxt.setVisibility(View.GONE);
				}
				// downloadImg is set only by the left layout's holder, so this guard keeps the
				// branch to views built on that path.
				if(audioViewHolder.downloadImg!=null){
					if(_entity.isDownloading()){
						audioViewHolder.downloadImg.setVisibility(View.VISIBLE);
						audioViewHolder.downloadImg.setImageResource(R.drawable.audio_chat_bubble_download);
						AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.downloadImg.getDrawable();
						frameAnimation.start();
					}else{
						audioViewHolder.downloadImg.clearAnimation();
						audioViewHolder.downloadImg.setImageDrawable(null);
						audioViewHolder.downloadImg.setVisibility(View.GONE);
					}
				}
			}
		} else {
			audioViewHolder.ivAudio.setImageDrawable(null);
			audioViewHolder.bgImg.setImageDrawable(null);
			// Alpha goes from 0.5 to 1.0 over 1000 ms, and a repeat count of -1 with REVERSE makes
			// it fade back and forth with no end.
			Animation bubbleAn = new AlphaAnimation(0.5f, 1.0f);
			bubbleAn.setDuration(1000);
			bubbleAn.setRepeatCount(-1);
			bubbleAn.setRepeatMode(Animation.REVERSE);
			audioViewHolder.bgImg.setAnimation(bubbleAn);
		}
		if(_entity.getFilePath()!=null){
			ViewGroup.LayoutParams params = audioViewHolder.bgImg.getLayoutParams();
			// Width comes from ChatService.getChatAudioWidth(duration) in dp, converted to pixels
			// for this context's screen density.
			params.width = Common.dip2px(_context, ChatService.getChatAudioWidth(duration));
			audioViewHolder.bgImg.setLayoutParams(params);
			if(duration != 0){
				audioViewHolder.tvAudio.setText(String.format(_context.getString(R.string.chat_audio_format), duration));

			}			
			// The click listener reads these fields to find the file, list position, content type
			// and local message id of the tapped bubble.
			ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder)audioViewHolder.bgImg.getTag();
			subHolder.uri = _entity.getFilePath();
			subHolder.position = _position;
			subHolder.msgContentType = ChatGlobal.CHAT_TYPE_AUDIO;
			subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		}

		convertView = _convertView;
	}
	
	public View getConvertView(){
		return convertView;
	}
	
}
