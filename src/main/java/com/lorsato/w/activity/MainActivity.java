package com.lorsato.w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.R;
import com.lorsato.w.SyncDataHandler;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.chat.ChatRelatedProductActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.base.BaseFragmentActivity;
import com.lorsato.w.fragment.MainTabFmChats;
import com.lorsato.w.fragment.MainTabFmContact;
import com.lorsato.w.fragment.MainTabFmHome;
import com.lorsato.w.fragment.MainTabFmPost;
import com.lorsato.w.fragment.MainTabFmSettings;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.AppStartParamsModel;

/**
 * 主页面：首页、帖子、会话、联系人、我五个tab。
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int[] TAB_LAYOUT_IDS = {R.id.rl_tab_home, R.id.rl_tab_post,
			R.id.rl_tab_chats, R.id.rl_tab_contacts, R.id.rl_tab_settings};

	private final Fragment[] fragments = new Fragment[5];
	private MainTabView[] mainTabViews;
	private int currentFragmentIdx = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();
		setListener();
		showFragment(MainGlobal.TAB_HOME);
		// 登录后第一个C2S包让WSService检查版本并建立连接；同步还在时间窗内时不发包，所以这里先报前台
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().sendFGStatus(true);
		new SyncDataHandler().firstSyncAllTabData();
		openStartParamsActivity();
	}

	@Override
	protected void initView() {
		fragments[MainGlobal.TAB_HOME] = new MainTabFmHome();
		fragments[MainGlobal.TAB_POST] = new MainTabFmPost();
		fragments[MainGlobal.TAB_CHAT] = new MainTabFmChats();
		fragments[MainGlobal.TAB_CONTACTS] = new MainTabFmContact();
		fragments[MainGlobal.TAB_SETTINGS] = new MainTabFmSettings();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Fragments restored by the fragment manager are reused instead of being added again.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
			if (restored != null) {
				fragments[i] = restored;
			} else {
				transaction.add(R.id.fl_main_content, fragments[i], "main_tab_" + i);
			}
			transaction.hide(fragments[i]);
		}
		transaction.commitAllowingStateLoss();
		mainTabViews = new MainTabView[TAB_LAYOUT_IDS.length];
		for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
			mainTabViews[i] = new MainTabView(findViewById(TAB_LAYOUT_IDS[i]));
		}
	}

	@Override
	protected void setListener() {
		for (int id : TAB_LAYOUT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View _view) {
		for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
			if (TAB_LAYOUT_IDS[i] == _view.getId()) {
				showFragment(i);
			}
		}
	}

	/**
	 * 切换tab：五个Fragment开始时都已加入（initView），这里只隐藏/显示，Fragment一直留着收广播、设tab上的数字。
	 * 当前下标先更新，显示的Fragment在onResume里按它决定是否刷新自己。
	 */
	private void showFragment(int _idx) {
		if (_idx == currentFragmentIdx) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragmentIdx >= 0) {
			transaction.hide(fragments[currentFragmentIdx]);
		}
		currentFragmentIdx = _idx;
		transaction.show(fragments[_idx]);
		transaction.commitAllowingStateLoss();
		if (fragments[_idx].isResumed()) {
			fragments[_idx].onResume();
		}
		for (int i = 0; i < mainTabViews.length; i++) {
			mainTabViews[i].setSelected(i == _idx);
		}
	}

	public int getCurrentFragmentIdx() {
		return currentFragmentIdx;
	}

	public MainTabView[] getMainTabView() {
		return mainTabViews;
	}

	/**
	 * 从通知启动应用时，打开启动参数指定的页面（类型与PushMsg的activity_type一致）。
	 */
	private void openStartParamsActivity() {
		AppStartParamsModel params = LorsatoApp.getInstance(this).getStartParamsModel();
		if (params == null) {
			return;
		}
		LorsatoApp.getInstance(this).setStartParamsModel(null);
		Intent intent = new Intent();
		switch (params.activityType) {
			case 0:
				intent.setClass(this, ContactRequestActivity.class);
				break;
			case CommonGlobal.ACTIVITY_TYPE_CHAT:
				intent.setClass(this, ChatGroupViewActivity.class);
				intent.putExtra("group_id", params.groupId);
				break;
			case CommonGlobal.ACTIVITY_TYPE_PRODUCT_COMMENT:
				intent.setClass(this, ProductCommentActivity.class);
				intent.putExtra("product_id", params.productId);
				break;
			case CommonGlobal.ACTIVITY_TYPE_SYSTEM_MSG:
				intent.setClass(this, CommunicationViewActivity.class);
				break;
			case CommonGlobal.ACTIVITY_TYPE_PRIVATE_CHAT:
				intent.setClass(this, ChatPrivateViewActivity.class);
				intent.putExtra("account_id", params.accountId);
				intent.putExtra("name", params.name);
				break;
			case CommonGlobal.ACTIVITY_TYPE_MEETING_COMMENT:
				intent.setClass(this, MeetingCommentActivity.class);
				intent.putExtra("meeting_id", params.meetingId);
				break;
			case CommonGlobal.ACTIVITY_TYPE_RELATED_PRODUCT:
				intent.setClass(this, ChatRelatedProductActivity.class);
				intent.putExtra("group_id", params.groupId);
				intent.putExtra("chat_group_is_owner", params.isOwner);
				break;
			default:
				return;
		}
		startActivity(intent);
	}

	/**
	 * 底部一个tab：名称、未读数和红点。
	 */
	public static class MainTabView {
		private final View tabLayout;
		private final TextView countView;
		private final View dotView;

		MainTabView(View _tabLayout) {
			tabLayout = _tabLayout;
			countView = (TextView) _tabLayout.findViewWithTag("count");
			dotView = _tabLayout.findViewWithTag("dot");
		}

		void setSelected(boolean _selected) {
			tabLayout.setSelected(_selected);
		}

		/** 未读数大于0时显示数字，否则隐藏 */
		public void setCountText(int _count) {
			if (_count > 0) {
				countView.setText(String.valueOf(_count));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
		}

		public void setDotVisible(boolean _visible) {
			dotView.setVisibility(_visible ? View.VISIBLE : View.GONE);
		}
	}
}
