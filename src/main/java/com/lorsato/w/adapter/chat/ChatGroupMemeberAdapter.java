/*
 * Backs a list of group members in which each row shows the member's name, an owner label,
 * relation labels, an avatar and an optional selection checkbox. The adapter works directly on the
 * list it is handed, so the owner removal and restoring done for checkbox mode also change the
 * caller's list. A checkbox click writes the checked state into the member model and then calls
 * the ICheckSelectContactsStatus callback. updateCheckedForItemUI pushes a model's state back into
 * its visible row. That row update needs the parent AbsListView, which is captured on the first
 * getView, so it does nothing before the list has drawn.
 */
package com.lorsato.w.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.activity.chat.GroupMembersViewActivity;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.model.ChatGroupMemberModel;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.List;

public class ChatGroupMemeberAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller rather than copied; controlUiByCheckBoxStatus removes or inserts the
	 * owner in this list in place.
	 */
	private List<ChatGroupMemberModel> groupMemberData;

	private DisplayImageOptions options;

	public static class ViewHolder {
		public ImageView avatarImg;
		public TextView nameTxtView;
		public CheckBox checkBox;
		public TextView tvGroupLeader;

		/**
		 * Lets updateCheckedForItemUI find a member's visible row by account id instead of by
		 * position, which changes as rows are recycled.
		 */
		public long accountId;

		public TextView tvRelation1;
		public TextView tvRelation2;
	}

	public ChatGroupMemeberAdapter(Context _context,
			List<ChatGroupMemberModel> _chatGroupData,
			ICheckSelectContactsStatus _iSelectContactsStatus) {
		this.context = _context;
		groupMemberData = _chatGroupData;

		options = ImageLoaderUtil.getAvatarDisplayImageOptions();

		mInflater = LayoutInflater.from(context);
		this.iSelectContactsStatus = _iSelectContactsStatus;
	}

	/**
	 * 设置新数据，覆盖原有组员数据
	 * 
	 * @param _chatGroupData
	 */
	public void setDatasAll(List<ChatGroupMemberModel> _chatGroupData) {

		// Unlike addAll, this neither filters the owner nor calls notifyDataSetChanged, so the new
		// data appears only when the adapter is next refreshed.
		this.groupMemberData = _chatGroupData;
	}

	private boolean showCheckBox = false;

	public void setShowCheckBox(boolean _showCheckBox) {
		// Only a real change reruns the owner handling, so repeated calls with the same value do
		// not remove or re-add the owner again.
		if (showCheckBox != _showCheckBox) {
			showCheckBox = _showCheckBox;
			controlUiByCheckBoxStatus();
			notifyDataSetChanged();
		}
	}

	public void setShowCheckBoxForSearch(boolean _showCheckBox) {
		if (showCheckBox != _showCheckBox) {
			showCheckBox = _showCheckBox;
			// Search variant: entering checkbox mode drops the owner, but leaving it does not add
			// the owner back.
			controlUiByCheckBoxStatusForSearchNotNull();
			
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置新数据，覆盖原有组员数据
	 */
	public void addAll(List<ChatGroupMemberModel> _chatGroupData) {
		if (_chatGroupData != null) {
			// The new list is filtered for the current mode before notifying, so in checkbox mode
			// the owner row is gone before any row is drawn.
			this.groupMemberData = _chatGroupData;
			//check层处理
			controlUiByCheckBoxStatus();

			notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置群组成员数据，无群主
	 * @param _chatGroupData
	 */
	public void addAllForSearchNotNull(List<ChatGroupMemberModel> _chatGroupData) {
		if (_chatGroupData != null) {
			this.groupMemberData = _chatGroupData;
			//check层处理
			controlUiByCheckBoxStatusForSearchNotNull();

			notifyDataSetChanged();
		}
	}

	/**
	 * 当显示check, 则群主不被显示
	 */
	private void controlUiByCheckBoxStatus() {
		if (showCheckBox) {
			// Removes only the first owner found, and the break ends the loop right after the
			// removal, before the list's iterator is used again.
			for (ChatGroupMemberModel model : groupMemberData) {
				if (model.isOwner()) {
					groupMemberData.remove(model);
					break;
				}
			}
			
		} else {
			boolean existOwner = false;
			for (ChatGroupMemberModel model : groupMemberData) {
				if (model.isOwner()) {
					existOwner = true;
					break;
				}
			}

			// Restoring requires the context to be a GroupMembersViewActivity, which supplies the
			// owner model; it is inserted at index 0 so the owner heads the list.
			if (!existOwner) {

				// 需要将群主的数据补充回来。
				groupMemberData.add(0,
						((GroupMembersViewActivity) context).getOwnerModel());
			}
		}
	}
	
	private void controlUiByCheckBoxStatusForSearchNotNull() {
		if (showCheckBox) {
			for (ChatGroupMemberModel model : groupMemberData) {
				if (model.isOwner()) {
					groupMemberData.remove(model);
					break;
				}
			}
			
		} 
	}

	public boolean getShowCheckBox() {
		return showCheckBox;
	}

	@Override
	public int getCount() {
		return groupMemberData.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMemberData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Keeps the list view that hosts the rows for updateCheckedForItemUI; the first parent
		// that is an AbsListView is kept.
		if (absLv == null) {
			if (parent instanceof AbsListView) {
				absLv = (AbsListView) parent;
			}
		}
		final ChatGroupMemberModel memberEntity = groupMemberData.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.group_member_view_item_layout, parent, false);
			viewHolder.avatarImg = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.nameTxtView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.add_account_checkbox);
			viewHolder.tvRelation1 = (TextView) convertView
					.findViewById(R.id.tv_relation1);
			viewHolder.tvRelation2 = (TextView) convertView
					.findViewById(R.id.tv_relation2);
			viewHolder.tvGroupLeader = (TextView) convertView
					.findViewById(R.id.tv_group_leader);

			// The listener is attached once per inflated row and reads the position from the
			// checkbox tag, so a recycled row updates whichever member it currently shows.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatGroupMemberModel mem = groupMemberData.get(Integer
							.parseInt(v.getTag().toString()));
					mem.setSelectedCheckBox(((CheckBox) v).isChecked());

					iSelectContactsStatus.onSelectContacts();
				}
			});

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.accountId = memberEntity.getAccountId();
		viewHolder.nameTxtView.setText(memberEntity.getName());

		if (memberEntity.isOwner()) {
			viewHolder.tvGroupLeader.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvGroupLeader.setVisibility(View.GONE);
		}

		if (showCheckBox) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(memberEntity.isSelectedCheckBox());
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		// Must be set on every bind, because the click listener uses this tag to locate the model
		// in groupMemberData.
		viewHolder.checkBox.setTag(position);
		// 被隐藏的联系人
		if (memberEntity.getOppositeRelationType() == 5) {

			// Rows with opposite relation type 5 hide the relation and owner labels, replace the
			// name with the hidden-contact text, and skip loading the avatar.
			viewHolder.tvRelation1.setVisibility(View.GONE);
			viewHolder.tvRelation2.setVisibility(View.GONE);
			viewHolder.tvGroupLeader.setVisibility(View.GONE);
			viewHolder.nameTxtView.setText(R.string.contact_been_hiddlen);
			viewHolder.nameTxtView.setTextColor(context.getResources()
					.getColor(R.color.gray_dark));

			viewHolder.avatarImg
					.setImageResource(R.drawable.default_blocked_avatar);
		} else {
			// The colour is reset here because a recycled row may still carry the gray colour from
			// a hidden-contact row.
			viewHolder.nameTxtView.setTextColor(context.getResources()
					.getColor(R.color.acount_name));
			// Relation type picks the labels from the string resources: 1 friend, 2 leader, 3
			// fans, 4 both leader and fans; any other value shows no label.
			switch (memberEntity.getRelationType()) {
			case 1:
				viewHolder.tvRelation1.setVisibility(View.VISIBLE);
				viewHolder.tvRelation2.setVisibility(View.GONE);
				viewHolder.tvRelation1.setText(context
						.getString(R.string.contact_friend));
				break;
			case 3:
				viewHolder.tvRelation1.setVisibility(View.VISIBLE);
				viewHolder.tvRelation2.setVisibility(View.GONE);
				viewHolder.tvRelation1.setText(context
						.getString(R.string.contact_fans));
				break;
			case 4:
				viewHolder.tvRelation1.setVisibility(View.VISIBLE);
				viewHolder.tvRelation2.setVisibility(View.VISIBLE);
				viewHolder.tvRelation1.setText(context
						.getString(R.string.contact_leader));
				viewHolder.tvRelation2.setText(context
						.getString(R.string.contact_fans));
				break;
			case 2:
				viewHolder.tvRelation1.setVisibility(View.VISIBLE);
				viewHolder.tvRelation2.setVisibility(View.GONE);
				viewHolder.tvRelation1.setText(context
						.getString(R.string.contact_leader));
				break;
			default:
				viewHolder.tvRelation1.setVisibility(View.GONE);
				viewHolder.tvRelation2.setVisibility(View.GONE);
				break;
			}

			ImageLoaderUtil.getInstance().displayImage(
					memberEntity.getAvatarUri(), viewHolder.avatarImg, options);
		}

		return convertView;
	}

	private ICheckSelectContactsStatus iSelectContactsStatus;
	private AbsListView absLv;

	/**
	 * 当checkbox 勾选的状态发生改变
	 */
	public void updateCheckedForItemUI(ChatGroupMemberModel _model) {

		if (absLv == null) {
			return;
		} else {
			// Only rows currently attached to the list are searched; members scrolled off screen
			// pick up their state from the model on the next getView.
			for (int i = 0; i < absLv.getChildCount(); i++) {
				final View item = absLv.getChildAt(i);
				if (item.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) item.getTag();
					if (holder.accountId == _model.getAccountId()) {

						holder.checkBox.setChecked(_model.isSelectedCheckBox());
						break;
					}
				}
			}
		}
	}

}
