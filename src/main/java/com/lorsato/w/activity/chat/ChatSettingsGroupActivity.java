/*
 * Builds the settings screen for one chat group, named by the "groupId" extra, from local DAO
 * data: header fields, a grid of member avatars, owner-only rows and toggles. initView reads the
 * group and the current user's role. initData loads members off the main thread into the grid
 * adapter, setListener wires the clicks, and initReceiver subscribes to group broadcasts that
 * patch the screen as server replies arrive. Edits go out as C2S_ChatAction commands, and most
 * appear only when the matching broadcast returns; member removals update the grid at once. The
 * five-step init runs again after a leader change, so each step must tolerate being rerun.
 */
package com.lorsato.w.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MyNestBlankGridView;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.ChatGroupCategoryDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatGroupCategoryModel;
import com.lorsato.w.model.ChatGroupModel;
import com.lorsato.w.model.ChatSettingsGridModel;
import com.lorsato.w.model.MeetingGroupModel;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is itself the click listener for both its own rows and the removal popup's buttons,
 * so one onClick switches on view ids from both layouts.
 */
public final class ChatSettingsGroupActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;
	private ImageView backBtn;
	private MyNestBlankGridView groupGrid;
	private RelativeLayout changeAvatarLayout;
	private RelativeLayout changeNickNameLayout;
	private RelativeLayout changeGroupNameLayout;
	private RelativeLayout shareGroupLayout;
	private RelativeLayout relatedProductLayout;
	private RelativeLayout relatedMeetingLayout;
	private TextView relatedProductRedDot;
	private TextView relatedMeetingRedDot;
	private RelativeLayout blockListLayout;
	private RelativeLayout setLeaderLayout;
	private RelativeLayout complainLayout;
	private TextView devideLineLeader;
	private TextView devideLineBlock;
	private LinearLayout changeGroupDescriptionLayout;
	private TextView groupNameTv;
	private TextView groupIdTv;
	private TextView nickNameTv;
	private TextView groupDescriptionTv;
	private ImageView groupAvatarImg;
	private TextView pointsTv;
	private TextView tvPublic;
	private ToggleButton toggleSilent;
	private RelativeLayout groupLocationLayout;
	private RelativeLayout groupCategoryLayout;
	private TextView tvGroupLocation;
	private TextView tvGroupCategory;
	private TextView tvOfficalView;
	/**
	 * True only when the member DAO reports ownership value 1 for the current account in this
	 * group; it decides which rows are visible, which get listeners, and which onClick cases act.
	 */
	private boolean isOwner;
	private ToggleButton togglePublic;
	private Intent intent;
	private boolean isOfficial;
	private ChatSettingsReceiver chatSettingsReceiver;
	/**
	 * Grid cells in display order: real members followed by one or two sentinel cells with account
	 * id -1. The removal popup acts on an index into this list. Each initData run assigns a new
	 * list here.
	 */
	private List<ChatSettingsGridModel> datas;
	/**
	 * Created on the first initData completion and reused afterwards, so later loads only swap its
	 * list.
	 */
	private ChatGroupItemAvatarGridAdapter gridAdapter;
	/**
	 * Stays -1 when the launching intent lacks the extra; it is compared against the group id
	 * carried by almost every broadcast.
	 */
	private long groupId = -1;
	/**
	 * Sentinel cells are recognised by account id -1 plus reference comparison (==) against these
	 * very String instances, which initData puts into the list.
	 */
	private final String ADD_NEW_GROUP_MEMBER = "add_new_group_member";
	private final String GO_TO_MEMBER_ACTIVITY = "go_to_member_activity";
	private Button leaveBtn;//退出群组
	private ChatGroupModel chatGroupModel;
	private DisplayImageOptions options;
	private ProgressSpinnerDialog mProgressDialog;
	private LinearLayout settingsContentLayout;
	private MenuPopup removeMemberMenu;
	/**
	 * Mirrors chatGroupModel's public flag; the public broadcasts update it, and it shows or hides
	 * the location and category rows.
	 */
	private boolean isPublic;
	/**
	 * When the DAO returns exactly this many members, initData trims two and appends two
	 * sentinels, so the grid shows this many cells.
	 */
	private final int memberLimit = 36;// 一次加载的成员数
	/**
	 * Crop output file, created when the picked image is sent to the crop activity (request 1) and
	 * read back when that returns (request 2); it must survive between those two results.
	 */
	private File mImageFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Read before initView because initView queries the group by this id.
		groupId = this.getIntent().getLongExtra("groupId", -1);
		
		this.setContentView(R.layout.chat_settings_view);
		
		initView();
		
		// initView returns early and leaves this null when the DAO has no such group; returning
		// here keeps initData, setListener and the receiver away from views that were never looked
		// up.
		if(chatGroupModel == null){
			finish();
			return;
		}
		
		// Order matters: initData needs groupGrid from initView, and setListener needs every view
		// plus isOwner.
		initData();
		
		setListener();
		
		initReceiver();
		
		initDeleteMemberPopupWindw();
	}

	/**
	 * Builds the bottom removal menu on every init. onClick tells its buttons apart by id, so
	 * bt_add_block_and_remove_msg ends in blockAndDeleteMsgs and bt_remove_and_delete_msg in
	 * removeAndDelteMsgs, regardless of the local variable names.
	 */
	@SuppressLint("InflateParams")
	private void initDeleteMemberPopupWindw() {
		View view = LayoutInflater.from(this).inflate(R.layout.chat_group_delete_member_popup, null);
		Button cancle  = (Button)view.findViewById(R.id.bt_cancel);
		Button remove = (Button)view.findViewById(R.id.bt_remove);
		Button remove_and_delete_msg = (Button)view.findViewById(R.id.bt_add_block_and_remove_msg);
		Button addBlock_and_delete_msg = (Button)view.findViewById(R.id.bt_remove_and_delete_msg);
		cancle.setOnClickListener(this);
		remove.setOnClickListener(this);
		remove_and_delete_msg.setOnClickListener(this);
		addBlock_and_delete_msg.setOnClickListener(this);
		removeMemberMenu = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// showPupupWindow dims the window to alpha 0.5, and this listener is the only place the
		// alpha returns to 1, so any dismissal of the menu restores it.
		removeMemberMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// 弹窗消失后让背景恢复显示
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// If onCreate finished early, the receiver field is still null and releaseSource does
		// nothing; closeProgressDialog only acts on a dialog created by a leave attempt.
		releaseSource();
		closeProgressDialog();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		goBack();
	}
	@Override
	public void onClick(View _view) {
		// Several cases repeat the isOwner test although setListener attaches those listeners only
		// for owners; complain is the reverse and works for members only.
		switch(_view.getId()){
			case R.id.bt_cancel:
				removeMemberMenu.dismiss();
				break;
			case R.id.bt_remove:
				removeMember();
				break;
			case R.id.bt_remove_and_delete_msg:
				removeAndDelteMsgs();
				break;
			case R.id.bt_add_block_and_remove_msg:
				blockAndDeleteMsgs();
				break;
			case R.id.rl_groupLocation:
				if(isOwner){					
				chatGroupLocationActivity();
				}
				break;
			case R.id.rl_groupCategory:
				if(isOwner){
				chatGroupCategoryActivity();
				}
				break;
			case R.id.chatSettingsView_back:
				goBack();
				break;
			case R.id.share_group:
				shareGroupToFriends();
				break;
			case R.id.related_product:
				gotoRelatedProducts();
				break;
			case R.id.related_meeting:
				gotoRelatedMeetings();
				break;
			case R.id.set_leader:
				if(isOwner){
				setLeaderListView();
				}
				break;
			case R.id.block_list:
				if(isOwner){
				gotoGroupBlockList();
				}
				break;
			case R.id.complain:
				if(!isOwner){					
				complainActivity();
				}
				break;
			case R.id.ll_groupDescription:
				if(isOwner){					
				gotoDescriptionActivity();
				}
				break;
			case R.id.bt_leaveGroup:
				leaveChatGroup();
				break;
			case R.id.rl_groupAvatar:
				if(isOwner){					
				changeAvatar();
				}
				break;
			case R.id.tv_groupAvatar:
				// Full-size avatar view: a one-element URL list opened at index 0, built from the
				// avatar version last stored in chatGroupModel, which the avatar broadcasts keep
				// current.
				Intent intent = new Intent(this, ImagesViewActivity.class);
				ArrayList<String> avatarUrlList = new ArrayList<String>(0);
				String avatarUri = AvatarUtil.getGroupAvatarUrl(groupId, chatGroupModel.getAvatarVersion());
				avatarUrlList.add(avatarUri);
				intent.putExtra("image_url", avatarUrlList);
				intent.putExtra("current_img", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
				break;
			case R.id.rl_groupNickName:
				changeGroupNickName();
				break;
			case R.id.rl_groupName:
				if(isOwner){					
				changeGroupName();
				}
				break;
			default:
				break;
		}
	}
	private void gotoRelatedProducts() {
		// The red dots on the related rows are recomputed only in initView and by the
		// related-product and related-meeting broadcasts, not when these screens return.
		intent = new Intent(this,ChatRelatedProductActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("chat_group_is_owner", isOwner);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out );
	}
	private void gotoRelatedMeetings() {
		intent = new Intent(this,ChatRelatedMeetingActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("chat_group_is_owner", isOwner);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out );
	}
	private void blockAndDeleteMsgs() {
		// The popup's target position travels through settingsContentLayout's tag, which the
		// adapter's delete-badge listener sets just before it opens the popup; it is an index into
		// datas at that moment.
		int position = Integer.parseInt(settingsContentLayout.getTag().toString());
		long accountId = datas.get(position).getAccountId();
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
		.chatAction(C2S_ChatAction.TYPE_BLOCKED_AND_DELETE_CHATS, new String[]{Long.toString(groupId), Long.toString(accountId),"1"});
		// The grid changes at once, before the server answers; the member count in the title is
		// refreshed only when a later broadcast arrives.
		datas.remove(position);
		gridAdapter.notifyDataSetChanged();
		dissmisPupupWindow();
	}
	private void setLeaderListView() {
		intent=new Intent(this,ChatSetLeaderActivity.class);
		intent.putExtra("group_id", groupId);
		// Request code 7: on RESULT_OK, onActivityResult rebuilds the whole screen, because
		// leadership decides every owner-only part of the layout.
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out );
	}

	private void complainActivity() {
		intent=new Intent(this,GroupComplainViewActivity.class);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void chatGroupLocationActivity() {
		intent=new Intent(this,ChatGroupLocationActivity.class);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
	}
	private void chatGroupCategoryActivity() {
		intent=new Intent(this,ChatGroupCategoryActivity.class);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	private void removeMember() {
		// Same flow as blockAndDeleteMsgs, but sends the plain expel command with two arguments.
		int position = Integer.parseInt(settingsContentLayout.getTag().toString());
		long accountId = datas.get(position).getAccountId();
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
		.chatAction(C2S_ChatAction.TYPE_EXPEL_GROUP, new String[]{Long.toString(groupId), Long.toString(accountId)});
		datas.remove(position);
		gridAdapter.notifyDataSetChanged();
		dissmisPupupWindow();
	}
	private void removeAndDelteMsgs() {
		int position = Integer.parseInt(settingsContentLayout.getTag().toString());
		long accountId = datas.get(position).getAccountId();
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
		.chatAction(C2S_ChatAction.TYPE_EXPEL_GROUP_AND_DELETE_CHATS, new String[]{Long.toString(groupId), Long.toString(accountId)});
		datas.remove(position);
		gridAdapter.notifyDataSetChanged();
		dissmisPupupWindow();
	}

	private void gotoGroupBlockList() {
		intent = new Intent(this, ChatGroupBlockListActivity.class);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick or crop, are ignored. Request
		// codes: 1 picture chosen, 2 crop done, 3 name or description edit (no case here), 4
		// nickname, 6 member profile, 7 leader chosen.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 1:
					if(data != null){
						// Hands the picked image to the system crop action for a square 800 by 800
						// JPEG written to a fresh cache file; the crop result comes back as
						// request 2.
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(data.getData(), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1); // 裁剪框比例
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 800); // 输出图片大小
						intent.putExtra("outputY", 800);
						intent.putExtra("scale", true);
						intent.putExtra("scaleUpIfNeeded", true);
						mImageFile = AppCacheDirUtil.creatImageFile("avatar");
						intent.putExtra("output", Uri.fromFile(mImageFile));
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(intent, 2);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
					break;
				case 2:
					// Reads back the file the crop wrote; when file2Byte yields null nothing is
					// sent. The bytes go to the server Base64-encoded, and the header shows the
					// new avatar only when the avatar broadcast delivers its version.
					byte[] bytes = ByteArrayUtil.file2Byte(mImageFile);
					if(bytes != null){
						String[] avatarStrs = new String[]{Long.toString(groupId), Base64.encodeToString(bytes, Base64.DEFAULT)};
						LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_CHANGE_GROUP_AVATAR, avatarStrs);
					}
					break;
				case 4:
					if(data != null){
						// Only the current user's own cell is renamed, and the loop stops at the
						// first match; the header nickname text is updated by the nickname
						// broadcast instead.
						String newNickName = data.getStringExtra("nickName");
						for(ChatSettingsGridModel entity_ : datas){
							if(entity_.getAccountId() == LorsatoApp.getInstance().getRoot().getMe().accountId){
								entity_.setName(newNickName);
								updateAdapter();
								break;
							}
						}
					}
					break;
				case 6:
					if(data!=null){
						// Both extras default to -1, so the checks above zero skip the update when
						// either one is missing; the matching member's small avatar URL is rebuilt
						// with the returned version.
						long backAccountId = data.getLongExtra("account_id", -1);
						int backAvatarVersion = data.getIntExtra("avatarVersion", -1);

						if (backAccountId > 0 && backAvatarVersion > 0 && datas != null){
							for(ChatSettingsGridModel entity : datas){
							if (entity.getAccountId() == backAccountId){
							//更新某个联系人用户头像信息
								entity.setAvatarUri(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), backAvatarVersion));
								updateAdapter();
								break;
							}
						}
					}
				}
				break;
				// Repeats the onCreate initialisation on a freshly inflated layout; initReceiver
				// unregisters the old receiver first, so only one registration remains.
				case 7:
					// 显示群聊天设定界面
					this.setContentView(R.layout.chat_settings_view);
					this.initView();
					this.initData();
					this.setListener();
					this.initReceiver();
					this.initDeleteMemberPopupWindw();
					break;
			}
		}
		
	}
	
	private void goBack() {
		// The single exit path: the back arrow and onBackPressed both use it, and the broadcasts
		// that close the screen call onBackPressed after setResult.
		ChatSettingsGroupActivity.this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void initView() {
		
		// Reloaded from the DAO on every call, so a rerun after a leader change sees fresh group
		// data.
		chatGroupModel = ChatGroupDao.queryChatSettingsModelByGroupId(groupId);
		
		if(chatGroupModel == null){
			return;
		}
		// Only ownership value 1 marks the owner; any other value makes the user an ordinary
		// member.
		isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId , LorsatoApp.getInstance(this).getRoot().getMe().accountId) == 1;
		
		isOfficial = chatGroupModel.getbOffical();
		
		tvTitle = (TextView) this.findViewById(R.id.chatSettingsViewTitle_txt);
		
		backBtn = (ImageView) findViewById(R.id.chatSettingsView_back);
		
		groupGrid = (MyNestBlankGridView) this.findViewById(R.id.group_grid);
		
		changeAvatarLayout = (RelativeLayout) this.findViewById(R.id.rl_groupAvatar);
		
		changeNickNameLayout = (RelativeLayout) this.findViewById(R.id.rl_groupNickName);
		
		changeGroupNameLayout = (RelativeLayout) this.findViewById(R.id.rl_groupName);
		
		groupLocationLayout = (RelativeLayout)findViewById(R.id.rl_groupLocation);
		
		groupCategoryLayout = (RelativeLayout)findViewById(R.id.rl_groupCategory);
		
		shareGroupLayout = (RelativeLayout)this.findViewById(R.id.share_group);
		
		relatedProductRedDot = (TextView)this.findViewById(R.id.tv_product_dot);
		
		relatedMeetingRedDot = (TextView)this.findViewById(R.id.tv_meeting_dot);
		
		relatedProductLayout = (RelativeLayout)this.findViewById(R.id.related_product);
		
		relatedMeetingLayout = (RelativeLayout)this.findViewById(R.id.related_meeting);
		
		blockListLayout = (RelativeLayout)this.findViewById(R.id.block_list);
		
		setLeaderLayout = (RelativeLayout) this.findViewById(R.id.set_leader);

		complainLayout = (RelativeLayout)this.findViewById(R.id.complain);
		
		pointsTv = (TextView)this.findViewById(R.id.tv_groupPoints);
		// Points, name and id are set once here; later broadcasts refresh only the name,
		// description, avatar, public and official fields.
		pointsTv.setText(Integer.toString(chatGroupModel.getPoints()));
		
		settingsContentLayout = (LinearLayout)findViewById(R.id.ll_settings_content);
		
		changeGroupDescriptionLayout = (LinearLayout)this.findViewById(R.id.ll_groupDescription);
		
		devideLineLeader = (TextView) this.findViewById(R.id.tv_devide_line_leader);
		
		devideLineBlock = (TextView) this.findViewById(R.id.tv_devide_line_block);
		
		groupNameTv = (TextView)this.findViewById(R.id.tv_groupName);
		
		groupNameTv.setText(chatGroupModel.getTitle());
		
		groupIdTv = (TextView) this.findViewById(R.id.tv_groupID);
		
		tvOfficalView = (TextView) findViewById(R.id.tv_chat_official_group);
		
		groupIdTv.setText(Long.toString(groupId));
		
		nickNameTv = (TextView)this.findViewById(R.id.tv_nickName);
		
		nickNameTv.setText(ChatGroupMemberDao.getNameByAccountIdAndGroupId(groupId, LorsatoApp.getInstance(this).getRoot().getMe().accountId));
		
		groupAvatarImg = (ImageView)this.findViewById(R.id.tv_groupAvatar);
		
		options = ImageLoaderUtil.getAvatarDisplayImageOptions();
		
		// The header uses the small-size avatar URL, while a tap opens the full group URL in
		// ImagesViewActivity.
		String avatarUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, chatGroupModel.getAvatarVersion());
		
		ImageLoaderUtil.getInstance().displayImage(avatarUri, groupAvatarImg, options);
		
		groupDescriptionTv = (TextView)this.findViewById(R.id.tv_description);

		// An empty or blank description leaves the text view as inflated; otherwise it shows the
		// trimmed text.
		if(!Validator.isEmpty(chatGroupModel.getDescription().trim())) {
			groupDescriptionTv.setText(chatGroupModel.getDescription().trim());
		}
		
		leaveBtn = (Button) this.findViewById(R.id.bt_leaveGroup);
		
		//初始化完成后再设置监听
		toggleSilent = (ToggleButton) this.findViewById(R.id.ctb_silent);
		
	//判断手动静音来设置
		int checked = ChatGroupMemberDao.getSilentByAccountIdAndGroupId(groupId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);
		// A silent value of 0 from the DAO means off, and any other value means on.
		if (checked == 0) {
			toggleSilent.setToggleOff();
		} else {
			toggleSilent.setToggleOn();
		}
	
		if(isOfficial){
			tvOfficalView.setVisibility(View.VISIBLE);
		}else{
			tvOfficalView.setVisibility(View.GONE);
		}
		
		toggleSilent.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean isChecked) {
				slientChanged(isChecked);
			}
		});
		
		// The owner gets an editable toggle and members a read-only label, each inflated from its
		// own ViewStub; findViewById returns null for a stub that was already inflated, and the
		// null checks skip a second inflate.
		isPublic = chatGroupModel.getbPublic();
		if(isOwner){
			ViewStub viewStub = (ViewStub)this.findViewById(R.id.viewstub_public_owner);
			if (viewStub != null) {
				viewStub.inflate();
			}
			togglePublic = (ToggleButton)this.findViewById(R.id.ctb_public);
			if(isPublic) {
				togglePublic.setToggleOn();
			}
			else {
				togglePublic.setToggleOff();
			}
			
			togglePublic.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
				@Override
				public void onToggle(boolean isChecked) {
					publicChanged(isChecked);
				}
			});
		} else {
			ViewStub viewStub = (ViewStub)this.findViewById(R.id.viewstub_public_member);
			if (viewStub != null) {
				viewStub.inflate();
			}
			tvPublic = (TextView)this.findViewById(R.id.tv_public);
			if(isPublic) {
				tvPublic.setText(R.string.chat_public_group);
			}
			else {
				tvPublic.setText(R.string.chat_no_public_group);
			}
		}
		// Members see the same rows but without the arrow icons, because those rows do nothing for
		// them.
		if(!isOwner){
			ImageView ivGroupname_more = (ImageView)this.findViewById(R.id.iv_groupname_more);
			ImageView ivAvatar_more = (ImageView)this.findViewById(R.id.iv_avatar_more);
			ImageView ivGroupDescription_more = (ImageView)this.findViewById(R.id.iv_groupdescip_more);
			ivGroupname_more.setVisibility(View.INVISIBLE);
			ivAvatar_more.setVisibility(View.INVISIBLE);
			ivGroupDescription_more.setVisibility(View.INVISIBLE);
		}
		if(isOwner){
			blockListLayout.setVisibility(View.VISIBLE);
			setLeaderLayout.setVisibility(View.VISIBLE);
			complainLayout.setVisibility(View.GONE);
		}else{
			blockListLayout.setVisibility(View.GONE);
			setLeaderLayout.setVisibility(View.GONE);
			devideLineLeader.setVisibility(View.GONE);
			devideLineBlock.setVisibility(View.GONE);
			complainLayout.setVisibility(View.VISIBLE);
		}						
		// Depends on isPublic being set above and on the location and category layouts found
		// earlier.
		groupLocationAndCategoryUiCtrl(isPublic);
		setProudctRelatedDot();
		setMeetingRelatedDot();
		
		ScrollView contentScrollView = (ScrollView)this.findViewById(R.id.contentScrollView);
		// Starts the settings page scrolled to the top.
		contentScrollView.smoothScrollTo(0, 0);
	}
		
	private void setProudctRelatedDot() {
		if(isOwner){
			// Runs only for owners: a count of unhandled product relations above zero shows the
			// dot. For members, the dot keeps the visibility it was inflated with.
			int unHandleCount = ProductGroupDao.queryUnHandleCountByGroupId(groupId);
			if(unHandleCount > 0){
				relatedProductRedDot.setVisibility(View.VISIBLE);
			}else {
				relatedProductRedDot.setVisibility(View.GONE);
			}
		}
		
	}
	private void setMeetingRelatedDot() {
		if(isOwner){
			int unHandleCount = MeetingGroupDao.queryUnHandleCountByGroupId(groupId);
			if(unHandleCount > 0){
				relatedMeetingRedDot.setVisibility(View.VISIBLE);	
			}else {
				relatedMeetingRedDot.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void setListener() {
		// Listeners are attached only to the rows the current role may use; initView also hides
		// the others, and the isOwner checks in onClick are a further guard.
		groupAvatarImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		leaveBtn.setOnClickListener(this);
		changeNickNameLayout.setOnClickListener(this);
		shareGroupLayout.setOnClickListener(this);
		relatedProductLayout.setOnClickListener(this);
		relatedMeetingLayout.setOnClickListener(this);
		if(isOwner){
			blockListLayout.setOnClickListener(this);
			changeAvatarLayout.setOnClickListener(this);
			changeGroupDescriptionLayout.setOnClickListener(this);
			changeGroupNameLayout.setOnClickListener(this);
			setLeaderLayout.setOnClickListener(this);
			groupLocationLayout.setOnClickListener(this);
			groupCategoryLayout.setOnClickListener(this);
		}else{
			complainLayout.setOnClickListener(this);
		}
		groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a cell whose delete badge is showing does not navigate; for owners it
				// only clears the badges below.
				ChatSettingsGridModel entity = datas.get(position);
				
				if(!entity.isShowDelete()){
					
					// Sentinel cells have account id -1 and are matched by reference to the name
					// constants; the add cell opens ChatAddActivity, and the more cell opens the
					// full member list.
					if (entity.getAccountId() == -1 && entity.getName() == ADD_NEW_GROUP_MEMBER) {//添加成员
					
						Intent intent = new Intent();
						
						intent.setClass(ChatSettingsGroupActivity.this, ChatAddActivity.class);
						
						intent.putExtra("group_id", groupId);
						
						startActivity(intent);
						
						overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
					} else if(entity.getAccountId() == -1 && entity.getName() == GO_TO_MEMBER_ACTIVITY) {
						Intent intent = new Intent();

						intent.setClass(ChatSettingsGroupActivity.this, GroupMembersViewActivity.class);

						intent.putExtra("group_id", groupId);
						
						startActivity(intent);
						
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}else if(entity.getOppositeRelationType()!=5){//屏蔽的人不允许点击
						Intent intent = new Intent();
						
						intent.setClass(ChatSettingsGroupActivity.this,MemberViewActivity.class);
						//群聊天设定中查看个人用户信息
						intent.putExtra("TYPE_OF_CONTACT_VIEW", 6);
						
						intent.putExtra("account_id", entity.getAccountId());
						// The group title and source marker are sent only when the group has a
						// name.
						if (!Validator.isEmpty(chatGroupModel.getTitle())) {
							intent.putExtra("titleMemberFromWhere", chatGroupModel.getTitle());
							intent.putExtra("memberFromWhere", 3);
						}

						intent.putExtra("member_view_type", (byte)2);
						
						intent.putExtra("group_id", groupId);
						
						startActivityForResult(intent,6);
						
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					
					}
				}
				
				//点击人物头像隐藏删除按钮
				if(isOwner){
					// After any tap, all of the owner's badges are cleared, so delete mode ends
					// with the next tap on the grid.
					for(ChatSettingsGridModel model : datas){
						model.setShowDelete(false);
					}
					gridAdapter.notifyDataSetChanged();
				}
			}
		});
		
		if(isOwner){
			groupGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int _selectedPosition, long arg3) {
					// Returning true consumes the long press so no normal item click follows; a
					// long press on the add cell changes nothing.
					if(datas.get(_selectedPosition).getAccountId() == -1 && datas.get(_selectedPosition).getName() == ADD_NEW_GROUP_MEMBER){//群主长按添加成员按钮后，不处理
						return true;
					}
					
					for(ChatSettingsGridModel data : datas){
						
						// A long press toggles the badges rather than setting them, so a second
						// long press hides them again. Sentinels and the user's own cell never get
						// a badge, so the owner cannot remove themselves from here.
						if(data.getAccountId() != -1 && data.getName() != ADD_NEW_GROUP_MEMBER
								&& data.getName() != GO_TO_MEMBER_ACTIVITY
								&& data.getAccountId() != LorsatoApp.getInstance(ChatSettingsGroupActivity.this).getRoot().getMe().accountId){
							data.setShowDelete(!data.isShowDelete());
						}
					}
					
					gridAdapter.notifyDataSetChanged();
					
					return true;
				}
			});
			// Touching an empty area of the grid also leaves delete mode.
			groupGrid.setOnTouchBlankPositionListener(new MyNestBlankGridView.OnTouchBlankPositionListener(){
	            @Override
	            public boolean onTouchBlankPosition(int motionEvent) {
	            	hideDeleteBtns();
					return false;
	            }
	        });
			
		}
		
	}
	
	
	private void initData() {
		// The member query runs on a background thread, and the adapter is touched only in
		// onPostExecute on the main thread. Every run assigns a new list to datas, so a caller
		// that clears datas first still ends up with the fresh list.
		new AsyncTask<Void, Void, Void> (){
			int memberSize;
			@Override
			protected Void doInBackground(Void... params) {
				// memberSize is the total group size, which can exceed the number of cells loaded
				// under memberLimit.
				datas = ChatGroupMemberDao.getMembersByGroupIdForChatSettings(groupId, memberLimit);
				memberSize = ChatGroupMemberDao.getMemberSizeOfGroup(groupId);
				// When the DAO returns no members, the add cell is shown alone.
				if(datas == null){
					datas = new ArrayList<ChatSettingsGridModel>(0);
					datas.add(new ChatSettingsGridModel(-1, ADD_NEW_GROUP_MEMBER, ""));
				}else if(datas.size() > memberLimit-1){
					datas.remove(memberLimit-1);
					datas.remove(memberLimit-2);
					datas.add(new ChatSettingsGridModel(-1, ADD_NEW_GROUP_MEMBER, ""));
					datas.add(new ChatSettingsGridModel(-1, GO_TO_MEMBER_ACTIVITY, ""));
				}else {
					// Below a full page, for example 10 members, only the add cell is appended: 11
					// cells and no link to the full list.
					datas.add(new ChatSettingsGridModel(-1, ADD_NEW_GROUP_MEMBER, ""));
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// The title shows the total, so 12 members give the chat_setting text followed by
				// (12); with 0 the count is left out.
				if(memberSize >0){
					final String titleTxt = getString(R.string.chat_setting) + "(" + memberSize + ")";
					tvTitle.setText(titleTxt);
				}else {
					tvTitle.setText(getString(R.string.chat_setting));
				}
				// The adapter holds its own reference to the list, so after a reload it must
				// receive the new one. setAdapter runs in both cases, which also covers a grid
				// that a rebuilt layout has just created.
				if(gridAdapter == null){
					gridAdapter = new ChatGroupItemAvatarGridAdapter(ChatSettingsGroupActivity.this, datas);
				}else {
					gridAdapter.setDatas(datas);
					gridAdapter.notifyDataSetChanged();
				}
				groupGrid.setAdapter(gridAdapter);
			}
			
		}.execute();
		
	}
	
	private void hideDeleteBtns(){
		for(ChatSettingsGridModel model : datas){
			model.setShowDelete(false);
		}
		
		gridAdapter.notifyDataSetChanged();
	}

	
	private void initReceiver() {
		// 重新初始化时先注销旧的广播接收器
		releaseSource();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("action_change_title_successed");
		filter.addAction("action_change_title_failed");
		filter.addAction("action_change_nickname_successed");
		filter.addAction("action_change_nickname_failed");
		filter.addAction("action_change_description_successed");
		filter.addAction("action_change_description_failed");
		filter.addAction("action_change_offical_successed");
		filter.addAction("action_change_offical_failed");
		filter.addAction("action_change_public_successed");
		filter.addAction("action_change_public_failed");
		filter.addAction("action_change_silent_successed");
		filter.addAction("action_change_silent_failed");
		filter.addAction("action_change_avatar_successed");
		filter.addAction("action_change_avatar_failed");
		filter.addAction("action_member_join_group");
		filter.addAction("action_expeled_group");
		
		
		filter.addAction("action_action_change_title");
		filter.addAction("action_action_change_avatar");
		filter.addAction("action_action_change_description");
		filter.addAction("action_action_change_public");
		
		//被邀请加入群组
		filter.addAction("action_invite_self_join_group");
		
		//接受关联产品
		filter.addAction("action_new_product_related_apply");
		filter.addAction("action_accept_related_product_success");
		filter.addAction("action_related_product_not_exisit");
		//退出群组
		filter.addAction("action_leaveed_group");
		//删除产品关联群组
		filter.addAction("delete_product_related_group");
		//设定群主成功
		filter.addAction("action_set_leader_success");
		//设定群主失败
		filter.addAction("action_set_leader_failed");
		filter.addAction("action_change_leader");
		//接受关联团购
		filter.addAction("meeting_delete_related_group");
		filter.addAction("action_related_meeting_not_exisit");
		filter.addAction("action_new_meeting_related_apply");
		filter.addAction("action_accept_related_meeting_success");
		///改变群组类别
		filter.addAction("chat_group_change_category");
		//改改变群组地区
		filter.addAction("chat_group_change_location");
		
		filter.addAction("action_action_change_afficial");
		
		filter.addAction("contact_refresh_member_info");
		// 联系人accountId改变
		filter.addAction("com_lorsato_activity_contact_action_change_account_id");
		// 群组关闭通知
		filter.addAction("chat_group_change_closed");
		filter.addAction("action_reached_max_member");
		//添加屏蔽联系人成功
		filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
		
		filter.addAction("action_change_block_del_msg_successed");
		filter.addAction("action_expeled_group_delete_msg");
		chatSettingsReceiver = new ChatSettingsReceiver();
		// From API 33 a receiver must declare whether it is exported; before that, the broadcast
		// permission limits delivery to senders that hold it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatSettingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatSettingsReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		
	}
	
	private void dissmisPupupWindow(){
		if (removeMemberMenu != null) {
			removeMemberMenu.dismiss();
		}
	}
	
	private void showPupupWindow(){
		// The popup is anchored at the bottom of settingsContentLayout, the same view whose tag
		// holds the target cell's position.
		removeMemberMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		removeMemberMenu.setAnimationStyle(R.style.add_content_dialog);
		removeMemberMenu.showAtLocation(settingsContentLayout, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the content behind the popup; the popup's dismiss listener sets alpha back to 1.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Runs on the main thread for every action registered in initReceiver. Most branches first
	 * compare the broadcast's group id with groupId, because these actions cover every group; a
	 * missing extra reads as -1.
	 */
	class ChatSettingsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The success and action_action_ variants of title, avatar, description, public and
			// official are handled alike: update chatGroupModel and the on-screen value. Only the
			// action_action_ description variant trims the text.
			if(action.equals("action_change_title_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final String title = intent.getStringExtra("title");
					chatGroupModel.setTitle(title);
					groupNameTv.setText(title);
				}
			}else if(action.equals("action_change_nickname_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final String nickName = intent.getStringExtra("nickName");
					nickNameTv.setText(nickName);
				}
			}else if(action.equals("action_change_description_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final String groupDescription = intent.getStringExtra("groupDescription");
					chatGroupModel.setDescription(groupDescription);
					groupDescriptionTv.setText(groupDescription);
				}
			}else if(action.equals("action_change_offical_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final int offical = intent.getIntExtra("offical", -1);
					// Only an extra of exactly 1 means official; 0 or a missing extra (-1) hides
					// the badge.
					isOfficial = offical == 1;
					chatGroupModel.setbOffical(isOfficial);
					if (isOfficial) {
						tvOfficalView.setVisibility(View.VISIBLE);
					} else {
						
						tvOfficalView.setVisibility(View.GONE);
					}
				}
			}else if(action.equals("action_change_public_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final int bPublic = intent.getIntExtra("public", -1);
					// The public flag drives the toggle or the label, whichever exists for the
					// current role, and also the location and category rows.
					isPublic = bPublic == 1;
					chatGroupModel.setbPublic(isPublic);
					if(isOwner){
						if(togglePublic != null){
							if(isPublic) {
								togglePublic.setToggleOn();
							}
							else {
								togglePublic.setToggleOff();
							}
						}
					} else {
						if(tvPublic != null) {
							if(isPublic) {
								tvPublic.setText(R.string.chat_public_group);
							}
							else {
								tvPublic.setText(R.string.chat_no_public_group);
							}
						}
					}
					groupLocationAndCategoryUiCtrl(isPublic);
				}
			}else if(action.equals("action_change_silent_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				final long accountId = intent.getLongExtra("accountId", -1);
				if(groupId == serverGroupId && accountId == LorsatoApp.getInstance(ChatSettingsGroupActivity.this).getRoot().getMe().accountId){
				}
			}else if(action.equals("action_change_avatar_successed") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					// A missing avatarVersion extra falls back to 0, and the header reloads from
					// the URL built with that version.
					final int avatarVersion = intent.getIntExtra("avatarVersion", 0);
					chatGroupModel.setAvatarVersion(avatarVersion);
					String avatarUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, avatarVersion);
					ImageLoaderUtil.getInstance().displayImage(avatarUri, groupAvatarImg, options);
				}
			}else if(action.equals("action_member_join_group")){
				final long joinGroupId = intent.getLongExtra("serverGroupId", -1);
				if(joinGroupId == groupId){
					// A new member reloads the grid and title from the database.
					datas.clear();
					initData();
				}
			}else if(action.equals("action_expeled_group")){
				final long expeledGroupId = intent.getLongExtra("serverGroupId",-1);
				final long[] expeledAccountIds = intent.getLongArrayExtra("expeledAccountIds");
				if(expeledGroupId == groupId){
					// If the current user is among the expelled accounts, the screen closes with
					// RESULT_OK and the launching intent. The title is still refreshed afterwards,
					// because break only leaves the loop.
					for(int i =0;i<expeledAccountIds.length; i++){
						if(expeledAccountIds[i] == LorsatoApp.getInstance(ChatSettingsGroupActivity.this).getRoot().getMe().accountId){
							ChatSettingsGroupActivity.this.setResult(RESULT_OK, ChatSettingsGroupActivity.this.getIntent());
							ChatSettingsGroupActivity.this.onBackPressed();
							break;
						}
					}
					int memberSize=ChatGroupMemberDao.getMemberSizeOfGroup(groupId);
					if(memberSize >0){
						final String titleTxt = getString(R.string.chat_setting) + "(" + memberSize + ")";
						tvTitle.setText(titleTxt);
					}else {
						tvTitle.setText(getString(R.string.chat_setting));
					}		
				}
			}else if(action.equals("action_expeled_group_delete_msg")){
				final long expeledGroupId = intent.getLongExtra("serverGroupId",-1);
				final long expeledAccountId = intent.getLongExtra("expeledAccountId",-1);
				if(expeledGroupId == groupId){
					// This variant carries one expelled account: the user's own removal closes the
					// screen, and any other account just refreshes the member count in the title.
					if (expeledAccountId == LorsatoApp.getInstance(ChatSettingsGroupActivity.this).getRoot().getMe().accountId) {
						ChatSettingsGroupActivity.this.setResult(RESULT_OK, ChatSettingsGroupActivity.this.getIntent());
						ChatSettingsGroupActivity.this.onBackPressed();
					}else {
						int memberSize=ChatGroupMemberDao.getMemberSizeOfGroup(groupId);
						if(memberSize >0){
							final String titleTxt = getString(R.string.chat_setting) + "(" + memberSize + ")";
							tvTitle.setText(titleTxt);
						}else {
							tvTitle.setText(getString(R.string.chat_setting));
						}		
					}
				}
			}else if(action.equals("action_action_change_title")){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final String title = intent.getStringExtra("title");
					chatGroupModel.setTitle(title);
					groupNameTv.setText(title);
				}
			}else if(action.equals("action_action_change_avatar")){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final int avatarVersion = intent.getIntExtra("avatarVersion", 0);
					chatGroupModel.setAvatarVersion(avatarVersion);
					String avatarUri = AvatarUtil.getSmallSizeChatGroupAvatarUrl(groupId, avatarVersion);
					ImageLoaderUtil.getInstance().displayImage(avatarUri, groupAvatarImg, options);
				}
			}else if(action.equals("action_action_change_description")){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final String groupDescription = intent.getStringExtra("groupDescription");
					chatGroupModel.setDescription(groupDescription);
					groupDescriptionTv.setText(groupDescription.trim());
				}
			}else if(action.equals("action_action_change_public")){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final int bPublic = intent.getIntExtra("public", -1);
					isPublic = bPublic == 1;
					chatGroupModel.setbPublic(isPublic);
					if(isOwner){
						if(togglePublic != null){
							if(isPublic) {
								togglePublic.setToggleOn();
							}
							else {
								togglePublic.setToggleOff();
							}
						}
					} else {
						if(tvPublic != null) {
							if(isPublic) {
								tvPublic.setText(R.string.chat_public_group);
							}
							else {
								tvPublic.setText(R.string.chat_no_public_group);
							}
						}
					}
					groupLocationAndCategoryUiCtrl(isPublic);
				}
			}else if(action.equals("action_invite_self_join_group")){
				final long joinGroupId = intent.getLongExtra("joinGroupId", -1);
				if(joinGroupId == groupId){
					// This action carries the group id in joinGroupId, not serverGroupId.
					datas.clear();
					initData();
				}
			}else if("delete_product_related_group".equals(action) 
					|| "action_related_product_not_exisit".equals(action)
					|| "action_new_product_related_apply".equals(action)
					|| "action_accept_related_product_success".equals(action)){
				// These product and meeting relation actions are not filtered by group; the dots
				// are recomputed from the DAO for this group, whichever group the broadcast
				// concerned.
				setProudctRelatedDot();
			}else if("meeting_delete_related_group".equals(action)
					|| "action_related_meeting_not_exisit".equals(action)
					|| "action_new_meeting_related_apply".equals(action)
					|| "action_accept_related_meeting_success".equals(action)){
				setMeetingRelatedDot();
			}else if("action_leaveed_group".equals(action)){
				final boolean self = intent.getBooleanExtra("self", false);
				// Only the user's own leave closes the screen; it also dismisses the progress
				// dialog opened in leaveChatGroup.
				if(self){
					closeProgressDialog();
					Intent formIntent = getIntent();
					ChatSettingsGroupActivity.this.setResult(RESULT_OK, formIntent);
					ChatSettingsGroupActivity.this.onBackPressed();
				}
			}else if(action.equals("action_set_leader_success") || action.equals("action_change_leader") ){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(serverGroupId == groupId){
					// A leader change can flip isOwner, so the whole screen is rebuilt on a fresh
					// layout, as for request code 7.
					ChatSettingsGroupActivity.this.setContentView(R.layout.chat_settings_view);
					initView();
					initData();
					setListener();
					initReceiver();
					initDeleteMemberPopupWindw();
				}
			}else if(action.equals("action_set_leader_failed")){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(serverGroupId == groupId){
					closeProgressDialog();
					Toast.makeText(ChatSettingsGroupActivity.this, R.string.chat_set_leader_failed, Toast.LENGTH_SHORT).show();
				}
			}else if("chat_group_change_category".equals(action)){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(serverGroupId == groupId){
					// The model stores the new id, but an unknown category leaves the text
					// unchanged. A sub-category (level2 above 0) shows as main name, dash, sub
					// name when its main category exists, and otherwise just its own name.
					final int categoryId = intent.getIntExtra("chat_group_category", -1);
					chatGroupModel.setCategoryId(categoryId);
					ChatGroupCategoryModel model = ChatGroupCategoryDao.queryCategoryById(categoryId);
					if(model!=null){
						if(model.getLevel2()>0){
							ChatGroupCategoryModel mainModel = ChatGroupCategoryDao.queryMainCategory(model.getLevel1());
							if(mainModel!=null){
								tvGroupCategory.setText(mainModel.getName()+"-"+model.getName());
							}else {
								tvGroupCategory.setText(model.getName());
							}
						}else {
							tvGroupCategory.setText(model.getName());
						}
						
					}
				}
			}
			else if("chat_group_change_location".equals(action)){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(serverGroupId == groupId){
					// Unlike the other branches, this reloads the whole group model from the DAO
					// and replaces the cached one.
					chatGroupModel = ChatGroupDao.queryChatSettingsModelByGroupId(groupId);
					// Location text falls back from state-city to state to country: state S with
					// city C gives S-C, an empty city with state S gives S, and if all three are
					// empty the text stays unchanged.
					if(Validator.isEmpty(chatGroupModel.getCity())){
						if(Validator.isEmpty(chatGroupModel.getState())){
							if(!Validator.isEmpty(chatGroupModel.getCountry())){
								tvGroupLocation.setText(chatGroupModel.getCountry());
							}
						}else {
							tvGroupLocation.setText(chatGroupModel.getState());
						}
					}else {
						tvGroupLocation.setText(chatGroupModel.getState()+"-"+chatGroupModel.getCity());
					}
				}
			} else if("contact_refresh_member_info".equals(action)) {
				final long targetAccountId = intent.getLongExtra("account_id", -1);
				
				final int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
				// Only view type 10 is handled: the account is removed from the adapter's list and
				// the grid is redrawn, while the title count is not touched here.
				if(viewType == 10) {
					if(datas == null || gridAdapter == null) {
						return;
					}
					gridAdapter.updateSessionData(targetAccountId);
					gridAdapter.notifyDataSetChanged();
				}
			} else if("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
				final long oldAccountId = intent.getLongExtra("old_account_id", 0);
				
				final long newAccountId = intent.getLongExtra("new_account_id", 0);
				final String nickName = intent.getStringExtra("new_account_nick_name");
				// Gives the first cell with the old id the new id and name; missing id extras
				// default to 0.
				for(ChatSettingsGridModel model: datas) {
					if(model.getAccountId() == oldAccountId) {
						model.setAccountId(newAccountId);
						model.setName(nickName);
						gridAdapter.notifyDataSetChanged();
						break;
					}
				}
			}else if("action_action_change_afficial".equals(action)){
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(groupId == serverGroupId){
					final int offical = intent.getIntExtra("offical", -1);
					isOfficial = offical == 1;
					chatGroupModel.setbOffical(isOfficial);
					if(isOfficial){
						tvOfficalView.setVisibility(View.VISIBLE);
					}else{
						tvOfficalView.setVisibility(View.GONE);
					}
				}
			} else if("chat_group_change_closed".equals(action)) {
				final long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				final boolean bClosed = intent.getBooleanExtra("closed", false);
				if (serverGroupId == groupId && bClosed) {
					// On confirm the closed-group dialog returns to MainActivity; CLEAR_TOP with
					// SINGLE_TOP reuses an existing MainActivity and clears the activities above
					// it.
					CommonDialog customDialog = new CommonDialog(context);
					customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
					.setPositiveButton(context.getString(R.string.confirm), 
							new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									Intent intent = new Intent(ChatSettingsGroupActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
								}
					})
					.show();
				}
			} else if ("action_reached_max_member".equals(action)) {
				// 忽略此消息
			}else if ("com_lorsato_activity_FriendRequestActivity_block_add_success".equals(action)) {
				//添加屏蔽联系人成功后更新数据
				initData();
				
			}else if ("action_change_block_del_msg_successed".equals(action)) {
				//添加屏蔽联系人以及删除消息后更新数据
				final long groupId_ = intent.getLongExtra("serverGroupId",-1);
				// Only the member count in the title is refreshed; blockAndDeleteMsgs already
				// removed the cell locally.
				if(groupId_ == groupId){
					
							int memberSize=ChatGroupMemberDao.getMemberSizeOfGroup(groupId);
							if(memberSize >0){
								final String titleTxt = getString(R.string.chat_setting) + "(" + memberSize + ")";
								tvTitle.setText(titleTxt);
							}else {
								tvTitle.setText(getString(R.string.chat_setting));
							}		
						}
			
			
		
				
			}
		}
		
	}
	
	private void updateAdapter() {
		gridAdapter.notifyDataSetChanged();
	}
	
	private void changeAvatar() {
		// For official groups the owner only gets an explanatory dialog. Otherwise the picker
		// opens for one image with request code 1, which starts the pick, crop and upload chain in
		// onActivityResult.
		if(isOfficial){
			CommonDialog customDialog = new CommonDialog(ChatSettingsGroupActivity.this);
			customDialog.setMessage(getResources().getString(R.string.chat_settings_official_prompt))
			.setPositiveButton(getResources().getString(R.string.ok), null).show();
		} else {
			Intent mIntent = new Intent(this, SelectPictureActivity.class);
			mIntent.putExtra("image_select_size", 1);
			startActivityForResult(mIntent, 1);
			overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		}
	}
	
	private void changeGroupName() {
		
		if(isOfficial){
			CommonDialog customDialog = new CommonDialog(ChatSettingsGroupActivity.this);
			customDialog.setMessage(getResources().getString(R.string.chat_settings_official_prompt))
			.setPositiveButton(getResources().getString(R.string.ok), null).show();
		}else {
			
			intent = new Intent(ChatSettingsGroupActivity.this, ChangeGroupOrNickNameActivity.class);
			// Change type 3 edits the group name; the new name appears when the title broadcast
			// arrives, because onActivityResult has no case for request code 3.
			intent.putExtra("changeType", 3);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", groupNameTv.getText());
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			
		}
	}
	
	private void changeGroupNickName() {
		intent = new Intent(ChatSettingsGroupActivity.this, ChangeGroupOrNickNameActivity.class);
		// Change type 4 edits the user's nickname in this group; request code 4 lets
		// onActivityResult rename the user's own grid cell.
		intent.putExtra("changeType", 4);
		intent.putExtra("groupId", groupId);
		intent.putExtra("nickName", nickNameTv.getText());
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	//手动静音
	private void slientChanged(boolean _isChecked) {

		// Sends 1 for silent on and 0 for off; the toggle keeps its new state, and the silent
		// success broadcast changes nothing on screen.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_CHANGE_SILENT, new String[]{Long.toString(groupId), _isChecked ? "1" : "0"});
	}
	
	private void publicChanged(boolean _isChecked) {
		// Only sends the request; the toggle, the label and the location rows follow the public
		// broadcast when it arrives.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_CHANGE_PUBLIC, new String[]{Long.toString(groupId), _isChecked ? "1" : "0"});
	}
	private void showProgressDialog(){
		// Created lazily with the leaving-group message and then reused; leaveChatGroup is the
		// only caller that shows it.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_leaving_group));
		}
		mProgressDialog.show(true);
	}
	
	private void closeProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	private void leaveChatGroup() {
		String msgStr = getResources().getString(R.string.chat_confirm_leave_group);
		// If the user is captain of a related product group or host of a related meeting group,
		// the prompt switches to the warning about related items.
		final ArrayList<ProductGroupModel> productGroupModels = ProductGroupDao.queryProductGroupsByGroupIdAndCaptainId(groupId,
				LorsatoApp.getInstance().getRoot().getMe().accountId);
		final ArrayList<MeetingGroupModel> meetingGroupModels = MeetingGroupDao.queryMeetingGroupsByGroupIdAndHostId(groupId,
				LorsatoApp.getInstance().getRoot().getMe().accountId);
		if((productGroupModels != null && productGroupModels.size() > 0) || (meetingGroupModels!=null && meetingGroupModels.size()>0)){
			msgStr = getResources().getString(R.string.chat_confirm_leave_relatede_group);
		}
		new CommonDialog(ChatSettingsGroupActivity.this)
				.setMessage(msgStr)
				.setPositiveButton(getString(R.string.chat_leave_group),
						new CommonDialog.OnClickCallback() {
							@Override
							public void onClick() {
								// Without a network connection nothing is sent and a toast
								// appears. Otherwise the related links are dropped first, then the
								// leave command goes out, and the screen closes on the
								// action_leaveed_group broadcast with self set.
								if (DeviceUtil.isNetConnected(ChatSettingsGroupActivity.this)) {
									showProgressDialog();
									disconnectRelatedGroup(productGroupModels, meetingGroupModels);
									LorsatoApp.getInstance().getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_LEFT_GROUP, new String[]{Long.toString(groupId)});
								}else {
									Toast.makeText(ChatSettingsGroupActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Sends one disconnect per related product or meeting group id; null lists are skipped.
	 */
	protected void disconnectRelatedGroup(ArrayList<ProductGroupModel> productGroupModels, ArrayList<MeetingGroupModel> meetingGroupModels) {
		if(productGroupModels != null){
			for (ProductGroupModel productGroupModel : productGroupModels) {
				LorsatoApp.getInstance().getRoot().getC2SCtrl().disconnectProductRelatedGroup(productGroupModel.getId());
			}
		}
		
		if(meetingGroupModels!=null){
			for (MeetingGroupModel meetingGroupModel : meetingGroupModels) {
				LorsatoApp.getInstance().getRoot().getC2SCtrl().disconnectMeetingRelatedGroup(meetingGroupModel.getId());
			}
		}
	}
	
	private void gotoDescriptionActivity() {
		intent = new Intent(ChatSettingsGroupActivity.this, ChatGroupDescriptionActivity.class);
		intent.putExtra("groupId", groupId);
		// Passes the description currently on screen and shares request code 3 with the name
		// editor.
		intent.putExtra("groupDiscription", groupDescriptionTv.getText());
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	private void shareGroupToFriends() {
		// Sharing needs a group name. The owner is offered changeGroupName, which still blocks
		// official groups; a member only gets a notice.
		if(Validator.isEmpty(chatGroupModel.getTitle())){
			CommonDialog customDialog = new CommonDialog(ChatSettingsGroupActivity.this);
			if(isOwner){
				customDialog.setMessage(getResources().getString(R.string.chat_plz_first_set_groupname_for_owner))
							.setPositiveButton(getResources().getString(R.string.confirm), 
									new CommonDialog.OnClickCallback() {
														
														@Override
														public void onClick() {
															changeGroupName();
														}
									})
							.setNegativeButton(getString(R.string.cancel), null)
							.show();
			} else {
				customDialog.setMessage(getResources().getString(R.string.chat_plz_first_set_groupname_for_member))
				.setPositiveButton(getResources().getString(R.string.ok), null).show();
			}
		}else {
			Intent intent = new Intent(ChatSettingsGroupActivity.this, ShareActivity.class);
			
			final int groupAvatarVersion = chatGroupModel.getAvatarVersion();
			// The share card carries the header name, the cached description and the share-size
			// avatar URL for the current avatar version.
			final String avatarUri = AvatarUtil.getShareChatGroupAvatarUrl(groupId, groupAvatarVersion);
			String groupDescription = chatGroupModel.getDescription();
			ShareModel shareModel = new ShareModel("group", groupId, groupNameTv.getText().toString(),
					groupDescription, avatarUri, 0, 0, 0);
			intent.putExtra("share_model", shareModel);
			
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	private void releaseSource() {
		// Called from initReceiver and onDestroy; the field always holds the current registration,
		// because initReceiver replaces it right after this call.
		if(chatSettingsReceiver != null){
			unregisterReceiver(chatSettingsReceiver);
		}
	}
	private void groupLocationAndCategoryUiCtrl(boolean _isPublic) {
		// The location and category text views are looked up only for public groups; a private
		// group just hides both rows.
		if(_isPublic){
			groupLocationLayout.setVisibility(View.VISIBLE);
			groupCategoryLayout.setVisibility(View.VISIBLE);
			tvGroupLocation = (TextView)this.findViewById(R.id.tv_groupLocation);
			tvGroupCategory = (TextView)this.findViewById(R.id.tv_groupCategory);
			if(Validator.isEmpty(chatGroupModel.getCity())){
				if(Validator.isEmpty(chatGroupModel.getState())){
					if(!Validator.isEmpty(chatGroupModel.getCountry())){
						tvGroupLocation.setText(chatGroupModel.getCountry());
					}
				}else {
					tvGroupLocation.setText(chatGroupModel.getState());
				}
			}else {
				tvGroupLocation.setText(chatGroupModel.getState()+"-"+chatGroupModel.getCity());
			}
			// Uses the same category rule as the category broadcast: main-sub for a sub-category
			// with a known main category, otherwise the category's own name.
			ChatGroupCategoryModel model = ChatGroupCategoryDao.queryCategoryById(chatGroupModel.getCategoryId());
			if(model!=null){
				if(model.getLevel2()>0){
					ChatGroupCategoryModel mainModel = ChatGroupCategoryDao.queryMainCategory(model.getLevel1());
					if(mainModel!=null){
						tvGroupCategory.setText(mainModel.getName()+"-"+model.getName());
					}else {
						tvGroupCategory.setText(model.getName());
					}
				}else {
					tvGroupCategory.setText(model.getName());
				}
				
			}
			// Non-owners cannot edit these rows, so their arrow icons are hidden.
			if(!isOwner){
				ImageView ivGrouplocation_more = (ImageView)this.findViewById(R.id.iv_grouplocation_more);
				ImageView ivGroupcategory_more = (ImageView)this.findViewById(R.id.iv_groupcategory_more);
				ivGrouplocation_more.setVisibility(View.INVISIBLE);
				ivGroupcategory_more.setVisibility(View.INVISIBLE);
			}
		}else {
			groupLocationLayout.setVisibility(View.GONE);
			groupCategoryLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Tag on each delete badge holding the cell's position at bind time; a new one is made on
	 * every bind, so a recycled view reports its current position.
	 */
	public static class DeleteBtnHolder {
		public int position;
	}
	
	/**
	 * An inner class, so the badge listener can reach settingsContentLayout and showPupupWindow.
	 * It shares the list object with the activity's datas, so removals made by the activity show
	 * after notifyDataSetChanged.
	 */
	public class ChatGroupItemAvatarGridAdapter extends BaseAdapter{

		private Context context;
		private List<ChatSettingsGridModel> datas;
		private DisplayImageOptions options;
		private View.OnClickListener onClickListener;
		
		public ChatGroupItemAvatarGridAdapter(Context _context, List<ChatSettingsGridModel> _datas) {
			context = _context;
			datas = _datas;
			options = ImageLoaderUtil.getAvatarDisplayImageOptions();
			// One listener serves every badge: it reads the position from the badge's tag, stores
			// it on settingsContentLayout and opens the removal popup.
			if(onClickListener == null){
				onClickListener = new View.OnClickListener(){
					@Override
					public void onClick(View _view) {
						if (_view instanceof ImageView) {
							if (_view.getTag() instanceof DeleteBtnHolder) {
								final int _selectedPosition = ((DeleteBtnHolder)_view.getTag()).position;
								settingsContentLayout.setTag(_selectedPosition);
								showPupupWindow();
							}
						}
					}
				};
			}
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are plain positions, so they shift when cells are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ChatSettingsGridModel entity = datas.get(position);
			
			ViewHolder viewHolder;
			
			// New cells get a square avatar one quarter of the screen width minus 20 px, so a 1080
			// px screen gives 250 by 250.
			if (convertView == null) {
				
				convertView = View.inflate(context, R.layout.chat_settingsgroup_gv_iv, null);
				
				viewHolder = new ViewHolder();
				
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_nickName);				
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.chat_item_gv_iv);
				viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.iv_delete);
				ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
				ivParams.height = Common.getScreenWidth(context)/4-20;
				ivParams.width = Common.getScreenWidth(context)/4-20;
				viewHolder.ivImage.setLayoutParams(ivParams);
				
				convertView.setTag(viewHolder);
				
			}else  {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			// The name is set first and may then be overridden: sentinel cells show an icon with
			// no text, a blocked member shows a placeholder name and avatar, and other members
			// load their avatar URL.
			viewHolder.tvName.setText(entity.getName());
				if (entity.getAccountId() == -1 && entity.getName() == ADD_NEW_GROUP_MEMBER) {//群聊成员添加
					viewHolder.ivImage.setImageResource(R.drawable.chatsetting_add);
					viewHolder.tvName.setText("");
				}else if (entity.getAccountId() == -1 && entity.getName() == GO_TO_MEMBER_ACTIVITY) {//群聊成员查看
					viewHolder.ivImage.setImageResource(R.drawable.chatsetting_goto);
					viewHolder.tvName.setText("");
				}else if (entity.getOppositeRelationType() == 5) {
					//被屏蔽联系人隐藏名字
					viewHolder.tvName.setText(R.string.contact_been_hiddlen);
					viewHolder.ivImage.setImageResource(R.drawable.default_blocked_avatar);
				}else{
					viewHolder.tvName.setVisibility(View.VISIBLE);
					ImageLoaderUtil.getInstance().displayImage(entity.getAvatarUri(), viewHolder.ivImage, options);
				}
			// The badge follows each model's showDelete flag, which the long press, item taps and
			// blank-area touches change.
			if(entity.isShowDelete()){
				viewHolder.deleteImg.setVisibility(View.VISIBLE);
			}else {
				viewHolder.deleteImg.setVisibility(View.GONE);
			}
			
			final DeleteBtnHolder deleteBtnHolder = new DeleteBtnHolder();
			deleteBtnHolder.position = position;
			viewHolder.deleteImg.setTag(deleteBtnHolder);
			viewHolder.deleteImg.setOnClickListener(onClickListener);
			
			return convertView;
		}
		
		/**
		 * Replaces only the list reference; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setDatas(List<ChatSettingsGridModel> _datas){
			datas = _datas;
		}
		/**
		 * Removes the first cell with the given account id, at most one, through the iterator so
		 * the list is not changed during a for-each loop.
		 */
		public void updateSessionData(long targetAccountId) {
			for(Iterator<ChatSettingsGridModel> it = datas.iterator(); it.hasNext();) {
				ChatSettingsGridModel chatSettingsGridModel = it.next();
				if(chatSettingsGridModel.getAccountId() == targetAccountId) {
					it.remove();
					break;
				}
				
			}
		}
	}
	
	/**
	 * Cached child views of one grid cell, stored as the cell view's tag.
	 */
	public static class ViewHolder {
		public ImageView ivImage;
		public TextView tvName;
		public ImageView deleteImg;
	}
	
}
