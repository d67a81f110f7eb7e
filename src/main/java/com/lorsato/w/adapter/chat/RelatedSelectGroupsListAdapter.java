/*
 * Backs a list of checkable chat groups, with a letter header above each alphabetical group and a
 * group avatar. getView binds each row from the shared model list and keeps the ViewHolder in the
 * row's tag. It also remembers the parent AbsListView so that later calls can find visible rows by
 * groupId. Checkbox clicks write back into the model. updateCheckedForItemUI pushes model changes
 * out to the visible row. When no avatar exists yet, getView queues a background generation task,
 * and its completion handler redraws the matching visible row through displayGenerateAvatar.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class RelatedSelectGroupsListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private LayoutInflater mInflater;
	private List<SelectChatGroupModel> chatGroupsDataStore;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Captured from the first getView parent that is an AbsListView; until then
	 * updateCheckedForItemUI and displayGenerateAvatar do nothing.
	 */
	private AbsListView absListView;

	public RelatedSelectGroupsListAdapter(Context context, List<SelectChatGroupModel> _chatsData) {
		this.context = context;
		chatGroupsDataStore = _chatsData;
		mInflater = LayoutInflater.from(this.context);
		displayImageOptions = ImageLoaderUtil.getAvatarDisplayImageOptions();
	}

	/**
	 * A null argument is ignored and the current list is kept; otherwise the given list becomes
	 * the backing store by reference and the view is refreshed.
	 */
	public void setData(List<SelectChatGroupModel> _chatGroupDataStore) {
		if (_chatGroupDataStore != null) {
			chatGroupsDataStore = _chatGroupDataStore;
			notifyDataSetChanged();
		}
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
		if (null == absListView && parent instanceof AbsListView) {
			absListView = ((AbsListView) parent);
		}
		final SelectChatGroupModel chatsListModel = chatGroupsDataStore.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_chat_groups_with_checkbox_item, null);
			viewHolder.sortLetter = (TextView) convertView.findViewById(R.id.contact_tv_sort);
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.tv_groupName);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.add_account_checkbox);
			// The listener is attached once per inflated row, so it reads the row's current
			// position from the checkbox tag and writes the new checked state back to that model
			// item.
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chatGroupsDataStore.get(Integer.parseInt(v.getTag().toString()))
							.setCheckBoxStatus(((CheckBox) v).isChecked());
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tag must be reset on every bind, because a recycled row still carries the position
		// it showed before.
		viewHolder.mCheckBox.setTag(position);
		viewHolder.nameTxtView.setText(chatsListModel.getGroupName());
		viewHolder.mCheckBox.setChecked(chatsListModel.isCheckBoxStatus());

		// A header shows on the first row and wherever the section code differs from the previous
		// row's; for names giving A, A, B, headers appear on rows 0 and 2.
		if (position == 0) {
			viewHolder.sortLetter.setVisibility(View.VISIBLE);
			viewHolder.sortLetter.setText(getSortLetters(chatsListModel.getGroupName()));
		} else {
			int pre_section = getSectionForPosition(position - 1);
			int current_section = getSectionForPosition(position);
			if (pre_section == current_section) {
				viewHolder.sortLetter.setVisibility(View.GONE);
			} else {
				viewHolder.sortLetter.setVisibility(View.VISIBLE);
				viewHolder.sortLetter.setText(getSortLetters(chatsListModel.getGroupName()));
			}
		}
		viewHolder.groupId = chatsListModel.getOperatorId();
		viewHolder.nameTxtView.setText(chatsListModel.getGroupName());
		// The avatar comes from a server URL when the version is above 1, otherwise from a cached
		// file, otherwise from a placeholder plus a background generation task.
		if (chatsListModel.getAvatarVersion() > 1) {
			ImageLoaderUtil.getInstance().displayImage(
					AvatarUtil.getSmallSizeChatGroupAvatarUrl(chatsListModel.getOperatorId(),
							chatsListModel.getAvatarVersion()), viewHolder.avatarImg, displayImageOptions);
		} else {
			File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId));
			if (avatarFile.exists()) {
				ImageLoaderUtil.getInstance().displayImage(
						"file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId),
						viewHolder.avatarImg, displayImageOptions);
			} else {
				// The placeholder stays until GenerateCompelteHandler reports the group id; the
				// task runs on the app executor with member info taken from ChatGroupMemberDao.
				viewHolder.avatarImg.setImageResource(R.drawable.groupphotopet);
				LorsatoApp.getInstance()
						.getExecutorService()
						.execute(
								new GenerateChatGroupAvatar(viewHolder.groupId, ChatGroupMemberDao
										.getFront9GroupMembersInfo(viewHolder.groupId), new GenerateCompelteHandler()));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView avatarImg;
		public long groupId;
		public TextView nameTxtView;
		public TextView sortLetter;
		public CheckBox mCheckBox;
	}

	/**
	 * Syncs the checkbox of the first visible row whose groupId matches the model's operator id;
	 * rows off screen pick up the state from the model at their next getView.
	 */
	public void updateCheckedForItemUI(SelectChatGroupModel _model) {
		if (null != absListView) {
			for (int i = 0; i < absListView.getChildCount(); i++) {
				View childView = absListView.getChildAt(i);
				if (childView.getTag() instanceof RelatedSelectGroupsListAdapter.ViewHolder) {
					ViewHolder viewHolder = (RelatedSelectGroupsListAdapter.ViewHolder) childView.getTag();
					if (viewHolder.groupId == _model.getOperatorId()) {
						viewHolder.mCheckBox.setChecked(_model.isCheckBoxStatus());
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs when avatar generation completes and shows the cached file in the matching visible row
	 * if the file now exists; if the row has scrolled away nothing happens here, and the next
	 * getView finds the file.
	 */
	private void displayGenerateAvatar(long _groupId) {
		if (null != absListView) {
			for (int i = 0; i < absListView.getChildCount(); i++) {
				View childView = absListView.getChildAt(i);
				if (childView.getTag() instanceof RelatedSelectGroupsListAdapter.ViewHolder) {
					ViewHolder viewHolder = (RelatedSelectGroupsListAdapter.ViewHolder) childView.getTag();
					if (_groupId == viewHolder.groupId) {
						File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
						if (avatarFile.exists()) {
							ImageLoaderUtil.getInstance().displayImage(
									"file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId),
									viewHolder.avatarImg, ImageLoaderUtil.getAvatarDisplayImageOptions());
						}
						break;
					}
				}
			}
		}
	}

	private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler {
		@Override
		public void completeHandler(long _groupId) {
			displayGenerateAvatar(_groupId);
		}
	}

	/**
	 * Judge for first letter
	 * 
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section code is the char value of the sort letter; for example 'B' gives 66 and '#'
		// gives 35.
		return getSortLetters(chatGroupsDataStore.get(position).getGroupName()).charAt(0);
	}

	/**
	 * Get the position of first letters by catalog
	 * 
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose sort letter equals the section code, or
		// -1 if none does.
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
	 * get the name's first letter, converted to upper case, or "#"
	 * 
	 * 
	 */
	public String getSortLetters(String _name) {
		// Removing non-word characters, underscores and digits leaves only ASCII letters, so
		// converted text of "9_ab c" reduces to "abc" and yields "A"; if nothing is left the
		// result is "#".
		String pinyin = HanziToPinyin.getPinYin(_name).replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "")
				.trim();
		String sortString = "";
		if (!Validator.isEmpty(pinyin)) {
			sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		}
		String sortLetters;
		// judge first letter
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase(Locale.ENGLISH);
		} else {
			sortLetters = "#";
		}
		return sortLetters;
	}

	@Override
	public Object[] getSections() {
		// Returns no section array; this class uses only the position and section conversions.
		return null;
	}

}
