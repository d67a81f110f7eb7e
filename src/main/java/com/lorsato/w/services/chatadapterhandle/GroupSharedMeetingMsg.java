/*
 * Binds one group chat row that shares a meeting. Message type 6 is drawn as a received bubble on
 * the left with the sender's name; any other type is the user's own bubble on the right, with
 * send-progress and send-failed indicators. The constructor inflates and wires a
 * SharedMeetingHolder on first use, or takes it from a recycled view's tag. It then fills in the
 * time, avatar and send status. Next come the title, passed with the message's bonus to
 * ChatService.addImgToTxtView, a description from the start time and address or from a plain
 * description, and the preview image. Row data is written into holders tagged on the avatar,
 * bubble and failure icon, which the listeners passed in receive as the clicked view.
 */
package com.lorsato.w.services.chatadapterhandle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.chat.ChatGroupMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
	分享的是meeting
 *
 */

public class GroupSharedMeetingMsg {

	private View convertView ;
	
	public GroupSharedMeetingMsg(Context _context,View _convertView,ChatMsgModel _entity, LayoutInflater _mInflater,
			View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener,
			View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener,
			View.OnClickListener _sendFailClickListener,String _selfAvatarUri,int _position){

		int msgType = _entity.getMsgType();
		ChatGroupMsgViewAdapter.SharedMeetingHolder sharedMeetingHolder ;
		if(_convertView == null){
			// Layout direction is fixed at inflation from msgType, so a recycled view must come
			// from a row of the same direction. The send-side holder leaves tvUserName null, and
			// the receive-side holder leaves sendingStatus and ivSendFail null.
			if(msgType == 6){
				// receive
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_meeting_left, null, false);
				
				sharedMeetingHolder = new ChatGroupMsgViewAdapter.SharedMeetingHolder();
				sharedMeetingHolder.tvSendTime = (TextView)_convertView.findViewById(R.id.tv_sendtime); 
				sharedMeetingHolder.tvUserName = (TextView)_convertView.findViewById(R.id.tv_username);
				sharedMeetingHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead) ;
				sharedMeetingHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
				sharedMeetingHolder.tvSharedContent = (TextView)_convertView.findViewById(R.id.tv_sharedContent);
				sharedMeetingHolder.tvDescription = (TextView)_convertView.findViewById(R.id.tv_sharedDescription);

				sharedMeetingHolder.bubbleLayout = (LinearLayout)_convertView.findViewById(R.id.bubbleLayout);

				// Avatar long-click is wired only for received messages.
				sharedMeetingHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
				
			} else {
				// send
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_meeting_right, null, false);
				
				sharedMeetingHolder = new ChatGroupMsgViewAdapter.SharedMeetingHolder();
				sharedMeetingHolder.tvSendTime = (TextView)_convertView.findViewById(R.id.tv_sendtime);
				sharedMeetingHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead) ;
				sharedMeetingHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
				sharedMeetingHolder.tvSharedContent = (TextView)_convertView.findViewById(R.id.tv_sharedContent);
				sharedMeetingHolder.tvDescription = (TextView)_convertView.findViewById(R.id.tv_sharedDescription);

				sharedMeetingHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
				sharedMeetingHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);

				sharedMeetingHolder.bubbleLayout = (LinearLayout)_convertView.findViewById(R.id.bubbleLayout);

				// The failure icon gets its own tag holder, which is filled with the message to
				// resend when the status is 0.
				sharedMeetingHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				sharedMeetingHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
			}
			// Listeners and tag holders shared by both directions are attached once, at inflation;
			// later binds only update the holders' fields.
			sharedMeetingHolder.bubbleLayout.setOnLongClickListener(_longClickListener);
			sharedMeetingHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
			sharedMeetingHolder.bubbleLayout.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
			sharedMeetingHolder.bubbleLayout.setOnClickListener(_clickListener);
			sharedMeetingHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(sharedMeetingHolder);
		}else{
			sharedMeetingHolder = (ChatGroupMsgViewAdapter.SharedMeetingHolder)_convertView.getTag();
		}

		// set  time
		if(_entity.getNeedShowTime() == 1){
			sharedMeetingHolder.tvSendTime.setVisibility(View.VISIBLE) ;
			sharedMeetingHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			sharedMeetingHolder.tvSendTime.setVisibility(View.GONE);
		}

		//set username
		if (msgType == 6) {
			sharedMeetingHolder.tvUserName.setText(_entity.getName());
		}
		
		// set user head and status
		if (msgType == 6) {
			// friend
			// 加载对方头像
			if (Validator.isEmpty(_entity.getAvatarUri())) {
				// When the message has no avatar URI, one is built from the account id and its
				// stored avatar version. It is saved back on the entity, so the next bind of the
				// same entity skips the lookup.
				int avatarVersion = AccountDao.getAvatarVersion(_entity.getAccountId());
				String comAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_entity.getAccountId(), avatarVersion);
				_entity.setAvatarUri(comAvatarUri);
			}

			ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), sharedMeetingHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			//self avatar
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, sharedMeetingHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// A status of 0 shows the failure icon, 2 shows the progress bar, and 1 or any other
			// value hides both.
			switch(_entity.getSuccess()){
				case 0 : { // send failed
					// On failure, the icon's tag gets a WaitingMsgModel built from the
					// shared-meeting chat type, the local message id, the group id, 0 and the raw
					// JSON text.
					sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
					sharedMeetingHolder.ivSendFail.setVisibility(View.VISIBLE);
					((ChatGroupMsgViewAdapter.SendFailImgViewHolder)sharedMeetingHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING,_entity.getLocalChatMsgId(),_entity.getGroupId(),
							0,_entity.getText());
				} break;
				case 2: { // sending
					sharedMeetingHolder.sendingStatus.setVisibility(View.VISIBLE);
					sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
				} break;
				case 1: { // sent
					sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
					sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
				} break;
				default: {
					sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
					sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
				} break;
			}
		}
		((ChatGroupMsgViewAdapter.AvatarViewHolder) sharedMeetingHolder.avatarView.getTag()).accountId = _entity.getAccountId();

		// set text - json
		try {
			// The text is parsed as a JSON object. If parsing fails, the exception is only printed
			// and the title and description views keep their earlier text.
			JSONObject obj = new JSONObject(_entity.getText());
			// A missing or JSON-null share_title shows the shared id in decimal instead, e.g. 42
			// becomes "42".
			if(!obj.isNull("share_title")){
				String shareTitle = obj.getString("share_title");

				// Unlike the shared-group row, the title is substituted into the meeting format
				// resource even when it is empty. The result is handed with getBonus to
				// ChatService.addImgToTxtView rather than being set directly here.
				shareTitle = String.format(_context.getResources().getString(R.string.chat_shared_meeting),shareTitle);
				ChatService.addImgToTxtView(_context,sharedMeetingHolder.tvSharedContent,_entity.getBonus(),shareTitle);
			}else{
				sharedMeetingHolder.tvSharedContent.setText(Long.toString(_entity.getSharedId()));
			}

			// Start time and address are used only when both are present. Otherwise
			// share_description is used, and if that is also absent the description is cleared.
			if(!obj.isNull("share_start_time") && !obj.isNull("share_address")){//start time and address
				String shareString = _context.getString(R.string.chat_group_share_meeting_content);
				
				// The start time is read with getLong and formatted with the meeting date format
				// resource. It is passed together with the address as the two format arguments of
				// the content template. A value that cannot be read as a long throws
				// JSONException, which leaves the description unchanged.
				shareString = String.format(shareString, DateFormatUtil.getDateTime(obj.getLong("share_start_time"), 
					_context.getString(R.string.meeting_share_date_format), _context),
					obj.getString("share_address")
				);
				
				sharedMeetingHolder.tvDescription.setText(shareString);
			}else if(!obj.isNull("share_description")){
				sharedMeetingHolder.tvDescription.setText(obj.getString("share_description"));
			}else{
				sharedMeetingHolder.tvDescription.setText("");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException _e){
			_e.printStackTrace();
		}

		String sharedMeetingFilePath = _entity.getFilePath();

		// An empty path shows the options' empty-uri image, not the previous row's picture.
		if(!TextUtils.isEmpty(sharedMeetingFilePath)){
			// A non-empty path is turned into a loadable URL by Common.getImageUrl. Both branches
			// use the meeting-section display options.
			String uri = Common.getImageUrl(sharedMeetingFilePath);
			ImageLoaderUtil.getInstance().displayImage(uri, sharedMeetingHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_MEETING));
		}else{
			ImageLoaderUtil.getInstance().displayImage(null, sharedMeetingHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_MEETING));
		}

		// datastruct for touch
		ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
		// The bubble's tag carries the file path, list position, content type and local message id
		// to the bubble's click and long-click listeners through the clicked view.
		subHolder.uri = sharedMeetingFilePath;
		subHolder.position = _position;
		subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_MEETING;
		subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		

		// Stored for getConvertView, whether the view was inflated here or recycled.
		this.convertView = _convertView ;
	}
	
	public View getConvertView(){
		return this.convertView ;
	}
	
}
