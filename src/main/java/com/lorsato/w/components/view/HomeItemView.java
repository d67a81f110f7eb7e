/*
 * A home-screen section block: a header with name, info and a click target, above a nested list of
 * HomeSectionModel rows drawn by the inner SectionContentAdapter. Each row is bound according to
 * its type, and its avatar is loaded through ImgDisplayListener, which rescales the bitmap into a
 * square a fifth of the screen wide. A row click opens the matching detail activity. For a public
 * group the user has not joined, a confirmation dialog leads to registeBroadcast followed by
 * joinGroup. The receiver then closes the spinner and opens the group chat from the model stored
 * in mHomeSectionModel, so registration must come before the join request.
 */
package com.lorsato.w.components.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatClosedViewActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.HomeSectionModel;
import com.lorsato.w.utils.BonusTextViewUtils;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

public class HomeItemView extends LinearLayout {
	private Context mContext;
	private TextView mSectionNameView;
	private TextView mSectionInfoView;
	private MyNestListView mSectionContentView; 
	private LinearLayout mSectionLayout;
	private SectionContentAdapter sectionContentAdapter;
	/**
	 * Starts empty. setContentAdapter stores the caller's list reference here rather than a copy,
	 * and on null clears whatever list is held, which may be one a caller passed earlier.
	 */
	private ArrayList<HomeSectionModel> data = new ArrayList<HomeSectionModel>(0);
	/**
	 * Read once at construction. Rows and the image listener divide it by 5 for the avatar edge,
	 * so 1080 px gives 216 px.
	 */
	private int screenWidth = 0;
	
	public HomeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this as root attaches home_item's views as children of this layout, which
		// the findViewById calls below depend on.
		LayoutInflater.from(context).inflate(R.layout.home_item, this);
		mSectionNameView = (TextView) findViewById(R.id.tv_section_name);
		mSectionInfoView = (TextView) findViewById(R.id.tv_section_info);
		mSectionLayout = (LinearLayout) findViewById(R.id.ll_section);
		mSectionContentView = (MyNestListView) findViewById(R.id.lv_section_content);
		screenWidth = Common.getScreenWidth(context);
	}

	public void setSectionName(String _name){
		mSectionNameView.setText(_name);
	}
	
	public void setSectionInfo(String _info){
		mSectionInfoView.setText(_info);
	}
	
	/**
	 * Attaches to the header layout only; row clicks are handled per row inside the adapter.
	 */
	public void setOnSectionClickListener(OnClickListener onClickListener){
		mSectionLayout.setOnClickListener(onClickListener);
	}

	/*************************
	 * home section content
	 *************************/

	public void registeBroadcast() {
		// Listens for two actions, but only the invite action does anything: it closes the
		// spinner, unregisters, and opens the group.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_invite_self_join_group");
		filter.addAction("action_reached_max_member");
		// From API 33 a runtime receiver must declare its export state. Older versions instead
		// pass a broadcast permission, so only senders holding that permission can deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * The receiver field is initialised at construction, so this check passes and
	 * unregisterReceiver runs on every call.
	 */
	public void unregisterBroadcast() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * Set by a row click on a group the user is not in, just before the join dialog. The receiver
	 * reads it to build the chat intent.
	 */
	private HomeSectionModel mHomeSectionModel;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Runs for both actions, so the joining spinner closes whether the join succeeded or
			// the group was full.
			closeIsJoiningGroupDialog();
			
			if ("action_invite_self_join_group".equals(action)) {
				// Unregisters at once so the receiver handles one invite per registration.
				unregisterBroadcast();
				// Navigates only when this view's context is the app's current activity, so a view
				// on a background screen does not launch the chat. The cast below requires that
				// context to be an Activity.
				if (LorsatoApp.currentActivity == mContext) {
					if(mHomeSectionModel!=null){
						// Reuses the received broadcast intent, so its extras travel along with
						// the group extras added here, which match those the row click path
						// builds.
						intent.setClass(mContext,ChatGroupViewActivity.class);
						Bundle data = new Bundle();
						data.putString("name",mHomeSectionModel.getTitle());
						data.putLong("account_id",-1L);
						data.putLong("group_id",mHomeSectionModel.getId());
						data.putBoolean("back_to_from_page",false);
						intent.putExtras(data);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			}else if("action_reached_max_member".equals(action)){
				
			}
		}
	};

	/**
	 * The first call creates the adapter and binds it to the nested list. Later calls only notify,
	 * and getCount and getView then read the new data field. So a second call with a 3-item list
	 * redraws 3 rows.
	 */
	public void setContentAdapter(ArrayList<HomeSectionModel> _data) {
		if(_data == null) this.data.clear();
		else this.data = _data;
		if (sectionContentAdapter == null) {
			sectionContentAdapter = new SectionContentAdapter();
			mSectionContentView.setAdapter(sectionContentAdapter);
		}else{
			sectionContentAdapter.notifyDataSetChanged();
		}
	}
	
	//-----------------------------------------------------------------------------
		// is joining group
		//-----------------------------------------------------------------------------
		private ProgressSpinnerDialog mProgressDialog;
		/**
		 * The spinner dialog is created once, lazily, and reused by later joins.
		 */
		private void showIsJoiningGroupDialog(){
			if(mProgressDialog==null){
				mProgressDialog=new ProgressSpinnerDialog(mContext,getResources().getString(R.string.chat_is_joining_popular_group));
			}
			mProgressDialog.show(true);
		}
		
		/**
		 * Public because the receiver calls it on any of its actions. It is harmless before any
		 * dialog exists.
		 */
		public void closeIsJoiningGroupDialog(){
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
		}
		
		/**
		 * Offline, only a toast is shown and no request is sent. Online, the spinner is shown and
		 * chatAction is sent with code 6 and the group id.
		 */
		private void joinGroup(long groupId){
			if(DeviceUtil.isNetConnected(mContext)){
				showIsJoiningGroupDialog();
				// The id goes as a single decimal string, so group 1234 becomes {"1234"}.
				String[] strs={Long.toString(groupId)};
				((LorsatoApp)getContext().getApplicationContext()).getRoot().getC2SCtrl().chatAction( (byte) 6, strs);
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
		}

	/****************************
	 * class define of the adapter
	 ****************************/
	
	class ImgDisplayListener extends SimpleImageLoadingListener { 
		@Override  
		public void onLoadingComplete(String imageUri, View view,  
				Bitmap loadedImage) {
			int width = loadedImage.getWidth();  
			int height = loadedImage.getHeight();  
			// Integer division happens before the float conversion: 1080/5 gives 216, and 1081/5
			// also gives 216.
			float viewWidth = screenWidth/5;
			float viewHeight = viewWidth*4/4;
			float scaleRate = 1f;
			// Images that fit inside the box on both sides keep scale 1 and are not enlarged.
			if(width>viewWidth||height>viewHeight){
				// Width and height of the box are equal, so the smaller ratio belongs to the
				// longer image side. For an 800x600 image and a 216 box, 0.27 beats 0.36, giving
				// 216x162.
				if(viewWidth/width<viewWidth/height) scaleRate = viewWidth/width;
				else scaleRate = viewWidth/height;
			}
			Matrix matrix = new Matrix();  
			matrix.postScale(scaleRate, scaleRate);  
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			((ImageView) view).setImageBitmap(bitmap);
			// Resolves to LinearLayout.LayoutParams, because this class extends LinearLayout. The
			// view is fixed to the square box whatever the scaled bitmap's shape.
			LayoutParams lp = new LayoutParams((int)viewWidth,(int)viewHeight);
			view.setLayoutParams(lp);
		}  
	}  

	class SectionContentAdapter extends BaseAdapter {

		class Holder {
			ImageView ivTitleAvatarView;//title's avatar
			EmojiconTextView tvTitleView;//title
			TextView tvDescView;//desc
			TextView tvAddress;//address
			TextView tvTimeView;//time
			TextView tvQuantityView;//quantity
			TextView tvPriceView;//price
		}

		@Override
		public int getCount() {
			// Tracks whatever list setContentAdapter last stored, so replacing or clearing it
			// changes the row count at the next notify.
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns nothing, so row data must be read from the data field by position, as
			// getView does.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HomeSectionModel homeSectionModel = data.get(position);
			Holder holder;
			// Holder pattern: views are found once per inflated row and cached in the tag.
			// Inflating with a null parent drops the layout root's XML layout params.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_section_item, null);
				holder = new Holder();
				holder.ivTitleAvatarView = (ImageView)convertView.findViewById(R.id.iv_avatar);
				holder.tvTitleView = (EmojiconTextView)convertView.findViewById(R.id.tv_title);
				holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
				holder.tvDescView = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.tvTimeView = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tvQuantityView = (TextView)convertView.findViewById(R.id.tv_quantity);
				holder.tvPriceView = (TextView)convertView.findViewById(R.id.tv_deal_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
		    // The avatar's tag holds the last bound URL, so sizing and scale type are re-applied
		    // only when the URL changes. getAvatarUrl must not return null here.
		    if(!homeSectionModel.getAvatarUrl().equals(holder.ivTitleAvatarView.getTag())){
		    	final int viewWidth = screenWidth/5;
		  	  	final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		  	  			viewWidth, viewWidth*4/4);
		  	  	holder.ivTitleAvatarView.setLayoutParams(lp);
		  	  	holder.ivTitleAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    holder.ivTitleAvatarView.setTag(homeSectionModel.getAvatarUrl());//use only url as keeper for the imageUrl
		    }
			
			// Plain title first. Bonus rows below then replace it with icon-plus-text through
			// BonusTextViewUtils.
			holder.tvTitleView.setText(homeSectionModel.getTitle());
			double bonus=homeSectionModel.getBonus();
			
			// Rows are recycled across types, so any view, colour or margin a case leaves unset
			// keeps what the row last bound to it had. For example, the post case never sets the
			// address or quantity views.
			switch (homeSectionModel.getType()) {
			case MainGlobal.HOME_TYPE_POST:
				// The icon is added only for a positive bonus. Zero or negative bonuses show the
				// plain title.
				if (homeSectionModel.getBonus() > 0) {
					BonusTextViewUtils.addImgToTxtViewWithEmoji(mContext,holder.tvTitleView,
							bonus, homeSectionModel.getTitle(),R.drawable.bonus_post);//发帖红包的图标比较特殊，和会议的不同
				}
				holder.tvDescView.setVisibility(GONE);
				holder.tvPriceView.setVisibility(GONE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tvTimeView.getLayoutParams();
				// Posts push the time line down 2 dp, while products pull it up 3 dp. The margin
				// sticks to a recycled row until another type resets it.
				layoutParams.setMargins(0, DisplayUtils.dip2px(mContext, 2), 0, 0);
				holder.tvTimeView.setLayoutParams(layoutParams);
				holder.tvTimeView.setText(homeSectionModel.getTimeOrFans());
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST),new ImgDisplayListener());
				break;
			case MainGlobal.HOME_TYPE_MEETING://会议
				if (homeSectionModel.getBonus() > 0) {
					BonusTextViewUtils.addImgToTxtViewWithEmoji(mContext,holder.tvTitleView,
							bonus, homeSectionModel.getTitle(),R.drawable.luckymoney_small);
				}
				holder.tvDescView.setVisibility(GONE);
				holder.tvPriceView.setVisibility(GONE);
				holder.tvTimeView.setVisibility(View.VISIBLE);
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvQuantityView.setVisibility(View.VISIBLE);
				holder.tvQuantityView.setText(homeSectionModel.getQuantity());
				holder.tvAddress.setText(homeSectionModel.getDesc());
				holder.tvTimeView.setText(homeSectionModel.getTimeOrFans());
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_MEETING),new ImgDisplayListener());
			   break;
			case MainGlobal.HOME_TYPE_PUBLISHER:
				holder.tvTitleView.setTextColor(getResources().getColor(R.color.acount_name));
				holder.tvTimeView.setVisibility(View.VISIBLE);
				holder.tvPriceView.setVisibility(GONE);
				// The description line is shown only when the text is non-empty, so empty profiles
				// take no space.
				if(TextUtils.isEmpty(homeSectionModel.getDesc())){
					holder.tvDescView.setVisibility(GONE);
				}else{
					holder.tvDescView.setVisibility(View.VISIBLE);
					holder.tvDescView.setText(homeSectionModel.getDesc());
				}
				holder.tvTimeView.setText(homeSectionModel.getTimeOrFans());
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PUBLISHER),new ImgDisplayListener());
				break;
			case MainGlobal.HOME_TYPE_PUBLIC_GROUP:
				holder.tvTitleView.setTextColor(getResources().getColor(R.color.acount_name));
				holder.tvPriceView.setVisibility(GONE);
				holder.tvTimeView.setText(homeSectionModel.getTimeOrFans());
				holder.tvDescView.setText(homeSectionModel.getDesc());
				if(TextUtils.isEmpty(homeSectionModel.getDesc())){
					holder.tvDescView.setVisibility(GONE);
				}else{
					holder.tvDescView.setVisibility(View.VISIBLE);
				}
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PUBLIC_GROUP),new ImgDisplayListener());
				break;
			case MainGlobal.HOME_TYPE_PRODUCT://拼购
				if (homeSectionModel.getBonus() > 0) {
					BonusTextViewUtils.addImgToTxtViewWithEmoji(mContext,holder.tvTitleView,
							bonus, homeSectionModel.getTitle(),R.drawable.luckymoney_small);
				}
				holder.tvDescView.setVisibility(GONE);
				holder.tvPriceView.setVisibility(View.VISIBLE);
				holder.tvAddress.setVisibility(GONE);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvTimeView.getLayoutParams();
				params.setMargins(0, DisplayUtils.dip2px(mContext, -3), 0, 0);
				holder.tvTimeView.setLayoutParams(params);
	
				holder.tvTimeView.setVisibility(View.VISIBLE);
				// The price goes to cents with rounding rather than truncation: 19.99*100 is
				// 1998.999…, which rounds to 1999 instead of 1998.
				ManeyDisplayUtil.showManey(holder.tvPriceView,Math.round(homeSectionModel.getPrice()*100),mContext);
				// For products the time line shows the member count, filled into the
				// product_member_count format string.
				holder.tvTimeView.setText(String.format(mContext.getString(R.string.product_member_count), homeSectionModel.getQuantity()));
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PRODUCT),new ImgDisplayListener());
				break;
			case MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP:
				holder.tvTitleView.setTextColor(getResources().getColor(R.color.acount_name));
				holder.tvPriceView.setVisibility(GONE);
				holder.tvTimeView.setText(homeSectionModel.getTimeOrFans());
				holder.tvDescView.setText(homeSectionModel.getDesc());
				if(TextUtils.isEmpty(homeSectionModel.getDesc())){
					holder.tvDescView.setVisibility(GONE);
				}else{
					holder.tvDescView.setVisibility(View.VISIBLE);
				}
				// College groups load with the same display options as public groups.
				ImageLoaderUtil.getInstance().displayImage(homeSectionModel.getAvatarUrl(), 
						new ImageViewAware(holder.ivTitleAvatarView, false), ImageLoaderUtil
						.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_PUBLIC_GROUP),new ImgDisplayListener());
				break;
			}
			
			

			// A new listener is set on each bind and captures this row's final model, so a
			// recycled view always opens its current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					switch (homeSectionModel.getType()) {
					case MainGlobal.HOME_TYPE_POST:
						intent.setClass(mContext, PostViewActivity.class);
						intent.putExtra("postId", homeSectionModel.getId());
						break;
					case MainGlobal.HOME_TYPE_PUBLISHER:
						intent.setClass(mContext, MemberViewActivity.class);
						intent.putExtra("account_id", homeSectionModel.getId());
						break;
					case MainGlobal.HOME_TYPE_MEETING:
						intent.setClass(mContext,MeetingViewActivity. class);
						intent.putExtra("meeting_id", homeSectionModel.getId());
						break;
					case MainGlobal.HOME_TYPE_PUBLIC_GROUP:
					// Membership is checked in the local database against the signed-in account. A
					// member goes straight in, or sees the closed-group screen.
					case MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP://热点群
						if(ChatGroupMemberDao.isExistedOfChatGroupMember(homeSectionModel.getId(),
								((LorsatoApp) getContext().getApplicationContext()).getRoot().getMe().accountId)){
							if(ChatGroupDao.getChatGroupClosed(homeSectionModel.getId())){
								intent.setClass(mContext,ChatClosedViewActivity.class);
								intent.putExtra("group_id", homeSectionModel.getId());
							}else{
								// A blocked member gets a notice dialog, and return skips the
								// shared startActivity below.
								if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(homeSectionModel.getId(),
										LorsatoApp.getInstance().getRoot().getMe().accountId)){
									new CommonDialog(mContext).setMessage(mContext.getString(R.string.chat_group_u_r_on_black_list))
									.setPositiveButton( mContext.getString(R.string.ok), null ).show();
									return;
								}else{
								intent.setClass(mContext,ChatGroupViewActivity.class);
								Bundle data = new Bundle();
								data.putString("name",homeSectionModel.getTitle());
								data.putLong("account_id",-1L);
								data.putLong("group_id",homeSectionModel.getId());
								data.putBoolean("back_to_from_page",false);
								intent.putExtras(data);
								}
								}
						}else{
							
							// Stored before the dialog so the receiver can later open this group
							// after the server confirms the join.
							mHomeSectionModel = homeSectionModel;
							//与服务器交互 判断是否已满
							CommonDialog customDialog = new CommonDialog(mContext);
							customDialog.setMessage(mContext.getString(R.string.chat_is_join_popular_group))
							.setPositiveButton( mContext.getString(R.string.logout_yes), new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									if(ChatGroupMemberDao.isExistedOfChatGroupMember(homeSectionModel.getId(),
											((LorsatoApp) getContext().getApplicationContext()).getRoot().getMe().accountId)){
										if(ChatGroupDao.getChatGroupClosed(homeSectionModel.getId())){
											Intent intent = new Intent();
											intent.setClass(mContext,ChatClosedViewActivity.class);
											intent.putExtra("group_id", homeSectionModel.getId());
											mContext.startActivity(intent);
											((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
										}else{
											if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(homeSectionModel.getId(),
													LorsatoApp.getInstance().getRoot().getMe().accountId)){
												new CommonDialog(mContext).setMessage(mContext.getString(R.string.chat_group_u_r_on_black_list))
												.setPositiveButton( mContext.getString(R.string.ok), null ).show();
												return;
											}else{
											Intent intent = new Intent();
											intent.setClass(mContext,ChatGroupViewActivity.class);
											Bundle data = new Bundle();
											data.putString("name",homeSectionModel.getTitle());
											data.putLong("account_id",-1L);
											data.putLong("group_id",homeSectionModel.getId());
											data.putBoolean("back_to_from_page",false);
											intent.putExtras(data);
											mContext.startActivity(intent);
								          	((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
										} 
								       }
								}else{
									// The receiver is registered before the request goes out, so
									// the reply broadcast cannot arrive unheard.
									registeBroadcast();
									joinGroup(homeSectionModel.getId());
									}
						      }
						}).setNegativeButton( mContext.getString(R.string.logout_no), null ).show();
							// Returns because navigation, if any, happens in the dialog or the
							// receiver, not at the shared startActivity below.
							return;
						}
						break;
	  				case MainGlobal.HOME_TYPE_PRODUCT://拼购
	  					intent.setClass(mContext, ProductViewActivity.class);
						intent.putExtra("product_id", homeSectionModel.getId());
	  					break;
					default:
						break;
					}
					// The shared launch for the post, publisher, meeting, product and joined-group
					// cases. overridePendingTransition needs the view's context to be an Activity.
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			return convertView;
		}
	}
}
