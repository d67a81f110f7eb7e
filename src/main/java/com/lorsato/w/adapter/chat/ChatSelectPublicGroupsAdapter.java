package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatGroupViewDescriptionActivity;
import com.lorsato.w.activity.interfaces.ICheckSelectGroupStatus;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.model.ChatGroupPublicOrOfficialInfoModel;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists public groups, each with a checkbox. Groups the user already belongs to show a member
 * label instead. Check state is kept by list position, not by group id.
 */
@SuppressLint("DefaultLocale")
public class ChatSelectPublicGroupsAdapter extends BaseAdapter {
	private List<ChatGroupPublicOrOfficialInfoModel> chatGroupList = new ArrayList<>(0);
	private Context mContext;
	private Map<Integer, Boolean> selectedStatusMap;
	private ICheckSelectGroupStatus iSelectGroup;
	@SuppressLint("UseSparseArrays")
	public ChatSelectPublicGroupsAdapter(Context _mContext, List<ChatGroupPublicOrOfficialInfoModel> _list,
			ICheckSelectGroupStatus _iSelectGroup) {
		mContext = _mContext;
		chatGroupList = _list;
		iSelectGroup = _iSelectGroup;
		// Every position present at construction starts unchecked. getView unboxes the value
		// stored for its position, so each position shown needs an entry here.
		selectedStatusMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < chatGroupList.size(); i++) {
			selectedStatusMap.put(i, false);
		}
	}
	public void clear() {
		chatGroupList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private AbsListView absLv;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The first list parent is kept so that displayAvatar can find visible rows later, once a
		// generated avatar is ready.
		if(absLv == null && parent instanceof AbsListView)
        {
        	absLv = (AbsListView) parent;
        }
		ChatGroupPublicOrOfficialInfoModel groupInfo = chatGroupList.get(position);
		ViewHolder viewHolder;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_select_public_groups_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) view.findViewById(R.id.chat_select_iv_group_img);
			viewHolder.nameView = (TextView) view.findViewById(R.id.chat_select_tv_group_name);
			viewHolder.selectView = (CheckBox) view.findViewById(R.id.chat_select_cb_select);
			viewHolder.itemView = (RelativeLayout) view.findViewById(R.id.chat_select_ll_item);
			viewHolder.selectRelationView = (TextView) view.findViewById(R.id.chat_select_item_tv_relation);
			viewHolder.selectDescriptionView = (TextView) view.findViewById(R.id.chat_select_item_tv_description);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.nameView.setText(groupInfo.getTitle());
		// Recycled rows still hold the previous row's check state, so it is always reset from the
		// map.
		viewHolder.selectView.setChecked(selectedStatusMap.get(position));
		// A new listener on every bind ties clicks to this row's position and group rather than to
		// the row the view was recycled from.
		CheckListener checkListener = new CheckListener(viewHolder.selectView, position, groupInfo);
		viewHolder.selectView.setOnClickListener(checkListener);
		viewHolder.itemView.setOnClickListener(checkListener);
		// Lets displayAvatar match a finished avatar to the row now showing this group.
		viewHolder.groupId = groupInfo.getId();
		if(groupInfo.isMember()){
			viewHolder.selectRelationView.setVisibility(View.VISIBLE);
			viewHolder.selectRelationView.setText(mContext.getString(R.string.member));
			viewHolder.selectView.setVisibility(View.GONE);
		}else{
			viewHolder.selectRelationView.setVisibility(View.GONE);
			viewHolder.selectView.setVisibility(View.VISIBLE);
		}
		
		viewHolder.selectDescriptionView.setText(groupInfo.getDescription());
		
		// Versions above 1 load from the avatar URL. Otherwise the cached group avatar file is
		// shown, or generated in the background if it does not exist yet.
		if(groupInfo.getAvatarVersion() > 1){
			ImageLoaderUtil.getInstance().displayImage(AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupInfo.getId(), groupInfo.getAvatarVersion()), viewHolder.imageView, ImageLoaderUtil.getAvatarDisplayImageOptions());
		}else{
			File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupInfo.getId()));
			if (avatarFile.exists()) {
				ImageLoaderUtil.getInstance().displayImage("file://"+AppCacheDirUtil.getChatGroupAvatarFilePath(groupInfo.getId()), viewHolder.imageView, ImageLoaderUtil.getAvatarDisplayImageOptions());
			} else {
				// The placeholder stays until generation finishes. Each bind of a row whose file
				// is still missing queues another generation on the app executor.
				viewHolder.imageView.setImageResource(R.drawable.groupphotopet);
				LorsatoApp.getInstance().getExecutorService().execute(new GenerateChatGroupAvatar(groupInfo.getId(), ChatGroupMemberDao.getFront9GroupMembersInfo(viewHolder.groupId),
						new GenerateCompelteHandler()));
			}
		}
		
		return view;
	}
	private class CheckListener implements android.view.View.OnClickListener {
		CheckBox selectView;
		int position;
		ChatGroupPublicOrOfficialInfoModel groupInfo;

		public CheckListener(CheckBox selectView, int position, ChatGroupPublicOrOfficialInfoModel groupInfo) {
			this.selectView = selectView;
			this.position = position;
			this.groupInfo = groupInfo;
		}

		@Override
		public void onClick(View v) {

			// One listener serves both the checkbox and the whole row, told apart by view id.
			switch (v.getId()) {
			case R.id.chat_select_cb_select:
				// A CheckBox toggles itself before its click listener runs, so isChecked is
				// already the new state.
				if (selectView.isChecked()) {
					selectedStatusMap.put(position, true);
				} else {
					selectedStatusMap.put(position, false);
				}
				
				iSelectGroup.onSelectGroup();
				break;
			
			case R.id.chat_select_ll_item:
				Intent intent = new Intent(mContext, ChatGroupViewDescriptionActivity.class);
				// The model travels as an intent extra, so it must be Serializable or Parcelable.
				intent.putExtra("chat_groupinfo", groupInfo);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	}
	private static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		CheckBox selectView;
		TextView selectRelationView;
		TextView selectDescriptionView;
		RelativeLayout itemView;
		
		long groupId;
	}
	
	private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler {
		@Override
		public void completeHandler(long _groupId) {
			displayAvatar(_groupId);
		}
	}
	/**
	 * Only a row currently on screen for this group is updated. Rows off screen pick up the file
	 * on their next bind in getView.
	 */
	private void displayAvatar(long _groupId) {

		if(absLv != null){
			for(int i=0; i<absLv.getChildCount(); i++){
				View childView = absLv.getChildAt(i);
				if(childView.getTag() instanceof ViewHolder){
					ViewHolder viewHolder = (ViewHolder) childView.getTag();
					if(_groupId == viewHolder.groupId){
						File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
						if (avatarFile.exists()) {
							ImageLoaderUtil.getInstance().displayImage("file://"+AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId), viewHolder.imageView, ImageLoaderUtil.getAvatarDisplayImageOptions());
						}
						// Stops at the first row showing the group.
						break;
					}
				}
			}
		}
	}
}
