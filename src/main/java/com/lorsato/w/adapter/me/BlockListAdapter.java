/*
 * Binds a list of AccountModel entries to rows that show a small avatar and a name, each with a
 * right-hand area whose width is set by the constructor. Rows are inflated once and reused through
 * the ViewHold tag. Tapping the right area passes the row's account id and position to the
 * IDeleteItemHandler. Callers change the rows by handing a new list to updateData.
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
import java.util.List;

public class BlockListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's own list rather than a copy, so later edits
	 * to that list show up after notifyDataSetChanged.
	 */
	private List<AccountModel> blockDataStore = new ArrayList<AccountModel>(0);
	private Context mContext;
	private int mRightWidth = 0;
	private IDeleteItemHandler iDeleteItemHandler = null;

	public BlockListAdapter(Context _context, List<AccountModel> blockDataStore, int _rightWidth,IDeleteItemHandler _iDeleteItemHandler) {
		mContext = _context;
		this.blockDataStore = blockDataStore;
		mRightWidth = _rightWidth;
		iDeleteItemHandler = _iDeleteItemHandler;
	}
	
	/**
	 * A null list keeps the current data but still triggers a refresh of the rows.
	 */
	public void updateData(List<AccountModel> _blockDataStore){
		if(_blockDataStore != null){
			blockDataStore = _blockDataStore;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return blockDataStore.size();
	}

	@Override
	public Object getItem(int position) {
		return blockDataStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int _position, View _view, ViewGroup _group) {
		final AccountModel accountModel = blockDataStore.get(_position);
		ViewHold mHold;
		// Only a fresh view is inflated and sized here; a recycled view keeps the layout params
		// set below and only receives new data.
		if (_view == null) {
			_view = LayoutInflater.from(mContext).inflate(R.layout.account_setting_block_item, null);
			mHold = new ViewHold();
			mHold.mHeadView = (ImageView) _view.findViewById(R.id.block_avatar);
			mHold.mNameView = (TextView) _view.findViewById(R.id.block_name);
			mHold.item_right = (RelativeLayout) _view.findViewById(R.id.item_right);
			mHold.item_left = (LinearLayout) _view.findViewById(R.id.item_left);
			LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			mHold.item_left.setLayoutParams(lp_left);
			// The right area gets exactly mRightWidth pixels, while the left area fills the row.
			LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(mRightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			mHold.item_right.setLayoutParams(lp_right);
			_view.setTag(mHold);
		} else {
			mHold = (ViewHold) _view.getTag();
		}
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url, mHold.mHeadView, ImageLoaderUtil.getAvatarDisplayImageOptions());
		mHold.mNameView.setText(accountModel.getName());
		// The listener is set again on every bind, so a recycled view reports the account and
		// position of the row it now shows, not the one it was inflated for.
		mHold.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(iDeleteItemHandler != null){
					iDeleteItemHandler.deleteCurrentItem(accountModel.getAccountId(), _position);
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
