/*
 * Builds or recycles the list row for one shared-post chat message and fills it from a
 * ChatPrivateMsgModel. The constructor does all the work. With no view to reuse, it inflates the
 * left layout for msgType 4 or the right layout for any other type, gathers the child views into a
 * SharedPostHolder, and attaches listeners and tag holders. When a view is passed in, its stored
 * holder is used instead. Binding then sets the time, the avatar, the send status (right side
 * only), the share_title text, the title line and the picture, and writes per-row data into the
 * bubble's tag; the caller gets the bound view from getConvertView.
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
import com.lorsato.w.adapter.chat.ChatPrivateMsgViewAdapter;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateSharedPostMsg {
	/**
	 * Holds the inflated or recycled row once the constructor finishes; it is the only state the
	 * object keeps.
	 */
	private View convertView;

	public PrivateSharedPostMsg(Context context, View convertView,
			ChatPrivateMsgModel entity, LayoutInflater mInflater,
			View.OnClickListener myimgBtnListener,
			View.OnClickListener myuserHeadBtnListener,
			View.OnLongClickListener myOnLongClickListener,
			View.OnClickListener sendFailImgBtnListener, String toAvatarUri,
			String fromAvatarUri, int position) {
		
		int msgType = entity.getMsgType();
		ChatPrivateMsgViewAdapter.SharedPostHolder sharedPostHolder;
		// A null convertView means nothing can be recycled, so a fresh layout and holder are
		// built. The listeners and tag objects attached in this branch stay with the view through
		// later reuse, and only their fields are rewritten on each bind.
		if (convertView == null) {
			if (msgType == 4) {
				// Inflating with a null parent and attachToRoot false returns the row detached,
				// leaving the list to add it.
				convertView = mInflater.inflate(R.layout.chat_private_item_msg_shared_post_left,
						null, false);
				sharedPostHolder = new ChatPrivateMsgViewAdapter.SharedPostHolder();
				sharedPostHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				sharedPostHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
				sharedPostHolder.ivSharedImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
				sharedPostHolder.tvSharedContent = (TextView)convertView.findViewById(R.id.tv_sharedContent);
				sharedPostHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
				sharedPostHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
				
			} else {
				convertView = mInflater.inflate(R.layout.chat_private_item_msg_shared_post_right,
						null, false);
				sharedPostHolder = new ChatPrivateMsgViewAdapter.SharedPostHolder();
				sharedPostHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				sharedPostHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
				sharedPostHolder.ivSharedImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
				sharedPostHolder.tvSharedContent = (TextView)convertView.findViewById(R.id.tv_sharedContent);
				sharedPostHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
				sharedPostHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
				sharedPostHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
				sharedPostHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
				
				// Only the right layout looks up the send-status views, so the fail-icon listener
				// and its SendFailImgViewHolder tag are attached only in this branch.
				sharedPostHolder.ivSendFail.setOnClickListener(sendFailImgBtnListener);
				sharedPostHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
			}
			
			sharedPostHolder.bubbleLayout.setOnLongClickListener(myOnLongClickListener);
			
			sharedPostHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
			sharedPostHolder.bubbleLayout.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());
			
			sharedPostHolder.bubbleLayout.setOnClickListener(myimgBtnListener);
			sharedPostHolder.avatarView.setOnClickListener(myuserHeadBtnListener);
			
			// Storing the holder on the row lets a later call that receives this view skip
			// inflation and the findViewById lookups.
			convertView.setTag(sharedPostHolder);
		} else {
			sharedPostHolder = (ChatPrivateMsgViewAdapter.SharedPostHolder)convertView.getTag();
		}

		// Only the value 1 shows the time, formatted as HH:mm by Common.getChatLineTime. Any other
		// value hides the time, so a recycled row that showed one before does not keep it.
		if (entity.getNeedShowTime() == 1) {
			sharedPostHolder.tvSendTime.setVisibility(View.VISIBLE);
			sharedPostHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(),
					"HH:mm", false));
		} else {
			sharedPostHolder.tvSendTime.setVisibility(View.GONE);
		}
		
		// Set Avatar or HeadIcon
		if (msgType == 4) {
			ImageLoaderUtil.getInstance().displayImage(toAvatarUri,
					sharedPostHolder.avatarView,
					ImageLoaderUtil
							.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getInstance().displayImage(fromAvatarUri,
					sharedPostHolder.avatarView,
					ImageLoaderUtil
							.getAvatarDisplayImageOptionsForCircleView());
			// Every listed getSuccess value sets both status views, so a recycled row does not
			// carry over a progress bar or fail icon; values other than 0, 1 and 2 hide both.
			switch (entity.getSuccess()) {
			case 1:
				sharedPostHolder.sendingStatus.setVisibility(View.GONE);
				sharedPostHolder.ivSendFail.setVisibility(View.GONE);
				break;

			case 2:
				sharedPostHolder.sendingStatus.setVisibility(View.VISIBLE);
				sharedPostHolder.ivSendFail.setVisibility(View.GONE);
				break;

			// Besides showing the fail icon, this case stores a WaitingMsgPrivateModel on the
			// icon's tag, built from the local message id, the recipient account id and the raw
			// text. The listener set on the icon receives this view when clicked and can read that
			// data from the tag.
			case 0:
				sharedPostHolder.sendingStatus.setVisibility(View.GONE);
				sharedPostHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatPrivateMsgViewAdapter.SendFailImgViewHolder) sharedPostHolder.ivSendFail
						.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(
						ChatGlobal.CHAT_TYPE_SHARED_POST,
						entity.getLocalChatMsgId(), entity.getToAccountId(),
						0, entity.getText());
				break;

			default:
				sharedPostHolder.sendingStatus.setVisibility(View.GONE);
				sharedPostHolder.ivSendFail.setVisibility(View.GONE);
				break;
			}
		}

		// Set fromAccountId for the avatarView
		((ChatPrivateMsgViewAdapter.AvatarViewHolder) sharedPostHolder.avatarView.getTag()).accountId = entity
				.getFromAccountId();

		//Set tvSharedContent
		try {
			// The message text is parsed as a JSON object. On invalid JSON the exception is
			// printed and binding goes on with the title and picture steps. The content view is
			// set only when share_title exists and is not JSON null.
			JSONObject obj = new JSONObject(entity.getText());
			if(!obj.isNull("share_title")) {
				String shareTitle = obj.getString("share_title");
				sharedPostHolder.tvSharedContent.setText(shareTitle);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		//文字标题
		ChatService.addImgToTxtView(context, sharedPostHolder.tvTitle,
				entity.getBonus(), context.getString(R.string.chat_shared_post));

		//Set ivSharedImg
		String sharedFilePath = entity.getFilePath();
		// TextUtils.isEmpty treats both null and an empty string as no picture. A real path is
		// first turned into a full URL by Common.getImageUrl.
		if(!TextUtils.isEmpty(sharedFilePath)) {
			String uri = Common.getImageUrl(sharedFilePath);
			
			ImageLoaderUtil
			.getInstance()
			.displayImage(
					uri,
					sharedPostHolder.ivSharedImg,
					ImageLoaderUtil
					.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(
							(byte) 6));
		} else {
			// An empty path shows the options' empty-uri image, not the previous row's picture.
			ImageLoaderUtil.getInstance().displayImage(null, sharedPostHolder.ivSharedImg,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
		}
		
		// Set SubViewPropertyHolder for the bubbleLayout
		ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) sharedPostHolder.bubbleLayout
				.getTag();
		// These fields are rewritten on every bind because the tag object is shared across reuses.
		// The bubble's click and long-click listeners receive the bubble view, so they read the
		// current row's path (possibly null), position, type and local id from it.
		subHolder.uri = sharedFilePath;
		subHolder.position = position;
		subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_POST;
		subHolder.localChatMsgId = entity.getLocalChatMsgId();

		// The parameter may now point at a newly inflated view, so it is copied to the field for
		// getConvertView.
		this.convertView = convertView;
	}

	/**
	 * Returns the row bound by the constructor, for the adapter to display.
	 */
	public View getConvertView() {
		return convertView;
	}

}
