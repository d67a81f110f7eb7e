package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.model.LuckyMoneyPartModel;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Shows each recipient of a lucky money packet with name, time and amount. Any row whose winner id
 * equals luckiestWinnerId is marked as luckiest.
 */
public class LuckyMoneyResultAdapter extends BaseAdapter {
	private List<LuckyMoneyPartModel> data;
	private Context mContext;
	private DisplayImageOptions options;
	private long luckiestWinnerId;

	public LuckyMoneyResultAdapter(List<LuckyMoneyPartModel> _data, long _luckiestWinnerId, Context _context) {
		data = _data;
		mContext = _context;
		luckiestWinnerId = _luckiestWinnerId;

		options = ImageLoaderUtil.getAvatarDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LuckyMoneyPartModel luckyMoneyPartModel = data.get(position);
		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_money_result_item, null);

			holder = new Holder();
			holder.ivAvatarView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvLuckiest = (TextView) convertView.findViewById(R.id.tv_luckiest);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Versions above 1 load from the avatar URL. Otherwise the default picture is set, which
		// also clears a recycled row's image.
		if (luckyMoneyPartModel.getAvatarVersion() > 1) {
			String imageUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(luckyMoneyPartModel.getWinnerId(),
					luckyMoneyPartModel.getAvatarVersion());
			ImageLoaderUtil.getInstance().displayImage(imageUrl, holder.ivAvatarView, options);
		} else {
			holder.ivAvatarView.setImageResource(R.drawable.photopet);
		}
		holder.tvName.setText(luckyMoneyPartModel.getName());
		holder.tvTime.setText(Common.getChatListTimeFormat(luckyMoneyPartModel.getTime(), "yyyy-MM-dd HH:mm"));

		String amountYuanString = null;
		// The amount is converted from fen to a yuan string. If conversion throws, the error is
		// logged and the string stays null, which String.format prints as "null".
		try {
			amountYuanString = CommonService.changeFen2Yuan(luckyMoneyPartModel.getAmount());
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		holder.tvMoney.setText(String.format(mContext.getString(R.string.lucky_money_n_yuan), amountYuanString));

		// Visibility is set both ways because recycled rows keep the previous row's state.
		if (luckyMoneyPartModel.getWinnerId() == luckiestWinnerId) {
			holder.tvLuckiest.setVisibility(View.VISIBLE);
		} else {
			holder.tvLuckiest.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Holder {
		ImageView ivAvatarView;
		TextView tvName, tvTime, tvMoney, tvLuckiest;
	}
}
