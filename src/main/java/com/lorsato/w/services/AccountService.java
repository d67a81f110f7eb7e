/*
 * Reconciles local address and block tables with lists fetched from the server, and holds session
 * helpers. Both sync methods delete local entries absent from the server list, then insert or
 * update each server entry, and an empty server list clears the local table. The other helpers
 * force a logout to the login screen, and store and broadcast the identity-verification status.
 * They also derive the login account string from the login source setting and push a new avatar
 * version into four tables on a background thread.
 */
package com.lorsato.w.services;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.dao.AccountBlockDao;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

public class AccountService {

    /**
     * For example, local ids {1, 2} and server ids {2, 3} delete 1, update 2 and insert 3. A list
     * that Validator.isEmpty reports as empty deletes every local address.
     */
    public static void saveAddressList2DB(ArrayList<AddressModel> _addressListInServer){
        ArrayList<AddressModel> localAddressModels = AddressDao.queryAllAddress();
        if(! Validator.isEmpty(_addressListInServer)){
            if(! Validator.isEmpty(localAddressModels)){
                for(AddressModel loaclAddressModel : localAddressModels){
                    if( ! isExistedInServer(loaclAddressModel.getAddressId(), _addressListInServer)){
                        AddressDao.deleteAddress(loaclAddressModel.getAddressId());
                    }
                }
            }
            for(AddressModel serverAddressModel : _addressListInServer){
                if(AddressDao.isExistedInLocal(serverAddressModel.getAddressId())){
                    AddressDao.updateAddress(serverAddressModel);
                }else{
                    AddressDao.insertAddress(serverAddressModel);
                }
            }
        }else{
            AddressDao.deleteAllAddress();
        }
    }

    /**
     * Linear scan by address id. Returns false when Validator.isEmpty reports the list empty.
     */
    private static boolean isExistedInServer(long _addressId, ArrayList<AddressModel> _addressListInServer){
        if(! Validator.isEmpty(_addressListInServer)) {
            for (AddressModel addressModel : _addressListInServer) {
                if (addressModel.getAddressId() == _addressId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Calls size() directly, so the list must be non-null. A size of 0 clears every block. Each
     * server account is recorded as blocked by the signed-in user, and its profile is also
     * inserted or updated in the account table.
     */
    public static void saveData2AccountBlock(ArrayList<AccountModel> _accountModelDataStore){
        ArrayList<Long> localBlockIds = AccountBlockDao.queryBlockList();
        if(_accountModelDataStore.size() != 0) {
            if(! Validator.isEmpty(localBlockIds)){
                for (Long localAccountId : localBlockIds) {
                    if(!isExistedInServer(localAccountId, _accountModelDataStore)){
                        AccountBlockDao.deleteBlockByAccountId(localAccountId);
                    }
                }
            }
            for(AccountModel blockAccount : _accountModelDataStore){
                if(! AccountBlockDao.isExistBlockAccountId(blockAccount.getAccountId())) {
                    AccountBlockDao.insertAccountBlock(LorsatoApp.getInstance().getRoot().getMe().accountId, blockAccount.getAccountId());
                }
                if (AccountDao.isAccountExistedById(blockAccount.getAccountId())) {
                    AccountDao.updateAccount(blockAccount);
                } else {
                    AccountDao.insertContact(blockAccount);
                }
            }

        }else{
            AccountBlockDao.deleteAllBlockAccount();
        }
    }

    /**
     * Overload of the address check, chosen by the Long and AccountModel-list parameter types. It
     * scans the server accounts by id.
     */
    private static boolean isExistedInServer(Long localAccountId, ArrayList<AccountModel> contacts) {
        for(AccountModel accountModel : contacts){
            if(accountModel.getAccountId() == localAccountId){
                return true;
            }
        }
        return false;
    }

    public static void forceLogOut(){
        // Captured before logout() so the value comes from the session being ended. It is passed
        // to the login screen as the "phone" extra.
        String phone = getLoginAccountByLogType();
        LorsatoApp.getInstance().logout();

        Intent intentLogin = new Intent(LorsatoApp.currentActivity, LoginActivity.class);
        intentLogin.putExtra("phone", phone);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish activities above an existing LoginActivity
        // in the task instead of stacking another one.
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LorsatoApp.currentActivity.startActivity(intentLogin);

    }

    public static void saveAndNotifyIdCertifyStutas(int _statusType){
        // The database row is written first, then the in-memory account info. The broadcast
        // carries no extras, so receivers must re-read the status.
        AccountDao.updateIdVerifyStatus(LorsatoApp.getInstance().getRoot().getMe().accountId, _statusType);
        LorsatoApp.getInstance().getRoot().getMe().accountInfo.setCertified(_statusType);

        Intent notifyIntent = new Intent("me_verify_notify");
        LorsatoApp.getInstance().getApplicationContext().sendBroadcast(notifyIntent);
    }

    //获取登录帐号，登录类型为0时是手机号码，为1或3时是accountId，其他为空
    public static String getLoginAccountByLogType(){
        String phone = "";
        if(LorsatoApp.getInstance().getRoot().getMe() == null){
            return phone;
        }
        // Integer.parseInt throws NumberFormatException if the setting is missing or not a number,
        // so "loginSource" must hold an integer once someone is signed in.
        String loginType = SettingsDao.getValueByName("loginSource");
        if (Integer.parseInt(loginType) == CommonGlobal.LOGIN_SOURCE_NORMAL){
            phone = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone();
        }else if(Integer.parseInt(loginType) == CommonGlobal.LOGIN_SOURCE_WECHAT || Integer.parseInt(loginType) == CommonGlobal.LOGIN_SOURCE_ID){
            phone = Long.toString(LorsatoApp.getInstance().getRoot().getMe().accountInfo.getAccountId());
        }

        return phone;
    }

    public static void updateAccountAvatarVersion(final long _accountId , final int _avatarVersion){
        // The four updates run on the AsyncTask background thread, and this method returns at
        // once. onPostExecute is empty, so the caller gets no completion signal.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... mVoid) {
                AccountDao.updateAvatarVersion(_accountId, _avatarVersion);
                PostDao.updateAccountAvatarVersion(_accountId, _avatarVersion);
                PostRelatedDao.updateActionAccountAvatarVersion(_accountId, _avatarVersion);
                PostNotificationRelatedDao.updateActionAccountAvatarVersion(_accountId, _avatarVersion);
                return null;
            }

            @Override
            protected void onPostExecute(final Void avoid) {

            }
        }.execute();
    }
}
