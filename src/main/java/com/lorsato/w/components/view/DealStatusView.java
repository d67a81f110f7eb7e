/*
 * Compound layout that shows one deal's price, paid and total quantity, series number, a bought
 * marker, an optional referral bonus row and a status line with image and shipping details.
 * setData stores the deal, member and product models plus two display flags, and setData2View
 * fills the child views from them. The price text depends on deal status, bonus and member level,
 * while the status switch depends on deal status and, for closed deals, on the member's ship
 * status. Tapping the bonus row opens a dialog whose share button starts the share screen, using
 * the models from the last setData call.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.ArrayList;

public class DealStatusView extends LinearLayout {

    /**
     * Kept from the constructor and used for resources, money formatting and the status texts.
     */
    private Context context;
    private ShipStatusView mShipStatusView;
    private ImageView mDealStatusView;
    private LinearLayout mReferralBonusLayout;
    private TextView mDealInfoView, mPriceView, mPaidQuantityView, mQuantityView, mSeriesView, mIsBoughtView, mBonusLineView;
    private TextView mBonusView, mPriceDeleteView;
    private DealModel dealModel;
    private DealMemberModel dealMemberModel;
    private ProductMemberModel productMemberModel;
    private ProductModel productModel;
    /**
     * Set on each setData call; they choose whether the bonus row and the struck-through old price
     * are shown.
     */
    private boolean isShowBonus = false;
    private boolean isShowOldPrice = false;

    /**
     * Deal status codes read from DealModel.getStatus(); setData2View compares against STATUS_OPEN
     * with >=, so the numeric order of these values matters.
     */
    public final static byte STATUS_PREVIEW = -1;
    public final static byte STATUS_REVIEW = 11;
    public final static byte STATUS_REJECTED = 12;
    public final static byte STATUS_OPEN = 20;
    public final static byte STATUS_LOCKED = 30;
    public final static byte STATUS_CLOSED_FAILED = 41;
    public final static byte STATUS_CLOSED_SUCCESS_SHPPING = 42;
    public final static byte STATUS_CLOSED_SUCCESS_FINISHED = 43;

    /**
     * Ship status codes read from DealMemberModel.getShipStatus(), used only for closed deals that
     * have a member record.
     */
    public final static byte CLOSED_NOT_APPLICABLE = 0;
    public final static byte CLOSED_WAIT_SHIPPING = 1;
    public final static byte CLOSED_SHIPPED = 2;
    public final static byte CLOSED_RECEIVED = 3;
    public final static byte CLOSED_REJECTED = 4;
    public final static byte CLOSED_REFUNDED = 5;

    /**
     * The only constructor takes an AttributeSet; the layout is inflated and attached to this
     * view, which is why initView can find the children right after.
     */
    public DealStatusView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.deal_status_view, this);

        this.initView();
    }

    private void initView() {
        mPriceView = (TextView)this.findViewById(R.id.tv_deal_price);
        mPaidQuantityView = (TextView)this.findViewById(R.id.tv_deal_paid_quantity);
        mQuantityView = (TextView)this.findViewById(R.id.tv_deal_quantity);
        mSeriesView = (TextView)this.findViewById(R.id.tv_deal_series);
        mIsBoughtView = (TextView)this.findViewById(R.id.tv_is_bought);
        mBonusView = (TextView)this.findViewById(R.id.tv_referral_bonus);
        mPriceDeleteView = (TextView)this.findViewById(R.id.tv_deal_price_delete);
        // Draws the old price with a line through it.
        mPriceDeleteView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mDealStatusView = (ImageView)this.findViewById(R.id.iv_deal_status);
        mDealInfoView = (TextView)this.findViewById(R.id.tv_deal_info);
        mShipStatusView = (ShipStatusView)this.findViewById(R.id.ship_status);
        mReferralBonusLayout = (LinearLayout)this.findViewById(R.id.ll_referral_bonus);
        mBonusLineView = (TextView)this.findViewById(R.id.tv_bonus_line);
    }

    /**
     * A null dealModel still stores the other arguments but leaves all views as they were.
     */
    public void setData(DealModel dealModel, DealMemberModel dealMemberModel, ProductModel productModel, ProductMemberModel productMemberModel, boolean isShowBonus, boolean isShowOldPrice) {
        this.dealModel = dealModel;
        this.dealMemberModel = dealMemberModel;
        this.productModel = productModel;
        this.productMemberModel = productMemberModel;
        this.isShowBonus = isShowBonus;
        this.isShowOldPrice = isShowOldPrice;
        if (this.dealModel != null) {
            setData2View();
        }


    }

    private void setData2View() {
        int status = dealModel.getStatus();

        // Any one value above its limit shrinks the three number views to 12; for example a price
        // of 150000 does so. This method never sets a larger size again.
        if (dealModel.getPrice() > 100000 || dealModel.getPaidQuantity() > 10000 || dealModel.getQuantity() > 10000) {
            mPriceView.setTextSize(12);
            mPaidQuantityView.setTextSize(12);
            mQuantityView.setTextSize(12);
        }

        // Prices are shown in hundredths: 12.345 becomes Math.round(1234.5) = 1235. Later steps
        // may overwrite this text.
        ManeyDisplayUtil.showManey(mPriceView, Math.round(dealModel.getPrice() * 100), context);
        mPaidQuantityView.setText(Integer.toString(dealModel.getPaidQuantity()));
        mQuantityView.setText(Integer.toString(dealModel.getQuantity()));
        mSeriesView.setText("#" + Integer.toString(dealModel.getSeries()));

        // The bought marker depends only on whether a member record was passed in.
        if (dealMemberModel != null) {
            //已购买
            mIsBoughtView.setVisibility(View.VISIBLE);
        } else {
            mIsBoughtView.setVisibility(View.GONE);
        }
        // Preview, review and rejected deals skip this block, so the bonus row keeps whatever
        // visibility it already had. The old-price view shows only where the block sets it.
        mPriceDeleteView.setVisibility(View.GONE);
        // Runs only for open, locked and closed deals (status 20 and above) with a positive bonus.
        if (status >= STATUS_OPEN && dealModel.getBonus() > 0) {
            if (isShowBonus) {
                mBonusLineView.setVisibility(View.VISIBLE);
                // The displayed bonus is a quarter of the deal bonus, in hundredths: a bonus of 8
                // shows 200.
                mBonusView.setText(String.format(getResources().getString(R.string.referral_bonus), ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4 * 100))));
                mReferralBonusLayout.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        //这里是详情
                        showReferralBonusDialog();
                    }
                });

                mReferralBonusLayout.setVisibility(View.VISIBLE);
            } else {
                mReferralBonusLayout.setVisibility(View.GONE);
                // Shows the full price again; the level check below may still replace it.
                ManeyDisplayUtil.showManey(mPriceView, Math.round(dealModel.getPrice() * 100), context);
            }


            // Without a member model the level stays 1, so the full price is shown.
            int productLevel = 1;
            if (productMemberModel != null) {
                productLevel = productMemberModel.getLevel();
            }
            //如果等级大于1，显示删除线的旧价格和新价格
            if (productLevel > 1) {
                if (isShowOldPrice) {
                    mPriceDeleteView.setVisibility(View.VISIBLE);
                    ManeyDisplayUtil.showManey(mPriceDeleteView, Math.round(dealModel.getPrice() * 100), context);
                } else {
                    mPriceDeleteView.setVisibility(View.GONE);
                }
                // Members above level 1 see the price from getPriceNew, with the full price struck
                // through only when isShowOldPrice is set.
                ManeyDisplayUtil.showManey(mPriceView, Math.round(dealModel.getPriceNew(productMemberModel) * 100), context);
            } else {
                ManeyDisplayUtil.showManey(mPriceView, Math.round(dealModel.getPrice() * 100), context);
            }

        }
        // Sets the status image, the ship status view and the info text; preview leaves all three
        // as they were.
        switch (status) {
            case STATUS_PREVIEW:
                break;
            case STATUS_REVIEW:
                //审核中
                //将图片设为审核中、隐藏发货状态
                mDealStatusView.setVisibility(VISIBLE);
                mShipStatusView.setVisibility(View.GONE);
                mDealStatusView.setBackgroundResource(R.drawable.deal_status_review);
                mDealInfoView.setText(context.getText(R.string.deal_review));
                break;
            case STATUS_REJECTED:
                //审核未通过，隐藏图片和发货状态
                mDealStatusView.setVisibility(GONE);
                mShipStatusView.setVisibility(View.GONE);
                mDealInfoView.setText(context.getText(R.string.deal_review_failed));
                break;
            case STATUS_OPEN:
                //开团中，隐藏图片和发货状态，显示剩余时间
                mDealStatusView.setVisibility(GONE);
                mShipStatusView.setVisibility(View.GONE);
                // For open deals the info line shows the time left until the deal's end time.
                mDealInfoView.setText(DateFormatUtil.getDealLeftTime(context, dealModel.getEndTime()));
                break;
            case STATUS_LOCKED:
                //组团中，隐藏发货状态
                mDealStatusView.setVisibility(VISIBLE);
                mShipStatusView.setVisibility(View.GONE);
                mDealStatusView.setBackgroundResource(R.drawable.deal_status_locked);
                mDealInfoView.setText(context.getString(R.string.deal_locking));
                break;
            // Covers statuses 41, 42 and 43 and any code not listed above; the status image is
            // hidden in each of these.
            default:
                mDealStatusView.setVisibility(GONE);
                if (dealMemberModel != null) {
                    //团关闭且是已购买team
                    if (status == STATUS_CLOSED_FAILED) {
                        //开团失败，隐藏发货状态
                        mShipStatusView.setVisibility(View.GONE);
                        mDealInfoView.setText(context.getString(R.string.deal_closed_failed));
                    } else {
                        // Any ship status outside 1 to 5, including CLOSED_NOT_APPLICABLE, falls
                        // to the last branch and shows the failed text.
                        int shipStatus = dealMemberModel.getShipStatus();
                        if (shipStatus == CLOSED_WAIT_SHIPPING) {
                            mShipStatusView.setVisibility(VISIBLE);
                            mShipStatusView.setData(dealModel, dealMemberModel);
                            //开团成功，待发货，显示发货状态
                            mDealInfoView.setText(context.getString(R.string.deal_not_shipped));
                        } else if (shipStatus == CLOSED_SHIPPED) {
                            mShipStatusView.setVisibility(View.VISIBLE);
                            mShipStatusView.setData(dealModel, dealMemberModel);
                            mDealInfoView.setText(context.getString(R.string.deal_shipped));
                        } else if (shipStatus == CLOSED_RECEIVED) {
                            mShipStatusView.setVisibility(View.VISIBLE);
                            mShipStatusView.setData(dealModel, dealMemberModel);
                            mDealInfoView.setText(context.getString(R.string.deal_accepted));
                        } else if (shipStatus == CLOSED_REJECTED) {
                            mShipStatusView.setVisibility(View.VISIBLE);
                            mShipStatusView.setData(dealModel, dealMemberModel);
                            mDealInfoView.setText(context.getString(R.string.deal_return_shipped));
                        } else if (shipStatus == CLOSED_REFUNDED) {
                            mShipStatusView.setVisibility(View.VISIBLE);
                            mShipStatusView.setData(dealModel, dealMemberModel);
                            mDealInfoView.setText(context.getString(R.string.deal_return_accepted));
                        } else {
                            mShipStatusView.setVisibility(View.GONE);
                            mDealInfoView.setText(context.getString(R.string.deal_closed_failed));
                        }
                    }
                } else {
                    //团关闭且未购买
                    if (status == STATUS_CLOSED_SUCCESS_SHPPING) {
                        //未购买、开团成功且发货中
                        mShipStatusView.setVisibility(VISIBLE);
                        // ShipStatusView receives a null member model on this path.
                        mShipStatusView.setData(dealModel, dealMemberModel);
                        mDealInfoView.setText(context.getString(R.string.deal_closed_shipping));
                    } else if (status == STATUS_CLOSED_SUCCESS_FINISHED) {
                        //未购买、开团成功且已完成
                        mShipStatusView.setVisibility(VISIBLE);
                        mShipStatusView.setData(dealModel, dealMemberModel);
                        mDealInfoView.setText(context.getString(R.string.deal_closed_finished));
                    } else {
                        //未购买、开团失败
                        mShipStatusView.setVisibility(View.GONE);
                        mDealInfoView.setText(context.getString(R.string.deal_closed_failed));
                    }
                }
                break;
        }
    }

    /**
     * Builds the bonus explanation from the stored models and opens a dialog whose positive button
     * shares the product.
     */
    private void showReferralBonusDialog() {
        // Quantity is 1 without a member record, and a stored quantity of 0 is also treated as 1.
        int quantity = 1;
        if (dealMemberModel != null) {
            quantity = dealMemberModel.getQuantity();
            if (quantity == 0) {
                quantity = 1;
            }
        }
        int productLevel = 1;
        if (productMemberModel != null) {
            productLevel = productMemberModel.getLevel();
        }
        // Difference between the member price and the full price in hundredths, cut toward zero by
        // the long cast; it stays 0 at level 1.
        long priceDifferent = 0;
        if (productLevel > 1) {
            priceDifferent = (long) (dealModel.getPriceNew(productMemberModel) * 100 - dealModel.getPrice() * 100);
        }
        // The first two placeholders both get the quarter bonus. The third is quantity times
        // (difference plus half the bonus): bonus 8, difference -300 and quantity 2 give 2 × (-300
        // + 400) = 200.
        String messaage = String.format(getResources().getString(R.string.product_referral_bonus_dialog_msg), ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4 * 100)), ManeyDisplayUtil.getManey(Math.round(dealModel.getBonus() / 4 * 100)), ManeyDisplayUtil.getManey(quantity * (priceDifferent + Math.round(dealModel.getBonus() / 2 * 100))));

        new CommonDialog(context).setClose(null).setTitle(getResources().getString(R.string.referral_bonus_dialog_title)).setMessage(messaage).setPositiveButton(getResources().getString(R.string.referral_bonus_share), new CommonDialog.OnClickCallback() {
            public void onClick() {
                // Without a product model the share button does nothing.
                if (productModel == null) {
                    return;
                }
                // The share screen is started from LorsatoApp.currentActivity, not from this view's
                // context.
                Intent intent = new Intent(LorsatoApp.currentActivity, ShareActivity.class);
                String content = productModel.getTitle();
                // Loads the product's content entries by product id; the loop below searches them.
                ArrayList<ProductContentModel> contentModels = ProductContentDao.queryProductContentByProductId(productModel.getProductId());
                assert contentModels != null;
                // The first content entry of type 1 replaces the share content. If there is none,
                // the product title is used.
                for (int i = 0; i < contentModels.size(); i++) {
                    ProductContentModel model = contentModels.get(i);
                    if (model.getType() == ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT) {
                        content = model.getContent();
                        break;
                    }
                }

                // The share image URL is built from the product id and its title image version.
                String imageString = AvatarUtil.getShareProductTitleImageUrl(productModel.getProductId(), productModel.getTitleImageVersion());
                // Here any quantity of zero or less becomes 1.
                int quantity = 1;
                if (dealMemberModel != null) {
                    if (dealMemberModel.getQuantity() > 0) {
                        quantity = dealMemberModel.getQuantity();
                    }
                }
                // Bundles product id, title, chosen content, image URL, the deal bonus and
                // quantity for the share screen.
                ShareModel shareModel = new ShareModel("product", productModel.getProductId(), productModel.getTitle(), content, imageString, 0, dealModel.getBonus(), quantity);
                intent.putExtra("share_model", shareModel);
                LorsatoApp.currentActivity.startActivity(intent);
                // The slide animation has to be set right after startActivity to apply to this
                // transition.
                LorsatoApp.currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }).show();
    }
}
