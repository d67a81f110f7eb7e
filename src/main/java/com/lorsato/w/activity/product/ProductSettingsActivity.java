/*
 * Shows the settings for one product member: a silent-mode toggle and a row that opens the
 * product's related chat groups. The product id, deal manager id, member id and deal status come
 * from the launching Intent, and the member record is loaded from the local DAO before the views
 * are filled. Turning the toggle stores the flag locally and sends it to the server through the
 * app root's C2S control. The "product_is_not_valid" receiver is registered in onCreate and
 * removed in onDestroy. It opens an invalid-product dialog with request code 11, and when that
 * dialog returns CLOSE_ACTIVITY_IS_NOT_VALID the screen passes that result back and closes.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductMemberModel;

/**
 * 群对话设置Activity
 */
public class ProductSettingsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private LinearLayout mRelatedChatGroups;
    private ToggleButton mSilentView;

    private ProductMemberModel productMemberModel;

    private long productId;
    private long captainId;
    private int dealStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_settings_activity);

        // initView must come before getData, because getData calls setView, which writes to these
        // views.
        this.initView();

        this.getData();

        this.setListener();

        this.addReceiver();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mRelatedChatGroups = (LinearLayout) findViewById(R.id.ll_related_chat_groups);
        mSilentView = (ToggleButton) findViewById(R.id.ctb_silent);
    }

    private void getData() {
        // Missing id extras fall back to 0. The status falls back to 11, which is below 20, so the
        // related-groups row stays hidden.
        productId = getIntent().getLongExtra("product_id", 0);
        captainId = getIntent().getLongExtra("deal_manager_id", 0);
        long productMemberId = getIntent().getLongExtra("product_member_id", 0);
        dealStatus = getIntent().getIntExtra("deal_status", 11);
        productMemberModel = ProductMemberDao.queryProductMemberByMemberId(productMemberId);

        this.setView();
    }

    private void setView() {
        if (productMemberModel.isSilent()) {
            mSilentView.setToggleOn();
        } else {
            mSilentView.setToggleOff();
        }

        // For example, a status of 11 hides the row, while 20 or higher shows it.
        if (dealStatus < 20) {
            mRelatedChatGroups.setVisibility(View.GONE);
        } else {
            mRelatedChatGroups.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mRelatedChatGroups.setOnClickListener(this);
        mSilentView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The model is changed first so the DAO update saves the new flag. The server call
                // takes the product id from the model, not the productId field read from the
                // Intent.
                productMemberModel.setSilent(on);
                ProductMemberDao.updateProductMemberByMemberId(productMemberModel);
                LorsatoApp.getInstance(ProductSettingsActivity.this).getRoot().getC2SCtrl()
                        .modifyProductMemberSilent(productMemberModel.getProductId(), on);
            }
        });
    }

    private MyReceiver mReceiver;//该成员变量用于广播

    /**
     * 注册广播
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        // On API 33 (TIRAMISU) and above, registerReceiver needs an export flag. Older versions
        // instead limit senders to holders of the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The launching Intent is handed back unchanged as the RESULT_OK data.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.ll_related_chat_groups:
                Intent relatedChatIntent = new Intent(this, ProductRelatedChatGroupsActivity.class);
                relatedChatIntent.putExtra("product_id", productId);
                relatedChatIntent.putExtra("deal_manager_id", captainId);
                startActivity(relatedChatIntent);
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is only used by the dialog that MyReceiver starts.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            //意味着产品失效了，返回产品内容界面
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in addReceiver, which always runs in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide-right exit animation plays. Both onClick and
        // onActivityResult close the screen through here.
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("product_is_not_valid".equals(action)) {
                // Other screens register for the same action, so only the screen currently in
                // front reacts.
                if (LorsatoApp.currentActivity != ProductSettingsActivity.this) {
                    return;
                }
                String title = intent.getStringExtra("invalidTitle");
                Intent intentInvalid = new Intent(ProductSettingsActivity.this, MeetingInValidActivity.class);
                // 用了一个跟 meeting 一样的 dialog 页面，之后如果需要区分直接新建一个就好
                intentInvalid.putExtra("activityFromWhere", 2);
                intentInvalid.putExtra("invalidTitle", title);
                // Request code 11 matches the check in onActivityResult.
                ProductSettingsActivity.this.startActivityForResult(intentInvalid, 11);
                ProductSettingsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    }

}
