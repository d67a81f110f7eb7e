/*
 * Lists pending friend requests with avatar, name and request message, plus three buttons that
 * pass the chosen action for that account to an IHandleFriendRequest callback. Row views are
 * cached per position in lmap instead of being recycled through convertView, so each position
 * inflates its layout once and later binds reuse that same view. One OnclickListener per bind,
 * holding the row's AccountModel, serves the block, reject and accept buttons and tells them apart
 * by view id. removeAccountFromSession drops matching accounts from the shared list, and the next
 * redraw rebinds the cached views by position to whatever model now sits there.
 */
package com.lorsato.w.adapter.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.interfaces.IHandleFriendRequest;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private Intent intent;
	private List<AccountModel> friendRequestModels=new ArrayList<AccountModel>();
	private IHandleFriendRequest handleFriendRequest;

	/**
	 * Maps a row position to the view built for it; entries are only added here, never removed, so
	 * a view built for a position outlives list changes.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	/**
	 * Removes every entry with the given account id, duplicates included, and skips null entries;
	 * removing through the iterator avoids a ConcurrentModificationException. The list view is
	 * refreshed even when nothing matched.
	 */
	public void removeAccountFromSession(long _targetAccountId) {
		Iterator<AccountModel> iter = friendRequestModels.iterator();
		while (iter.hasNext()) {
			AccountModel accountModel = iter.next();
			if (accountModel != null
					&& accountModel.getAccountId() == _targetAccountId) {
				iter.remove();
			}
		}
		notifyDataSetChanged();
	}
	
	public FriendRequestAdapter(Context context,
			List<AccountModel> __friendRequestModels,IHandleFriendRequest _handleFriendRequest) {
		this.context = context;
		// The caller's list is kept by reference, so removals made here change that list too.
		this.friendRequestModels =__friendRequestModels;
		inflater = LayoutInflater.from(context);
		handleFriendRequest=_handleFriendRequest;
	}

	@Override
	public int getCount() {
		
		// A null list is reported as zero rows.
		return friendRequestModels==null?0:friendRequestModels.size();
	}

	@Override
	public AccountModel getItem(int position) {
		return friendRequestModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A view is built only the first time a position is drawn; the convertView passed in is
		// ignored in favour of the cached view for that position.
		if (lmap.get(position) == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contacts_request_list_item_info, null);
			holder.friendrequest_info_avater = (ImageView) convertView
					.findViewById(R.id.friendrequestlist_avater);
			holder.friendrequest_info_name = (TextView) convertView
					.findViewById(R.id.friendquestlist_name);
			holder.friendrequest_info_request_msg = (TextView) convertView
					.findViewById(R.id.friendquestlist_request_msg);
			holder.mdevideLine = (TextView) convertView
					.findViewById(R.id.tv_devide_line);
			holder.friendrequest_info_block=(Button) convertView
					.findViewById(R.id.block);
			holder.friendrequest_info_reject = (Button) convertView
					.findViewById(R.id.reject);
			holder.friendrequest_info_accept = (Button) convertView
					.findViewById(R.id.accept);
			lmap.put(position, convertView);
			convertView.setTag(holder);
		} else {
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		AccountModel accountModel = getItem(position);
		//设置名字
		holder.friendrequest_info_name.setText(accountModel.getName());
		//设置消息
		holder.friendrequest_info_request_msg.setText(accountModel.getRequestAddFriendMsg());
		//设置头像
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url,holder.friendrequest_info_avater, ImageLoaderUtil.getAvatarDisplayImageOptions());
		//点击头像
		holder.friendrequest_info_avater
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The intent field is overwritten on each tap, and the account is read by
						// position at tap time, so after a removal it can be a different account
						// than the one bound when the row was drawn.
						intent = new Intent(context, MemberViewActivity.class);
						intent.putExtra("account_id", friendRequestModels.get(position).getAccountId());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				});
		//画一条隔线
		if (position == friendRequestModels.size() - 1) {
			// Only the last row hides its divider: with three requests, position 2 hides it while
			// positions 0 and 1 show it. Both branches set visibility because a cached view may
			// have been last in an earlier list of another length.
			holder.mdevideLine.setVisibility(View.GONE);
		} else {
			holder.mdevideLine.setVisibility(View.VISIBLE);
		}
		// A new listener per bind captures this row's model, so the buttons act on the account
		// shown now, not on the one first bound to the cached view.
		OnclickListener listener=new OnclickListener(accountModel);
		//拉黑
		holder.friendrequest_info_block.setOnClickListener(listener );
		//拒绝
		holder.friendrequest_info_reject.setOnClickListener(listener);
		//接受
		holder.friendrequest_info_accept.setOnClickListener(listener);
		return convertView;
	}

	class ViewHolder {
		private TextView friendrequest_info_name;
		

		private Button friendrequest_info_block;
		private TextView friendrequest_info_request_msg;
		public Button friendrequest_info_reject;
		private ImageView friendrequest_info_avater;
		private Button friendrequest_info_accept;
		private TextView mdevideLine;

	}
	
	
	private class OnclickListener implements View.OnClickListener{
		private AccountModel accountModel;
		public OnclickListener (AccountModel friend){
			this.accountModel=friend;
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 同意
			case R.id.accept:
				// 判断网络来决定是否调用接口
				if (!DeviceUtil.isNetConnected(context)) {
					// Accept and reject stop with a network error toast when offline, so the
					// callback is not reached; block has no such check.
					MyToastUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
					return;
				}
				if (handleFriendRequest!=null) {
					// Only accept passes the request message; reject and block pass null for it,
					// and a null callback makes each action do nothing.
					handleFriendRequest.onHandleFriendRequest(ContactsGlobal.TYPE_HANDLE_ACCEPT, accountModel.getAccountId(), accountModel.getRequestAddFriendMsg(),accountModel.getName());
				}
				break;
			// 拒绝
			case R.id.reject:

				// 判断网络来决定是否调用接口
				if (!DeviceUtil.isNetConnected(context)) {
					MyToastUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
					return;
				}

				if (handleFriendRequest!=null) {
					handleFriendRequest.onHandleFriendRequest(ContactsGlobal.TYPE_HANDLE_REJECT,accountModel.getAccountId(),null,accountModel.getName());
				}
				break;
			// 黑名单
			case R.id.block:
				if (handleFriendRequest!=null) {
					handleFriendRequest.onHandleFriendRequest(ContactsGlobal.TYPE_HANDLE_BLOCK, accountModel.getAccountId(),null,accountModel.getName());
				}
				break;
			// Taps on any other view id are ignored.
			default:
			}
		}
		
	}
}
