/*
 * Static helpers around contacts. They write friend-request data into the local account and
 * request tables, and patch one entry of an in-memory contact list after an account id change,
 * then refresh its adapter. They also give a sound or vibration alert while the app is in the
 * foreground, check the contacts permission, and push a new avatar version into the group-member,
 * post and post-notification tables on a background task. The class keeps no state; every method
 * works only through the DAOs and its arguments.
 */
package com.lorsato.w.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.FriendRequestDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.services.chat.CheckSoundStutasUtil;
import com.lorsato.w.utils.SoundPoolUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.utils.VibratorUtil;

import java.util.Iterator;
import java.util.List;

public class ContactService {

    /**
     * Upserts an incoming friend request. A known account gets its general fields refreshed, then
     * its request flag, request message and send time (stored as a decimal string) overwritten; an
     * unknown account is inserted whole. In both cases a request record is then written through
     * FriendRequestDao.
     */
    public static void saveRequestFriendInfo(AccountModel _accountModel) {
        boolean isExistedAccount = AccountDao.isAccountExistedById(_accountModel.getAccountId());
        if (isExistedAccount) {
            AccountDao.updateAccount(_accountModel);
            AccountDao.updateRequestAddFriend(_accountModel.getAccountId(), _accountModel.getIsRequestAddFriend());
            AccountDao.updateRequestAddFriendMsg(_accountModel.getAccountId(), _accountModel.getRequestAddFriendMsg());
            AccountDao.updateRequestSendTime(_accountModel.getAccountId(), Long.toString(_accountModel.getFriendRequestSendTime()));
        } else {
            AccountDao.insertContact(_accountModel);
        }
        FriendRequestDao.insertAccountRequestInfo(_accountModel);
    }

    /**
     * Same upsert as saveRequestFriendInfo, but beyond the general update only the
     * send-friend-request flag is written, and no FriendRequestDao record is added.
     */
    public static void saveRequestFriendStatusInfo(AccountModel _accountModel) {
        boolean isExistedAccount = AccountDao.isAccountExistedById(_accountModel.getAccountId());
        if (isExistedAccount) {
            AccountDao.updateAccount(_accountModel);
            AccountDao.updateSendFriendRequest(_accountModel.getAccountId(), _accountModel.getSendFriendRequest());
        } else {
            AccountDao.insertContact(_accountModel);
        }
    }

    /**
     * Sets the send flag to 0 and the request message to an empty string; the request flag and
     * send time are left as they are.
     */
    public static void resetMemberStatus(long _accountId) {
        AccountDao.updateSendFriendRequest(_accountId, 0);
        AccountDao.updateRequestAddFriendMsg(_accountId, "");
    }

    /**
     * Updates in place the first list entry whose id equals oldAccountId, skipping null entries.
     * In CONTACT_TYPE_CHANGE_ID_REFRESH_MEMBER mode the entry moves to newAccountId and its
     * display fields are reloaded for that id; in every other mode they are reloaded for
     * oldAccountId. The adapter is notified only when one is given.
     */
    public static void updateAdapterSessionData(long newAccountId, long oldAccountId, int _viewType, BaseAdapter _adapter, List<AccountModel> _contactDataStore, int handleType) {
        AccountDao.queryAccountById(oldAccountId);

        Iterator<AccountModel> iterator = _contactDataStore.iterator();
        while (iterator.hasNext()) {
            AccountModel mAccountModel = iterator.next();
            if (mAccountModel != null && mAccountModel.getAccountId() == oldAccountId) {
                AccountModel newAddAccountModel = null;
                if (_viewType == ContactsGlobal.CONTACT_TYPE_CHANGE_ID_REFRESH_MEMBER) {
                    // When the new id is the signed-in user and handleType is 0, the method stops
                    // here; with a null adapter the entry is not removed.
                    if (LorsatoApp.getInstance().getRoot().getMe().accountId == newAccountId && handleType == 0) {
                        if (_adapter != null) {
                            iterator.remove();
                            _adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // If newAccountId is already listed, the old entry is removed instead of
                    // renamed, so the list never holds two entries with that id.
                    if (isExistedAccountId(_contactDataStore, newAccountId)) {
                        iterator.remove();
                    } else {
                        mAccountModel.setAccountId(newAccountId);
                    }
                    newAddAccountModel = AccountDao.queryAccountById(newAccountId);
                } else {
                    newAddAccountModel = AccountDao.queryAccountById(oldAccountId);
                }

                // Only a loaded record with a non-empty name is copied, so a missing or nameless
                // row leaves the cached remark, relation type, avatar version and name unchanged.
                if (newAddAccountModel != null && !Validator.isEmpty(newAddAccountModel.getName())) {
                    mAccountModel.setRemark(newAddAccountModel.getRemark());
                    mAccountModel.setRelationType(newAddAccountModel.getRelationType());
                    mAccountModel.setAvatarVersion(newAddAccountModel.getAvatarVersion());
                    mAccountModel.setName(newAddAccountModel.getName());
                }
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Alerts only while the app is in the foreground. Sound and vibration are checked
     * independently, so either, both or neither may happen; vibration lasts 600 ms.
     */
    public static void handleNotification() {
        if (LorsatoApp.getInstance().isOnForeground()) {
            if (CheckSoundStutasUtil.isSelectSound()) {
                SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
            }
            if (CheckSoundStutasUtil.isSelectVibrate()) {
                VibratorUtil.vibrate(LorsatoApp.getInstance().getApplicationContext(), 600L);
            }
        }
    }

    /**
     * Checks READ_CONTACTS for the calling process or this app itself; any result other than
     * PERMISSION_GRANTED gives false.
     */
    public static boolean isReadContactable(Context context) {
        int res = context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true on the first non-null entry with the target id; a list that Validator.isEmpty
     * reports empty gives false.
     */
    public static boolean isExistedAccountId(List<AccountModel> _dataStore, long _targetAccountId) {
        boolean isExisted = false;
        if (!Validator.isEmpty(_dataStore)) {
            for (AccountModel item : _dataStore) {
                if (item != null && item.getAccountId() == _targetAccountId) {
                    isExisted = true;
                    break;
                }
            }
        }
        return isExisted;
    }

    /**
     * Does nothing unless the avatar version is above 0. The four updates run in sequence on an
     * AsyncTask worker while the caller returns at once, and the empty onPostExecute means nothing
     * is signalled when they finish. The model is read only when the task runs.
     */
    public static void updateAccountAvatarVersion(final AccountModel _accountModel) {
        if (_accountModel.getAvatarVersion() > 0) {
            AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ChatGroupMemberDao.updateAvatarVersionByAccountId(_accountModel.getAccountId(), _accountModel.getAvatarVersion());
                    PostDao.updateAccountAvatarVersion(_accountModel.getAccountId(), _accountModel.getAvatarVersion());
                    PostRelatedDao.updateActionAccountAvatarVersion(_accountModel.getAccountId(), _accountModel.getAvatarVersion());
                    PostNotificationRelatedDao.updateActionAccountAvatarVersion(_accountModel.getAccountId(), _accountModel.getAvatarVersion());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }
            };
            mAsyncTask.execute();
        }
    }

}
