/*
 * Entry point to one user's data: the per-account database, the shared database, the current Me,
 * and the protocol controllers and upgrade helper created with each Root. init opens the user's
 * database, makes sure an account row exists and builds Me; release drops Me and closes that
 * database. The getters for the user database, the shared database and Me rebuild a missing object
 * from stored settings, each under its own lock.
 */
package com.lorsato.w;

import android.util.Log;

import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.db.LorsaToDB;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.C2SCtrl;
import com.lorsato.w.pdu.S2CCtrl;
import com.lorsato.w.update.Upgrade;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Validator;

/**
 * 用户整个数据的入口
 */
public class Root {
	private final String TAG = "Root";

	/**
	 * Separate locks let user-database, shared-database and Me access proceed without blocking
	 * each other.
	 */
	private Object userDBLock = new Object();
	private Object lorsatoDBLock = new Object();
	private Object meLock = new Object();

	private LorsaToDB userDB = null; // 用户数据库
	private Me me = null; // 当前用户
	private S2CCtrl s2cCtrl; // 服务端协议
	private C2SCtrl c2sCtrl; // 客户端协议
	private Upgrade upgrade = null; // 升级
	private LorsaToDB lorsatoDB = null; // 公共数据库

	{
		// Runs for every Root, so each new one, including one rebuilt by LorsatoApp.getRoot, gets
		// fresh controllers.
		c2sCtrl = new C2SCtrl();
		s2cCtrl = new S2CCtrl();
		upgrade = new Upgrade();
	}

	public void init(long _accountId, String _password) {
		synchronized (userDBLock) {
			userDB = new LorsaToDB(LorsatoApp.getInstance().getApplicationContext(), _accountId);
		}
		
		// Adds a row holding only the account id when none exists, so repeated logins do not add
		// duplicates.
		if (!AccountDao.isAccountExistedById(_accountId)) {
			AccountModel accountInfo = new AccountModel();
			accountInfo.setAccountId(_accountId);
			AccountDao.insertContact(accountInfo);
		}
		
		synchronized (meLock) {
			me = new Me(_accountId, _password);
		}
		// Each login checks the update again; that check opens the socket (WSService.UpgradeXMLHandler).
		LorsatoApp.getInstance().setCheckedApkVersion(false);
	}

	/**
	 * Only the user-level state is dropped; the shared database and the controllers stay. getMe or
	 * getUserDB can later rebuild from stored settings.
	 */
	public void release() {
		synchronized (meLock) {
			me = null;
		}

		synchronized (userDBLock) {
			if (null != userDB) {
				userDB.closeDB();
				userDB = null;
			}
		}
	}

	/**
	 * 获得用户数据库
	 */
	public LorsaToDB getUserDB() {
		synchronized (userDBLock) {
			if (null == userDB) {
				Log.e(TAG, "root user DB is null!");
				// Without a stored accountId, the database is opened for account 0. A non-numeric
				// value makes parseLong throw.
				String sAccountId = LorsaToSettingsDao.getValueByName("accountId");
				long accountId = 0;
				if (!Validator.isEmpty(sAccountId)) {
					accountId = Long.parseLong(sAccountId);
				}

				userDB = new LorsaToDB(LorsatoApp.getInstance().getApplicationContext(), accountId);
			}

			return userDB;
		}
	}

	public void setUserDB(LorsaToDB _userDB) {
		userDB = _userDB;
	}

	public synchronized C2SCtrl getC2SCtrl() {

		if (null == c2sCtrl)
			c2sCtrl = new C2SCtrl();

		return c2sCtrl;
	}

	public S2CCtrl getS2CCtrl() {
		return s2cCtrl;
	}

	public Me getMe() {
		synchronized (meLock) {
			if (me == null) {
				Log.d(TAG, "me is null!");

				// Me is rebuilt only when both the account id and the encrypted password are
				// stored, and the password is decrypted with the device id. If either is missing,
				// null is returned and the next call tries again.
				String sAccountId = LorsaToSettingsDao.getValueByName("accountId");
				String sPassword = LorsaToSettingsDao.getValueByName("password");

				if (!Validator.isEmpty(sAccountId) && !Validator.isEmpty(sPassword)) {
					long accountId = Long.parseLong(sAccountId);
					String password = new AESCipher().decryptString(sPassword, LorsatoApp.getInstance().getDeviceId_2());

					me = new Me(accountId, password);
				} else {
					Log.e(TAG, "create me failed!");
				}
			}
		}
		return me;
	}

	public void setMe(Me _me) {
		me = _me;
	}

	public Upgrade getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(Upgrade upgrade) {
		this.upgrade = upgrade;
	}

	/**
	 * 返回公共数据库
	 */
	public LorsaToDB getLorsatoDB() {
		synchronized (lorsatoDBLock) {
			if (null == lorsatoDB) {
				Log.d(TAG, "root lorsato db is null!");
				// Opened without an account id, unlike the per-user database.
				lorsatoDB = new LorsaToDB(LorsatoApp.getInstance().getApplicationContext());
			}
			return lorsatoDB;
		}
	}

	public void setLorsatoDB(LorsaToDB lorsatoDB) {
		this.lorsatoDB = lorsatoDB;
	}

}
