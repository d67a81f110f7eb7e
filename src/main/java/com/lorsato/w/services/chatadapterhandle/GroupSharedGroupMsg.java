/*
 * Binds one group chat row that shares a group. Message type 5 is drawn as a received bubble on
 * the left with the sender's name; any other type is the user's own bubble on the right, with
 * send-progress and send-failed indicators. The constructor inflates and wires a SharedGroupHolder
 * on first use, or takes it from a recycled view's tag. It then fills in the time, avatar, send
 * status, the title and description parsed from the message's JSON text, and the preview image.
 * Row data is written into holders tagged on the avatar, bubble and failure icon, which the
 * listeners passed in receive as the clicked view.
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
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *	分享 私人拼
 */

public class GroupSharedGroupMsg {

	private View convertView ;
	
	public GroupSharedGroupMsg(Context _context,View _convertView,ChatMsgModel _entity, LayoutInflater _mInflater,
			View.OnClickListener _clickListener, View.OnClickListener _avatarClickListener,
			View.OnLongClickListener _avatarLongClickListener, View.OnLongClickListener _longClickListener,
			View.OnClickListener _sendFailClickListener,String _selfAvatarUri,int _position){

		int msgType = _entity.getMsgType();
		ChatGroupMsgViewAdapter.SharedGroupHolder sharedGroupHolder ;
		// Layout direction is fixed at inflation from msgType, so a recycled view must come from a
		// row of the same direction. The send-side holder leaves tvUserName null, and the
		// receive-side holder leaves sendingStatus and ivSendFail null.
		if(_convertView == null){
			if(msgType == 5){
				// receive
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_group_left, null, false);
				
				sharedGroupHolder = new ChatGroupMsgViewAdapter.SharedGroupHolder();
				sharedGroupHolder.tvSendTime = (TextView)_convertView.findViewById(R.id.tv_sendtime); 
				sharedGroupHolder.tvUserName = (TextView)_convertView.findViewById(R.id.tv_username);
				sharedGroupHolder.tvDescription = (TextView)_convertView.findViewById(R.id.tv_sharedDes);
				sharedGroupHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead) ;
				sharedGroupHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
				sharedGroupHolder.tvSharedContent = (TextView)_convertView.findViewById(R.id.tv_sharedContent);
				sharedGroupHolder.bubbleLayout = (LinearLayout)_convertView.findViewById(R.id.bubbleLayout);

				// Avatar long-click is wired only for received messages.
				sharedGroupHolder.avatarView.setOnLongClickListener(_avatarLongClickListener);
				
			} else {
				// send
				_convertView = _mInflater.inflate(R.layout.chat_item_msg_shared_group_right, null, false);
				
				sharedGroupHolder = new ChatGroupMsgViewAdapter.SharedGroupHolder();
				sharedGroupHolder.tvSendTime = (TextView)_convertView.findViewById(R.id.tv_sendtime); 
				sharedGroupHolder.tvDescription = (TextView)_convertView.findViewById(R.id.tv_sharedDes);
				sharedGroupHolder.avatarView = (CircleImageView) _convertView.findViewById(R.id.iv_userhead) ;
				sharedGroupHolder.ivSharedImg = (ImageView) _convertView.findViewById(R.id.iv_sharedPicContent);
				sharedGroupHolder.tvSharedContent = (TextView)_convertView.findViewById(R.id.tv_sharedContent);

				sharedGroupHolder.sendingStatus = (ProgressBar) _convertView.findViewById(R.id.iv_sendingIndicator);
				sharedGroupHolder.ivSendFail = (ImageView) _convertView.findViewById(R.id.iv_sendFailMsg);

				sharedGroupHolder.bubbleLayout = (LinearLayout)_convertView.findViewById(R.id.bubbleLayout);

				// The failure icon gets its own tag holder, which is filled with the message to
				// resend when the status is 0.
				sharedGroupHolder.ivSendFail.setOnClickListener(_sendFailClickListener);
				sharedGroupHolder.ivSendFail.setTag(new ChatGroupMsgViewAdapter.SendFailImgViewHolder());
			}
			// Listeners and tag holders shared by both directions are attached once, at inflation;
			// later binds only update the holders' fields.
			sharedGroupHolder.bubbleLayout.setOnLongClickListener(_longClickListener);
			sharedGroupHolder.avatarView.setTag(new ChatGroupMsgViewAdapter.AvatarViewHolder());
			sharedGroupHolder.bubbleLayout.setTag(new ChatGroupMsgViewAdapter.SubViewPropertyHolder());
			sharedGroupHolder.bubbleLayout.setOnClickListener(_clickListener);
			sharedGroupHolder.avatarView.setOnClickListener(_avatarClickListener);

			_convertView.setTag(sharedGroupHolder);
		}else{
			sharedGroupHolder = (ChatGroupMsgViewAdapter.SharedGroupHolder)_convertView.getTag();
		}

		// set  time
		if(_entity.getNeedShowTime() == 1){
			sharedGroupHolder.tvSendTime.setVisibility(View.VISIBLE) ;
			sharedGroupHolder.tvSendTime.setText(Common.getChatLineTime(_entity.getTime(), "HH:mm", false));
		} else {
			sharedGroupHolder.tvSendTime.setVisibility(View.GONE);
		}

		//set username
		if (msgType == 5) {
			sharedGroupHolder.tvUserName.setText(_entity.getName());
		}
		
		// set user head and status
		if (msgType == 5) {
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

			ImageLoaderUtil.getInstance().displayImage(_entity.getAvatarUri(), sharedGroupHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		} else {
			//self avatar
			ImageLoaderUtil.getInstance().displayImage(_selfAvatarUri, sharedGroupHolder.avatarView,ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			// A status of 0 shows the failure icon, 2 shows the progress bar, and 1 or any other
			// value hides both.
			switch(_entity.getSuccess()){
				case 0 : { // send failed
					// On failure, the icon's tag gets a WaitingMsgModel built from the
					// shared-group chat type, the local message id, the group id, 0 and the raw
					// JSON text.
					sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
					sharedGroupHolder.ivSendFail.setVisibility(View.VISIBLE);
					((ChatGroupMsgViewAdapter.SendFailImgViewHolder)sharedGroupHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP,_entity.getLocalChatMsgId(),_entity.getGroupId(),
							0,_entity.getText());
				} break;
				case 2: { // sending
					sharedGroupHolder.sendingStatus.setVisibility(View.VISIBLE);
					sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
				} break;
				case 1: { // sent
					sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
					sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
				} break;
				default: {
					sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
					sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
				} break;
			}
		}
		((ChatGroupMsgViewAdapter.AvatarViewHolder) sharedGroupHolder.avatarView.getTag()).accountId = _entity.getAccountId();

		// set text - json
		try {
			// The text is parsed as a JSON object. If parsing fails, the exception is only printed
			// and the title and description views keep their earlier text.
			JSONObject obj = new JSONObject(_entity.getText());
			// A missing or JSON-null share_title shows the shared id in decimal instead, e.g. 42
			// becomes "42".
			if(!obj.isNull("share_title")){
				String shareTitle = obj.getString("share_title");
				// An empty title uses a fixed string resource; a non-empty one is substituted into
				// a format resource with String.format.
				if(Validator.isEmpty(shareTitle)){
					shareTitle =  _context.getResources().getString(R.string.chat_shared_group_empty_title);
				}else{
					shareTitle = String.format(_context.getResources().getString(R.string.chat_shared_group_not_empty_title),shareTitle);
				}
				sharedGroupHolder.tvSharedContent.setText(shareTitle);
			}else{
				sharedGroupHolder.tvSharedContent.setText(Long.toString(_entity.getSharedId()));
			}

			// With no description key, tvDescription is cleared.
			if(!obj.isNull("share_description")){
				sharedGroupHolder.tvDescription.setText(obj.getString("share_description"));
			}else{
				sharedGroupHolder.tvDescription.setText("");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException _e){
			_e.printStackTrace();
		}

		// set image
		String shared_file_Path = _entity.getFilePath();

		// An empty path shows the options' empty-uri image, not the previous row's picture.
		if(!TextUtils.isEmpty(shared_file_Path)){
			String uri;
			// A non-empty path is turned into a loadable URL by Common.getImageUrl. Both branches
			// use the group-section display options.
			uri = Common.getImageUrl(shared_file_Path);
			ImageLoaderUtil.getInstance().displayImage(uri, sharedGroupHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_GROUP));
		}else{
			ImageLoaderUtil.getInstance().displayImage(null, sharedGroupHolder.ivSharedImg,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_GROUP));
		}
		
		// datastruct for touch
		ChatGroupMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatGroupMsgViewAdapter.SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
		// The bubble's tag carries the file path, list position, content type and local message id
		// to the bubble's click and long-click listeners through the clicked view.
		subHolder.uri = shared_file_Path;
		subHolder.position = _position;
		subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_GROUP;
		subHolder.localChatMsgId = _entity.getLocalChatMsgId();
		

		// Stored for getConvertView, whether the view was inflated here or recycled.
		this.convertView = _convertView ;
	}
	
	public View getConvertView(){
		return this.convertView ;
	}
	
}
