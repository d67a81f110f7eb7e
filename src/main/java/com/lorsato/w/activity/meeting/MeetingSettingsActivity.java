/*
 * Shows and edits the silent flag of one meeting member. The member row is loaded from the local
 * store by the id passed in the intent, and the toggle is set from it. Each toggle change writes
 * the row back locally and sends the new value to the server controller. A receiver registered in
 * onCreate and removed in onDestroy answers a meeting-invalid broadcast by opening
 * MeetingInValidActivity with request 10. A result of 11 from that screen is passed on to this
 * screen's caller, and this screen then closes.
 */
package com.lorsato.w.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;

public class MeetingSettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mBackView;
	private ToggleButton mSilentView;
	private MyReceiver mReceiver;
	private MeetingMemberModel meetingMemberModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_settings_activity);
		// initView must run before getData, because setView writes to the toggle that initView
		// looks up.
		initView();
		getData();
		addReceiver();
		setListener();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mSilentView = (ToggleButton) findViewById(R.id.ctb_silent);
	}
	
	private void getData() {
		// If the extra is missing, the id is 0 and that value goes to the lookup.
		long meetingMemberId = getIntent().getLongExtra("meeting_member_id",0l);
		meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMemberId(meetingMemberId);
		setView();
	}
	
	private void setView() {
		if (meetingMemberModel.isSilent()) {
			mSilentView.setToggleOn();
		} else {
			mSilentView.setToggleOff();
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSilentView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean isChecked) {
				// The in-memory model is changed first, so the local write and the server request
				// both carry the new flag and the row's meeting id.
				meetingMemberModel.setSilent(isChecked);
				MeetingMemberDao.updateMeetingMemberByMemberId(meetingMemberModel);
				LorsatoApp.getInstance(MeetingSettingsActivity.this).getRoot().getC2SCtrl().modifyMeetingMemberSilent(meetingMemberModel.getMeetingId(),isChecked);
			}
		});
	}
	
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_is_not_valid");
		mReceiver = new MyReceiver();
		// From API 33 the not-exported flag limits delivery to this app's own broadcasts. Older
		// versions instead require the sender to hold the app's permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The launching intent is sent back unchanged as the RESULT_OK data.
			Intent intent = getIntent();
			setResult(RESULT_OK,intent);
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the invalid-meeting screen started by MyReceiver. Result 11 is passed up
		// unchanged and this screen closes, so the stack of meeting screens unwinds one level at a
		// time.
		if (resultCode == 11 && requestCode == 10) {
			setResult(11);
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Calling finish before overridePendingTransition makes the slide-right animation apply to
		// this exit. The back button, onClick and onActivityResult all close through here.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made by addReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	class MyReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("meeting_is_not_valid".equals(action)) {
				// Only the screen in the foreground reacts. When several meeting screens are
				// registered for the same action, just one of them opens the invalid screen.
				if (LorsatoApp.currentActivity == MeetingSettingsActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingSettingsActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		}
	}

}
