/*
 * Feeds an Android list with the members who took part in a deal, reading each row's account and
 * deal-member record from the same index of two parallel lists, with the account list setting the
 * row count. Each row shows the name, purchased quantity, a captain badge for the account matching
 * captainId, and relation labels picked by relation type, unless the opposite relation type marks
 * the member hidden, when placeholders replace name and avatar. Tapping a row opens that member's
 * page.
 */
package com.lorsato.w.adapter.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.product.ProductParticipatedMemberActivity;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class ParticitpatedMemberAdapter extends BaseAdapter {
	private Context 											context;
	private ArrayList<AccountModel>								accountModels;
	private ArrayList<DealMemberModel>							dealMemberModels;
	private ArrayList<ProductMemberModel>						productMemberModels;
	/**
	 * Compared with each row's account id to decide whether the captain badge shows.
	 */
	private long												captainId;
	
	public ParticitpatedMemberAdapter(long captainId, Context context,
			ArrayList<AccountModel> accountModels,
			ArrayList<DealMemberModel> dealMemberModels,
			ArrayList<ProductMemberModel> productMemberModels) {
		super();
		this.captainId = captainId;
		this.context = context;
		this.accountModels = accountModels;
		this.dealMemberModels = dealMemberModels;
		this.productMemberModels = productMemberModels;
	}
	
	/**
	 * Keeps the row's child views in its tag so lookups happen only when a row is first inflated.
	 */
	class ViewHold {
		ImageView mHeadView;
		TextView mNameView;
		TextView mCaptainView;
		TextView mRelationView;
		TextView mRelationView2;
		TextView mQuantityView;
		TextView mTypeView;
	}
	
	@Override
	public int getCount() {
		return accountModels.size();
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
		final AccountModel accountModel = accountModels.get(position);
		DealMemberModel dealMemberModel = dealMemberModels.get(position);
		
		ViewHold viewHold;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.product_participated_member_item, null);
			viewHold = new ViewHold();
			viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.mCaptainView = (TextView) convertView.findViewById(R.id.tv_organizer);
			viewHold.mRelationView = (TextView) convertView.findViewById(R.id.tv_relation);
			viewHold.mRelationView2 = (TextView) convertView.findViewById(R.id.tv_relation2);
			viewHold.mQuantityView = (TextView) convertView.findViewById(R.id.tv_quantity);
			viewHold.mTypeView = (TextView) convertView.findViewById(R.id.tv_type);
			// The captain label text never varies, so it is set once per inflated row rather than
			// on every bind.
			viewHold.mCaptainView.setText(R.string.product_captain);
			convertView.setTag(viewHold);
		}else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.mTypeView.setText(context.getString(R.string.product_purchased_quantity));
		assert dealMemberModel != null;
		// Quantity comes from the deal-member record at the same position, so that list must be at
		// least as long as the account list.
		viewHold.mQuantityView.setText(Integer.toString(dealMemberModel.getQuantity()));
		
		String name = accountModel.getName();
		// Both a null name and the literal text null show as an empty name.
		if(name == null || ("null").equals(name)){
			name = "";
		}
		viewHold.mNameView.setText(name);
		
		// Visibility is set in both branches because a recycled row may still show another
		// member's badge.
		if(accountModel.getAccountId() == captainId){
			viewHold.mCaptainView.setVisibility(View.VISIBLE);
		}else {
			viewHold.mCaptainView.setVisibility(View.GONE);
		}
		
		// Types 1, 2 and 3 show one label with the friend, leader or fans string and hide the
		// second; type 4 shows leader and fans together; any other value hides both.
		switch (accountModel.getRelationType()) {
		case 3:
		{
			viewHold.mRelationView2.setVisibility(View.GONE);
			viewHold.mRelationView.setVisibility(View.VISIBLE);
			viewHold.mRelationView.setText(context.getString(R.string.contact_fans));
		}
			break;
		case 2:
		{
			viewHold.mRelationView2.setVisibility(View.GONE);
			viewHold.mRelationView.setVisibility(View.VISIBLE);
			viewHold.mRelationView.setText(context.getString(R.string.contact_leader));
		}
			break;
		case 1:
		{
			viewHold.mRelationView2.setVisibility(View.GONE);
			viewHold.mRelationView.setVisibility(View.VISIBLE);
			viewHold.mRelationView.setText(context.getString(R.string.contact_friend));
		}
			break;
		case 4:
		{
			viewHold.mRelationView.setVisibility(View.VISIBLE);
			viewHold.mRelationView.setText(context.getString(R.string.contact_leader));
			viewHold.mRelationView2.setVisibility(View.VISIBLE);
			viewHold.mRelationView2.setText(context.getString(R.string.contact_fans));
			break;
		}
		default:
			viewHold.mRelationView.setVisibility(View.GONE);
			viewHold.mRelationView2.setVisibility(View.GONE);
			break;
		}
		
		// 5: the member has hidden themselves from the current account
		if(accountModel.getOppositeRelationType() == 5){
			// Runs after the relation switch, so it overrides any labels just shown and replaces
			// name and avatar with placeholders.
			viewHold.mRelationView.setVisibility(View.GONE);
			viewHold.mRelationView2.setVisibility(View.GONE);
			viewHold.mNameView.setText(R.string.contact_been_hiddlen);
			viewHold.mHeadView.setImageResource(R.drawable.default_blocked_avatar);
			viewHold.mHeadView.setEnabled(false);
		}
		
		// Skipping the avatar request for hidden members keeps the loader from overwriting the
		// blocked placeholder.
		if(accountModel.getOppositeRelationType() != 5){
			String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
			ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.mHeadView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
		}
		
		// Each bind sets a fresh listener capturing this row's final account, so a recycled row
		// opens the right member.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		 		// The id travels as the account_id extra; the cast below needs the context to be a
		 		// ProductParticipatedMemberActivity, or the transition call throws after the
		 		// activity has started.
		 		Intent intent = new Intent(context,MemberViewActivity.class);
		 		intent.putExtra("account_id", accountModel.getAccountId());
		 		context.startActivity(intent);
		 		((ProductParticipatedMemberActivity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		
		return convertView;
	}

}
