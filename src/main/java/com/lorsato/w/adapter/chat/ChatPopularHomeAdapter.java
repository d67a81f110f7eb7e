/*
 * Binds public-group models to list rows that show an avatar, name, points, description, member
 * count and badges for official, owner and member. The first getView call whose parent is an
 * AbsListView stores that parent. displayGenerateAvatar and changeMemberStatus then walk its
 * visible children and match Holder.groupId, so they update rows in place without a full rebind.
 * Avatars come from a server URL, a cached generated file, or a bundled drawable shown while a
 * GenerateChatGroupAvatar task runs on the app executor. That task's completion handler draws the
 * new file into the matching row.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.List;

public class ChatPopularHomeAdapter extends BaseAdapter {

	private List<HomePublicGroupModel> mPopularGroupList;
	private Context mContext;
	
	private Holder mHolder;
	/**
	 * Read once in the constructor. It is compared with each group's owner id to decide between
	 * the leader badge and the membership badge.
	 */
	private long selfAccountId;
	
	public ChatPopularHomeAdapter(List<HomePublicGroupModel> _popularGroupList, Context _context) {
		this.mPopularGroupList = _popularGroupList;
		this.mContext = _context;
		// If the signed-in account changes after construction, rows keep comparing against this
		// captured id.
		this.selfAccountId = LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getMe().accountId;
	}

	@Override
	public int getCount() {
		return this.mPopularGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a group across setData or reordering.
		return position;
	}
	
	public void setData(List<HomePublicGroupModel> _popularGroupList){
		// The caller's list is stored by reference, and notifyDataSetChanged makes the view call
		// getView again for the visible rows.
		this.mPopularGroupList = _popularGroupList;
		notifyDataSetChanged();
	}

	
	private AbsListView absLv;
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// displayGenerateAvatar and changeMemberStatus do nothing until this reference is set.
		if (absLv == null && parent instanceof AbsListView) {
			absLv = (AbsListView) parent;
		}
		
		HomePublicGroupModel groupModel = mPopularGroupList.get(position);
		
		Holder holder = null;
		if (convertView == null) {
			// A null root means the parent's layout params are not applied at inflation, which is
			// why the lint warning is suppressed above.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.popular_group_home_item, null);
			holder = new Holder();
			// Only the most recently inflated holder is kept here. displayGenerateAvatar finds
			// its row by groupId instead.
			mHolder = holder;
			
			holder.ivAvatarView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvTitleView = (TextView) convertView.findViewById(R.id.tv_GroupTitle);
			holder.tvPoints = (TextView) convertView.findViewById(R.id.tv_points);
			holder.tvGroupRelation = (TextView) convertView.findViewById(R.id.tv_chat_group_relation);
			holder.tvOfficalGroup = (TextView) convertView.findViewById(R.id.tv_chat_official_group);
			holder.tvGroupLeader = (TextView) convertView.findViewById(R.id.tv_chat_group_leader);
			holder.tvGroupDescription = (TextView) convertView.findViewById(R.id.tv_GroupDes);
			holder.tvGroupMemberSize = (TextView) convertView.findViewById(R.id.tv_memberSize);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// Set on every bind, so a recycled row's holder always names the group it now shows; the
		// callbacks below rely on this to find the right row.
		holder.groupId = groupModel.getGroupId();
		// show avatar
		if(groupModel.getTitleImageVersion() > 1){
			String imageUrl = AvatarUtil.getSmallSizeGroupAvatarUrl(groupModel.getGroupId(),
					groupModel.getTitleImageVersion());
			ImageLoaderUtil.getForeverSaveInstance().displayImage(
					imageUrl, holder.ivAvatarView,
					ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChatHome());
		}else{
			File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupModel.getGroupId()));
			if(avatarFile.exists()){
				ImageLoaderUtil.getInstance().displayImage(
						"file://"+AppCacheDirUtil.getChatGroupAvatarFilePath(groupModel.getGroupId()),
						holder.ivAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChatHome());
			}else{
				ImageLoaderUtil.getInstance().displayImage(
						"drawable://2130837589",
						holder.ivAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChatHome());

				// Generation runs off the calling thread. Each bind that finds no file queues
				// another task, so a row scrolled past repeatedly can queue several tasks for one
				// group.
				LorsatoApp.getInstance().getExecutorService().execute(
						new GenerateChatGroupAvatar(groupModel.getGroupId(),
								ChatService.getMemberAccountAvatarInfoModel(groupModel.getGroupMemberInfos()),
								new GenerateCompelteHandler()));
			}
		}
				
		
		// A null or empty name shows the default string resource.
		if(TextUtils.isEmpty(groupModel.getGroupName())){
			holder.tvTitleView.setText(this.mContext.getResources().getString(R.string.chat_popular_group_default_name));
		}else{
			holder.tvTitleView.setText(groupModel.getGroupName());
		}
		
		holder.tvPoints.setText(String.format(mContext.getString(R.string.chat_popular_group_points), groupModel.getPoints()));
		holder.tvGroupDescription.setText(groupModel.getGroupDesc());
		holder.tvGroupMemberSize.setText(String.format(mContext.getString(R.string.chat_popular_group_member_size), groupModel.getGroupMemberSize()));
		
		if(groupModel.isOffical()){
			holder.tvOfficalGroup.setVisibility(TextView.VISIBLE);
		}else{
			holder.tvOfficalGroup.setVisibility(TextView.GONE);
		}
		
		// Ownership takes precedence: an owner sees only the leader badge and never the membership
		// badge, whatever isMember returns.
		if(selfAccountId == groupModel.getOwnerAccountId()){
			holder.tvGroupLeader.setVisibility(TextView.VISIBLE);
			holder.tvGroupRelation.setVisibility(TextView.GONE);
		}else{
			holder.tvGroupLeader.setVisibility(TextView.GONE);
			if(groupModel.isMember()){
				holder.tvGroupRelation.setVisibility(TextView.VISIBLE);
			}else{
				holder.tvGroupRelation.setVisibility(TextView.GONE);
			}
		}
		
        // The title's max width shrinks as badges are added. Official and member gives 10 ems,
        // exactly one of the two gives 12, and neither gives 20; ownership is not considered here.
        if(groupModel.isOffical() && !groupModel.isMember()){
        	holder.tvTitleView.setMaxEms(12);
        }else if(!groupModel.isOffical() && groupModel.isMember()){
        	holder.tvTitleView.setMaxEms(12);
        }else if(groupModel.isOffical() && groupModel.isMember()){
        	holder.tvTitleView.setMaxEms(10);
        }else{
        	holder.tvTitleView.setMaxEms(20);
        }
        
		return convertView;
	}

	/**
	 * Called by GenerateChatGroupAvatar with the id of the group whose file was written.
	 */
	private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler{

		@Override
		public void completeHandler(long _groupId) {
			displayGenerateAvatar(_groupId);
		}
	}
	
	/**
	 * Draws only if the generated file now exists. The target is each visible row whose holder
	 * has the same _groupId.
	 */
	public void displayGenerateAvatar(long _groupId){
		File avatarFile = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
		
		// If the row has scrolled away by then, nothing is drawn here, and the next getView finds
		// the file on disk instead.
		if(avatarFile.exists() && absLv != null){
			for(int i=0;i<absLv.getChildCount();i++){
				Object tag = absLv.getChildAt(i).getTag();
				if(tag instanceof Holder && ((Holder)tag).groupId == _groupId){
					ImageLoaderUtil.getInstance().displayImage(
							"file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId),
							new ImageViewAware(((Holder)tag).ivAvatarView), ImageLoaderUtil.getAvatarDisplayImageOptionsForGroupChatHome());
				}
			}
		}
	}
	
	/**
	 * groupId is the only link from a visible row back to its data; it is refreshed on each bind.
	 */
	public static class Holder{
		long groupId;
		ImageView ivAvatarView;
		TextView tvTitleView;
		TextView tvPoints;
		TextView tvGroupRelation;
		TextView tvOfficalGroup;
		TextView tvGroupLeader;
		TextView tvGroupDescription;
		TextView tvGroupMemberSize;
	}
	
	/**
	 * changed data status
	 * @param _entity
	 */
	public void changeMemberStatus(HomePublicGroupModel _entity){
		
		// Only the membership badge of matching visible rows changes here. The adapter's list is
		// untouched, so a later rebind shows whatever the list's model holds.
		if(absLv != null){
			for(int i=0;i<absLv.getChildCount();i++){
				View childView = absLv.getChildAt(i);
				
				if(childView.getTag() instanceof Holder){
					Holder holder = (Holder)childView.getTag();
					
					if(holder.groupId == _entity.getGroupId()){
							
							if(holder.tvGroupRelation != null){
								holder.tvGroupRelation.setVisibility(_entity.isMember() ? TextView.VISIBLE : TextView.GONE);
							}
					}
				}
			}
		}
	}
	
}
