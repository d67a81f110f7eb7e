package com.lorsato.w.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.PushMsgModel;

import java.util.List;

/**
 * Lists push messages with title, summary, time and a new-message badge.
 */
public class PushMsgAdapter extends BaseAdapter {

	private List<PushMsgModel> chatsData;
	private LayoutInflater mInflater;
	private Context context;
	private AbsListView absLv;

	public PushMsgAdapter(Context _context, List<PushMsgModel> _chatsData) {
		context = _context;
		chatsData = _chatsData;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces only the list reference. The caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<PushMsgModel> _chatsData) {
		chatsData = _chatsData;
	}

	@Override
	public int getCount() {
		return chatsData.size();
	}

	@Override
	public Object getItem(int position) {
		return chatsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, here 0 and 1. Both types inflate the
		// same layout.
		return 2;
	}

	/**
	 * 群消息返回1,其他消息返回0.
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		PushMsgModel entity = chatsData.get(position);
		if (entity.isGroupMsg()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (absLv == null && parent instanceof AbsListView) {
			absLv = (AbsListView) parent;
		}
		PushMsgModel model = chatsData.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.push_dialog_activity_item_layout, null);

			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvNewMsg = (TextView) convertView.findViewById(R.id.tv_newMsgDot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(model.getTitle());
		viewHolder.tvContent.setText(model.getSummary());
		viewHolder.tvTime.setText(model.getTimeStr());

		int iNewMsgNum = model.getNewMsgNum();
		setCountText(viewHolder.tvNewMsg, iNewMsgNum);

		return convertView;
	}

	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public long operateId;
		public TextView tvNewMsg;
	}

	/**
	 * Zero or a negative count hides the badge. Counts 1 to 99 show the number, and above 99 shows
	 * "99+", so 150 shows "99+".
	 */
	private void setCountText(TextView _tv, int _dotText) {
		if (_dotText > 0 && _dotText <= 99) {
			_tv.setText(String.valueOf(_dotText));
			_tv.setVisibility(View.VISIBLE);
		} else if (_dotText > 99) {
			_tv.setText("99+");
			_tv.setVisibility(View.VISIBLE);
		} else {
			_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the adapter's own list, not a copy. Changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<PushMsgModel> getDatas() {
		return chatsData;
	}
}
