/*
 * Decides when to ask the server, through C2SCtrl, for home feed data, contact and group lists,
 * and product categories, and records each refresh time in SettingsDao. firstSyncAllTabData runs
 * its check one second after the call. A new app version forces all three refreshes. Otherwise
 * each refresh runs only when its last stamp is older than its window: home 1 hour, other data 2
 * minutes, categories 2 hours. The stamps are written as soon as the requests are issued.
 */
package com.lorsato.w;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.utils.AppUtil;

public class SyncDataHandler {

	private final String TAG = "SyncDataHandler";

	/** 首次同步tab信息 */
	public void firstSyncAllTabData() {
		// The Handler binds to the calling thread's Looper, so the caller's thread must have one.
		// run executes there after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (LorsatoApp.getInstance().getRoot() != null && LorsatoApp.getInstance().getRoot().getC2SCtrl() != null) {
					
					// isLastSyncVersionSame also saves the current version when it differs, so
					// only the first run after an update takes this branch.
					if (!isLastSyncVersionSame()) {
						refreshAllHomeData();
						refreshAllOtherData();
						refreshProductCategory();
					} else {
						if (!isSyncedHomeData()) {
							refreshAllHomeData();
						}
						if (!isSynedOtherData()) {
							refreshAllOtherData();
						}
						if (!isSyncedProductCategory()) {
							refreshProductCategory();
						}
					}

				}
			}
		}, 1000);
	}
	
	/**
	 * 从服务端同步发生变化的关注者、关注用户、黑名单、群列表；
	 */
	public void refreshAllOtherData() {
		if (LorsatoApp.getInstance().getRoot() != null && LorsatoApp.getInstance().getRoot().getC2SCtrl() != null) {
			LorsatoApp.getInstance().getRoot().getC2SCtrl().chatSyncGroupList(null); //同步群列表
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getChatGroupCategoryList(); //群类目。
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getFriendContacts(new long[0]); //关注用户
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getLeaderContacts(new long[0]); //关注者
			LorsatoApp.getInstance().getRoot().getC2SCtrl().onGetBlock(); //黑名单
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getFansContacts(0, 10);//粉丝
			// Stamped right after the requests are issued, so isSynedOtherData treats them as done
			// for the next 2 minutes.
			SettingsDao.updateValue("sync_other_time", Long.toString(System.currentTimeMillis()));
			Log.i(TAG, "synced all other data!");
		}
	}
	
	/**
	 * Uses a shorter 120000 ms (2 minute) window on the same home stamp. For example, a stamp 90 s
	 * old returns true here and also in isSyncedHomeData.
	 */
	public boolean isSyncedHomeDataTimeTooShort() {
		String lastSyncTime = SettingsDao.getValueByName("sync_home_time");
		// A stored value that is not a number makes parseLong throw here and in the checks below.
		if (!TextUtils.isEmpty(lastSyncTime) && (System.currentTimeMillis() - Long.parseLong(lastSyncTime)) <= 120000L) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 从服务端同步发生变化的首页的post，productor，product数据。
	 */
	public void refreshAllHomeData() {
		if (LorsatoApp.getInstance().getRoot() != null && LorsatoApp.getInstance().getRoot().getC2SCtrl() != null) {
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomePostData();
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomePublisherData();
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomePublicData();
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomePublicCollegeData();
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomeProductData();
			// This stamp feeds both isSyncedHomeData and isSyncedHomeDataTimeTooShort.
			SettingsDao.updateValue("sync_home_time", Long.toString(System.currentTimeMillis()));
			Log.i(TAG, "synced all home data!");
		}
	}
	
	/**
	 * 从服务端同步商品类目数据
	 */
	public void refreshProductCategory() {
		if (LorsatoApp.getInstance().getRoot() != null && LorsatoApp.getInstance().getRoot().getC2SCtrl() != null) {
			LorsatoApp.getInstance().getRoot().getC2SCtrl().getCategoryList();
			SettingsDao.updateValue("sync_prd_category_time", Long.toString(System.currentTimeMillis()));
			Log.i(TAG, "synced product category data!");
		}
	}
	
	/**
	 * 检查是否在限制的同步时间范围以内
	 * @return true-在同步时间范围以内；false-不在
	 */
	public boolean isSyncedHomeData() {
		String lastSyncTime = SettingsDao.getValueByName("sync_home_time");
		// 3600000 ms is one hour. A stamp 59 minutes old returns true, so firstSyncAllTabData
		// skips refreshAllHomeData.
		if (!TextUtils.isEmpty(lastSyncTime) && (System.currentTimeMillis() - Long.parseLong(lastSyncTime)) <= 3600000L) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 检查是否在限制的同步时间范围以内
	 * @return true-在同步时间范围以内；false-不在
	 */
	public boolean isSyncedProductCategory() {
		String lastSyncTime = SettingsDao.getValueByName("sync_prd_category_time");
		// 7200000 ms is two hours. A stamp 3 hours old returns false, which triggers
		// refreshProductCategory.
		if (!TextUtils.isEmpty(lastSyncTime) && (System.currentTimeMillis() - Long.parseLong(lastSyncTime)) <= 7200000L) {
			return true;
		} 
		return false;
	}
	
	private boolean isSynedOtherData() {
		String lastSyncTime = SettingsDao.getValueByName("sync_other_time");
		if (!TextUtils.isEmpty(lastSyncTime) && (System.currentTimeMillis() - Long.parseLong(lastSyncTime)) <= 120000L) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 检查版本号与上一次同步后的版本号是否相同，相同返回true.
	 */
	public boolean isLastSyncVersionSame() {
		String lastSyncVersion = SettingsDao.getValueByName("last_sync_version");
		String currentAppVersion = "";
		try {
			currentAppVersion = AppUtil.getVersionName(LorsatoApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentAppVersion.equals(lastSyncVersion)) {
			return true;
		} else {
			// Because the version is saved here, a second call in a row returns true even if no
			// sync ran.
			SettingsDao.updateValue("last_sync_version", currentAppVersion);
			return false;
		}
	}
}
