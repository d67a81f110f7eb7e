/*
 * Handles server-to-client messages about the current user's profile, settings, addresses,
 * balances and payments. Each s2c_ method first writes what the message carries to the SettingsDao
 * and LorsaToSettingsDao key-value stores, to AccountDao and AddressDao rows, and to the in-memory
 * Me object taken from LorsatoApp's root. It then reports the outcome as an intent broadcast
 * through sendAppBroadcast. Money amounts and the login password are stored only after
 * AESCipher.encryptString with the getDeviceId_2() value as key. Many handlers read positional
 * strings from the message's infos array, so the index layout per type is fixed by the sender.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.Me;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.pdu.s2c.S2C_MeAction;
import com.lorsato.w.pdu.s2c.S2C_MeAddressList;
import com.lorsato.w.pdu.s2c.S2C_MeInfo;
import com.lorsato.w.pdu.s2c.S2C_MeInfoUpdate;
import com.lorsato.w.pdu.s2c.S2C_MeNotify;
import com.lorsato.w.pdu.s2c.S2C_MePayKey;
import com.lorsato.w.pdu.s2c.S2C_MeReferralBonusList;
import com.lorsato.w.pdu.s2c.S2C_MeSyncTransactionLogList;
import com.lorsato.w.pdu.s2c.S2C_MeWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_MeWXRechargePayId;
import com.lorsato.w.pdu.s2c.S2C_RechargeAliPayOrderInfo;
import com.lorsato.w.services.AccountMergeServices;
import com.lorsato.w.services.AccountService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.SharedPreferencesUtil;

/**
 * Holds no fields, so one instance can serve every message; all state it touches lives in
 * LorsatoApp, the DAOs and Me.
 */
public class MeCtrl {

    public MeCtrl() {

    }

    /**
     * Settings are written before Me is looked up, so they are stored even when there is no Me.
     * With no Me the app logs out and opens LoginActivity; otherwise Me, its AccountModel and the
     * account row are brought in line with the message.
     */
    public void s2c_meInfo(S2C_MeInfo _pdu) {
        SettingsDao.updateValue("chatSound", String.valueOf(_pdu.chatSound));
        SettingsDao.updateValue("points", Integer.toString(_pdu.points));
        SettingsDao.updateValue("email", _pdu.email);
        // The int is turned into decimal text and then encrypted, so readers must decrypt with the
        // same getDeviceId_2() key to get the number back; for example cash 150 is stored as the
        // ciphertext of "150".
        SettingsDao.updateValue("cash", new AESCipher().encryptString(Integer.toString(_pdu.cash), LorsatoApp.getInstance().getDeviceId_2()));
        SettingsDao.updateValue("cashFrozen", new AESCipher().encryptString(Integer.toString(_pdu.cashFrozen), LorsatoApp.getInstance().getDeviceId_2()));
        SettingsDao.updateValue("city", _pdu.city);
        SettingsDao.updateValue("do_not_disturb", _pdu.doNotDisturb);

        SettingsDao.updateValue("bank_name", _pdu.bankName);
        SettingsDao.updateValue("bank_acc_num", _pdu.bankAccNum);
        SettingsDao.updateValue("bank_acc_name", _pdu.bankAccName);
        // Stored as text, e.g. 1 becomes "1", the same value TYPE_PAY_PASSWORD in s2c_meInfoUpdate
        // writes to this key.
        SettingsDao.updateValue("has_pay_password", Integer.toString(_pdu.hasPayPassword));
        SettingsDao.updateValue("features_config", _pdu.featuresJson);

        // Goes to LorsaToSettingsDao rather than SettingsDao; s2c_meInfoUpdate later reads this
        // "password" entry back to copy it into the "update_push_pwd" preference.
        LorsaToSettingsDao.updateValue("password", new AESCipher().encryptString(_pdu.password, LorsatoApp.getInstance().getDeviceId_2()));
        // 当前Me对象
        Me me = LorsatoApp.getInstance().getRoot().getMe();
        // A snapshot with no Me ends the session: logout runs first, then the login screen is
        // started from LorsatoApp.currentActivity with FLAG_ACTIVITY_CLEAR_TOP.
        if (me == null) {
            LorsatoApp.getInstance().logout();
            Intent intentLogin = new Intent(LorsatoApp.currentActivity, LoginActivity.class);
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LorsatoApp.currentActivity.startActivity(intentLogin);
        } else {
            me.password = _pdu.password;
            me.chatSound = _pdu.chatSound;
            me.doNotDisturb = _pdu.doNotDisturb;
            // Creates the model and binds it to Me's accountId so the setters below and
            // insertContact have a target.
            if (me.accountInfo == null) {
                me.accountInfo = new AccountModel();
                me.accountInfo.setAccountId(me.accountId);
            }

            me.accountInfo.setName(_pdu.name);
            me.accountInfo.setSex(_pdu.sex);
            me.accountInfo.setSignature(_pdu.signature);
            me.accountInfo.setPhone(_pdu.phone);
            me.accountInfo.setAvatarVersion(_pdu.avatarVersion);
            me.accountInfo.setCertified(_pdu.bCertified);
            me.accountInfo.setFmName(_pdu.fmName);
            me.accountInfo.setFmPhone(_pdu.fmPhone);
            me.accountInfo.setFmEmail(_pdu.fmEmail);
            me.accountInfo.setFmCompany(_pdu.fmCompany);
            me.accountInfo.setFmTitle(_pdu.fmTitle);

            // An existing row is patched field by field with the same values just set on
            // accountInfo; a missing row is inserted whole from accountInfo, so memory and
            // database match either way.
            if (AccountDao.isAccountExistedById(me.accountId)) {
                //更新其他的数据
                AccountDao.updateName(me.accountId, _pdu.name);
                AccountDao.updateSex(me.accountId, _pdu.sex);
                AccountDao.updateSignature(me.accountId, _pdu.signature);
                AccountDao.updatePhone(me.accountId, _pdu.phone);
                AccountDao.updateAvatarVersion(me.accountId, _pdu.avatarVersion);
                AccountDao.updateIdVerifyStatus(me.accountId, _pdu.bCertified);
                AccountDao.updateFmName(me.accountId, _pdu.fmName);
                AccountDao.updateFmPhone(me.accountId, _pdu.fmPhone);
                AccountDao.updateFmEmail(me.accountId, _pdu.fmEmail);
                AccountDao.updateFmCompany(me.accountId, _pdu.fmCompany);
                AccountDao.updateFmTitle(me.accountId, _pdu.fmTitle);

            } else {
                //插入个人数据
                AccountDao.insertContact(me.accountInfo);
            }

            // 初始化feature控制列表
            LorsatoApp.getInstance().getFeaturesConfig().init(_pdu.featuresJson);

            // Sent last, after the database writes and the feature config init, so receivers of
            // this action see the updated state.
            Intent intent = new Intent("me_info_sync_me_info_success");
            intent.putExtra("phone_number", _pdu.phone);
            sendAppBroadcast(intent);
        }
    }

    /**
     * The list is saved to the database before the broadcast, and the same list also rides along
     * as the "address_list" extra.
     */
    public void s2c_meAddressList(S2C_MeAddressList _pdu) {
        Intent intent = new Intent("address_list_query_success");
        AccountService.saveAddressList2DB(_pdu.addresses);
        intent.putExtra("address_list", _pdu.addresses);
        sendAppBroadcast(intent);
    }

    /**
     * Each case either builds an intent, changes stored state, or both, and one broadcast at the
     * end sends whatever intent was built. Cases that only store data, or whose status is not 1,
     * leave the intent null and send nothing. Java rejects duplicate case labels, so the
     * C2S_MeAction and S2C_MeNotify constants sharing this switch must have distinct values.
     */
    public void s2c_meNotify(S2C_MeNotify _pdu) {
        Intent intent = null;
        switch (_pdu.type) {
            // The four check cases all go through sendExtra, so their broadcasts carry the type
            // and infos[0] parsed as an int.
            case C2S_MeAction.ACTION_CHECK_PAY_PASSWORD: //检测支付密码是否正确
                intent = new Intent("action_me_check_pay_password");
                sendExtra(_pdu, intent);
                break;

            case C2S_MeAction.ACTION_COMPARE_PAY_PASSWORD: //比对是否与注册信息一致
                intent = new Intent("action_me_compare_pay_password");
                sendExtra(_pdu, intent);
                break;

            case C2S_MeAction.ACTION_CHECK_PHONE_EXIST: //检测当前手机号是否存在
                intent = new Intent("action_me_check_phone_is_exist");
                sendExtra(_pdu, intent);
                break;

            case C2S_MeAction.ACTION_CHECK_PHONE_BIND: //检测当前手机号是否可用真实手机号
                intent = new Intent("action_me_check_phone_bind");
                sendExtra(_pdu, intent);
                break;

            case C2S_MeAction.TYPE_ADDRESS_ADD: // 新增地址反馈
                // Layout is [status, addressId], and both are parsed before status is checked, so
                // infos[1] must be numeric even on failure. For example infos {"1","42"} gives
                // "address_add_success" with address_id 42L.
                int status = Integer.parseInt(_pdu.infos[0]);
                long addrId = Long.parseLong(_pdu.infos[1]);

                if (status == 1) {
                    intent = new Intent("address_add_success");
                    intent.putExtra("address_id", addrId);
                } else {
                    intent = new Intent("address_add_failed");
                }
                break;

            case C2S_MeAction.TYPE_ADDRESS_UPDATE: // 更新地址反馈
                // Only infos[0] is read here; a value of 1 means success.
                status = Integer.parseInt(_pdu.infos[0]);

                if (status == 1) {
                    intent = new Intent("address_modify_success");
                } else {
                    intent = new Intent("address_modify_failed");
                }
                break;

            case C2S_MeAction.TYPE_ADDRESS_DELETE: // 删除地址反馈
                status = Integer.parseInt(_pdu.infos[0]);
                addrId = Long.parseLong(_pdu.infos[1]);

                // The local row is removed only when the server reports status 1, and the id is
                // passed on so lists can drop the entry.
                if (status == 1) {
                    AddressDao.deleteAddress(addrId);

                    intent = new Intent("address_delete_success");
                    intent.putExtra("address_id", addrId);
                } else {
                    intent = new Intent("address_delete_failed");
                }
                break;
            // Same extras as the other check cases, via sendExtra.
            case C2S_MeAction.ACTION_CHECK_EMAIL_EXIST:// 应答邮箱是否已存在 规则和通知 3 类似
                intent = new Intent("action_me_check_email_is_exist");
                sendExtra(_pdu, intent);
                break;

            // The intent stays null in both ID-certify cases, so this method sends nothing itself;
            // the status 1 or 0 goes to AccountService.
            case S2C_MeNotify.TYPE_ID_CERTIFY_YES: // 个人实名认证及企业备案信息已经通过
                AccountService.saveAndNotifyIdCertifyStutas(1);
                break;

            case S2C_MeNotify.TYPE_ID_CERTIFY_NO: // 个人实名认证及企业备案信息审核失败
                AccountService.saveAndNotifyIdCertifyStutas(0);
                break;

            case S2C_MeNotify.TYPE_ME_NEW_CASH_AND_DEPOSIT: // 仅更新账户金额信息
                // Layout is [status, cash, ?, cashFrozen]; index 2 is not read. The strings are
                // encrypted as received, without parsing, and no broadcast follows.
                status = Integer.parseInt(_pdu.infos[0]);
                if (status == 1) {
                    SettingsDao.updateValue("cash", new AESCipher().encryptString(_pdu.infos[1], LorsatoApp.getInstance().getDeviceId_2()));
                    SettingsDao.updateValue("cashFrozen", new AESCipher().encryptString(_pdu.infos[3], LorsatoApp.getInstance().getDeviceId_2()));
                }
                break;

            case S2C_MeNotify.TYPE_CHANGE_ACCOUNT_ID:

                // Account id changes are handled in one place, which also sends its own broadcast,
                // so the intent here stays null.
                handleChangeAccountId(_pdu);

                break;

            case S2C_MeNotify.TYPE_BALANCE_NOT_ENOUGH: { // 余额不足
                // The balance is encrypted before code is checked, and the "balance" extra carries
                // that ciphertext, not the plain number, so receivers must decrypt it with
                // getDeviceId_2(). A code other than 1 sends nothing.
                int code = Integer.parseInt(_pdu.infos[0]);
                String cash = new AESCipher().encryptString(_pdu.infos[1], LorsatoApp.getInstance().getDeviceId_2());

                if (code == 1) {
                    intent = new Intent("me_balance_not_enough");
                    intent.putExtra("balance", cash);
                }
                break;
            }

            case S2C_MeNotify.TYPE_DEPOSIT_NOT_ENOUGH: { // 冻结保证金不足
                int code = Integer.parseInt(_pdu.infos[0]);
                // As with the balance case, the "deposit" extra carries ciphertext.
                String cashFrozen = new AESCipher().encryptString(_pdu.infos[1], LorsatoApp.getInstance().getDeviceId_2());
                if (code == 1) {
                    intent = new Intent("me_deposit_not_enough");
                    intent.putExtra("deposit", cashFrozen);
                }
                break;
            }

            case S2C_MeNotify.TYPE_CASH_OUT: // 提现
                // Only code 1 counts as success; any other value, e.g. 0 or 2, gives the failed
                // action.
                int code = Integer.parseInt(_pdu.infos[0]);
                if (code == 1) {
                    intent = new Intent("me_withdraw_success");
                } else {
                    intent = new Intent("me_withdraw_failed");
                }
                break;
            case S2C_MeNotify.TYPE_REFERRAL_BONUS: // 同步推广费
                status = Integer.parseInt(_pdu.infos[0]);
                if (status == 1) {
                    // The bonus is stored encrypted and the broadcast carries no extras, so
                    // receivers read the new value from settings.
                    SettingsDao.updateValue("referralBonus", new AESCipher().encryptString(_pdu.infos[1], LorsatoApp.getInstance().getDeviceId_2()));

                    intent = new Intent("sync_referral_bonus");
                }
                break;
        }

        // Null here means the case sent nothing: an unmatched type, a status or code other than 1,
        // or a store-only case.
        if (intent != null) {
            sendAppBroadcast(intent);
        }

    }

    /**
     * Layout is [oldId, newId, nickname, handleType]. Both AccountMergeServices calls take the new
     * id before the old one. For example, with own accountId 100 and infos
     * {"100","200","nick","1"}, the records are rewritten, the broadcast goes out, and then the
     * user is forced to log out.
     */
    private void handleChangeAccountId(S2C_MeNotify _pdu) {
        //1、解析旧accId，新accId，昵称及处理类型
        long oldAccountId = Long.parseLong(_pdu.infos[0]);
        long newAccountId = Long.parseLong(_pdu.infos[1]);
        String nickName = _pdu.infos[2];
        int handleType = Integer.parseInt(_pdu.infos[3]);

        //2、更新数据庫
        AccountMergeServices.changeAccountRelationInfo(newAccountId, oldAccountId, nickName);
        //3、更新账号合并后的记录
        AccountMergeServices.accountMergeChangeAccountId(newAccountId, oldAccountId, nickName);

        // 发广播，上层负责在其他界面或model更新数据
        Intent mergeIntent = new Intent("com_lorsato_activity_contact_action_change_account_id");
        mergeIntent.putExtra("old_account_id", oldAccountId);
        mergeIntent.putExtra("new_account_id", newAccountId);
        mergeIntent.putExtra("new_account_nick_name", nickName);
        mergeIntent.putExtra("type_handle", handleType);
        sendAppBroadcast(mergeIntent);

        //如果我的旧accId失效且处理类型为1，则强制退出登录
        if (LorsatoApp.getInstance().getRoot().getMe().accountId == oldAccountId && handleType == 1) {
            AccountService.forceLogOut();
        }

    }

    /**
     * Only fills extras; the caller's final broadcast sends them. infos[0] must parse as an int.
     */
    private void sendExtra(S2C_MeNotify _pdu, Intent intent) {
        intent.putExtra("me_action_type", _pdu.type);
        intent.putExtra("me_info_send_result", Integer.parseInt(_pdu.infos[0]));
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. The application context
     * is used, so no activity is needed.
     */
    private static void sendAppBroadcast(Intent intent) {
        Context context = LorsatoApp.getInstance().getApplicationContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Only the three listed types produce an intent; any other type leaves it null and nothing is
     * sent. The extras carry the type and the raw data field.
     */
    public void s2c_meAction(S2C_MeAction _pdu) {
        Intent intent = null;
        switch (_pdu.type) {
            case C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE:
                intent = new Intent("me_info_send_code_success");
                break;

            case C2S_MeAction.ACTION_GET_PAY_PASSWORD:
                intent = new Intent("me_info_get_paypass_success");
                break;

            case C2S_MeAction.ACTION_SEND_EMAIL_CODE:
                intent = new Intent("action_me_send_email_code_success");
                break;
        }

        if (intent != null) {
            intent.putExtra("me_action_type", _pdu.type);
            intent.putExtra("me_info_send_result", _pdu.data);
        }
        if (intent != null && LorsatoApp.getInstance().getApplicationContext() != null)
            sendAppBroadcast(intent);
    }

    /**
     * Success is true only when status equals STATUS_SUCCESSED. Each case updates the database or
     * settings and Me only on success, then picks the matching success or failed action. Extras
     * differ by case: avatar sends account_id, sex and merge send none, and the rest send the
     * update type.
     */
    public void s2c_meInfoUpdate(S2C_MeInfoUpdate _pdu) {
        boolean status = (_pdu.status == S2C_MeInfoUpdate.STATUS_SUCCESSED);
        Me me = LorsatoApp.getInstance().getRoot().getMe();
        Intent intent = new Intent();
        switch (_pdu.type) {
            case C2S_MeInfoUpdate.TYPE_AVATAR: // 头像
                if (status) {
                    // data holds the new avatar version as decimal text, e.g. "7", parsed once for
                    // the database and once for Me.
                    AccountService.updateAccountAvatarVersion(me.accountId, Integer.parseInt(_pdu.data));
                    me.accountInfo.setAvatarVersion(Integer.parseInt(_pdu.data));
                }

                intent.setAction(status ? "me_update_avatar_success" : "me_update_avatar_failed");
                intent.putExtra("account_id", me.accountId);
                break;
            case C2S_MeInfoUpdate.TYPE_NAME: // 姓名
                if (status) {
                    AccountDao.updateName(me.accountId, _pdu.data);
                    me.accountInfo.setName(_pdu.data);
                }

                intent.setAction(status ? "me_update_name_success" : "me_update_name_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;
            case C2S_MeInfoUpdate.TYPE_SIGNATURE: // 签名
                if (status) {
                    AccountDao.updateSignature(me.accountId, _pdu.data);
                    me.accountInfo.setSignature(_pdu.data);
                }

                intent.setAction(status ? "me_update_signature_success" : "me_update_signature_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;
            case C2S_MeInfoUpdate.TYPE_SEX: // 性别
                if (status) {
                    AccountDao.updateSex(me.accountId, Integer.parseInt(_pdu.data));
                    me.accountInfo.setSex(Integer.parseInt(_pdu.data));
                }

                intent.setAction(status ? "me_update_sex_success" : "me_update_sex_failed");
                break;
            case C2S_MeInfoUpdate.TYPE_PASSWORD: // 登录密码
                if (status) {
                    // Me keeps the plain password while the settings store gets the ciphertext.
                    // That stored ciphertext is then read back and copied to SharedPreferences, so
                    // the read must come after this write to pick up the new value.
                    me.password = _pdu.data;
                    LorsaToSettingsDao.updateValue("password", new AESCipher().encryptString(me.password, LorsatoApp.getInstance().getDeviceId_2()));
                    // 推送连接也用这个密码登录（见 saveLoginInfo2DB）
                    SharedPreferencesUtil.writeValueByKey(LorsatoApp.getInstance(), "update_push_pwd", LorsaToSettingsDao.getValueByName("password"));
                }

                intent.setAction(status ? "me_update_password_success" : "me_update_password_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_ACCOUNT_MERGE://通知账号合并更新结果
                intent.setAction(status ? "action_me_info_update_account_merge_success" : "action_me_info_update_account_merge_failed");
                break;

            case C2S_MeInfoUpdate.TYPE_ALERT_SOUND: // 播放声音反馈
                if (status) {
                    // The setting keeps the text as received, while Me gets it parsed, e.g. "1"
                    // becomes 1.
                    SettingsDao.updateValue("chatSound", _pdu.data);
                    me.chatSound = Integer.parseInt(_pdu.data);
                }

                intent.setAction(status ? "me_update_chat_sound_success" : "me_update_chat_sound_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_NEW_PHONE: // 重新设置phone number
                if (status) {
                    AccountDao.updatePhone(me.accountId, _pdu.data);
                    me.accountInfo.setPhone(_pdu.data);
                }

                intent.setAction(status ? "me_update_new_phone_success" : "me_update_new_phone_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_PAY_PASSWORD: // 设置支付密码
                if (status) {
                    // Only the has-password flag is recorded; the pay password itself is not
                    // stored here.
                    SettingsDao.updateValue("has_pay_password", "1");

                }

                intent.setAction(status ? "me_update_pay_password_success" : "me_update_pay_password_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_EMAIL: // 更新邮箱
                if (status) {
                    SettingsDao.updateValue("email", _pdu.data);

                }

                intent.setAction(status ? "me_update_email_success" : "me_update_email_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_UPDATE_CITY: // 更新城市信息
                if (status) {
                    SettingsDao.updateValue("city", _pdu.data);

                }

                intent.setAction(status ? "me_update_city_success" : "me_update_city_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;
            // 重设密码反馈
            case C2S_MeInfoUpdate.TYPE_PHONE_PAY_LOGIN:
                // Same password handling as TYPE_PASSWORD. data1 carries a phone number only on a
                // reset; when it is null the stored phone is left unchanged.
                if (status) {
                    me.password = _pdu.data;
                    LorsaToSettingsDao.updateValue("password", new AESCipher().encryptString(me.password, LorsatoApp.getInstance().getDeviceId_2()));
                    // 推送连接也用这个密码登录（见 saveLoginInfo2DB）
                    SharedPreferencesUtil.writeValueByKey(LorsatoApp.getInstance(), "update_push_pwd", LorsaToSettingsDao.getValueByName("password"));

                    // 如果存在手机，则说明是重设密码
                    if (_pdu.data1 != null) {
                        AccountDao.updatePhone(me.accountId, _pdu.data1);
                        me.accountInfo.setPhone(_pdu.data1);
                    }
                }

                intent.setAction(status ? "me_update_pay_login_password_success" : "me_update_pay_login_password_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;

            case C2S_MeInfoUpdate.TYPE_DO_NOT_DISTURB:
                if (status) {
                    // The same string goes to both settings and Me, with no parsing.
                    SettingsDao.updateValue("do_not_disturb", _pdu.data);
                    me.doNotDisturb = _pdu.data;
                }

                intent.setAction(status ? "me_update_disturb_success" : "me_update_disturb_failed");
                intent.putExtra("me_info_update_type", _pdu.type);
                break;
        }
        // The broadcast is skipped when the application context is null.
        if (LorsatoApp.getInstance().getApplicationContext() != null){
            sendAppBroadcast(intent);
        }
    }

    /**
     * Takes no message; it asks C2SCtrl to start a sync of comm messages.
     */
    public void checkAllCommNewMsgs() {

        LorsatoApp.getInstance().getRoot().getC2SCtrl().syncCommMsgs();
    }

    public void s2c_meSyncTransactionLog(S2C_MeSyncTransactionLogList _pdu) {
        // The stored cash is encrypted, but the "action_cash" extra carries the plain int, unlike
        // TYPE_BALANCE_NOT_ENOUGH, whose extra is ciphertext.
        SettingsDao.updateValue("cash", new AESCipher().encryptString(Integer.toString(_pdu.cash), LorsatoApp.getInstance().getDeviceId_2()));
        Intent intent = new Intent("me_sync_transaction_log_list");
        intent.putExtra("action_cash", _pdu.cash);
        intent.putExtra("transaction_log_list", _pdu.transactionLogModelList);

        sendAppBroadcast(intent);
    }

    /**
     * Nothing is stored; the list is only forwarded to receivers.
     */
    public void s2c_meReferralBonusList(S2C_MeReferralBonusList _pdu) {
        Intent intent = new Intent("me_referral_bonus_list");
        intent.putExtra("referral_bonus_list", _pdu.referralBonusModels);
        sendAppBroadcast(intent);
    }

    public void s2c_MeRechargeWehat(S2C_MeWXRechargePayId _pdu) {
        Intent intent = new Intent();
        // Status 1 on the pay request model attaches the whole model as "wx_prepay_id"; any other
        // status sends the failed action with no extras.
        if (_pdu.payReqModel.getStatus() == 1) {
            intent.setAction("me_get_wx_pay_id_success");
            intent.putExtra("wx_prepay_id", _pdu.payReqModel);
        } else {
            intent.setAction("me_get_wx_pay_id_failed");
        }

        sendAppBroadcast(intent);
    }

    public void s2c_meWXOrderQuery(S2C_MeWXOrderQuery _pdu) {

        // The action is the same whatever the status, so receivers must judge the outcome from the
        // "me_wx_pay_result" extra.
        Intent intent = new Intent("me_get_wx_pay_success");
        intent.putExtra("me_wx_pay_result", _pdu.status);
        sendAppBroadcast(intent);


    }

    public void s2c_mePayKey(S2C_MePayKey _pdu) {
        Intent intent;
        // Result 1 attaches the key; any other result sends the failed action with no key.
        if (_pdu.result == 1) {
            intent = new Intent("me_get_pay_key_success");
            intent.putExtra("pay_key", _pdu.key);
        } else {
            intent = new Intent("me_get_pay_key_failed");
        }
        sendAppBroadcast(intent);
    }

    // 获取支付宝 orderInfo 通知
    public void s2c_aliPayOrderInfo(S2C_RechargeAliPayOrderInfo _pdu) {
        // The order info uses the extra name "pay_key", the same one s2c_mePayKey uses, so
        // receivers read it under that name.
        Intent intent;
        if (_pdu.result == 1) {
            intent = new Intent("action_recharge_alipay_order_info_success");
            intent.putExtra("pay_key", _pdu.orderInfo);
        } else {
            intent = new Intent("action_recharge_alipay_order_info_failed");
        }
        sendAppBroadcast(intent);
    }
}
