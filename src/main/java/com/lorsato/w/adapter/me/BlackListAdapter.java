/*
 * Shows blocked accounts, each row with the account's small avatar and name, plus a right-hand
 * area that reports a delete request for that row. The caller supplies the list, the pixel width
 * of the right area and an IDeleteItemHandler. updateData replaces the list, and
 * removeAccountFromSessionData drops one account locally; both are followed by
 * notifyDataSetChanged so the rows redraw.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.interfaces.IDeleteItemHandler;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Fixed width, in pixels, given to the right-hand area of every row.
	 */
	private int mRightWidth;
	/**
	 * The empty default is replaced by the list passed to the constructor.
	 */
	private List<AccountModel> blackDataStore = new ArrayList<AccountModel>(0);
	private IDeleteItemHandler iDeleteItemHandler;

	public BlackListAdapter(Context _context, List<AccountModel> _blackDataStore,
			int _rightWidth, IDeleteItemHandler _iDeleteItemHandler) {
		this.mContext = _context;
		this.blackDataStore = _blackDataStore;
		this.mRightWidth = _rightWidth;
		this.iDeleteItemHandler = _iDeleteItemHandler;
	}
	
	/**
	 * A null argument keeps the current list but still requests a redraw.
	 */
	public void updateData(List<AccountModel> _blackDataStore) {
		if( _blackDataStore != null  ){
			blackDataStore = _blackDataStore;
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first non-null account whose id matches, through the iterator so the list
	 * can change while it is walked, then redraws. If no id matches, the list is unchanged and no
	 * redraw is requested.
	 */
	public void removeAccountFromSessionData(long targetAccountId) {
		Iterator<AccountModel> iterator = blackDataStore.iterator();
		while (iterator.hasNext()) {
			AccountModel accountModel = iterator.next();
			if (accountModel != null) {
				if (accountModel.getAccountId() == targetAccountId) {
					iterator.remove();
					BlackListAdapter.this.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public int getCount() {

		return blackDataStore.size();
	}

	@Override
	public Object getItem(int position) {

		return blackDataStore.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int _position, View _view, ViewGroup _group) {

		final AccountModel accountModel = blackDataStore.get(_position);
		ViewHold mHold;
		if (_view == null) {
			_view = LayoutInflater.from(mContext).inflate(R.layout.account_setting_block_item, null);
			mHold = new ViewHold();
			mHold.mHeadView = (ImageView) _view.findViewById(R.id.block_avatar);
			mHold.mNameView = (TextView) _view.findViewById(R.id.block_name);
			mHold.item_right = (RelativeLayout) _view.findViewById(R.id.item_right);
			mHold.item_left = (LinearLayout) _view.findViewById(R.id.item_left);
			// The left part fills the row while the right part takes mRightWidth; both sizes are
			// set once, when the row is inflated.
			LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mHold.item_left.setLayoutParams(lp_left);
			LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			mHold.item_right.setLayoutParams(lp_right);
			_view.setTag(mHold);

		} else {
			mHold = (ViewHold) _view.getTag();
		}
		
		String avatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(),accountModel.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(avatarUrl,mHold.mHeadView,ImageLoaderUtil.getAvatarDisplayImageOptions());
		mHold.mNameView.setText(accountModel.getName());
		
		// The listener is replaced on every bind, so it carries this row's account and position
		// rather than those of the record the reused view showed before. Without a handler a click
		// does nothing.
		mHold.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iDeleteItemHandler != null) {
					iDeleteItemHandler.deleteCurrentItem(accountModel.getAccountId(),_position);
				}
			}
		});
		return _view;
	}
	
	class ViewHold {
		ImageView mHeadView;
		TextView mNameView;
		LinearLayout item_left;
		RelativeLayout item_right;
	}


}
