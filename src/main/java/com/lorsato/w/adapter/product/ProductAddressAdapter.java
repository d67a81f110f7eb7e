/*
 * Fills the address-picking list with one row per AddressModel and marks the address that is
 * currently chosen. A row gets the mark when its model's address id equals selectAddressId. A
 * caller moves the mark by calling setSelectAddressId, which redraws the list. Row views are
 * recycled through a ViewHold kept in each row's tag.
 */
package com.lorsato.w.adapter.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.AddressModel;

import java.util.ArrayList;

/**
 * 选择收货地址列表的适配器（ProductAddressSelectActivity）：姓名、电话、地址、默认标记，
 * 以及当前选中地址的勾选标记。
 */
public class ProductAddressAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AddressModel> addressList;
	/**
	 * Compared with AddressModel.getAddressId() for every row; if no address has this id, no row
	 * shows the check mark.
	 */
	private long selectAddressId;// 当前选中的地址id

	public ProductAddressAdapter(Context context, ArrayList<AddressModel> addressList, long selectAddressId) {
		this.context = context;
		this.addressList = addressList;
		this.selectAddressId = selectAddressId;
	}

	public void setSelectAddressId(long selectAddressId) {
		this.selectAddressId = selectAddressId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return addressList == null ? 0 : addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// A row is inflated only when there is none to reuse; its child views are looked up once
		// and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_address_item, null);
			viewHold = new ViewHold();
			viewHold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHold.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHold.tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
			viewHold.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		AddressModel addressModel = addressList.get(position);
		viewHold.tvName.setText(addressModel.getName());
		String mPhone = addressModel.getPhone();
		// 手机号中间四位显示为*
		if (mPhone != null && mPhone.length() >= 11) {
			// Keeps the first three and last four characters, e.g. "12345678901" becomes
			// "123****8901"; shorter or null numbers are shown unchanged.
			mPhone = mPhone.substring(0, 3) + "****" + mPhone.substring(mPhone.length() - 4);
		}
		viewHold.tvPhone.setText(mPhone);
		viewHold.tvAddress.setText(addressModel.toString());
		// INVISIBLE rather than GONE keeps the space, so rows line up the same whether or not a
		// mark is shown.
		viewHold.tvDefault.setVisibility(addressModel.getbDefault() == 1 ? View.VISIBLE : View.INVISIBLE);
		viewHold.ivSelect.setVisibility(addressModel.getAddressId() == selectAddressId ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHold {
		TextView tvName;
		TextView tvPhone;
		TextView tvAddress;
		TextView tvDefault;
		ImageView ivSelect;
	}
}
