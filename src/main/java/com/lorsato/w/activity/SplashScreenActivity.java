/*
 * Shows the splash layout, stores any launch parameters from the Intent on the app object, then
 * after one second forwards to the intro pages, login or the main screen. When the Intent has
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT it just finishes. The "update_start_skip" preference decides
 * whether the intro shows; StartViewActivity sets it to "1". After that, getStartActivity picks
 * MainActivity only when a stored account, a decryptable password and an account id all exist.
 */
package com.lorsato.w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AppStartParamsModel;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.SharedPreferencesUtil;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // 判断是否是从一个已经存在的activity开始
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else{
            getSchemeData();
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    Intent intent = new Intent();
                    // Defaults to "0"; a failed or null read is not "1", so the intro pages open.
                    String startSkipState = "0";
                    try {
                        startSkipState = SharedPreferencesUtil.readValueByKey(SplashScreenActivity.this,"update_start_skip");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(!"1".equals(startSkipState)) {
                        intent.setClass(SplashScreenActivity.this,StartViewActivity.class);
                    } else{
                        intent = getStartActivity(SplashScreenActivity.this);
                    }

                    startActivity(intent);
                    finish();

                    // Fades between splash and the next screen.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }, 1000);
        }



    }
    /**
     * Copies the extras that matter for the given "activity_type" byte into one model; missing
     * numbers read as 0, and an unknown type stores a model with only defaults.
     */
    private void getSchemeData(){
        if(getIntent().hasExtra("activity_type")){
            AppStartParamsModel startParamsModel = new AppStartParamsModel();
            byte activityType = getIntent().getByteExtra("activity_type",(byte)0);
            switch (activityType){
                case CommonGlobal.ACTIVITY_TYPE_CHAT:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_CHAT;
                    startParamsModel.accountId = getIntent().getLongExtra("account_id", 0);
                    startParamsModel.groupId = getIntent().getLongExtra("group_id", 0);
                    startParamsModel.name = getIntent().getStringExtra("name");
                    break;
                case CommonGlobal.ACTIVITY_TYPE_PRODUCT_COMMENT:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_PRODUCT_COMMENT;
                    startParamsModel.productId = getIntent().getLongExtra("product_id",0);
                    break;
                case CommonGlobal.ACTIVITY_TYPE_SYSTEM_MSG:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_SYSTEM_MSG;
                    break;
                case CommonGlobal.ACTIVITY_TYPE_PRIVATE_CHAT:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_PRIVATE_CHAT;
                    startParamsModel.accountId = getIntent().getLongExtra("account_id", 0);
                    startParamsModel.name = getIntent().getStringExtra("name");
                    break;
                case CommonGlobal.ACTIVITY_TYPE_MEETING_COMMENT:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_MEETING_COMMENT;
                    startParamsModel.meetingId = getIntent().getLongExtra("meeting_id", 0);
                    break;
                case CommonGlobal.ACTIVITY_TYPE_RELATED_PRODUCT:
                    startParamsModel.activityType = CommonGlobal.ACTIVITY_TYPE_RELATED_PRODUCT;
                    startParamsModel.groupId = getIntent().getLongExtra("group_id",0);
                    startParamsModel.isOwner = getIntent().getBooleanExtra("chat_group_is_owner", false);
                    break;
                default:break;
            }
            LorsatoApp.getInstance(this).setStartParamsModel(startParamsModel);
        }
    }

    /**
     * 根据帐号和密码的存在与否返回需要启动的activity
     */
    public Intent getStartActivity(Context context){
        // Stays LoginActivity unless every check below passes.
        Intent intent = new Intent(context, LoginActivity.class);
        //   已有账号，直接登录
        String accountName = LorsaToSettingsDao.getValueByName("account");
        String encryptAccountPassword = LorsaToSettingsDao.getValueByName("password");
        AESCipher aesCipher = new AESCipher();
        //   解密
        String accountPassword = aesCipher.decryptString(encryptAccountPassword, LorsatoApp.getInstance(this).getDeviceId_2());
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountPassword)){

            String accountId = LorsaToSettingsDao.getValueByName("accountId");
            // With account and password but no accountId the result stays LoginActivity.
            if(accountId != null){
                try {
                    // A parse or init failure is only logged; MainActivity is still chosen.
                    LorsatoApp.getInstance().getRoot().init(Long.parseLong(accountId), accountPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Splash activity",e.toString());
                }
                intent.setClass(context,MainActivity.class);
            }
        }else{
            intent.setClass(context,LoginActivity.class);
        }

        return intent;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
