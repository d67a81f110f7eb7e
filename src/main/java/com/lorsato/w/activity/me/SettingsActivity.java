/*
 * Runs the settings screen. At creation it fills the views from stored settings: the
 * do-not-disturb period, the language, and the vibrate, sound and lock-screen flags. The sound and
 * vibrate toggles send a combined value to the server and show a spinner. MyReceiver is registered
 * in onCreate and unregistered in onDestroy; it closes that spinner and, on success, saves the
 * value held in mChatSound. The clean-up dialogs clear cached data or chat messages on the spot.
 * Logout posts to the account URL, and on success or failure alike resets the local session and
 * opens the login screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.Language;
import com.lorsato.w.Me;
import com.lorsato.w.MeLanguageSelectActivity;
import com.lorsato.w.R;
import com.lorsato.w.Root;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomeMeetingDao;
import com.lorsato.w.dao.HomePostDao;
import com.lorsato.w.dao.HomeProductDao;
import com.lorsato.w.dao.HomePublicGroupDao;
import com.lorsato.w.dao.HomePublisherDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingGroupDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.PhoneContactDao;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.dao.ProductCategoryDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.TicketMessageDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.services.chat.CheckSoundStutasUtil;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import org.apache.http.Header;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private ToggleButton mAlertSoundView, mAlertVibrateView, mLockScreenView;
	private TextView mLanguageView;
	private TextView mDisturbTimeView;
	private LinearLayout mLanguageLayout, mBlockListLayout, mCleanUpCacheLayout, mLogoutLayout, mCleanAllChatMsg;
	private RelativeLayout disturbLayout;
	private MyReceiver mReceiver;
	/**
	 * Last two-digit value sent by updateChatSound. MyReceiver reads it to persist the value once
	 * the server confirms, so it links the toggle handlers to the broadcast result.
	 */
	private int mChatSound;
	private ProgressSpinnerDialog mCustomProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_settings_activity);
		initView();
		// Runs before setListener, so the toggle callbacks are not yet attached while the initial
		// states are set.
		setShowSoundView();
		setListener();
		addReceiver();
	}
	
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mAlertSoundView = (ToggleButton) findViewById(R.id.ctb_ring);
		mAlertVibrateView = (ToggleButton) findViewById(R.id.ctb_vibrate);
		mLockScreenView = (ToggleButton) findViewById(R.id.ctb_lockscreen);
		mLanguageView = (TextView) findViewById(R.id.tv_current_language);
		mDisturbTimeView = (TextView) findViewById(R.id.tv_time_period);
		mLanguageLayout = (LinearLayout) findViewById(R.id.ll_language);
		mBlockListLayout = (LinearLayout) findViewById(R.id.ll_block_list);
		mCleanUpCacheLayout = (LinearLayout) findViewById(R.id.ll_clean_up_caches);
		mCleanAllChatMsg = (LinearLayout) findViewById(R.id.ll_clean_all_chat_message);
		mLogoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
		disturbLayout = (RelativeLayout) findViewById(R.id.disturb_rl);
		// Both helpers write into views found above, so they must come after the findViewById
		// calls.
		setCurrentLanguage();
		setDisturbTime();
	}

	/**
	 * The stored value needs at least four comma-separated parts: start hour, start minute, end
	 * hour, end minute. For example, "22,00,07,30" displays "22:00-07:30". An empty or missing
	 * value clears the text. This also runs again from onActivityResult.
	 */
	private void setDisturbTime() {
		String disturbSettingsParam = SettingsDao.getValueByName("do_not_disturb");
		if (!Validator.isEmpty(disturbSettingsParam)) {
			String[] params = disturbSettingsParam.split(",");
			mDisturbTimeView.setText(params[0] + ":" + params[1] + "-" + params[2] + ":" + params[3]);
		} else {
			mDisturbTimeView.setText(null);
		}
	}

	private void setCurrentLanguage() {
		String currentLanISO = SharedPreferencesUtil.readValueByKey(this, "current_language");
		// With no saved choice, the CN code is used, so the label always gets a name from
		// Language.
		if (TextUtils.isEmpty(currentLanISO)) {
			currentLanISO = Language.Code.CN.ISO;
		}
		mLanguageView.setText(Language.getLanguageCodeByISO(currentLanISO).NAME);
	}

	private void setShowSoundView() {
		// 是否开启震动
		if(CheckSoundStutasUtil.isSelectVibrate()){
			mAlertVibrateView.setToggleOn();
		} else{
			mAlertVibrateView.setToggleOff();
		}
		// 是否开启提示声音
		if(CheckSoundStutasUtil.isSelectSound()){
			mAlertSoundView.setToggleOn();
		}else{
			mAlertSoundView.setToggleOff();
		}
		//是否锁屏显示消息
		String hasLock = SettingsDao.getValueByName("lock_screen");
		// Lock-screen display counts as on only when the value is present and parses to a positive
		// integer; empty or "0" turns the toggle off.
		if(!Validator.isEmpty(hasLock) && Integer.parseInt(hasLock) > 0){
			mLockScreenView.setToggleOn();
		}else{
			mLockScreenView.setToggleOff();
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mBlockListLayout.setOnClickListener(this);
		mLanguageLayout.setOnClickListener(this);
		mCleanUpCacheLayout.setOnClickListener(this);
		mCleanAllChatMsg.setOnClickListener(this);
		mLogoutLayout.setOnClickListener(this);
		disturbLayout.setOnClickListener(this);
		
		// Each of these toggles sends both flags: the one that changed comes from isChecked, and
		// the other is read from CheckSoundStutasUtil's current state.
		mAlertSoundView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean isChecked) {
					showProgressDialog(R.string.account_changing);
					int alertVibrate = CheckSoundStutasUtil.isSelectVibrate() ? 1 : 0;
					int alertSound = isChecked ? 1 : 0;
					updateChatSound(alertVibrate, alertSound);
				}
		});
		
		mAlertVibrateView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean isChecked) {
					showProgressDialog(R.string.account_changing);
					int alertVibrate = isChecked ? 1 : 0;
					int alertSound = CheckSoundStutasUtil.isSelectSound() ? 1 : 0;
					updateChatSound(alertVibrate, alertSound);
				}
		});
		
		mLockScreenView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean isChecked) {
				// Saved locally straight away, with no server call and no spinner.
				SettingsDao.updateValue("lock_screen", isChecked ? "1" : "0");
			}
		});
	}
	
	// The chat sound setting is two digits: vibrate flag followed by sound flag
	private void updateChatSound(int alertVibrate, int alertSound){
		// The digits are joined and then parsed. Vibrate 1 and sound 0 give "10", which is 10;
		// vibrate 0 and sound 1 give "01", which is 1; both off give 0 and both on give 11.
		mChatSound = Integer.parseInt("" + alertVibrate + alertSound);
		// No callback is passed; the outcome comes back as the me_update_chat_sound_success or
		// _failed broadcast handled by MyReceiver.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfAlertSound(mChatSound, null);
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.disturb_rl:
			// Request code 1; onActivityResult reloads the period whatever the request or result
			// code.
			startActivityForResult(new Intent(this, DoNotDisturbViewActivity.class), 1);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_block_list:
			startActivity(new Intent(this, AccountBlockListActivity.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_clean_up_caches:
			showCleanUpDialog(AccountGlobal.CLEAN_UP_CACHE, R.string.settings_clean_up_cache_hint);
			break;
		case R.id.ll_clean_all_chat_message:
			showCleanUpDialog(AccountGlobal.DELETE_ALL_CHAT_MESSAGE, R.string.settings_clean_up_all_chat_hint);
			break;
		case R.id.ll_language:
			startActivity(new Intent(this, MeLanguageSelectActivity.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.ll_logout:
			showLogoutDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setDisturbTime();
	}
	
	/**
	 * Confirm runs the clean-up; cancel passes a null callback, so it only closes the dialog.
	 */
	private void showCleanUpDialog(final int _cleanType, int _messageId) {
		CommonDialog mCommonDialog = new CommonDialog(this);
		mCommonDialog.setMessage(getString(_messageId)).setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
			
			@Override
			public void onClick() {
				// handleCleanUp runs synchronously on the UI thread, so the spinner is shown and
				// dismissed within this one callback before the toast appears.
				showProgressDialog(R.string.settings_clean_ing);
				handleCleanUp(_cleanType);
				stopProgressDialog();
				Toast.makeText(SettingsActivity.this, getString(R.string.settings_cleaned), Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	/**
	 * CLEAN_UP_CACHE empties the image disk cache, the cached content tables and the audio files,
	 * but keeps chat rows. DELETE_ALL_CHAT_MESSAGE removes group and private chat messages plus
	 * the audio files. Any other value does nothing.
	 */
	private void handleCleanUp(int _cleanType) {
		if (_cleanType == AccountGlobal.CLEAN_UP_CACHE) {
			ImageLoaderUtil.getInstance().getDiskCache().clear();
			DealDao.clearDeal();
			DealMemberDao.clearDealMember();
			HomeDao.clearHome();
			HomeMeetingDao.clearHomeMeeting();
			HomePostDao.clearHomePost();
			HomeProductDao.clearHomeProduct();
			HomePublicGroupDao.clearHomePublicGroup();
			HomePublisherDao.clearHomePublisher();
			MeetingCommentDao.clearMeetingComment();
			MeetingContentDao.clearMeetingContentList();
			MeetingDao.clearMeeting();
			MeetingGroupDao.clearMeetingGroup();
			MeetingMemberDao.clearMeetingMember();
			PhoneContactDao.clearPhoneContact();
			PostContentDao.clearPostContent();
			PostDao.clearPost();
			PostNotificationRelatedDao.clearPostNotificationRelated();
			PostRelatedDao.clearPostRelated();
			ProductCategoryDao.clearProductCategory();
			ProductCommentAllDao.clearProductCommentAll();
			ProductContentDao.clearProductContentList();
			ProductDao.clearProduct();
			ProductGroupDao.clearProductGroup();
			ProductMemberDao.clearProductMember();
			TicketMessageDao.clearTicketMessage();
			AppCacheDirUtil.deleteAudioChatFile(); // 清楚音频文件
			// The chat rows stay, but once the audio files are deleted their complete status is
			// set to 0.
			ChatPrivateDao.updateAllItemCompleteStatus(0);
			ChatDao.updateAllItemCompleteStatus(0);
		} else if (_cleanType == AccountGlobal.DELETE_ALL_CHAT_MESSAGE) {
			ChatDao.deleteAllChatMsg();
			ChatPrivateDao.deleteAllChatPrivateMsg();
			AppCacheDirUtil.deleteAudioChatFile(); // 清楚音频文件
		}
	}
	
	private void showLogoutDialog() {
		CommonDialog logoutConfirmDialog = new CommonDialog(this);
		logoutConfirmDialog.setTitle(getString(R.string.logout)).setMessage(getString(R.string.logout_message)).setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
			
			@Override
			public void onClick() {
				logout();
				// logout() only starts the asynchronous request, so this result is set first and
				// reaches the caller when logoutSuccessAnyway finishes the screen.
				setResult(RESULT_OK, getIntent());
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	/**
	 * The request is sent only when the app, its root and Me all exist. Otherwise nothing happens,
	 * including no local logout.
	 */
	private void logout() {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_LOGOUT);
		LorsatoApp lorsatoApp = LorsatoApp.getInstance(this);
		if (lorsatoApp != null) {
			Root root = lorsatoApp.getRoot();
			if (root != null) {
				Me me = root.getMe();
				if (me != null) {
					mParams.put("account_id", me.accountId);
					mHttpClient.post(Common.getAccountUrl(), mParams, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody) {
							// Success and failure run the same local logout, so a server error
							// does not leave the user signed in on the device.
							logoutSuccessAnyway();
						}
						
						@Override
						public void onFailure(int _mStatusCode, Header[] _mHeaders, byte[] _mResponseBody, Throwable _mThrowable) {
							logoutSuccessAnyway();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Does nothing unless a loginSource is stored. For a normal login the phone number is passed
	 * to the login screen. For an ID login the account id is passed as a string and also saved
	 * under "account". Any other source passes null but still logs out. The phone or id is read
	 * before LorsatoApp.logout() runs.
	 */
	private void logoutSuccessAnyway(){
		String loginSource = SettingsDao.getValueByName("loginSource");
		if (!Validator.isEmpty(loginSource)) {
			String phone = null;
			if (Integer.parseInt(loginSource) == CommonGlobal.LOGIN_SOURCE_NORMAL) {
				phone = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
			} else if (Integer.parseInt(loginSource) == CommonGlobal.LOGIN_SOURCE_ID) {
				long currentAccountId = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getAccountId();
				phone = Long.toString(currentAccountId);
				LorsaToSettingsDao.updateValue("account", phone);
			}
			LorsatoApp.getInstance(this).logout();
			Intent intentLogin = new Intent(this, LoginActivity.class);
			intentLogin.putExtra("phone", phone);
			// CLEAR_TOP removes any activities above an existing LoginActivity in the task.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentLogin);
			onBackPressed();
		}
	}
	
	/**
	 * From API 33 the receiver is registered as not exported. On older versions a permission is
	 * required of senders instead, so only apps holding that permission can deliver these actions.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_chat_sound_success");
		filter.addAction("me_update_chat_sound_failed");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_chat_sound_success".equals(action)) {
				stopProgressDialog();
				// The spinner closes on any success, but the value is persisted only for the
				// alert-sound update type.
				if (intent.getIntExtra("me_info_update_type", 0) == C2S_MeInfoUpdate.TYPE_ALERT_SOUND) {
					SettingsDao.updateValue("chatSound", Integer.toString(mChatSound));
					// Both the stored "chatSound" setting and the in-memory Me are updated, so
					// they stay in step.
					LorsatoApp.getInstance(SettingsActivity.this).getRoot().getMe().chatSound =mChatSound;
				}
			} else if ("me_update_chat_sound_failed".equals(action)) {
				stopProgressDialog();
				Toast.makeText(SettingsActivity.this, getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration made in addReceiver and closes any spinner still open.
		unregisterReceiver(mReceiver);
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * The dialog is created on the first call with that call's text and reused afterwards.
	 */
	private void showProgressDialog(int _resId) {
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new ProgressSpinnerDialog(this, getString(_resId));
		}
		mCustomProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		// Does nothing if no dialog was ever created.
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
		}
	}

	/**
	 * Also used by the back icon and after logout, so every exit uses the slide-right animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
}
