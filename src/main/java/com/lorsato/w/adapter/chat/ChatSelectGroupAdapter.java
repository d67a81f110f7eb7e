/*
 * Lists share targets, either group chats or single accounts, each with a name and an avatar.
 * isModel picks the group path or the account path. An avatar version above 1 loads a server URL.
 * Otherwise a group uses its cached generated file, or a placeholder plus a
 * GenerateChatGroupAvatar task, and an account gets a fixed drawable. When a task completes,
 * displayAvatar finds the visible row by groupId through the AbsListView captured in getView and
 * draws the file.
 */
package com.lorsato.w.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.model.ChatSelectGroupShareModel;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.List;

public class ChatSelectGroupAdapter extends BaseAdapter {
	private Context context;
	private List<ChatSelectGroupShareModel> chatGroupData;
	private DisplayImageOptions optionsForGroup;
	private LayoutInflater mInflater;
	
	public ChatSelectGroupAdapter(Context _context, List<ChatSelectGroupShareModel> _chatGroupData) {
		this.context = _context;
		this.chatGroupData = _chatGroupData;
		this.optionsForGroup = ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChat();
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return chatGroupData.size();
	}

	@Override
	public Object getItem(int position) {
		return chatGroupData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private AbsListView absLv;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (absLv == null && parent instanceof AbsListView) {
			absLv = (AbsListView) parent;
		}
		
		ChatSelectGroupShareModel chatGroupEntity = chatGroupData.get(position);
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_select_group_item, parent, false);
			
			viewHolder.avatarImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTxtView = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.nameTxtView.setText(chatGroupEntity.getTitle());
		// For both kinds of target this holds the operator id, which serves as the group id in the
		// cache path and the callback match.
		viewHolder.groupId = chatGroupEntity.getOperatorId();
		// For example, version 2 loads the server image for either kind, while version 1 or below
		// uses the local paths below.
		if(chatGroupEntity.getAvatarVersion() > 1){
			if(chatGroupEntity.isModel()){
				ImageLoaderUtil.getInstance().displayImage(
						AvatarUtil.getSmallSizeChatGroupAvatarUrl(chatGroupEntity.getOperatorId(), chatGroupEntity.getAvatarVersion()),
						viewHolder.avatarImg, this.optionsForGroup);
			}else{
				ImageLoaderUtil.getInstance().displayImage(
						AvatarUtil.getSmallSizeAccountAvatarUrl(chatGroupEntity.getOperatorId(), chatGroupEntity.getAvatarVersion()),
						viewHolder.avatarImg, this.optionsForGroup);
			}
		}else{
			
			if(chatGroupEntity.isModel()){
				File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId));
				if(avatarFile.exists()){
					ImageLoaderUtil.getInstance().displayImage(
							"file://"+AppCacheDirUtil.getChatGroupAvatarFilePath(viewHolder.groupId),
							viewHolder.avatarImg, optionsForGroup);
				}else{
					ImageLoaderUtil.getInstance().displayImage(
							"drawable://2130838603", viewHolder.avatarImg, ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChat());
					
					// Generation runs on the app executor using member info read from
					// ChatGroupMemberDao. The placeholder stays until completeHandler draws the
					// file, and each bind without a file queues another task.
					LorsatoApp.getInstance().getExecutorService().execute(
							new GenerateChatGroupAvatar(viewHolder.groupId, ChatGroupMemberDao.getFront9GroupMembersInfo(viewHolder.groupId), new GenerateCompelteHandler()));
				}
			}else{
				// Accounts with no server avatar get a fixed resource set directly, without the
				// image loader.
				viewHolder.avatarImg.setImageResource(R.drawable.photopet);
			}
		}
		
		return convertView;
	}

	private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler{
	
		@Override
		public void completeHandler(long _groupId) {
			displayAvatar(_groupId);
		}
	}
	
	/**
	 * Does nothing until getView has captured the list. It stops at the first visible row with
	 * this id and draws only if the generated file exists.
	 */
	public void displayAvatar(long _groupId){
	
		if(absLv != null){
			for(int i=0;i<absLv.getChildCount();i++){
				View childView = absLv.getChildAt(i);
				
				if(childView.getTag() instanceof ViewHolder){
					ViewHolder holder = (ViewHolder)childView.getTag();
					
					if(_groupId == holder.groupId){
							
							// set avatar
							File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
							
							if(avatarFile.exists()){
								ImageLoaderUtil.getInstance().displayImage(
										"file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId),
										holder.avatarImg, optionsForGroup);
							}
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * groupId is written on each bind and is the key displayAvatar matches against.
	 */
	public static class ViewHolder {
		public ImageView avatarImg;
		public TextView nameTxtView;
		public long groupId;
	}
}
