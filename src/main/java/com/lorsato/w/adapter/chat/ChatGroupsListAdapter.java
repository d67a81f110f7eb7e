/*
 * Lists chat groups with alphabetical section headers, an owner label for groups the current user
 * owns, and a group avatar. getSortLetters turns a group name into one uppercase letter or "#",
 * and the header logic in getView and the SectionIndexer methods both use its first character.
 * Avatars come from a remote URL, from a cached file, or from a background generation task whose
 * completion callback redraws the matching visible row. The parent AbsListView is captured on the
 * first getView, so the row-update methods do nothing before then.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ChatGroupsListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;

	private List<SelectChatGroupModel> chatGroupsDataStore;
	private LayoutInflater mInflater; // 避免反复多次创建
	private DisplayImageOptions displayImageOptions;

	public ChatGroupsListAdapter(Context _context, List<SelectChatGroupModel> _chatsData) {
		context = _context;
		chatGroupsDataStore = _chatsData;
		mInflater = LayoutInflater.from(context); // 避免反复多次创建
		displayImageOptions = ImageLoaderUtil.getAvatarDisplayImageOptions();
	}

	/**
	 * Replaces the list reference without copying it and redraws the list.
	 */
	public void setData(List<SelectChatGroupModel> _chatGroupDataStore) {
		chatGroupsDataStore = _chatGroupDataStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatGroupsDataStore.size();
	}

	@Override
	public Object getItem(int position) {
		return chatGroupsDataStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (absListView == null) {
			if (parent instanceof AbsListView) {
				absListView = (AbsListView) parent;
			}
		}
		SelectChatGroupModel chatsListModel = chatGroupsDataStore.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_groups_item, null);
			viewHolder.sortLetter = (TextView) convertView
					.findViewById(R.id.contact_tv_sort);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.tv_groupName);
			viewHolder.chatGroupOwner = (TextView) convertView.findViewById(R.id.tv_chat_group_owner);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameTxtView.setText(chatsListModel.getGroupName());

		// 根据position获取分类的首字母的Char ascii值,
		if (position == 0) {
			viewHolder.sortLetter.setVisibility(View.VISIBLE);
			viewHolder.sortLetter.setText(getSortLetters(chatsListModel
					.getGroupName()));
		} else {
			// After row 0, which always gets a header, a header shows only where the letter
			// changes from the previous row. For example, Alpha, Apple, Beta gives A on row 0,
			// none on row 1 and B on row 2, so rows must already be grouped by letter.
			int preSection = getSectionForPosition(position - 1);
			int curSection = getSectionForPosition(position);
			if (preSection == curSection) {
				viewHolder.sortLetter.setVisibility(View.GONE);
			} else {
				viewHolder.sortLetter.setVisibility(View.VISIBLE);
				viewHolder.sortLetter.setText(getSortLetters(chatsListModel
						.getGroupName()));
			}

		}

		viewHolder.groupId = chatsListModel.getOperatorId();
		// Queries ChatGroupMemberDao on every bind with the current user's account id; a result of
		// 1 marks that user as the group's owner.
		viewHolder.isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(viewHolder.groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1;
		viewHolder.nameTxtView.setText(chatsListModel.getGroupName());

		// Narrows the name's maximum width from 14 to 12 ems to leave room for the owner label.
		if (viewHolder.isOwner) {
			viewHolder.chatGroupOwner.setVisibility(View.VISIBLE);
			//有群主控件群聊名称控制
			viewHolder.nameTxtView.setMaxEms(12);
		} else {
			viewHolder.chatGroupOwner.setVisibility(View.GONE);
			//无群主控件群聊名称控制
			viewHolder.nameTxtView.setMaxEms(14);
		}

		// A version above 1 loads the small avatar URL from AvatarUtil. Otherwise a locally cached
		// file is used, and if none exists a placeholder is shown while GenerateChatGroupAvatar
		// builds one on the shared executor.
		if (chatsListModel.getAvatarVersion() > 1) {
			ImageLoaderUtil.getInstance().displayImage(
					AvatarUtil.getSmallSizeChatGroupAvatarUrl(
							chatsListModel.getOperatorId(),
							chatsListModel.getAvatarVersion()),
					viewHolder.avatarImg, displayImageOptions);
		} else {
			File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId));
			if(avatarFile.exists()){
				ImageLoaderUtil.getInstance().displayImage(
						"file://"+
						AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId), viewHolder.avatarImg,
						displayImageOptions);
			}else{
				viewHolder.avatarImg.setImageResource(R.drawable.groupphotopet);
				// A task is submitted on each bind of this row while the file is still missing;
				// completion is routed through GenerateCompelteHandler to displayGenerateAvatar.
				LorsatoApp.getInstance().getExecutorService().execute(
						new GenerateChatGroupAvatar(viewHolder.groupId,ChatGroupMemberDao.getFront9GroupMembersInfo(viewHolder.groupId),new GenerateCompelteHandler()));
			}
		}

		return convertView;
	}

	private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler{

		@Override
		public void completeHandler(long _groupId) {
			displayGenerateAvatar(_groupId);

		}

	}

	private AbsListView absListView;

	/**
	 * Finds the visible row whose holder has this group id and shows the generated file if it
	 * exists. If the row has scrolled away nothing happens, and the next getView finds the cached
	 * file.
	 */
	private void displayGenerateAvatar(long _groupId){
		if (absListView == null) {
			return;
		} else {
			for (int i = 0; i < absListView.getChildCount(); i++) {
				View item = absListView.getChildAt(i);
				if (item.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) item.getTag();
					if (_groupId == holder.groupId) {
						File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
						if(avatarFile.exists()){
							ImageLoaderUtil.getInstance().displayImage(
									"file://"+
									AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId), holder.avatarImg,
									ImageLoaderUtil.getAvatarDisplayImageOptions());
						}
						break;
					}
				}
			}
		}
	}



	/**
	 * Shows an avatar from a path or URI supplied by the caller on the visible row of this group,
	 * without checking a file on disk.
	 */
	public void displayNewAvatar(long _groupId,String _path) {

		if (absListView == null) {
			return;
		} else {
			for (int i = 0; i < absListView.getChildCount(); i++) {
				View item = absListView.getChildAt(i);
				if (item.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) item.getTag();
					if (_groupId == holder.groupId) {
						ImageLoaderUtil.getInstance().displayImage(
								_path, holder.avatarImg,
								displayImageOptions);
						break;
					}
				}
			}
		}

	}

	public class ViewHolder {
		public TextView sortLetter;
		public ImageView avatarImg;
		public TextView nameTxtView;
		public long groupId;
		public TextView chatGroupOwner;
		public boolean isOwner;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the sort letter, for example 65 for "A" and 35 for "#", so
		// section ids are char values rather than indices.
		return getSortLetters(chatGroupsDataStore.get(position).getGroupName()).charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 sectionID 首字母的 ascii值
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// A linear scan for the first row whose letter equals the section char; it returns -1 when
		// no group starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getSortLetters(chatGroupsDataStore.get(i).getGroupName());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取拼音首字母
	 */
	public String getSortLetters(String _name) {
		String sortLetters = "#";

		// Strips non-word characters, underscores and digits from the pinyin; for example, if it
		// yields "3-abc", then "abc" remains and the letter is "A".
		String pinYinStr = HanziToPinyin.getPinYin(_name).replaceAll("\\W", "")
				.replaceAll("_", "").replaceAll("\\d", "").trim();

		String sortString = "";
		if (!Validator.isEmpty(pinYinStr)) {
			sortString = pinYinStr.substring(0, 1).toUpperCase(
					Locale.CHINESE);
		}
		// Anything outside A to Z, including an empty result, keeps the "#" default.
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase(Locale.ENGLISH);
		}
		return sortLetters;
	}

	/**
	 * sectionID 首字母的 ascii值
	 */
	@Override
	public Object[] getSections() {
		// No section array is provided, so callers of getSections receive null rather than the
		// letters.
		return null;
	}

}
