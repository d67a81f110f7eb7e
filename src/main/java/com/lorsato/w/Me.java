/*
 * Builds the signed-in user's state from an account id and password: the AccountModel comes from
 * AccountDao, and loginSource, chatSound and doNotDisturb come from settings, with each default
 * kept when its setting is empty.
 */
package com.lorsato.w;

import android.content.Intent;

import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.Validator;

public class Me {

	public long accountId = 0;
	public String password;
	public AccountModel accountInfo;
	public int loginSource = 0;
	public int chatSound = 1;
	public String doNotDisturb;

	public Me(long _accountID, String _password){
		this.accountId = _accountID;
		this.password = _password;
		this.accountInfo = AccountDao.queryAccountById(this.accountId);
        // With no stored account and an activity on screen, logs out and opens LoginActivity with
        // CLEAR_TOP, but construction still goes on to read the settings.
        if(null == this.accountInfo && LorsatoApp.currentActivity != null){
            	LorsatoApp.getInstance().logout();
                
                Intent intentLogin = new Intent(LorsatoApp.currentActivity, LoginActivity.class);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LorsatoApp.currentActivity.startActivity(intentLogin);
        }

		String source = SettingsDao.getValueByName("loginSource");
		if (!Validator.isEmpty(source)) {
			// Integer.valueOf throws NumberFormatException for non-numeric text such as "abc".
			this.loginSource = Integer.valueOf(source);
		}

        String alertSound = SettingsDao.getValueByName("chatSound");
        if(!Validator.isEmpty(alertSound)){
            this.chatSound = Integer.valueOf(alertSound);
        }

        String disturb = SettingsDao.getValueByName("do_not_disturb");
        if(!Validator.isEmpty(disturb)){
            this.doNotDisturb = disturb;
        }
	}
}
