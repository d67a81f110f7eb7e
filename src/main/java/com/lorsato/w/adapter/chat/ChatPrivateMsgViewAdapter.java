/*
 * Feeds a list view with one row per private chat message and keeps the visible rows in step with
 * sending, downloading and playback events. getView picks a row builder by the message's content
 * type and hands it the shared click, avatar, long-press and resend listeners. Those listeners
 * later find their message through the SubViewPropertyHolder tag (uri, data index, content type,
 * local id) on the row's content view. The public change* methods do nothing until getView has
 * stored the parent list view; after that they scan only the on-screen children and update the
 * first row whose tag matches a file path or local message id. A long press records the message
 * index in globalPosition and opens one lazily built popup whose copy, retract and forward actions
 * read that index when tapped.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.PhotoViewPagerActivity;
import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.activity.chat.ChatClosedViewActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.chat.ChatSelectGroupShareActivity;
import com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatImgForPhotoViewPagerModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.WaitingMsgPrivateModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateAction;
import com.lorsato.w.pdu.c2s.C2S_LuckyMoneyAction;
import com.lorsato.w.services.ChatAudioPlayer;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.chat.ChatAudioAsyncHttpHandler;
import com.lorsato.w.services.chat.ChatMsgPrivateQueueManager;
import com.lorsato.w.services.chatadapterhandle.FollowingMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateAudioMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateGifMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateImgMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateLinkMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateLuckyMoneyMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateLuckyMoneyNotifyMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateNotificationMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateParsingMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateSharedGroupMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateSharedMeetingMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateSharedPostMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateSharedPurchaseMsg;
import com.lorsato.w.services.chatadapterhandle.PrivateTxtMsg;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds the caller's list by reference, so a message removed by retract also disappears from the
 * list the activity owns, and data indexes stored in row tags only hold until that list changes.
 */
public class ChatPrivateMsgViewAdapter extends BaseAdapter {
	/**
	 * Used to start activities and cast to ChatPrivateViewActivity by most handlers for
	 * transitions, the keyboard, the progress dialog and offset bookkeeping, so the adapter must
	 * be built with that activity.
	 */
	private Context context;
	/**
	 * Stays null until getView first runs with an AbsListView parent; the public change* methods
	 * do nothing while it is null, and the menu positioning reads its children.
	 */
	private AbsListView absLv;
	private LayoutInflater mInflater;
	/**
	 * Indexed by the position values stored in SubViewPropertyHolder tags and by globalPosition.
	 */
	private ArrayList<ChatPrivateMsgModel> data;
	/**
	 * Created once, together with contentView, on the first long press.
	 */
	private ChatMsgMenuPopup chatMsgMenuPopup;
	/**
	 * Trimmed text of the last long-pressed TextView; only the text branch of longClickListener
	 * sets it, and that is also the only branch whose menu types show the copy button.
	 */
	private String copyTxt;
	/**
	 * Last long-pressed view; the popup's dismiss listener resets its touch listener.
	 */
	private View menuAnchorView;
	/**
	 * Data index of the last long-pressed message, shared by the long-press listener, the posted
	 * menu positioning and the retract and forward handlers.
	 */
	private int globalPosition;
	/**
	 * Small avatar URLs for the peer and the current account, passed to each row builder;
	 * selfAvatarUri stays null if reading the current account fails in the constructor.
	 */
	private String selfAvatarUri, toAvatarUri;
	
	/**
	 * Inflated menu layout; null means the popup has not been built yet, which
	 * initMenuForChatContent checks before building it.
	 */
	@SuppressLint("InflateParams")
	private View contentView;
	
	/**
	 * Resolves both avatar URLs once so each getView call reuses them; a peer that AccountDao
	 * cannot find gets avatar version 1.
	 */
	public ChatPrivateMsgViewAdapter (Context _context, ArrayList<ChatPrivateMsgModel> _data, long _toAccountId) {
		context = _context;
		data = _data;
		int avatarVersion = 1;
		AccountModel model = AccountDao.queryAccountById(_toAccountId);
		if(model != null){
			avatarVersion = model.getAvatarVersion();
		}
		toAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(_toAccountId, avatarVersion);
		mInflater = LayoutInflater.from(context);
		// Any exception from the current-account lookup is printed and leaves selfAvatarUri null
		// instead of failing construction.
		try {
			selfAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(LorsatoApp.getInstance().getRoot().getMe().accountId, LorsatoApp.getInstance().getRoot().getMe().accountInfo.getAvatarVersion());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Popup for the message menu. The empty ColorDrawable background together with
	 * outside-touchable lets a tap outside close the menu, which PopupWindow on older Android
	 * releases only does when a background is set.
	 */
	public class ChatMsgMenuPopup extends PopupWindow {
		public ChatMsgMenuPopup(View _contentView, int _width, int _height, boolean _focusable) {
			super(_contentView, _width, _height, _focusable);
			this.setBackgroundDrawable(new ColorDrawable());
			this.setTouchable(true);
			this.setOutsideTouchable(true);
		}
	}

	/**
	 * Records the anchor on every call but builds the layout, popup and the three action handlers
	 * only once; because the handlers read globalPosition, copyTxt and data when tapped, they act
	 * on whatever those hold at that moment.
	 */
	@SuppressLint("InflateParams")
	private void initMenuForChatContent(final View _view){
		menuAnchorView = _view;
		if(contentView==null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu, null);
			chatMsgMenuPopup = new ChatMsgMenuPopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// On dismiss, the anchor gets a touch listener that returns false, replacing the one
			// the text branch of longClickListener installs to swallow ACTION_UP, so later taps on
			// that view reach its click listener again.
			chatMsgMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public void onDismiss() {
					menuAnchorView.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
			});

			final TextView copyTxtView = (TextView) contentView.findViewById(R.id.tv_copyTxt);
			final TextView retractTxtView = (TextView) contentView.findViewById(R.id.tv_RetractTxt);
			final TextView forwardTxtView = (TextView) contentView.findViewById(R.id.tv_forward);

			//撤回
			retractTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each menu action closes the popup first and then works on the message at
					// globalPosition.
					if (chatMsgMenuPopup.isShowing()) {
						chatMsgMenuPopup.dismiss();
					}
					// Retraction needs success 1 and a send time, read from ChatPrivateDao by
					// local id, under 2 * 60 * 1000 = 120000 ms ago. Example: a message stored
					// 90000 ms ago is retracted; one stored 150000 ms ago only gets the
					// retract-failed toast.
					ChatPrivateMsgModel model = data.get(globalPosition);
					if (model.getSuccess() == 1) {
						if (Common.getTimeMilliSeconds() - ChatPrivateDao.getTimeByLocalMsgId(model.getLocalChatMsgId()) < 2 * 60 * 1000) {
							final long toAccountId = model.getToAccountId();
							final long msgServerId = model.getServerChatMsgId();
							// The retract request carries the peer account id and the server
							// message id; the row is removed locally at once, without waiting for
							// a reply.
							LorsatoApp.getInstance().getRoot().getC2SCtrl().chatPrivateAction(C2S_ChatPrivateAction.TYPE_RETRACT_MSG, new String[]{Long.toString(toAccountId), Long.toString(msgServerId)});
							// Removing shifts every later row down by one, so the activity's local
							// message offset is reduced before the list is redrawn.
							data.remove(globalPosition);
							((ChatPrivateViewActivity)context).localMsgOffsetLess();
							notifyAdatper();
						} else {
							Toast.makeText(context, R.string.chat_retract_failed, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.chat_msg_send_nosuccess, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			copyTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chatMsgMenuPopup.isShowing()) {
						chatMsgMenuPopup.dismiss();
					}
					// Puts copyTxt on the clipboard as plain text labelled txtData, replacing
					// whatever was there.
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("txtData", copyTxt);
					clipboard.setPrimaryClip(clip);
				}
			});
			//转发
			forwardTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the whole message model to the share picker as a Serializable extra
					// together with the private-chat mode; the cast throws at run time if the
					// model class does not implement Serializable.
					Intent intent = new Intent(context, ChatSelectGroupShareActivity.class);
					intent.putExtra("mode", "mode_for_private_chat");
					intent.putExtra("forward_model", (Serializable) data.get(globalPosition));
					context.startActivity(intent);
					((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
		}
	}
	
	//菜单显示控制
	private void chatMsgMenuShowCtrl(final View _view){
		// A long press while the menu is showing closes it instead of reopening it. The first
		// placement centres it horizontally: anchor width 300 and menu width 200 give (300-200)/2
		// = 50; on the very first show the menu has not been laid out and reports 0 for its size.
		if(chatMsgMenuPopup.isShowing()){
			chatMsgMenuPopup.dismiss();
		}else {
			// The y offset lifts the menu above the anchor: menu height 80 and anchor height 100
			// give -(80+300)/2 = -190.
			chatMsgMenuPopup.showAsDropDown(_view, (_view.getWidth()-contentView.getWidth())/2, -(contentView.getHeight()+_view.getHeight()*3)/2);
		}

		// Posted so it runs after the pending layout pass, when the menu has a real size, and then
		// picks the callout background and final offset. It reads globalPosition only when it
		// runs, so the value the caller sets right after chatMsgMenuShowCtrl is already in place.
		_view.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				int contentViewY;
				// The below-anchor variant is chosen only when globalPosition + 1 equals the first
				// visible list position and that first child is scrolled more than 60 px above the
				// list top; otherwise the menu sits above with the downward callout.
				if(globalPosition+1 == absLv.getFirstVisiblePosition() && absLv.getChildAt(0).getY() < -60) {
					contentView.setBackground(context.getResources().getDrawable(R.drawable.calloutup));
					// Here the menu is pushed down by the first child's hidden height. Example:
					// child y -80, menu 80, anchor 100 give 80 - (80+200)/2 = -60; a message that
					// shows its time header moves it up another 50, to -110.
					contentViewY = -Math.round(absLv.getChildAt(0).getY()) - (contentView.getHeight()+_view.getHeight()*2)/2;
					if(data.get(globalPosition).getNeedShowTime() == 1){
						contentViewY -= 50;
					}
				}else{
					contentView.setBackground(context.getResources().getDrawable(R.drawable.calloutdown));
					// Above-anchor case: menu 80 and anchor 100 give -(80+200)/2 - 50 = -190.
					contentViewY = -(contentView.getHeight()+_view.getHeight()*2)/2 - 50;
				}
				// Re-anchors the shown popup with the new offsets; -1 for width and height keeps
				// its current size.
				chatMsgMenuPopup.update(_view, (_view.getWidth()-contentView.getWidth())/2, contentViewY, -1, -1);
			}
		});
	}
	
	//菜单按钮显示控制
	private void chatMsgMenuBtnCtrl(byte _menuType){
		// Looks the five views up in contentView on every call, so initMenuForChatContent must
		// have built it first.
		TextView copyTxtView = (TextView) contentView.findViewById(R.id.tv_copyTxt);
		TextView dividerLineView = (TextView)contentView.findViewById(R.id.tv_divider);
		TextView retractTxtView = (TextView) contentView.findViewById(R.id.tv_RetractTxt);
		TextView dividerLineViewOne = (TextView)contentView.findViewById(R.id.tv_divider_one);
		TextView forwardTxtView = (TextView) contentView.findViewById(R.id.tv_forward);

		// Menu types map to visible buttons: 0 all three, 1 retract and forward, 2 copy and
		// forward, 3 copy and retract, 4 copy, 5 retract, 6 forward. tv_divider appears only when
		// copy and retract are both shown, tv_divider_one only when forward follows another
		// button, and any other value leaves the previous visibility.
		switch (_menuType) {
		case 0:
			copyTxtView.setVisibility(View.VISIBLE);
			dividerLineView.setVisibility(View.VISIBLE);
			retractTxtView.setVisibility(View.VISIBLE);
			dividerLineViewOne.setVisibility(View.VISIBLE);
			forwardTxtView.setVisibility(View.VISIBLE);
			break;
		case 1:
			copyTxtView.setVisibility(View.GONE);
			dividerLineView.setVisibility(View.GONE);
			retractTxtView.setVisibility(View.VISIBLE);
			dividerLineViewOne.setVisibility(View.VISIBLE);
			forwardTxtView.setVisibility(View.VISIBLE);
			break;
		case 2:
			copyTxtView.setVisibility(View.VISIBLE);
			dividerLineView.setVisibility(View.GONE);
			retractTxtView.setVisibility(View.GONE);
			dividerLineViewOne.setVisibility(View.VISIBLE);
			forwardTxtView.setVisibility(View.VISIBLE);
			break;
		case 3:
			copyTxtView.setVisibility(View.VISIBLE);
			dividerLineView.setVisibility(View.VISIBLE);
			retractTxtView.setVisibility(View.VISIBLE);
			dividerLineViewOne.setVisibility(View.GONE);
			forwardTxtView.setVisibility(View.GONE);
			break;
		case 4:
			copyTxtView.setVisibility(View.VISIBLE);
			dividerLineView.setVisibility(View.GONE);
			retractTxtView.setVisibility(View.GONE);
			dividerLineViewOne.setVisibility(View.GONE);
			forwardTxtView.setVisibility(View.GONE);
			break;
		case 5:
			copyTxtView.setVisibility(View.GONE);
			dividerLineView.setVisibility(View.GONE);
			retractTxtView.setVisibility(View.VISIBLE);
			dividerLineViewOne.setVisibility(View.GONE);
			forwardTxtView.setVisibility(View.GONE);
			break;
	    case 6:
            copyTxtView.setVisibility(View.GONE);
            dividerLineView.setVisibility(View.GONE);
            retractTxtView.setVisibility(View.GONE);
            dividerLineViewOne.setVisibility(View.GONE);
			forwardTxtView.setVisibility(View.VISIBLE);
            break;
		default:
			break;
		}
	}
	
	//点击群聊邀请信息，进入聊天室
	private void clickGroupBubble(long _groupId, int _position){
	    // A current member is first checked against the block list, and a blocked member only sees
	    // a notice. A non-member gets a confirmation that sends chatAction 7 with the group ID given
	    // here (a shared card's ID or the ID parsed from a link), a target account ID and "1".
	    if(ChatGroupMemberDao.isExistedOfChatGroupMember(_groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)){ //需要验证自己是否已经在群内
	        // A member not on the block list is asked to confirm; the group then opens in the
	        // closed-group view when ChatGroupDao reports it closed, otherwise in the group view
	        // titled with ChatService.getItemTitle.
	        if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(_groupId,
					LorsatoApp.getInstance().getRoot().getMe().accountId)) {
				CommonDialog customDialog = new CommonDialog(context);
				customDialog.setMessage(context.getString(R.string.chat_group_u_r_on_black_list))
						.setPositiveButton(context.getResources().getString(R.string.ok), null)
						.show();
			} else {
				CommonDialog customDialog = new CommonDialog(context);
				customDialog.setMessage(context.getString(R.string.chat_u_r_already_member_want_to_chat))
						.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
							@Override
							public void onClick() {
								Intent intent = new Intent();
								if (ChatGroupDao.getChatGroupClosed(_groupId)) {
									intent.putExtra("group_id", _groupId);
									intent.setClass(context, ChatClosedViewActivity.class);
								}else{
									intent.putExtra("group_id", _groupId);
									intent.putExtra("name", ChatService.getItemTitle(_groupId));
									intent.setClass(context, ChatGroupViewActivity.class);
								}
								context.startActivity(intent);
								((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
						}).setNegativeButton(context.getString(R.string.cancel), null)
						.show();
			}
        } else { //确认后申请加入群
            CommonDialog customDialog=new CommonDialog(context);
            customDialog.setMessage(context.getString(R.string.chat_confirm_join_thegroup))
            		.setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {
							long operateToId;
							// The target account is read when the user confirms, not when the
							// dialog opens: msgType 20 uses the message's toAccountId, every other
							// type its fromAccountId.
							if(data.get(_position).getMsgType() == 20){
								operateToId = data.get(_position).getToAccountId();
							} else {
								operateToId = data.get(_position).getFromAccountId();
							}
							final String[] strs = new String[]{Long.toString(_groupId), Long.toString(operateToId),
									Integer.toString(1)};
							LorsatoApp.getInstance().getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_SHARE_GROUP_JOIN, strs);
						}
					}).setNegativeButton(context.getString(R.string.cancel), null)
					.show();
        }
	}

    public void downLoadGifSucess(String _filePath) {
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View childView = absLv.getChildAt(i);
				if (childView.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) childView.getTag();
                    if (gifViewHolder.ivContent != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
                            String uri;
                            if (_filePath.contains("http://")) {
                                uri = _filePath;
                            } else {
                                uri = "file://" + _filePath;
                            }
                            gifViewHolder.ivContent.setImageURI(Uri.parse(uri));
                            break;
                        }
                    }
				}
			}
		}
	}
	
	/**
	 * Shows or hides the download spinner on the first visible audio row whose bgImg tag uri
	 * equals the path: true starts the frame animation, false clears it. The model's downloading
	 * flag is left to the caller.
	 */
	public void changeAudioViewDownloadStatus(String _filePath, boolean _downloading){
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View childView = absLv.getChildAt(i);
				if (childView.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
					if (audioViewHolder.bgImg != null) {
						SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
						if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
							if (audioViewHolder.downloadImg != null) {
								if (_downloading) {
									audioViewHolder.downloadImg.setVisibility(View.VISIBLE);
									audioViewHolder.downloadImg.setImageResource(R.drawable.audio_chat_bubble_download);
									// The cast holds only while audio_chat_bubble_download is an
									// animation-list drawable.
									AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.downloadImg.getDrawable();
									frameAnimation.start();
								} else {
									audioViewHolder.downloadImg.clearAnimation();
									audioViewHolder.downloadImg.setImageDrawable(null);
									audioViewHolder.downloadImg.setVisibility(View.GONE);
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Same match as changeAudioViewDownloadStatus, but also clears the model's downloading flag
	 * through the row's data index; that reset happens only when the row has a downloadImg view.
	 */
	public void changeAudioViewDownloadFailed(String _filePath) {
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View childView = absLv.getChildAt(i);
				if (childView.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
					if (audioViewHolder.bgImg != null) {
						SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
						if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
							if (audioViewHolder.downloadImg != null) {
								audioViewHolder.downloadImg.clearAnimation();
								audioViewHolder.downloadImg.setImageDrawable(null);
								audioViewHolder.downloadImg.setVisibility(View.GONE);
								data.get(subHolder.position).setDownloading(false);
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets the matching visible audio row to the idle speaker icon, l for msgType 2 and r
	 * otherwise, and sets the bubble width to ChatService.getChatAudioWidth(duration) converted
	 * from dp to px.
	 */
	public void changeAudioViewSize(ChatPrivateMsgModel _entity){
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View childView = absLv.getChildAt(i);
				if (childView.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
					if (audioViewHolder.bgImg != null) {
						SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
						if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_entity.getFilePath())) {
							audioViewHolder.bgImg.clearAnimation();
							audioViewHolder.bgImg.setImageDrawable(null);
							if (_entity.getMsgType() == 2) {
								audioViewHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
							}else{
								audioViewHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
							}
							ViewGroup.LayoutParams params = audioViewHolder.bgImg.getLayoutParams();
							int _msgDuration = _entity.getDuration();
							params.width = Common.dip2px(context, ChatService.getChatAudioWidth (_msgDuration));
							audioViewHolder.bgImg.setLayoutParams(params);
							// A duration of 0 leaves the label text as it was.
							if(_msgDuration != 0) {
								audioViewHolder.tvAudio.setText(String.format(context.getString(R.string.chat_audio_format), _msgDuration));
							}
							// For msgType 17 with success 2 the row switches to the sending
							// spinner and hides the fail icon.
							if(_entity.getMsgType() == 17){
								if(_entity.getSuccess() == 2){
									audioViewHolder.sendingStatus.setVisibility(View.VISIBLE);
									audioViewHolder.ivSendFail.setVisibility(View.GONE);
								}
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * This switches the matching visible audio row between the animated and the idle icon. Rows
	 * whose message duration is 0 or less are left as they are. msgType 2 uses the left animation
	 * and the l idle icon; every other type uses the right animation and the r idle icon.
	 */
	public void changeAudioViewPlayStatus(ChatPrivateMsgModel _entity){
		// Only the first matching row on screen is updated, and nothing happens before getView has
		// stored the list view; the animation drawables must be animation-lists for the casts
		// below to hold.
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View childView = absLv.getChildAt(i);
				if (childView.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
					if (audioViewHolder.bgImg != null) {
						SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
						if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_entity.getFilePath())) {
							if(_entity.getDuration() > 0){
								audioViewHolder.ivAudio.clearAnimation();
								audioViewHolder.ivAudio.setImageDrawable(null);
								if(_entity.getMsgType() == 2){
									if(audioViewHolder.playedTxt != null){
										audioViewHolder.playedTxt.setVisibility(View.GONE);
									}
									if (_entity.getPlayingStatus()) {
										audioViewHolder.ivAudio.setImageResource(R.drawable.audio_left_anim);
										AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.ivAudio.getDrawable();
										frameAnimation.start();
									} else{
										audioViewHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
									}
								}else {
									if (_entity.getPlayingStatus()) {
										audioViewHolder.ivAudio.setImageResource(R.drawable.audio_right_anim);
										AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.ivAudio.getDrawable();
										frameAnimation.start();
									} else{
										audioViewHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
									}
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	//点击消息内容：浏览图片、播放语音、打开分享内容
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Routes a tap by view class and tag: an ImageView with a SubViewPropertyHolder opens
		// images or plays audio, a LinearLayout with one opens shared cards, links or lucky money,
		// and a TextView with a NotificationTxtSubViewHolder opens a lucky-money result. The
		// keyboard and toolbar are hidden first in every case.
		@Override
		public void onClick(final View _view) {
			((ChatPrivateViewActivity)context).hideSoftKeyBoardAndToolBar();
			if(_view instanceof ImageView && _view.getTag() instanceof SubViewPropertyHolder){
				final String uri = ((SubViewPropertyHolder)_view.getTag()).uri;
				switch (((SubViewPropertyHolder)_view.getTag()).msgContentType) {
					case ChatGlobal.CHAT_TYPE_IMG:
					case ChatGlobal.CHAT_TYPE_GIF:
						Intent intent = new Intent();
						intent.setClass(context, PhotoViewPagerActivity.class);
						// The viewer gets every image and GIF in the conversation in list order,
						// GIFs flagged true. position is set to models.size() right after the
						// tapped row is added, so it counts the images up to and including that
						// row: for text, image, tapped image it is 2.
						ArrayList<ChatImgForPhotoViewPagerModel> models = new ArrayList<>(0);
						for (int i = 0; i < data.size(); i++) {
							ChatPrivateMsgModel entity = data.get(i);
							if(ChatGlobal.CHAT_TYPE_IMG == entity.getMsgContentType()){
								models.add(new ChatImgForPhotoViewPagerModel(entity.getFilePath(), entity.isImgNeedFullScreen(), false));
							} else if (ChatGlobal.CHAT_TYPE_GIF == entity.getMsgContentType()){
                                models.add(new ChatImgForPhotoViewPagerModel(entity.getFilePath(), entity.isImgNeedFullScreen(), true));
                            }
							if (i == ((SubViewPropertyHolder) _view.getTag()).position) {
								intent.putExtra("position", models.size());
							}
						}
						intent.putExtra("models", models);
						context.startActivity(intent);
						break;
					case ChatGlobal.CHAT_TYPE_AUDIO:
						// An empty uri is ignored. A file marked loaded in ChatPrivateDao plays at
						// once, stopping any current playback; otherwise the attachment id is the
						// last _ segment of the uri, so a name ending _12345 downloads via
						// Common.getAudioUri(3, 12345). A non-numeric last segment throws
						// NumberFormatException. Both branches tell the activity which file was
						// tapped.
						if(!Validator.isEmpty(uri)){
							if(ChatPrivateDao.getLoadedByUri(uri)){
								ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(uri);
							}else{
								//由文件名解析获取附件ID
								String[] filePathStr = uri.split("_");
								//组成音频下载地址
								String audioUri = Common.getAudioUri(3, Long.valueOf(filePathStr[filePathStr.length-1]));
								new ChatAudioAsyncHttpHandler(audioUri, false);
								changeAudioViewDownloadStatus(uri, true);
								// The downloading flag lives on the model, found by data index,
								// not on the row view.
								data.get(((SubViewPropertyHolder) _view.getTag()).position).setDownloading(true);
							}
							((ChatPrivateViewActivity)context).setCurrentAudioPlayFilePath(uri);
						}
						break;
					default:
						break;
				}
			}else if(_view instanceof LinearLayout && _view.getTag() instanceof SubViewPropertyHolder){
				switch (((SubViewPropertyHolder)_view.getTag()).msgContentType) {
					// Shared cards open their detail screen with the card's sharedId and the
					// sender's account id; the group card instead goes through clickGroupBubble
					// with its data index.
					case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
						Intent shoppingIntent = new Intent();
						int position = ((SubViewPropertyHolder)_view.getTag()).position;
						shoppingIntent.putExtra("product_id", data.get(position).getSharedId());
						shoppingIntent.putExtra("account_id", data.get(position).getFromAccountId());
						shoppingIntent.setClass(context, ProductViewActivity.class);
						context.startActivity(shoppingIntent);
						((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						break;
					case ChatGlobal.CHAT_TYPE_SHARED_POST:
						Intent postIntent = new Intent();
						int postPosition = ((SubViewPropertyHolder)_view.getTag()).position;
						postIntent.putExtra("postId", data.get(postPosition).getSharedId());
						postIntent.putExtra("account_id", data.get(postPosition).getFromAccountId());
						postIntent.setClass(context, PostViewActivity.class);
						context.startActivity(postIntent);
						((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						break;
					case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
						int groupPosition = ((SubViewPropertyHolder)_view.getTag()).position;
						long groupId = data.get(groupPosition).getSharedId();
						clickGroupBubble(groupId, groupPosition);
						break;
					case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
						Intent shareMeetingIntent = new Intent();
						int sharePosition = ((SubViewPropertyHolder)_view.getTag()).position;
						shareMeetingIntent.putExtra("meeting_id", data.get(sharePosition).getSharedId());
						shareMeetingIntent.putExtra("account_id",  data.get(sharePosition).getFromAccountId());
						shareMeetingIntent.setClass(context,  MeetingViewActivity.class);
						context.startActivity(shareMeetingIntent);
						((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						break;
					case ChatGlobal.CHAT_TYPE_PARSE_LINK:
						int linkUrlPosition = ((SubViewPropertyHolder)_view.getTag()).position;
						// Link rows route by msgType: 7, 8, 9, 22, 23 and 24 open the text as a
						// URL in the web view; 10/25, 11/26, 12/27 and 14/29 parse a product,
						// meeting, post or group id from the text and use only the first element;
						// other types do nothing.
						switch (data.get(linkUrlPosition).getMsgType()) {
							case 7:
							case 8:
							case 9:
							case 22:
							case 23:
							case 24:
								Intent intent = new Intent();
								intent.putExtra("url", data.get(linkUrlPosition).getText());
								intent.setClass(context, LorsatoWebViewActivity.class);
								context.startActivity(intent);
								((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								break;
							case 10:
							case 25:
								Long[] productIds = ParseShareUrlUtil.parseProductShareUrl(Uri.parse(data.get(linkUrlPosition).getText()));
								Intent shopIntent = new Intent();
								shopIntent.putExtra("product_id", productIds[0]);
								shopIntent.putExtra("account_id", data.get(linkUrlPosition).getFromAccountId());
								shopIntent.setClass(context, ProductViewActivity.class);
								context.startActivity(shopIntent);
								((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								break;
							case 11:
							case 26:
								Long[] meetingIds = ParseShareUrlUtil.parseMeetingShareUrl(Uri.parse(data.get(linkUrlPosition).getText()));
								Intent meetingIntent = new Intent();
								meetingIntent.putExtra("meeting_id", meetingIds[0]);
								meetingIntent.putExtra("account_id", data.get(linkUrlPosition).getFromAccountId());
								meetingIntent.setClass(context, MeetingViewActivity.class);
								context.startActivity(meetingIntent);
								((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								break;
							case 12:
							case 27:
								Long[] postIds = ParseShareUrlUtil.parsePostShareUrl(Uri.parse(data.get(linkUrlPosition).getText()));
								Intent linkPostIntent = new Intent();
								linkPostIntent.putExtra("postId", postIds[0]);
								linkPostIntent.putExtra("account_id", data.get(linkUrlPosition).getFromAccountId());
								linkPostIntent.setClass(context, PostViewActivity.class);
								context.startActivity(linkPostIntent);
								((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								break;
							case 14:
							case 29:
								Long[] groupIds = ParseShareUrlUtil.parseChatGroupShareUrl(Uri.parse(data.get(linkUrlPosition).getText()));
								clickGroupBubble(groupIds[0], linkUrlPosition);
								break;
							default:
								break;
						}
						break;
					case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
						int luckyMoneyPosition = ((SubViewPropertyHolder)_view.getTag()).position;
						switch (data.get(luckyMoneyPosition).getMsgType()) {
							// msgType 13 needs a network connection: it shows the progress dialog,
							// reads lucky_money_id from the JSON message text and sends the take
							// request with the sender's id twice, then 2 and 1. A missing or null
							// key sends nothing; unparsable JSON is printed.
							case 13:
								if(DeviceUtil.isNetConnected(context)) {
									((ChatPrivateViewActivity)context).showProgressDialog();

									try {
										final JSONObject obj = new JSONObject(data.get(luckyMoneyPosition).getText());
										if (!obj.isNull("lucky_money_id")) {
											long luckyMoneyId = obj.getLong("lucky_money_id");
											String[] strs = new String[] {Long.toString(luckyMoneyId), Long.toString(data.get(luckyMoneyPosition).getFromAccountId()),
													Long.toString(data.get(luckyMoneyPosition).getFromAccountId()),
													Integer.toString(2), Integer.toString(1)};
											LorsatoApp.getInstance().getRoot().getC2SCtrl().luckyMoneyAction(C2S_LuckyMoneyAction.TYPE_TAKE_LUCKY_MONEY, strs);
										}
									} catch (JSONException | NumberFormatException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
								}
								break;
							// msgType 28 only opens the result screen for the id in the text, with
							// no network check and no request.
							case 28:
								try {
									final JSONObject obj = new JSONObject(data.get(luckyMoneyPosition).getText());
									if (!obj.isNull("lucky_money_id")) {
										long luckyMoneyId = obj.getLong("lucky_money_id");
										Intent intent = new Intent();
										intent.putExtra("lucky_money_id", luckyMoneyId);
										intent.setClass(context, LuckyMoneyResultViewActivity.class);
										context.startActivity(intent);
										((ChatPrivateViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									}
								} catch (JSONException | NumberFormatException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}else if(_view instanceof TextView && _view.getTag() instanceof NotificationTxtSubViewHolder){
				// Uses the id and type stored on the tag, with chatType fixed to byte 2.
				NotificationTxtSubViewHolder holder = (NotificationTxtSubViewHolder)_view.getTag();
				Intent intent = new Intent(context, LuckyMoneyResultViewActivity.class);
				intent.putExtra("lucky_money_id", holder.luckyMoneyId);
				intent.putExtra("chatType", (byte) 2);
				intent.putExtra("luckyMoneyType", holder.luckyMoneyType);
				context.startActivity(intent);
				((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}
	};
	
	//点击发送失败图标，重新发送
	private View.OnClickListener sendFailClickListener = new View.OnClickListener() {
		// Retries a failed send: scans data from the newest message back to the one whose local id
		// matches the waiting model stored on the tapped fail icon, marks it success 2, queues the
		// waiting model and updates the row and database. With no waiting model stored, nothing
		// matches and nothing happens.
		@Override
		public void onClick(final View _view) {
			if(_view instanceof ImageView && _view.getTag() instanceof SendFailImgViewHolder){
				ListIterator<ChatPrivateMsgModel> listIterator = data.listIterator(data.size());
				while (listIterator.hasPrevious()) {
					ChatPrivateMsgModel entity = listIterator.previous();
					if(((SendFailImgViewHolder)_view.getTag()).waitingMsgModel != null && ((SendFailImgViewHolder)_view.getTag()).waitingMsgModel.getLocalMsgId() == entity.getLocalChatMsgId()){
						entity.setSuccess(2);
						ChatMsgPrivateQueueManager.getInstance().addMsg(((SendFailImgViewHolder)_view.getTag()).waitingMsgModel);
						changeSendStatusFromFailToSending(entity.getLocalChatMsgId());
						break;
					}
				}
			}
		}
	};
	
	//点击头像，进入用户中心
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {			
		// Opens the member page for the account id on the avatar's AvatarViewHolder tag; other
		// views are ignored.
		@Override
		public void onClick(View _view) {
			if(_view instanceof CircleImageView && _view.getTag() instanceof AvatarViewHolder){
				Intent intent = new Intent();
				intent.setClass(context, MemberViewActivity.class);
				intent.putExtra("account_id", ((AvatarViewHolder)_view.getTag()).accountId);
				context.startActivity(intent);
				((ChatPrivateViewActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		}
	};

	//长按
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		// initMenuForChatContent runs first so contentView and the popup exist before
		// chatMsgMenuShowCtrl or chatMsgMenuBtnCtrl touch them. A view without a
		// SubViewPropertyHolder tag opens no menu but still becomes the anchor, and the press is
		// consumed.
		@SuppressLint("InflateParams")
		@Override
		public boolean onLongClick(View _view) {
			initMenuForChatContent(_view);
			if(_view != null && _view.getTag() instanceof SubViewPropertyHolder) {
				if (_view instanceof TextView) {
					chatMsgMenuShowCtrl(_view);
					copyTxt = ((TextView)_view).getText().toString().trim();
					globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
					// Text rows offer copy and forward for msgType 0 and all three actions for any
					// other type.
					if(data.get(globalPosition).getMsgType() == 0){
						chatMsgMenuBtnCtrl((byte) 2);
					}else{
						chatMsgMenuBtnCtrl((byte) 0);
					}
					// Returning false from onLongClick lets the view treat the release as a click,
					// so this listener consumes ACTION_UP to stop the long press from also firing
					// clickListener; the dismiss listener restores a pass-through listener.
					_view.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (MotionEvent.ACTION_UP == event.getAction()) {
								return true;
							}
							return false;
						}
					});
					return false;
				} else if(_view instanceof ImageView) {
					chatMsgMenuShowCtrl(_view);
					// Image rows with msgType 1, audio rows with msgType 2 and GIF rows with
					// msgType 35 get forward only; the rest of those types get retract and
					// forward. Any other content type shows the menu with the buttons and
					// globalPosition of the previous long press.
					switch (((SubViewPropertyHolder) _view.getTag()).msgContentType) {

						case ChatGlobal.CHAT_TYPE_IMG:
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 1){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_AUDIO:
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 2){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_GIF:
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 35){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						default:
							break;
					}
					return true;
				}else if(_view instanceof LinearLayout) {
					// Card and link rows show the menu only for the listed content types: forward
					// only for group msgType 5, post 4, meeting 6, purchase 3 and link types 7 to
					// 12 and 14, retract and forward otherwise. Other content types, such as lucky
					// money, show no menu but the press is still consumed.
					switch (((SubViewPropertyHolder) _view.getTag()).msgContentType) {

						case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
							chatMsgMenuShowCtrl(_view);
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 5){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_SHARED_POST:
							chatMsgMenuShowCtrl(_view);
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 4){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
							chatMsgMenuShowCtrl(_view);
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 6){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
							chatMsgMenuShowCtrl(_view);
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							if(data.get(globalPosition).getMsgType() == 3){
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						case ChatGlobal.CHAT_TYPE_PARSE_LINK:
							chatMsgMenuShowCtrl(_view);
							globalPosition = ((SubViewPropertyHolder)_view.getTag()).position;
							int msgType = data.get(globalPosition).getMsgType();
							if( msgType == 7 ||
								msgType == 8 ||
								msgType == 11 ||
								msgType == 12 ||
								msgType == 10 ||
								msgType == 14 ||
								msgType == 9
									) {
								chatMsgMenuBtnCtrl((byte) 6);
							}else {
								chatMsgMenuBtnCtrl((byte) 1);
							}
							break;

						default:
							break;
					}
					return true;
				}
			}
			return true;
		}
	};
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter requires each getItemViewType result to lie between 0 and getViewTypeCount()
		// - 1, so CHAT_LAYOUT_NUM must exceed the largest msgType; msgType 35 alone needs at least
		// 36.
		return ChatGlobal.CHAT_LAYOUT_NUM;
	}
	
	@Override
	public int getItemViewType(int position) {
		ChatPrivateMsgModel entity = data.get(position);
		// Recycling is keyed on msgType while getView picks the builder by content type, so a
		// recycled view always comes from a row with the same msgType.
		return entity.getMsgType();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first parent that is an AbsListView is kept for the in-place row updates and menu
		// positioning.
		if(absLv == null && parent instanceof AbsListView){
			absLv = (AbsListView)parent;
		}
		final ChatPrivateMsgModel model = data.get(position);
        try {
			// Each builder receives the recycled view and returns the row to show; most also get
			// the shared listeners, both avatar URLs and the position for their tags, while the
			// parsing, notification, following and lucky-money-notify builders are given fewer or
			// none of them.
			switch (model.getMsgContentType()) {
			case ChatGlobal.CHAT_TYPE_TXT:
				convertView = new PrivateTxtMsg(convertView, model, mInflater,
								clickListener, avatarClickListener,
								longClickListener, sendFailClickListener,
								toAvatarUri, selfAvatarUri, position)
								.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_IMG:
				// Image and GIF builders also receive the whole data list.
				convertView = new PrivateImgMsg(convertView, model, mInflater,
									clickListener, avatarClickListener,
									longClickListener, sendFailClickListener,
									toAvatarUri, selfAvatarUri, position, data)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_AUDIO:
				convertView = new PrivateAudioMsg(context, convertView, model, mInflater,
									clickListener, avatarClickListener,
									longClickListener, sendFailClickListener,
									toAvatarUri, selfAvatarUri, position)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
				convertView = new PrivateSharedPurchaseMsg(context, convertView, model, mInflater,
									clickListener, avatarClickListener,
									longClickListener, sendFailClickListener,
									toAvatarUri, selfAvatarUri, position)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_POST:
				convertView = new PrivateSharedPostMsg(context, convertView, model, mInflater,
									clickListener, avatarClickListener,
									longClickListener, sendFailClickListener,
									toAvatarUri, selfAvatarUri, position)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
				convertView = new PrivateSharedGroupMsg(context, convertView, model, mInflater,
									clickListener, avatarClickListener,
									longClickListener, sendFailClickListener,
									toAvatarUri, selfAvatarUri, position)
									.getConvertView();
				break;
            case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                convertView = new PrivateSharedMeetingMsg(context, convertView, model, mInflater,
                                    clickListener, avatarClickListener,
                                    longClickListener, sendFailClickListener,
                                    toAvatarUri, selfAvatarUri, position)
                                    .getConvertView();
                break;
            case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                convertView = new PrivateLinkMsg(context, convertView, model, mInflater,
                                    clickListener, avatarClickListener,
                                    longClickListener, sendFailClickListener,
                                    toAvatarUri, selfAvatarUri, position)
                                    .getConvertView();
                break;
            case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
                convertView = new PrivateLuckyMoneyMsg(convertView, model, mInflater,
                                    clickListener, avatarClickListener,
                                    longClickListener, sendFailClickListener,
                                    toAvatarUri, selfAvatarUri, position)
                                    .getConvertView();
                break;
            case ChatGlobal.CHAT_TYPE_GIF:
                convertView = new PrivateGifMsg(convertView, model, mInflater,
                                    clickListener, avatarClickListener,
                                    longClickListener, sendFailClickListener,
                                    toAvatarUri, selfAvatarUri, position, data)
                                    .getConvertView();
                break;
			case ChatGlobal.CHAT_TYPE_PARSING:
				convertView = new PrivateParsingMsg(convertView, model, mInflater,
									avatarClickListener, selfAvatarUri)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_NOTIFICATION:
				convertView = new PrivateNotificationMsg(convertView, model, mInflater)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG:
				convertView = new FollowingMsg(convertView, mInflater)
									.getConvertView();
				break;
			case ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY:
                convertView = new PrivateLuckyMoneyNotifyMsg(context, convertView, model, mInflater,
                        clickListener).getConvertView();
				break;
			default:
				break;
			}
        } catch (ClassCastException _e) {
            _e.printStackTrace();
        }
		return convertView;
	}
	
	/**
	 * Scans visible rows for the one whose tagged view carries this local id; on a match it shows
	 * the spinner, hides the fail icon and writes status 2 to ChatPrivateDao, and break ends the
	 * whole scan. The database write happens only when such a row is on screen.
	 */
	private void changeSendStatusFromFailToSending(long _localChatMsgId) {
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View view = absLv.getChildAt(i);
				// Each block tests a different holder class and a row has one tag, so at most one
				// block applies per row; the holder's tagged view must carry a
				// SubViewPropertyHolder for the cast and field read to work.
				if (view.getTag() instanceof TxtViewHolder) {
					TxtViewHolder txtViewHolder = (TxtViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						txtViewHolder.sendingStatus.setVisibility(View.VISIBLE);
						txtViewHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
                // Lucky-money and card rows keep the SubViewPropertyHolder on bubbleLayout rather
                // than on a content view.
                if (view.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	luckyMoneyHolder.sendingStatus.setVisibility(View.VISIBLE);
                    	luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
                    }
                }
				if (view.getTag() instanceof ImgViewHolder) {
					ImgViewHolder imgViewHolder = (ImgViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						imgViewHolder.sendingStatus.setVisibility(View.VISIBLE);
						imgViewHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
                if (view.getTag() instanceof GifViewHolder) {
                	GifViewHolder gifViewHolder = (GifViewHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	gifViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                    	gifViewHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
                    }
                }
				if (view.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						audioViewHolder.sendingStatus.setVisibility(View.VISIBLE);
						audioViewHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
				if (view.getTag() instanceof SharedPurchaseHolder) {
					SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedPurchaseHolder.sendingStatus.setVisibility(View.VISIBLE);
						sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
                if (view.getTag() instanceof SharedMeetingHolder) {
                	SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	sharedMeetingHolder.sendingStatus.setVisibility(View.VISIBLE);
                    	sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
                    }
                }
				if (view.getTag() instanceof SharedPostHolder) {
					SharedPostHolder sharedPostHolder = (SharedPostHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedPostHolder.sendingStatus.setVisibility(View.VISIBLE);
						sharedPostHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
				if (view.getTag() instanceof SharedGroupHolder) {
					SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedGroupHolder.sendingStatus.setVisibility(View.VISIBLE);
						sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
				if (view.getTag() instanceof LinkURLHolder) {
					LinkURLHolder linkUrlHolder = (LinkURLHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						linkUrlHolder.sendingStatus.setVisibility(View.VISIBLE);
						linkUrlHolder.ivSendFail.setVisibility(View.GONE);
						ChatPrivateDao.updateSendStatus(_localChatMsgId, 2);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Hides both the spinner and the fail icon on the matching visible row; unlike the
	 * fail-to-sending path it writes nothing to the database.
	 */
	public void changeSendStatusFromSendingToSucess(long _localChatMsgId) {
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View view = absLv.getChildAt(i);
				if (view.getTag() instanceof TxtViewHolder) {
					TxtViewHolder txtViewHolder = (TxtViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						txtViewHolder.sendingStatus.setVisibility(View.GONE);
						txtViewHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
                if (view.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                    	luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                    	break;
                    }
                }
				if (view.getTag() instanceof ImgViewHolder) {
					ImgViewHolder imgViewHolder = (ImgViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						imgViewHolder.sendingStatus.setVisibility(View.GONE);
						imgViewHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
                if (view.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	gifViewHolder.sendingStatus.setVisibility(View.GONE);
                    	gifViewHolder.ivSendFail.setVisibility(View.GONE);
                    	break;
                    }
                }
				if (view.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						audioViewHolder.sendingStatus.setVisibility(View.GONE);
						audioViewHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
				if (view.getTag() instanceof SharedPurchaseHolder) {
					SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
						sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
                if (view.getTag() instanceof SharedMeetingHolder) {
                	SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                    	sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                    	break;
                    }
                }
				if (view.getTag() instanceof SharedPostHolder) {
					SharedPostHolder sharedPostHolder = (SharedPostHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedPostHolder.sendingStatus.setVisibility(View.GONE);
						sharedPostHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
				if (view.getTag() instanceof SharedGroupHolder) {
					SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
						sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
				if (view.getTag() instanceof LinkURLHolder) {
					LinkURLHolder linkUrlHolder = (LinkURLHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						linkUrlHolder.sendingStatus.setVisibility(View.GONE);
						linkUrlHolder.ivSendFail.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
	}
	
	//发送失败
	public void changeSendStatusFromSendingToFail(long _localChatMsgId) {
		if(absLv != null){
			for (int i = 0; i < absLv.getChildCount(); i++) {
				View view = absLv.getChildAt(i);
				if (view.getTag() instanceof TxtViewHolder) {
					TxtViewHolder txtViewHolder = (TxtViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						txtViewHolder.sendingStatus.setVisibility(View.GONE);
						txtViewHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)txtViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_TXT, _localChatMsgId, data.get(subHolder.position).getToAccountId(), data.get(subHolder.position).getText());
						break;
					}
				}
                if (view.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                    	luckyMoneyHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)luckyMoneyHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_LUCKY_MONEY, _localChatMsgId, data.get(subHolder.position).getToAccountId(), data.get(subHolder.position).getText());
						break;
                    }
                }
				// The stored model differs by type: text and lucky money keep the text, images and
				// GIFs pass 0 and the file path, audio passes its duration and path, shared cards
				// pass 0 and the text, and links also keep the web title, image URL, content and
				// bonus.
				if (view.getTag() instanceof ImgViewHolder) {
					ImgViewHolder imgViewHolder = (ImgViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)imgViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_IMG, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getFilePath());
						break;
					}
				}
                if (view.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                        gifViewHolder.sendingStatus.setVisibility(View.GONE);
                        gifViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder)gifViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_GIF, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getFilePath());
                        break;
                    }
                }
				if (view.getTag() instanceof AudioViewHolder) {
					AudioViewHolder audioViewHolder = (AudioViewHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						audioViewHolder.sendingStatus.setVisibility(View.GONE);
						audioViewHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)audioViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_AUDIO, _localChatMsgId, data.get(subHolder.position).getToAccountId(), data.get(subHolder.position).getDuration(), data.get(subHolder.position).getFilePath());
						break;
					}
				}
				if (view.getTag() instanceof SharedPurchaseHolder) {
					SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
                        sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                        sharedPurchaseHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)sharedPurchaseHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getText());
						break;
					}
				}
                if (view.getTag() instanceof SharedMeetingHolder) {
                	SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) view.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if(subHolder.localChatMsgId == _localChatMsgId){
                    	sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                    	sharedMeetingHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)sharedMeetingHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getText());
                    	break;
                    }
                }
				if (view.getTag() instanceof SharedPostHolder) {
					SharedPostHolder sharedPostHolder = (SharedPostHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedPostHolder.sendingStatus.setVisibility(View.GONE);
						sharedPostHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)sharedPostHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_POST, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getText());
						break;
					}
				}
				if (view.getTag() instanceof SharedGroupHolder) {
					SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
						sharedGroupHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)sharedGroupHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, _localChatMsgId, data.get(subHolder.position).getToAccountId(), 0, data.get(subHolder.position).getText());
						break;
					}
				}
				if (view.getTag() instanceof LinkURLHolder) {
					LinkURLHolder linkUrlHolder = (LinkURLHolder) view.getTag();
					SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
					if(subHolder.localChatMsgId == _localChatMsgId){
						linkUrlHolder.sendingStatus.setVisibility(View.GONE);
						linkUrlHolder.ivSendFail.setVisibility(View.VISIBLE);
						((SendFailImgViewHolder)linkUrlHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgPrivateModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, _localChatMsgId, data.get(subHolder.position).getToAccountId(), data.get(subHolder.position).getText(), data.get(subHolder.position).getWebTitle(), data.get(subHolder.position).getWebImgUrl(), data.get(subHolder.position).getWebContent(), data.get(subHolder.position).getBonus());
						break;
					}
				}
			}
		}
	}
	
	//数据更新
	private void notifyAdatper(){
		// Redraws the list so getView rebuilds the visible rows from data.
		notifyDataSetChanged();
	}
	
	/*
	 * ViewHolder子类
	 */
	public static class SubViewPropertyHolder{
		public String uri;
		public int position;
		public int msgContentType;
		public long localChatMsgId;
	}
	
	/**
	 * Tag on an avatar; avatarClickListener opens the member page for this account.
	 */
	public static class AvatarViewHolder{
		public long accountId;
	}
	
	/**
	 * Tag on a row's fail icon; waitingMsgModel is filled when the send fails and read when the
	 * icon is tapped.
	 */
	public static class SendFailImgViewHolder{
		public WaitingMsgPrivateModel waitingMsgModel;
	}
	
	/**
	 * Row tag for text messages; the SubViewPropertyHolder sits on tvContent.
	 */
	public static class TxtViewHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvContent;
		public ImageView ivSendFail;
		public ProgressBar sendingStatus;
	}

	public static class NotificationTxtHolder{
		public TextView notificationContent;
	}
	
	/**
	 * Row tag for image messages; the SubViewPropertyHolder sits on ivContent.
	 */
	public static class ImgViewHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public ImageView ivContent;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}
	
	/**
	 * Row tag for GIF messages; ivContent carries the SubViewPropertyHolder and is filled by
	 * downLoadGifSucess once its file arrives.
	 */
	public static class GifViewHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public GifImageView ivContent;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}
	
	/**
	 * Row tag for audio messages; bgImg carries the SubViewPropertyHolder and its width tracks the
	 * duration, ivAudio shows the play state, downloadImg the download spinner, and playedTxt is
	 * hidden when playback of msgType 2 changes.
	 */
	public static class AudioViewHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public ImageView bgImg;
		public ImageView ivAudio;
		public ImageView downloadImg;
		public TextView tvAudio;
		public TextView playedTxt;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}

	/**
	 * Card row tags keep the SubViewPropertyHolder on bubbleLayout, the LinearLayout that
	 * clickListener and longClickListener accept for cards.
	 */
	public static class SharedPurchaseHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvSharedContent;
		public TextView tvDescription;
		public LinearLayout bubbleLayout;
		public ImageView ivSharedImg;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}
	
	public static class SharedMeetingHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvSharedContent;
		public TextView tvDescription;
		public LinearLayout bubbleLayout;
		public ImageView ivSharedImg;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}
	
	public static class SharedPostHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvSharedContent;
		public TextView tvTitle;
		public LinearLayout bubbleLayout;
		public ImageView ivSharedImg;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}
	
	public static class SharedGroupHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvSharedContent;
		public TextView tvDescription;
		public LinearLayout bubbleLayout;
		public ImageView ivSharedImg;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}

	/**
	 * Row tag for link messages; bubbleLayout carries the SubViewPropertyHolder used for opening
	 * and for the send-status updates.
	 */
	public static class LinkURLHolder{
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvTitleView;
		public TextView tvContentView;
		public LinearLayout bubbleLayout;
		public ImageView ivPageImg;
		public ProgressBar sendingStatus;
		public ImageView ivSendFail;
	}

	/**
	 * Row tag for lucky-money messages; bubbleLayout carries the SubViewPropertyHolder.
	 */
	public static class LuckyMoneyHolder {
		public CircleImageView avatarView;
		public TextView tvSendTime;
		public TextView tvDes;
		public ImageView ivSendFail;
		public LinearLayout bubbleLayout;
		public ProgressBar sendingStatus;
	}

	public static class LuckyMoneyNotifyHolder {
		public TextView notificationContent;
	}

	public static class ParseHolder{
		public TextView tvSendTime;
		public TextView tvContent;
		public CircleImageView avatarView;
	}

	/**
	 * Tag on a lucky-money notice TextView; clickListener passes both values to the result screen.
	 */
	public static class NotificationTxtSubViewHolder{
		public long luckyMoneyId;
		public int luckyMoneyType;
	}

}
