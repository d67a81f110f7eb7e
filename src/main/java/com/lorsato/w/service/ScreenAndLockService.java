/*
 * Turns off the device keyguard while the service lives: each start disables it through one lazily
 * created KeyguardLock, and destroying the service reenables it and drops the lock.
 */
package com.lorsato.w.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenAndLockService extends Service {
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// One lock is made on the first start and reused; it is reenabled in onDestroy.
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		}
		mKeyguardLock.disableKeyguard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check lets a destroy with no earlier start pass without error.
		if (mKeyguardLock != null){
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}
}
