/*
 * Binds a list of popular public groups, each row showing avatar, name, points, description,
 * member count and badges for official, owner and member status. The avatar comes from a server
 * URL when the group's image version is above 1, otherwise from a file generated on the device.
 * When that file is missing, a placeholder is shown and a task on the app executor builds the file
 * from member avatars. On completion the task calls GenerateCompelteHandler, which hands the group
 * id to displayGenerateAvatar to load the file into matching visible rows. changeMemberStatus uses
 * the same visible-row lookup to set one group's member badge without rebinding.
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
import com.lorsato.w.model.HomePublicCollegeGroupModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.chat.GenerateChatGroupAvatar;
import com.lorsato.w.services.chat.IGenerateChatGroupAvatarHandler;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.io.File;
import java.util.List;

public class ChatCollegePopularHomeAdapter extends BaseAdapter {

    private Context mContext;
    private List<HomePublicCollegeGroupModel> mPopularGroupList;
    /**
     * Current user's account id, read once at construction; a row whose owner id matches it shows
     * the leader badge.
     */
    private long selfAccountId;
    private Holder mHolder;
    /**
     * Captured from the first getView parent; displayGenerateAvatar and changeMemberStatus search
     * its visible children and do nothing until it is set.
     */
    private AbsListView absLv;


    public ChatCollegePopularHomeAdapter(List<HomePublicCollegeGroupModel> _popularGroupList, Context _context) {
        mPopularGroupList = _popularGroupList;
        mContext = _context;

        selfAccountId = LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getMe().accountId;

    }


    @Override
    public int getCount() {
        return mPopularGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference, then redraws every row.
     */
    public void setData(List<HomePublicCollegeGroupModel> _popularGroupList) {
        mPopularGroupList = _popularGroupList;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (absLv == null && parent instanceof AbsListView) {
            absLv = (AbsListView) parent;
        }
        HomePublicCollegeGroupModel groupModel = mPopularGroupList.get(position);

        Holder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params declared on the item's root view in XML
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popular_group_home_item, null);
            holder = new Holder();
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
        } else {
            holder = (Holder) convertView.getTag();
        }


        // Written on every bind so the row-lookup methods find a recycled view by the group it
        // shows now.
        holder.groupId = groupModel.getGroupId();
        // 无服务端默认头像
        if (groupModel.getTitleImageVersion() > 1) {
            // Above version 1 the avatar URL is built from group id and version and loaded through
            // the forever-save loader instance.
            String imageUrl = AvatarUtil.getSmallSizeCollegeGroupsAvatarUrl(groupModel.getGroupId(), groupModel.getTitleImageVersion());
            ImageLoaderUtil.getForeverSaveInstance().displayImage(imageUrl, holder.ivAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCollegeGroupsHome());
        } else {
            // Versions 0 and 1 use the avatar file generated on the device, stored at a path keyed
            // by group id.
            File file = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(groupModel.getGroupId()));
            if (file.exists()) {
                ImageLoaderUtil.getInstance().displayImage("file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(groupModel.getGroupId()), holder.ivAvatarView,
                        ImageLoaderUtil.getAvatarDisplayImageOptionsForCollegeGroupsHome());
            } else {
                // Placeholder shown until displayGenerateAvatar loads the generated file into this
                // row.
                ImageLoaderUtil.getInstance().displayImage("drawable://2130837588", holder.ivAvatarView,
                        ImageLoaderUtil.getAvatarDisplayImageOptionsForCollegeGroupsHome());

                // Generation runs off the UI thread on the shared executor; a job is queued on
                // each bind of a row whose file does not exist yet, even if an earlier job for the
                // group is still running.
                LorsatoApp.getInstance().getExecutorService().execute(
                        new GenerateChatGroupAvatar(groupModel.getGroupId(),
                                ChatService.getMemberAccountAvatarInfoModel(groupModel.getGroupMemberInfos()), new GenerateCompelteHandler()));

            }
        }

        // A null or empty name falls back to the default group-name string.
        if (TextUtils.isEmpty(groupModel.getGroupName())) {
            holder.tvTitleView.setText(mContext.getResources().getString(R.string.chat_popular_group_default_name));
        } else {
            holder.tvTitleView.setText(groupModel.getGroupName());
        }

        holder.tvPoints.setText(String.format(mContext.getString(R.string.chat_popular_group_points), groupModel.getPoints()));
        holder.tvGroupDescription.setText(groupModel.getGroupDesc());
        holder.tvGroupMemberSize.setText(String.format(mContext.getString(R.string.chat_popular_group_member_size), groupModel.getGroupMemberSize()));

        if (groupModel.isOffical()) {
            holder.tvOfficalGroup.setVisibility(View.VISIBLE);
        } else {
            holder.tvOfficalGroup.setVisibility(View.GONE);
        }

        // Owners see only the leader badge; the member badge shows just for non-owners who have
        // joined.
        if (selfAccountId == groupModel.getOwnerAccountId()) {
            holder.tvGroupLeader.setVisibility(View.VISIBLE);
            holder.tvGroupRelation.setVisibility(View.GONE);
        } else {

            holder.tvGroupLeader.setVisibility(View.GONE);
            if (groupModel.isMember()) {
                holder.tvGroupRelation.setVisibility(View.VISIBLE);
            } else {
                holder.tvGroupRelation.setVisibility(View.GONE);
            }

        }

        // The title's width cap shrinks as badges appear: 20 ems with neither flag, 12 with one of
        // official or member, 10 with both; e.g. an official group the user has not joined gets
        // 12.
        if (groupModel.isOffical() && !groupModel.isMember()) {
            holder.tvTitleView.setMaxEms(12);
        } else if (!groupModel.isOffical() && groupModel.isMember()) {
            holder.tvTitleView.setMaxEms(12);
        } else if (groupModel.isOffical() && groupModel.isMember()) {
            holder.tvTitleView.setMaxEms(10);
        } else {
            holder.tvTitleView.setMaxEms(20);
        }

        return convertView;
    }


    /**
     * Passes the finished group id from the generator's callback to displayGenerateAvatar.
     */
    private class GenerateCompelteHandler implements IGenerateChatGroupAvatarHandler {

        @Override
        public void completeHandler(long _groupId) {
            displayGenerateAvatar(_groupId);
        }

    }

    /**
     * 群头像在后台生成后，显示生成的头像
     */
    public void displayGenerateAvatar(long _groupId) {
        File file = new File(AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId));
        // Nothing is drawn if the file was not written or no visible row shows the group.
        if (file.exists() && absLv != null) {
            // No break follows a match, so every visible row holding the group is updated.
            for (int i = 0; i < absLv.getChildCount(); i++) {
                Object tag = absLv.getChildAt(i).getTag();
                if (tag instanceof Holder && ((Holder) tag).groupId == _groupId) {
                    // Loads from the same path the bind step checks, so later binds find the file
                    // and skip generation.
                    ImageLoaderUtil.getInstance().displayImage("file://" + AppCacheDirUtil.getChatGroupAvatarFilePath(_groupId), new ImageViewAware(((Holder) tag).ivAvatarView),
                            ImageLoaderUtil.getAvatarDisplayImageOptionsForCollegeGroupsHome());
                }
            }
        }

    }

    /**
     * Row views plus the group id they currently show, stored as the row view's tag for lookup.
     */
    public static class Holder {
        TextView tvTitleView;

        TextView tvPoints;
        TextView tvGroupDescription;
        TextView tvGroupLeader;
        TextView tvGroupMemberSize;
        TextView tvOfficalGroup;
        TextView tvGroupRelation;

        ImageView ivAvatarView;
        long groupId;
    }


    /**
     * 更新列表中对应群的成员状态
     *
     * @param _entity 当前对象
     */
    public void changeMemberStatus(HomePublicCollegeGroupModel _entity) {
        // Only on-screen rows change here; any other row shows its model's isMember value when
        // next bound.
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof Holder) {
                    Holder _holder = (Holder) childView.getTag();
                    if (_holder.groupId == _entity.getGroupId()) {
                        if (_holder.tvGroupRelation != null) {
                            _holder.tvGroupRelation.setVisibility(_entity.isMember() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }
    }
}
