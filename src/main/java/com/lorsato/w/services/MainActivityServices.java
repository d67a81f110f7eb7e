/*
 * Prompts a user who signed in through a third-party source and has no phone number to add one,
 * showing a CommonDialog on the current activity.
 */
package com.lorsato.w.services;

import android.content.Intent;
import android.text.TextUtils;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.Validator;

public class MainActivityServices {

    /**
     * Parses the loginSource setting as an integer and returns true for any code other than
     * LOGIN_SOURCE_NORMAL. An empty setting gives false, and a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static boolean checkThirdAppLogin(){
        String loginSource = SettingsDao.getValueByName("loginSource");
        if (!Validator.isEmpty(loginSource)){
            int loginSourceCode = Integer.parseInt(loginSource);
            if (loginSourceCode != CommonGlobal.LOGIN_SOURCE_NORMAL){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Shown only for third-party logins with no phone number. LorsatoApp.currentActivity must be
     * non-null when this is called.
     */
    public static void onSetPhoneDialog(String _phone) {
        // Both conditions must hold; a normal login or a non-empty phone shows nothing.
        if (checkThirdAppLogin() && TextUtils.isEmpty(_phone)){

            CommonDialog updateDialog = new CommonDialog(LorsatoApp.currentActivity);
            updateDialog.setMessage(LorsatoApp.currentActivity.getString(R.string.set_phone_number_for_safety))
                    .setPositiveButton(LorsatoApp.currentActivity.getString(R.string.set_phone_number),
                            new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {

                                    // Both buttons store "1" under is_set_phone_dialog_show, so
                                    // either choice records the prompt as answered; this method
                                    // never reads that flag itself.
                                    LorsaToSettingsDao.updateValue("is_set_phone_dialog_show", "1");

                                    // currentActivity is read again at click time, so the activity
                                    // the screen is started from can differ from the one that
                                    // showed the dialog.
                                    Intent bindIntent = new Intent(LorsatoApp.currentActivity, SetPhoneActivity.class);
                                    LorsatoApp.currentActivity.startActivity(bindIntent);
                                    LorsatoApp.currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            })
                    .setNegativeButton(LorsatoApp.currentActivity.getString(R.string.set_phone_number_skip),
                            new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    LorsaToSettingsDao.updateValue("is_set_phone_dialog_show", "1");
                                }
                            })
                    .show();
        }
    }

}
