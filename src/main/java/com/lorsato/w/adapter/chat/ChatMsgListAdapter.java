/*
 * Binds the chat list, one row per group or private chat. Each row has a left part that opens the
 * chat and clears its unread count, and a right part of fixed width mRightWidth that deletes the
 * row through SwipeListView.deleteItem. The public change methods update only on-screen group
 * rows: each finds the holder whose stored operatorId matches and changes its views directly
 * without notifyDataSetChanged. setData swaps the list without notifying.
 */
package com.lorsato.w.adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatClosedViewActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.components.view.SwipeListView;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.List;

/**
 * 通讯页签的对话列表（群聊和私聊）。点击打开群聊或私聊，左滑露出删除。
 */
public class ChatMsgListAdapter extends BaseAdapter {
	private Context context;
	private List<ChatsModel> data;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Width in pixels given to each row's right part as its layout width.
	 */
	private int mRightWidth = 0;
	private SwipeListView chatsList;

	public ChatMsgListAdapter(Context _context, List<ChatsModel> _data, int _rightWidth, SwipeListView _chatsList) {
		context = _context;
		data = _data;
		mRightWidth = _rightWidth;
		chatsList = _chatsList;
		mInflater = LayoutInflater.from(context);
		options = ImageLoaderUtil.getAvatarDisplayImageOptions();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must call it before the new list is drawn.
	 */
	public void setData(List<ChatsModel> _data) {
		data = _data;
	}

	public List<ChatsModel> getDatas() {
		return data;
	}

	/** 列表中第一个可见项的位置（含表头） */
	public int getFirstVisibleIndex() {
		// -1 while the list has no child views. Otherwise the position counts header views.
		return chatsList.getChildCount() > 0 ? chatsList.getFirstVisiblePosition() : -1;
	}

	/** 列表中最后一个可见项的位置（含表头） */
	public int getLastVisibleIndex() {
		return chatsList.getChildCount() > 0 ? chatsList.getLastVisiblePosition() : -1;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatsModel model = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_msg_list_item, parent, false);
			viewHolder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvOffical = (TextView) convertView.findViewById(R.id.tv_official);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			viewHolder.tvNewMsgNum = (TextView) convertView.findViewById(R.id.tv_newMsgNum);
			viewHolder.tvNewMsgDot = (TextView) convertView.findViewById(R.id.tv_newMsgDot);
			viewHolder.item_left.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The left part fills the row and the right part gets the fixed mRightWidth. This is
			// set once, when the row is inflated.
			viewHolder.item_right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stored on every bind, so findGroupHolder matches a recycled row by the chat it shows
		// now.
		viewHolder.operatorId = model.getOperatorId();
		viewHolder.bGroup = model.isGroupMsg();

		viewHolder.tvTitle.setText(model.getTitle());
		viewHolder.tvTime.setText(model.getTimeStr());
		viewHolder.tvSummary.setText(model.getSummary());
		// The official mark only ever shows on group rows.
		viewHolder.tvOffical.setVisibility(model.isGroupMsg() && model.isbOffical() ? View.VISIBLE : View.GONE);
		setDot(viewHolder, model);
		displayAvatar(viewHolder, model);

		viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the adapter position to a child index as headers + position - first
				// visible. With 1 header, position 5 and first visible 2, that is child 4.
				View itemView = chatsList.getChildAt(chatsList.getHeaderViewsCount() + position - chatsList.getFirstVisiblePosition());
				chatsList.deleteItem(itemView, position);
			}
		});
		viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(model);
			}
		});
		return convertView;
	}

	/** 群聊：已关闭的群打开关闭页，否则打开群聊；私聊打开私聊页 */
	private void openChat(ChatsModel _model) {
		Intent intent = new Intent();
		if (_model.isGroupMsg()) {
			// A closed group opens ChatClosedViewActivity with only group_id. An open group gets
			// the full set of group-chat extras.
			if (ChatGroupDao.getChatGroupClosed(_model.getOperatorId())) {
				intent.setClass(context, ChatClosedViewActivity.class);
				intent.putExtra("group_id", _model.getOperatorId());
			} else {
				intent.setClass(context, ChatGroupViewActivity.class);
				intent.putExtra("name", _model.getTitle());
				// Group chats pass -1 as account_id.
				intent.putExtra("account_id", -1L);
				intent.putExtra("group_id", _model.getOperatorId());
				intent.putExtra("back_to_from_page", false);
			}
		} else {
			intent.setClass(context, ChatPrivateViewActivity.class);
			intent.putExtra("account_id", _model.getOperatorId());
			intent.putExtra("name", _model.getTitle());
			intent.putExtra("back_to_from_page", false);
		}
		// The unread count is zeroed in memory and redrawn before the chat opens.
		_model.setNewMsgNum(0);
		notifyDataSetChanged();
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/** 新消息数：静音的群只显示红点，否则显示数字，99及以上显示99+；群主有未处理的关联申请也显示红点 */
	private void setDot(ViewHolder _holder, ChatsModel _model) {
		int num = _model.getNewMsgNum();
		boolean related = _model.isProudctGroupRelated() || _model.isMeetingGroupRelated();
		// Unread counts show as a number unless the chat is silent. 5 shows "5", while 99 or 120
		// show "99+". A silent chat with unread messages, or any chat with a pending product or
		// meeting link, shows only the dot.
		if (num > 0 && !_model.isbSilent()) {
			_holder.tvNewMsgNum.setText(num < 99 ? Integer.toString(num) : "99+");
			_holder.tvNewMsgNum.setVisibility(View.VISIBLE);
			_holder.tvNewMsgDot.setVisibility(View.GONE);
		} else {
			_holder.tvNewMsgNum.setVisibility(View.GONE);
			_holder.tvNewMsgDot.setVisibility(num > 0 || related ? View.VISIBLE : View.GONE);
		}
	}

	private void displayAvatar(ViewHolder _holder, ChatsModel _model) {
		long id = _model.getOperatorId();
		if (!_model.isGroupMsg()) {
			// Private chats always load the account's small avatar by version, without the
			// local-file fallback used for groups.
			ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeAccountAvatarUrl(id, _model.getAvatarVersion()),
					_holder.avatarImg, options);
		} else if (_model.getAvatarVersion() > 1) {
			ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeChatGroupAvatarUrl(id, _model.getAvatarVersion()),
					_holder.avatarImg, options);
		} else if (new File(AppCacheDirUtil.getChatGroupAvatarFilePath(id)).exists()) {
			ImageLoaderUtil.getInstance().displayImage("file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(id),
					_holder.avatarImg, options);
		} else {
			// With no server version and no cached file, the group placeholder shows while
			// GenerateChatGroupAvatar builds an image from the members returned by
			// getFront9GroupMembersInfo on the app executor.
			_holder.avatarImg.setImageResource(R.drawable.groupphotopet);
			LorsatoApp.getInstance().getExecutorService().execute(new GenerateChatGroupAvatar(id,
					ChatGroupMemberDao.getFront9GroupMembersInfo(id), new IGenerateChatGroupAvatarHandler() {
						@Override
						public void completeHandler(long _groupId) {
							// When the build completes, the row is looked up by group id at that
							// moment. If the row has scrolled away or now shows another chat,
							// nothing is drawn.
							displayNewAvatar(_groupId, "file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
						}
					}));
		}
	}

	/** 可见的群组行 */
	private ViewHolder findGroupHolder(long _groupId) {
		// Children include header views, and the instanceof check skips any whose tag is not a row
		// holder.
		for (int i = 0; i < chatsList.getChildCount(); i++) {
			Object tag = chatsList.getChildAt(i).getTag();
			if (tag instanceof ViewHolder && ((ViewHolder) tag).bGroup && ((ViewHolder) tag).operatorId == _groupId) {
				return (ViewHolder) tag;
			}
		}
		return null;
	}

	public void changeItemTitle(long _groupId, String _title) {
		ViewHolder holder = findGroupHolder(_groupId);
		if (holder != null) {
			holder.tvTitle.setText(_title);
		}
	}

	public void displayNewAvatar(long _groupId, String _avatarUrl) {
		ViewHolder holder = findGroupHolder(_groupId);
		if (holder != null) {
			ImageLoaderUtil.getInstance().displayImage(_avatarUrl, holder.avatarImg, options);
		}
	}

	/** 静音状态改变后更新红点样式 */
	public void changeDotStyle(ChatsModel _model) {
		ViewHolder holder = findGroupHolder(_model.getOperatorId());
		if (holder != null) {
			setDot(holder, _model);
		}
	}

	/** _params: {群id, 官方状态(1为官方)} */
	public void changeItemOffical(Long[] _params) {
		ViewHolder holder = findGroupHolder(_params[0]);
		if (holder != null) {
			// _params[1] equal to 1 shows the official mark, and any other value hides it.
			holder.tvOffical.setVisibility(_params[1] == 1L ? View.VISIBLE : View.GONE);
		}
	}

	class ViewHolder {
		LinearLayout item_left;
		RelativeLayout item_right;
		ImageView avatarImg;
		TextView tvTitle, tvOffical, tvTime, tvSummary, tvNewMsgNum, tvNewMsgDot;
		long operatorId;
		boolean bGroup;
	}
}
