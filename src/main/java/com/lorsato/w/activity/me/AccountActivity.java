/*
 * Shows and edits the signed-in account's profile: account id, login-source icon, avatar, name,
 * phone, signature, gender, default address and email, read from the app root's Me object and
 * local DAO tables. onCreate binds the views, routes each row's click to the single onClick, and
 * registers MyReceiver; onResume refills the fields through setData2View. Edits travel one of
 * three ways: child screens started for a result and read back in onActivityResult, requests sent
 * through the C2S controller whose outcome arrives later as a broadcast handled by MyReceiver, or
 * screens started without a result. The shared progress dialog is shown before a request and
 * dismissed either by the handler's send-failure callback or by the answering broadcast.
 */
package com.lorsato.w.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.utils.AppCacheDirUtil;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.File;

/**
 * @ClassName: AccountActivity
 * @Description: 账户信息管理Activity
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows; setListener sends all of them to onClick, which tells them apart by view id.
     */
    private LinearLayout mAvatarLayout, mNameLayout, mGenderLayout, mSignatureLayout, mMobilePhoneLayout,
            mPasswordLayout, mChangePayPassLayout, mAddressLayout, mEmailLayout;

    /**
     * Value views filled by setData2View, then updated one at a time by onActivityResult or by
     * MyReceiver when an edit succeeds.
     */
    private TextView mAccountView,mNameView, mSexView, mSignatureView, mAddressView, mEmailView, mMobilePhoneView;
    private ImageView mBackView, mHeadView, mSourceView;
    private Button mVerificationView;
    /**
     * Created on the first showProgressDialog and reused afterwards; stopProgressDialog checks for
     * null, so it can be called before any dialog exists.
     */
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Crop output file, created when a picked picture is sent to the crop screen and read back as
     * bytes when the crop result arrives, so the AVATAR_PICK step must run before AVATAR_CUT.
     */
    private File mImageFile;
    /**
     * Starts as the launching intent, but onClick replaces it with each intent it starts; the
     * setResult calls below pass whatever it holds at that moment.
     */
    private Intent mIntent;
    /**
     * Gender popup, built once on the first popUpWindow call and reused for later opens.
     */
    private MenuPopup selectSexItemPopup;
    /**
     * Inflated popup content; while it is null, popUpWindow builds the popup, so a non-null value
     * marks the popup as already built.
     */
    private View contentView;
    /**
     * Root layout of the screen, used only as the anchor when the popup is shown at the bottom.
     */
    private LinearLayout linearLayout;
    private LinearLayout qrcodeLayout ;
    /**
     * Gender picked in the popup; onClick sets it before calling changeSexSelect, which compares
     * this field with the stored value.
     */
    protected int sexChoose;
    /**
     * Registered in addReceiver from onCreate and unregistered in onDestroy, so its lifetime
     * matches the activity's.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_account_activity);
        mIntent = getIntent();
        initView();
        // Must come after initView, because the listeners are set on the fields that initView
        // fills.
        setListener();
        // Registers for the broadcasts that carry the results of the avatar, gender, pay-password
        // and address requests this screen sends.
        addReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so values that other screens changed in
        // Me.accountInfo or in the settings table are shown again.
        setData2View();
    }

    @Override
    protected void initView() {
        mAccountView = (TextView) findViewById(R.id.tv_account);
        mNameView = (TextView) findViewById(R.id.tv_name);
        mSourceView = (ImageView) findViewById(R.id.iv_source);
        mMobilePhoneView = (TextView) findViewById(R.id.tv_mobile_phone);
        mSignatureView = (TextView) findViewById(R.id.tv_signature);
        mSexView = (TextView) findViewById(R.id.tv_sex);
        mAddressView = (TextView) findViewById(R.id.tv_address_default);
        mEmailView = (TextView) findViewById(R.id.tv_email_address);

        linearLayout = (LinearLayout) findViewById(R.id.account_activity);
        mAvatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        mSignatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
        mNameLayout = (LinearLayout) findViewById(R.id.ll_lorsato_name);
        mGenderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        mPasswordLayout = (LinearLayout) findViewById(R.id.ll_change_password);
        mMobilePhoneLayout = (LinearLayout) findViewById(R.id.ll_mobile_phone);
        mChangePayPassLayout = (LinearLayout) findViewById(R.id.ll_change_pay_password);
        mAddressLayout = (LinearLayout) findViewById(R.id.ll_address_book);
        mEmailLayout = (LinearLayout) findViewById(R.id.ll_email_address);
        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_qrcode);

        mVerificationView = (Button) findViewById(R.id.bt_verification);

        mBackView = (ImageView) findViewById(R.id.iv_back);

        mHeadView = (ImageView) findViewById(R.id.civ_head);
        // Besides showing the cached default address, this sends a request for the address list;
        // its reply arrives as address_list_query_success.
        setAddress();
    }

    private void setAddress() {
        // The local copy is shown at once; if no default address is stored, the text view keeps
        // its current content.
        AddressModel mAddressModel = AddressDao.queryDefaultAddress();

        // 修改、删除、添加、list
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .getAddressList(LorsatoApp.getInstance(this).getRoot().getMe()
                        .accountId);
        // The server request above is sent whether or not a local default exists; the broadcast
        // handler later rewrites this view from the DAO.
        if (mAddressModel != null) {
            mAddressView.setText(mAddressModel.toString());
        }
    }

    @Override
    protected void setListener() {
        mAvatarLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mMobilePhoneLayout.setOnClickListener(this);
        mSignatureLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mPasswordLayout.setOnClickListener(this);
        mChangePayPassLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mVerificationView.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
    }

    private void setData2View() {
        Me me = LorsatoApp.getInstance(this).getRoot().getMe();
        // The account id is shown as a plain decimal number, for example 1024 becomes "1024".
        mAccountView.setText(Long.toString(me.accountId));
        if (me.accountInfo == null) {
            // Loaded lazily from the local account table; every line below dereferences
            // accountInfo without a further null check.
            me.accountInfo = AccountDao.queryAccountById(me.accountId);
        }

        // source from
        if (me.loginSource == CommonGlobal.LOGIN_SOURCE_WECHAT)
            mSourceView.setImageResource(R.drawable.iconwechat);
        else
            mSourceView.setImageResource(R.drawable.account_iconwebuy);

        /** avatar 的显示 */
        String url = AvatarUtil.getSmallSizeAccountAvatarUrl(
                me.accountId, me.accountInfo.getAvatarVersion());
        // The URL is built from the account id and the avatar version, so after an upload raises
        // the version the same account gets a different URL.
        ImageLoaderUtil.getForeverSaveInstance().displayImage(url, mHeadView,
                ImageLoaderUtil.getAvatarDisplayImageOptions());

        /** name */
        mNameView.setText(Validator.isEmpty(me.accountInfo.getName()) ? ""
                : me.accountInfo.getName());

        /** phone */
        String userPhone = me.accountInfo.getPhone();
        // A phone is shown only if the validator accepts it; otherwise the view keeps whatever
        // text it already had.
        if (Validator.isPhoneValid(userPhone)) {
            mMobilePhoneView.setText(userPhone);
        }

        /** 个性签名 */
        String signatureString = me.accountInfo.getSignature();
        // The literal text "null" is treated like an empty signature and is not displayed.
        if (!Validator.isEmpty(signatureString)
                && !"null".equals(signatureString)) {
            mSignatureView.setText(signatureString);
        }
        /** sex */
        if (me.accountInfo.getSex() == CommonGlobal.SEX_MALE) {
            // Only the male and female constants set the text; any other sex value leaves the view
            // unchanged.
            mSexView.setText(getString(R.string.account_gender_male));
        } else if (me.accountInfo.getSex() == CommonGlobal.SEX_FEMALE) {
            mSexView.setText(getString(R.string.account_gender_female));
        }

        // Email comes from the settings table under the key "email", not from accountInfo, and
        // "null" text is skipped as with the signature.
        String emailStr = SettingsDao.getValueByName("email");
        if (!Validator.isEmpty(emailStr) && !"null".equals(emailStr)) {
            mEmailView.setText(emailStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity rows and the gender popup's items (ll_first_item,
        // ll_second_item, btn_cancel), because popUpWindow registers this activity as their
        // listener.
        switch (v.getId()) {

            case R.id.iv_back:
                // Uses the overridden onBackPressed, which finishes with the right-slide
                // transition.
                onBackPressed();
                break;
            case R.id.ll_lorsato_name:
                mIntent = new Intent(AccountActivity.this,
                        ChangeNameActivity.class);
                // The request code lets onActivityResult tell this result apart from the avatar,
                // signature and email results.
                startActivityForResult(mIntent, AccountGlobal.CHANGE_NAME);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_avatar:
                mIntent = new Intent(AccountActivity.this,
                        SelectPictureActivity.class);
                // Asks the picture picker for a single image; the result then goes through the
                // crop step in onActivityResult.
                mIntent.putExtra("image_select_size", CommonGlobal.IMAGE_SIZE_ONE);
                // Starts the two-step avatar flow: pick (AVATAR_PICK), then crop (AVATAR_CUT),
                // then upload.
                startActivityForResult(mIntent, AccountGlobal.AVATAR_PICK);
                overridePendingTransition(R.anim.slide_bottom_enter,
                        R.anim.no_change);
                break;
            case R.id.ll_qrcode:
                mIntent = new Intent(AccountActivity.this, QRCodeViewActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_gender:
                // popUpWindow toggles the popup, so tapping the row while it is open closes it.
                popUpWindow();
                break;
            case R.id.ll_signature:
                mIntent = new Intent(AccountActivity.this,
                        ChangeSignatureActivity.class);
                startActivityForResult(mIntent, AccountGlobal.CHANGE_SIGNATURE);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_mobile_phone:
                // The phone row does not open a screen directly; checkPhoneIsExist decides between
                // changing an existing phone and binding a new one.
                checkPhoneIsExist(AccountGlobal.CHANGE_PHONE_CHENCK);
                break;
            case R.id.ll_address_book:
                mIntent = new Intent(AccountActivity.this,
                        AddressBookActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_email_address:
                mIntent = new Intent(AccountActivity.this,
                        ChangeEmailActivity.class);
                startActivityForResult(mIntent, AccountGlobal.CHANGE_EMAIL);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_change_password:
                checkPhoneIsExist(AccountGlobal.CHANGE_PASSWORD_CHECK);
                break;
            case R.id.ll_change_pay_password:
                // Disabled to block repeated taps while the pay-password check runs. If a valid
                // phone is stored, the action_me_check_pay_password broadcast or a failed send
                // re-enables the row. Without a phone, checkPhoneIsExist re-enables it straight away.
                mChangePayPassLayout.setClickable(false);
                checkPhoneIsExist(AccountGlobal.CHANGE_PAYPASS_CHENCK);
                break;
            case R.id.bt_verification:
                CommonDialog payPassDialog = new CommonDialog(
                        AccountActivity.this);
                // Informational dialog with a single confirm button whose null callback only
                // closes it.
                payPassDialog.setMessage(getString(R.string.support))
                        .setNegativeButton(getString(R.string.confirm), null)
                        .show();
                break;
            case R.id.btn_cancel:
                // The popup is open when its cancel button is tapped, so the toggle in popUpWindow
                // dismisses it.
                popUpWindow();
                break;
            case R.id.ll_first_item:
                sexChoose = CommonGlobal.SEX_MALE;
                // Selecting male sets the field and immediately tries to save; there is no
                // separate confirm step.
                changeSexSelect(sexChoose);
                break;
            case R.id.ll_second_item:
                sexChoose = CommonGlobal.SEX_FEMALE;
                changeSexSelect(sexChoose);
                break;
            default:
                break;
        }
    }

    /**
     * @Name checkPhoneIsExist
     * @category 点击判断是否存在电话号码
     * @param: _typeOfCheck支付密码等
     */
    private void checkPhoneIsExist(int _typeOfCheck) {
        // Reads the phone from the in-memory accountInfo, which setData2View loads if it is
        // missing, so this relies on onResume having run first.
        String userLocalPhone = LorsatoApp.getInstance(this).getRoot().getMe()
                .accountInfo.getPhone();
        if (Validator.isPhoneValid(userLocalPhone)) {
            /* 存在手机号 */
            if (_typeOfCheck == AccountGlobal.CHANGE_PHONE_CHENCK) {
                // Re-enables the pay-password row in the phone-change branch as well, in case an
                // earlier pay-password check left it disabled.
                mChangePayPassLayout.setClickable(true);
                Intent changePhoneIntent = new Intent(AccountActivity.this,
                        ChangePhoneStep1Activity.class);
                startActivity(changePhoneIntent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
            } else if (_typeOfCheck == AccountGlobal.CHANGE_PAYPASS_CHENCK) {

                // onDidSendSuccess does nothing on purpose; on success the row stays disabled
                // until the reply broadcast arrives.
                IPDUStatusHandler iCheckPaypassPduStatusHandler = new IPDUStatusHandler() {

                    @Override
                    public void onDidSendSuccess() {

                    }

                    @Override
                    public void onDidSendFailed() {

                        stopProgressDialog();
                        mChangePayPassLayout.setClickable(true);

                    }
                };
                // The answer comes back as the action_me_check_pay_password broadcast, not through
                // this handler. A send failure stops the progress dialog and re-enables the row.
                LorsatoApp
                        .getInstance(AccountActivity.this)
                        .getRoot()
                        .getC2SCtrl()
                        .checkMeInfoOfPayPass(
                                LorsatoApp
                                        .getInstance(AccountActivity.this)
                                        .getRoot().getMe().accountId,
                                iCheckPaypassPduStatusHandler);

            } else if (_typeOfCheck == AccountGlobal.CHANGE_PASSWORD_CHECK) {
                // 判断是极简注册还是用户注册
                if (LorsatoApp.getInstance(this).getRoot().getMe().password
                        .startsWith("wb_")) {
                    // The extra tells the shared code screen that this is a login-password change,
                    // and the stored phone is passed so that screen can use it.
                    Intent intent = new Intent(AccountActivity.this,
                            SetPayPassOfCodeActivity.class);
                    intent.putExtra("password_or_paypass_change",
                            AccountGlobal.CHANGE_PASSWORD_CHECK);
                    intent.putExtra(
                            "phone",
                            LorsatoApp.getInstance(this).getRoot().getMe()
                                    .accountInfo.getPhone());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                } else {
                    // Any other stored password goes to the ordinary change-password screen.
                    Intent intent = new Intent(AccountActivity.this,
                            ChangePasswordActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                }
            }

        } else {
            /* 没有，修改支付密码时需要绑定手机号 */
            Intent bindIntent = new Intent(AccountActivity.this,
                    SetPhoneActivity.class);
            // With no valid phone, the pay-password and password changes first ask the user to
            // bind a phone, while the phone row opens the bind screen without asking.
            if (_typeOfCheck == AccountGlobal.CHANGE_PAYPASS_CHENCK) {
                // Re-enabled at once, because no request is sent in this branch and no broadcast
                // will re-enable the row.
                mChangePayPassLayout.setClickable(true);
                confirmDialog(bindIntent,
                        AccountGlobal.TYPE_ACCOUNT_SET_PAYPASS);
            } else if (_typeOfCheck == AccountGlobal.CHANGE_PHONE_CHENCK) {
                // The same extra key carries different type constants, so SetPhoneActivity learns
                // which flow brought the user there.
                bindIntent.putExtra("type_of_set_paypass",
                        AccountGlobal.TYPE_ACCOUNT_SET_PHONE);
                startActivity(bindIntent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
            } else if (_typeOfCheck == AccountGlobal.CHANGE_PASSWORD_CHECK) {

                // For password changes, the bind screen receives TYPE_ACCOUNT_SET_PASSWORD through
                // confirmDialog.
                confirmDialog(bindIntent,
                        AccountGlobal.TYPE_ACCOUNT_SET_PASSWORD);
            }
        }
    }

    /**
     * @Name confirmDialog
     * @category 弹出设置支付密码前的绑定电话
     * @param: _bindIntent
     *             跳转意图 _typeOfSet 继续下一的步骤
     */
    private void confirmDialog(final Intent _bindIntent, final int _typeOfSet) {
        // The type extra is added only when confirm is pressed; cancel closes the dialog and
        // starts nothing.
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage(getString(R.string.bind_phones))
                .setPositiveButton(getString(R.string.confirm),
                        new CommonDialog.OnClickCallback() {

                            @Override
                            public void onClick() {
                                _bindIntent.putExtra(
                                        "type_of_set_paypass", _typeOfSet);
                                startActivity(_bindIntent);
                                overridePendingTransition(R.anim.slide_left_in,
                                        R.anim.slide_left_out);
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * @Name: popUpWindow
     * @category: 做性别选择器
     * @return: void
     */
    @SuppressLint("InflateParams")
    private void popUpWindow() {
        // Hides an open soft keyboard first so that it does not cover the popup anchored at the
        // bottom.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        // Builds the popup once; later calls reuse the same instance and listeners.
        if (contentView == null) {
            contentView = LayoutInflater.from(AccountActivity.this).inflate(
                    R.layout.select_sex_popup, null);
            selectSexItemPopup = new MenuPopup(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            selectSexItemPopup.setAnimationStyle(R.style.add_content_dialog);
            selectSexItemPopup
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        // 在dismiss中恢复透明度
                        public void onDismiss() {
                            // Dismissal restores full opacity, undoing the 0.5 alpha set when the
                            // popup was shown.
                            WindowManager.LayoutParams lp = getWindow()
                                    .getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });

            LinearLayout llSelectMaleLayout = (LinearLayout) contentView
                    .findViewById(R.id.ll_first_item);
            LinearLayout llSelectFemaleLayout = (LinearLayout) contentView
                    .findViewById(R.id.ll_second_item);
            TextView tvSelectCancel = (TextView) contentView
                    .findViewById(R.id.btn_cancel);

            // The popup items share the activity's onClick, where their ids select male, female or
            // cancel.
            llSelectMaleLayout.setOnClickListener(this);
            llSelectFemaleLayout.setOnClickListener(this);
            tvSelectCancel.setOnClickListener(this);
        }
        // Toggles the popup: a second call while it is showing dismisses it.
        if (selectSexItemPopup.isShowing()) {
            selectSexItemPopup.dismiss();
        } else {
            selectSexItemPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            selectSexItemPopup.showAtLocation(linearLayout, Gravity.BOTTOM, 0,
                    0);
            // 设置背景颜色
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dim-behind plus window alpha 0.5 darken the screen behind the popup until onDismiss
            // resets alpha to 1.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Dismisses the popup if it has been built; before the first popUpWindow call there is nothing
     * to close.
     */
    private void dissmisPupupWindow() {
        if (selectSexItemPopup != null) {
            selectSexItemPopup.dismiss();
        }
    }

    @SuppressLint("InlinedApi")
    private void changeSexSelect(int _sexChoose) {
        // Compares the sexChoose field, which onClick has just set to the same value as the
        // argument; if it equals the stored sex, nothing is sent and the popup simply closes.
        if (sexChoose != LorsatoApp.getInstance(AccountActivity.this).getRoot()
                .getMe().accountInfo.getSex()) {
            // The dialog stays up until me_update_sex_success arrives or the send fails.
            showProgressDialog();

            IPDUStatusHandler iUpdatePduSexStatusHandler = new IPDUStatusHandler() {

                @Override
                public void onDidSendSuccess() {
                }

                @Override
                public void onDidSendFailed() {
                    // Only a failed send is handled here; a server-side refusal arrives as
                    // me_update_sex_failed.
                    stopProgressDialog();
                }
            };
            LorsatoApp
                    .getInstance(AccountActivity.this)
                    .getRoot()
                    .getC2SCtrl()
                    .updateMeInfoOfSex(Integer.toString(_sexChoose),
                            iUpdatePduSexStatusHandler);
        }
        // The popup closes whether or not a request was sent.
        dissmisPupupWindow();
    }

    private void addReceiver() {
        // Each action here matches one of the request outcomes handled in MyReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("me_update_avatar_success");
        filter.addAction("me_update_avatar_failed");
        filter.addAction("me_update_sex_success");
        filter.addAction("me_update_sex_failed");
        filter.addAction("action_me_check_pay_password");
        // here is address
        filter.addAction("address_list_query_success");
        filter.addAction("address_delete_success");
        filter.addAction("address_add_success");
        filter.addAction("address_modify_success");
        mReceiver = new MyReceiver();
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // instead limit senders to those holding the app's permission constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("me_update_avatar_success".equals(action)) {

                // By the time this broadcast arrives the stored avatar version has been updated,
                // so the new URL points at the uploaded image.
                int avatarVer = LorsatoApp.getInstance(AccountActivity.this)
                        .getRoot().getMe().accountInfo.getAvatarVersion();
                String url = AvatarUtil.getSmallSizeAccountAvatarUrl(LorsatoApp
                        .getInstance(AccountActivity.this).getRoot().getMe()
                        .accountId, avatarVer);
                ImageLoaderUtil.getForeverSaveInstance().displayImage(url,
                        mHeadView);
                // Reports to the caller that the profile changed, carrying whatever intent mIntent
                // holds.
                AccountActivity.this.setResult(RESULT_OK, mIntent);
            } else if ("address_add_success".equals(action)
                    || "address_modify_success".equals(action)
                    || "address_delete_success".equals(action)) {

                // Shows the cached default address again and requests the list once more; the
                // reply then rewrites the view.
                setAddress();

            } else if ("me_update_sex_success".equals(action)) {
                stopProgressDialog();
                if (LorsatoApp.getInstance(AccountActivity.this).getRoot()
                        .getMe().accountInfo.getSex() > 0) {
                    String[] sex = {
                            getString(R.string.account_gender_male),
                            getString(R.string.account_gender_female) };
                    // Sex values map to array positions by subtracting one: 1 picks the male text
                    // at index 0 and 2 picks the female text at index 1.
                    mSexView.setText(sex[LorsatoApp
                            .getInstance(AccountActivity.this).getRoot()
                            .getMe().accountInfo.getSex() - 1]);
                    // A result is set only when the stored sex is positive, in the same branch
                    // that updates the text.
                    AccountActivity.this.setResult(RESULT_OK, mIntent);
                }
            } else if ("me_update_avatar_failed".equals(action)) {
                MyToastUtil.showToast(AccountActivity.this,
                        R.string.modify_avatar_failed, Toast.LENGTH_SHORT);
            } else if ("me_update_sex_failed".equals(action)) {
                MyToastUtil.showToast(AccountActivity.this,
                        R.string.modify_sex_failed, Toast.LENGTH_SHORT);
            } else if ("action_me_check_pay_password".equals(action)) {
                // Ignored while another activity is in front; the return also skips the final
                // stopProgressDialog and leaves the pay-password row disabled.
                if (LorsatoApp.currentActivity != AccountActivity.this) {
                    return;
                }
                stopProgressDialog();
                mChangePayPassLayout.setClickable(true);
                // The action type defaults to 0 when the extra is missing, and then no screen is
                // opened, although the dialog is stopped and the row is re-enabled.
                if (intent
                        .getIntExtra("me_action_type",
                                0) == C2S_MeAction.ACTION_CHECK_PAY_PASSWORD) {
                    Intent setIntent = new Intent(AccountActivity.this,
                            SetPayPassOfCodeActivity.class);
                    setIntent.putExtra(
                            "phone",
                            LorsatoApp.getInstance(AccountActivity.this).getRoot()
                                    .getMe().accountInfo.getPhone());
                    startActivity(setIntent);
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                }
            } else if ("address_list_query_success"
                    .equals(action)) {
                stopProgressDialog();
                // Unlike setAddress, this clears the view to an empty string when no default
                // address is stored.
                AddressModel addressModel = AddressDao.queryDefaultAddress();
                String addressString = "";
                if (addressModel != null) {
                    addressString = addressModel.toString();
                }
                mAddressView.setText(addressString);

            }else if (action.equals("me_info_sync_me_info_success")) {
                if (LorsatoApp.currentActivity == AccountActivity.this) {
                    setData2View();
                }
            }
            // Runs after every branch except the early return above, so any handled broadcast
            // closes the progress dialog.
            stopProgressDialog();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(AccountActivity.this,
                    getString(R.string.account_changing));
        }
        // Reuses the same dialog instance, so repeated calls show one dialog rather than stacking
        // several.
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Matches the registration in addReceiver; the receiver is registered in onCreate, so it
        // exists by the time this runs.
        this.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are dropped for every request code, including
        // the crop step.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == AccountGlobal.AVATAR_PICK) {
            // 裁剪选中的图片
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 800);
            intent.putExtra("outputY", 800);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // A cache file named for the avatar receives the crop output; it is kept in mImageFile
            // for the AVATAR_CUT branch.
            mImageFile = AppCacheDirUtil
                    .creatImageFile("avatar");
            intent.putExtra("output", Uri.fromFile(mImageFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, AccountGlobal.AVATAR_CUT);
            // The crop result returns with request code AVATAR_CUT to the branch below.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else if (requestCode == AccountGlobal.AVATAR_CUT) {
            // The dialog stays up until me_update_avatar_success or me_update_avatar_failed
            // arrives, or the send fails.
            showProgressDialog();
            IPDUStatusHandler iUpdateAvatarPduStatusHandler = new IPDUStatusHandler() {

                @Override
                public void onDidSendSuccess() {
                }

                @Override
                public void onDidSendFailed() {
                    stopProgressDialog();
                }
            };
            // Uploads the cropped file as raw bytes; the new avatar is shown only after the
            // success broadcast.
            LorsatoApp
                    .getInstance(AccountActivity.this)
                    .getRoot()
                    .getC2SCtrl()
                    .updateMeInfoOfAvatar(ByteArrayUtil.file2Byte(mImageFile),
                            iUpdateAvatarPduStatusHandler);
        } else if (requestCode == AccountGlobal.CHANGE_NAME) {
            // The name comes back in the "name" extra; an empty value clears the view.
            String mName = data.getStringExtra("name");
            mNameView.setText(Validator.isEmpty(mName) ? "" : mName);
            // Reports the change to this activity's caller.
            setResult(RESULT_OK, mIntent);
        } else if (requestCode == AccountGlobal.CHANGE_SIGNATURE) {

            // The signature is read from accountInfo rather than from the result intent, so the
            // child screen must already have updated it.
            if (!"null".equals(LorsatoApp.getInstance(AccountActivity.this)
                    .getRoot().getMe().accountInfo.getSignature())) {

                mSignatureView
                        .setText(LorsatoApp.getInstance(AccountActivity.this)
                                .getRoot().getMe().accountInfo
                                .getSignature());
            }

        } else if (requestCode == AccountGlobal.CHANGE_EMAIL) {
            // An empty email result leaves the previous text in place.
            String emailString = data.getStringExtra("email_address");
            if (!Validator.isEmpty(emailString)) {
                mEmailView.setText(emailString);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a right-slide transition in place of the default back behaviour.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
