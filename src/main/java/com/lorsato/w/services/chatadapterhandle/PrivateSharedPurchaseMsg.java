/*
 * Builds or recycles the list row for one shared-purchase chat message and fills it from a
 * ChatPrivateMsgModel, following the same steps as the shared-post row. A null view leads to
 * inflating the left layout for msgType 3 or the right layout for any other type. The child views
 * go into a SharedPurchaseHolder, and listeners and tag holders are attached once; a non-null view
 * supplies its stored holder instead. Binding then sets the time, the avatar, the send status on
 * the right side, the title and description from the JSON text, and the picture, and stores row
 * data on the bubble's tag. getConvertView hands the bound view back.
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

public class PrivateSharedPurchaseMsg {
	/**
	 * Holds the inflated or recycled row after construction; the object keeps no other state.
	 */
	private View convertView;

	public PrivateSharedPurchaseMsg(Context context, View convertView,
			ChatPrivateMsgModel entity, LayoutInflater mInflater,
			View.OnClickListener myimgBtnListener,
			View.OnClickListener myuserHeadBtnListener,
			View.OnLongClickListener myOnLongClickListener,
			View.OnClickListener sendFailImgBtnListener, String toAvatarUri,
			String fromAvatarUri, int position) {
		
		int msgType = entity.getMsgType();
		ChatPrivateMsgViewAdapter.SharedPurchaseHolder sharedPurchaseHolder;
		// Only a null convertView causes inflation. The listeners and tag holders attached here
		// persist with the view, and later binds only overwrite their fields.
		if (convertView == null) {
			if (msgType == 3) {
				convertView = mInflater.inflate(R.layout.chat_private_item_msg_shared_purchase_left,
						null, false);
				sharedPurchaseHolder = new ChatPrivateMsgViewAdapter.SharedPurchaseHolder();
				sharedPurchaseHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				sharedPurchaseHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
				sharedPurchaseHolder.ivSharedImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
				sharedPurchaseHolder.tvSharedContent = (TextView)convertView.findViewById(R.id.tv_sharedContent);
				sharedPurchaseHolder.tvDescription = (TextView)convertView.findViewById(R.id.tv_sharedDescription);
				sharedPurchaseHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
				
			} else {
				// The right layout also has a progress bar and a fail icon, which the left branch
				// never looks up.
				convertView = mInflater.inflate(R.layout.chat_private_item_msg_shared_purchase_right,
						null, false);
				sharedPurchaseHolder = new ChatPrivateMsgViewAdapter.SharedPurchaseHolder();
				sharedPurchaseHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				sharedPurchaseHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
				sharedPurchaseHolder.ivSharedImg = (ImageView) convertView.findViewById(R.id.iv_sharedPicContent);
				sharedPurchaseHolder.tvSharedContent = (TextView)convertView.findViewById(R.id.tv_sharedContent);
				sharedPurchaseHolder.tvDescription = (TextView)convertView.findViewById(R.id.tv_sharedDescription);
				sharedPurchaseHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
				sharedPurchaseHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
				sharedPurchaseHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
				
				// The fail-icon listener and its SendFailImgViewHolder tag exist only on
				// right-side rows, matching the send-status switch below.
				sharedPurchaseHolder.ivSendFail.setOnClickListener(sendFailImgBtnListener);
				sharedPurchaseHolder.ivSendFail.setTag(new ChatPrivateMsgViewAdapter.SendFailImgViewHolder());
			}
			
			sharedPurchaseHolder.bubbleLayout.setOnLongClickListener(myOnLongClickListener);
			
			sharedPurchaseHolder.avatarView.setTag(new ChatPrivateMsgViewAdapter.AvatarViewHolder());
			sharedPurchaseHolder.bubbleLayout.setTag(new ChatPrivateMsgViewAdapter.SubViewPropertyHolder());
			
			sharedPurchaseHolder.bubbleLayout.setOnClickListener(myimgBtnListener);
			sharedPurchaseHolder.avatarView.setOnClickListener(myuserHeadBtnListener);
			
			// The holder is kept on the row so a reused view skips inflation and the findViewById
			// lookups.
			convertView.setTag(sharedPurchaseHolder);
		} else {
			sharedPurchaseHolder = (ChatPrivateMsgViewAdapter.SharedPurchaseHolder)convertView.getTag();
		}

		// Only the value 1 shows the HH:mm time from Common.getChatLineTime; any other value hides
		// it, clearing a time left by a previous message.
		if (entity.getNeedShowTime() == 1) {
			sharedPurchaseHolder.tvSendTime.setVisibility(View.VISIBLE);
			sharedPurchaseHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(),
					"HH:mm", false));
		} else {
			sharedPurchaseHolder.tvSendTime.setVisibility(View.GONE);
		}
		
		// Set Avatar or HeadIcon
		if (msgType == 3) {
			ImageLoaderUtil.getInstance().displayImage(toAvatarUri,
					sharedPurchaseHolder.avatarView,
					ImageLoaderUtil
							.getAvatarDisplayImageOptionsForCircleView());
		} else {
			ImageLoaderUtil.getInstance().displayImage(fromAvatarUri,
					sharedPurchaseHolder.avatarView,
					ImageLoaderUtil
							.getAvatarDisplayImageOptionsForCircleView());
			// Each case sets both the progress bar and the fail icon, so no status from a
			// previously bound message remains; unlisted values hide both.
			switch (entity.getSuccess()) {
			case 1:
				sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
				sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
				break;

			case 2:
				sharedPurchaseHolder.sendingStatus.setVisibility(View.VISIBLE);
				sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
				break;

			// The fail icon's tag receives a WaitingMsgPrivateModel with the purchase type, local
			// message id, recipient account id and raw text. The click listener on the icon
			// receives this view and can read that data from the tag.
			case 0:
				sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
				sharedPurchaseHolder.ivSendFail.setVisibility(View.VISIBLE);
				((ChatPrivateMsgViewAdapter.SendFailImgViewHolder) sharedPurchaseHolder.ivSendFail
						.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(
						ChatGlobal.CHAT_TYPE_SHARED_PURCHASE,
						entity.getLocalChatMsgId(), entity.getToAccountId(),
						0, entity.getText());
				break;

			default:
				sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
				sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
				break;
			}
		}

		// Set fromAccountId for the avatarView
		((ChatPrivateMsgViewAdapter.AvatarViewHolder) sharedPurchaseHolder.avatarView.getTag()).accountId = entity
				.getFromAccountId();

		//Set tvSharedContent
		try {
			// Invalid JSON throws here, is printed, and skips both the title and the description;
			// the picture and bubble-tag steps still run.
			JSONObject obj = new JSONObject(entity.getText());
			if(!obj.isNull("share_title")) {
				String shareTitle = obj.getString("share_title");
				// The resource string acts as the format pattern, with the title as its argument.
				// The result goes through ChatService.addImgToTxtView together with the bonus
				// value instead of a plain setText.
				shareTitle = String.format(context.getResources().getString(R.string.chat_shared_purchase), shareTitle);
				ChatService.addImgToTxtView(context, sharedPurchaseHolder.tvSharedContent,
						entity.getBonus(), shareTitle);
				
			} else {
				// Without a usable share_title, the view shows the shared id in decimal; for
				// example, an id of 1024 displays as "1024".
				sharedPurchaseHolder.tvSharedContent.setText(Long.toString(entity.getSharedId()));
			}
			
			// share_description is optional. When it is absent the description view is cleared.
			if(!obj.isNull("share_description")) {
				String shareDes = obj.getString("share_description");
				sharedPurchaseHolder.tvDescription.setText(shareDes);
			} else {
				sharedPurchaseHolder.tvDescription.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		//Set ivSharedImg
		String sharedFilePath = entity.getFilePath();
		// Both null and empty paths count as no picture. A real path becomes a full URL through
		// Common.getImageUrl before it is loaded.
		if(!TextUtils.isEmpty(sharedFilePath)) {
			String uri = Common.getImageUrl(sharedFilePath);
			

			ImageLoaderUtil
			.getInstance()
			.displayImage(
					uri,
					sharedPurchaseHolder.ivSharedImg,
					ImageLoaderUtil
					.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(
							(byte) 4));
		} else {
			// An empty path shows the options' empty-uri image, not the previous row's picture.
			ImageLoaderUtil.getInstance().displayImage(null, sharedPurchaseHolder.ivSharedImg,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT));
		}
		
		// Set SubViewPropertyHolder for the bubbleLayout
		ChatPrivateMsgViewAdapter.SubViewPropertyHolder subHolder = (ChatPrivateMsgViewAdapter.SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout
				.getTag();
		// The shared tag object is updated on every bind, so the bubble's click and long-click
		// listeners, which receive the bubble view, read this row's path (possibly null),
		// position, type and local id.
		subHolder.uri = sharedFilePath;
		subHolder.position = position;
		subHolder.msgContentType = ChatGlobal.CHAT_TYPE_SHARED_PURCHASE;
		subHolder.localChatMsgId = entity.getLocalChatMsgId();

		// Copies the possibly newly inflated view to the field so getConvertView returns it.
		this.convertView = convertView;
	}

	/**
	 * Returns the row that the constructor bound, for the adapter to show.
	 */
	public View getConvertView() {
		return convertView;
	}

}
