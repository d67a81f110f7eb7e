/*
 * Gives pages that host support fragments the same lifecycle hand-off as BaseActivity.
 * ForegroundTracker counts started pages and reports foreground and background changes. A
 * float-window receiver is registered only while the page is resumed.
 */
package com.lorsato.w.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorsato.w.Language;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.receiver.FloatWindowReceiver;

/**
 * 含Fragment页面的基类：记录当前页面，接收浮动通知，并把前后台切换告诉LorsatoApp。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private FloatWindowReceiver floatWindowReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LorsatoApp.currentActivity = this;
		Language.changeAppLanguage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ForegroundTracker.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		floatWindowReceiver = ForegroundTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the receiver registered in onResume, so only the resumed page receives
		// float-window broadcasts.
		unregisterReceiver(floatWindowReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ForegroundTracker.onStop(this);
	}

	/** 初始化页面控件 */
	protected abstract void initView();

	/** 设置控件的监听 */
	protected abstract void setListener();
}
