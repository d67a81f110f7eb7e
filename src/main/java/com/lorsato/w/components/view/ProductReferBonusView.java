/*
 * Shows a deal's referral bonus as a clickable row. Clicking the row opens a dialog that explains
 * the bonus and offers to share the product. setData stores the deal, product and member models,
 * and draws only when a deal is present. Both the row and the dialog's share action read those
 * stored models later.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

/**
 * 类描述：产品奖励展示
 */
public class ProductReferBonusView extends LinearLayout {

    /**
     * Kept from the constructor for the dialog and string lookups.
     */
    private Context context;

    private TextView mBonusView;
    private LinearLayout mReferralBonusLayout;
    private TextView mBonusLineView;

    private DealModel dealModel;
    private DealMemberModel dealMemberModel;
    private ProductModel productModel;
    private ProductMemberModel productMemberModel;

    /**
     * Inflates product_refer_bonus_layout into this layout and then looks up its child views.
     */
    public ProductReferBonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.product_refer_bonus_layout, this);
        initView();
    }

    private void initView() {

        mBonusView        = (TextView) findViewById(R.id.tv_referral_bonus);
        mReferralBonusLayout = (LinearLayout) findViewById(R.id.ll_referral_bonus);
        mBonusLineView = (TextView) findViewById(R.id.tv_bonus_line);
    }


    /**
     * With a null deal nothing is drawn, so the views keep their layout defaults or earlier state.
     * The product and member models are stored either way for the dialog.
     */
    public void setData(DealModel dealModel, DealMemberModel dealMemberModel, ProductModel productModel, ProductMemberModel productMemberModel) {
        this.dealModel = dealModel;
        this.dealMemberModel = dealMemberModel;
        this.productModel = productModel;
        this.productMemberModel = productMemberModel;
        if(this.dealModel != null) {
            setData2View();
        }
    }

    private void setData2View() {

        //显示奖励金额
        if (dealModel.getBonus() > 0) {
            mBonusLineView.setVisibility(View.VISIBLE);
            mBonusView.setText(String.format(getResources().getString(R.string.referral_bonus), ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4.0 * 100.0))));
            mReferralBonusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReferralBonusDialog();
                }
            });
            mReferralBonusLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Quantity is the deal member's quantity, or 1 when there is no member or the quantity is 0.
     */
    private void showReferralBonusDialog(){
        int nQuantity = 1;
        if(dealMemberModel != null) {
            nQuantity = dealMemberModel.getQuantity();
            if(nQuantity == 0){
                nQuantity = 1;
            }
        }
        // The level comes from the product member; only a level above 1 adds a price gap.
        int level = 1;
        if(productMemberModel != null) {
            level = productMemberModel.getLevel();
        }
        long gap = 0;
        if(level > 1){
            // The member price minus the list price, scaled by 100 and truncated toward zero. A
            // lower member price makes it negative.
            gap = (long)(dealModel.getPriceNew(productMemberModel) * 100.0 - dealModel.getPrice() * 100.0);
        }
        // The quarter bonus appears twice, then (half bonus + gap) * quantity. With bonus 8, gap 0
        // and 3 units that is 400 * 3 = 1200.
        String msg = String.format(getResources().getString(R.string.product_referral_bonus_dialog_msg), ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4.0 * 100.0)),
                ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4.0 * 100.0)), ManeyDisplayUtil.getManey((Math.round(dealModel.getBonus() / 2.0 * 100.0)+gap)*nQuantity));
        new CommonDialog(context).setClose(null).setTitle(getResources().getString(R.string.referral_bonus_dialog_title)).setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.referral_bonus_share), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(LorsatoApp.currentActivity, ShareActivity.class);
                        // The share text defaults to the product title and is replaced by the
                        // first text-type content block found for the product.
                        String content = productModel.getTitle();
                        ArrayList<ProductContentModel> productContent = ProductContentDao.queryProductContentByProductId(productModel.getProductId());
                        assert productContent != null;
                        for (int i = 0; i < productContent.size(); i++) {
                            ProductContentModel productContentModel = productContent.get(i);
                            if (productContentModel.getType() == ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT) {    //分享使用第一个描述
                                content = productContentModel.getContent();
                                break;
                            }
                        }
                        String image = AvatarUtil.getShareProductTitleImageUrl(productModel.getProductId(), productModel.getTitleImageVersion());
                        int quantity = 1;
                        if(dealMemberModel != null && dealMemberModel.getQuantity() > 0){
                            quantity = dealMemberModel.getQuantity();
                        }
                        // Unlike the meeting share, this ShareModel is built with the "product"
                        // type and carries no time or address.
                        ShareModel shareModel = new ShareModel("product", productModel.getProductId(), productModel.getTitle(),
                                content, image, 0, dealModel.getBonus(), quantity);
                        intent.putExtra("share_model", shareModel);
                        LorsatoApp.currentActivity.startActivity(intent);
                        LorsatoApp.currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }).show();
    }
}
