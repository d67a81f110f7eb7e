/*
 * Shows the app version and links to back navigation and the user agreement, and lets the user ask
 * for an upgrade check. A tap on check-version asks the app's upgrade component to check again and
 * passes it an UpgradeXMLHandler. That handler posts NEED_UPGRADE or NO_UPGRADE to MyHandler,
 * which shows either a "latest version" dialog or an upgrade prompt. The Upgrade result moves
 * between them through the shared upgrades field, which must be set before the message is sent. In
 * the prompt, accepting installs an APK that is already local or downloads one in the background,
 * and declining records the offered version.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.UserAgreementActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.update.IUpgradeXMLHandler;
import com.lorsato.w.update.Upgrade;
import com.lorsato.w.utils.AppUtil;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private TextView mUserAgreement;
	/**
	 * Written only by UpgradeXMLHandler, just before it sends NEED_UPGRADE, and read when
	 * MyHandler handles that message.
	 */
	private Upgrade upgrades;
	private MyHandler myHandler;
    private TextView mCheckVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.me_about_activity) ;

		initView() ;
		setListener() ;
	}

	@Override
	protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        TextView mVersionTextView = (TextView) findViewById(R.id.tv_version);
        mCheckVersion = (TextView) findViewById(R.id.tv_check_version);
		mUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
		// The handler has to exist before any check callback arrives, and initView runs from
		// onCreate before a click can start a check.
		myHandler = new MyHandler(this);
		// Any exception while reading the config is printed and ignored, and the version text is
		// then left as the layout set it.
		try {
			if (LorsatoApp.getInstance(this).getConfig().isRelease()) {
				mVersionTextView.setText(AppUtil.getVersionName(this));
			} else {
				// In non-release configs the runtime label follows the version name after a space,
				// as in "name runtime".
				mVersionTextView.setText(AppUtil.getVersionName(this) + " "+ LorsatoApp.getInstance(this).getConfig().getRuntime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
        mCheckVersion.setOnClickListener(this);
		mUserAgreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
            case R.id.tv_user_agreement:
                Intent intent = new Intent(this,
                        UserAgreementActivity.class);
                startActivity(intent);
                overridePendingTransition( R.anim.slide_left_in,R.anim.slide_left_out);
                break;
            case R.id.tv_check_version:
                // Each tap starts a new check with a new handler, and the result comes back
                // through handleUpdateInfo.
                LorsatoApp.getInstance(this).getRoot().getUpgrade().reCheckVersion(new UpgradeXMLHandler());
                break;
            default:
                break;
		}
	}

	/**
	 * Any exception while building or showing the dialog is printed and ignored.
	 */
	private void handlerUpdateMessage(final Upgrade _upgrade) {
		try {
			new CommonDialog(AboutActivity.this).setMessage(getString(R.string.a_newer_version) + " " + _upgrade.remoteUpdateInfo.getVersion() + " " + getString(R.string.want_to_upgrade)).setPositiveButton(getString(R.string.upgrade_nows), new CommonDialog.OnClickCallback() {
				@Override
				public void onClick() {
					// An APK that is already downloaded is installed directly, with no new
					// download.
					if(_upgrade.isExistedApkFile()){
						// 本地已存在更新APK, 直接安装
						_upgrade.installExistedLocalApk(AboutActivity.this);
					}else{
						// 现在更新
						_upgrade.backgroundDownloadAndAutoInstallApk(AboutActivity.this);
					}
				}
			}).setNegativeButton(getString(R.string.upgrade_laters), new CommonDialog.OnClickCallback() {
				// Declining saves the remote version under the "upgradeIgnore" key in the settings
				// DAO.
				@Override
				public void onClick() {
					// 暂不更新
					LorsaToSettingsDao.updateValue("upgradeIgnore", _upgrade.remoteUpdateInfo.getVersion());
				}
			}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
        finish();
		// The slide-right transition must follow finish() to replace the default exit animation.
		overridePendingTransition( R.anim.slide_right_in,R.anim.slide_right_out);
	}

	/**
	 * 处理本地更新以及版本检测的问题
	 */
	private class UpgradeXMLHandler implements IUpgradeXMLHandler {
		@Override
		public void handleUpdateInfo(Upgrade _upgrade) {
			// The message comes from Android's message pool and is not built new each time.
			Message msg = Message.obtain();
			if (_upgrade.isNeedUpgrade()) {
				msg.what = MyHandler.NEED_UPGRADE;
				// The field is assigned before sendMessage, so handleMessage finds the Upgrade
				// when it runs.
				upgrades = _upgrade;
				myHandler.sendMessage(msg);
			} else {
				msg.what = MyHandler.NO_UPGRADE;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The class is static and holds the activity weakly, so queued messages do not keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		static final int NO_UPGRADE = 0;
		static final int NEED_UPGRADE = 1;
		WeakReference<AboutActivity> mActivity;

		MyHandler(AboutActivity activity) {
			mActivity = new WeakReference<AboutActivity>(activity);
	    }

		@Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
	    	AboutActivity theActivity = mActivity.get();
	    	// If the activity has already been collected, the message is dropped.
	    	if (theActivity == null) {
	    		return;
	    	}
	    	switch (msg.what) {
				case NO_UPGRADE:{
                    try {
                        // BadTokenException is caught because the activity's window may no longer
                        // be valid by the time the message arrives.
                        new CommonDialog(theActivity).setMessage(theActivity.getString(R.string.current_latest_version)).setNegativeButton(theActivity.getString(R.string.ok), null).show();
                    } catch (WindowManager.BadTokenException _e) {
                        _e.printStackTrace();
                    }
                    break;
                }
				case NEED_UPGRADE:
					// This reads the Upgrade that UpgradeXMLHandler stored before it posted the
					// message.
					theActivity.handlerUpdateMessage(theActivity.upgrades);
					break;
	    	}
	    }
	}
}
