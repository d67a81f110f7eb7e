/*
 * Shows a read-only preview of a product and its deal, taken from intent extras, and then submits
 * it. getData fills the views from those extras and loads the stored cash balance. Pressing submit
 * in add mode first compares the amount to freeze with that cash, while edit mode only asks for
 * confirmation. Both paths end in submit(), which writes product, deal, member and content rows
 * through the DAOs on a background thread and sends them as one list of PDU blocks. Results come
 * back as broadcasts to MyReceiver, and ImgDisplayListener scales each loaded image to screen
 * width and records the cover's pixel size.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Description : 标的预览界面
 */
public class ProductPreviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mSubmitView;

    private TextView mPriceView;
    private TextView mQuantityView;
    private TextView mDaysView;
    private ImageView mCoverView;
    private TextView mDealTitleView;
    private TextView mShipRegionView;
    private TextView mRefundPolicyView;
    private LinearLayout mContentLayout;
    private LinearLayout mShipRegionLayout;

    /**
     * The three models come from intent extras in getData. submit() later mutates them in place,
     * setting their local row ids before they are serialized.
     */
    private ProductModel productModel;
    private DealModel dealModel;
    private ArrayList<ProductContentModel> productContents;
    /**
     * Filled only by the cover's ImgDisplayListener as "widthxheight", for example "800x600". It
     * stays null until the cover image has finished loading.
     */
    private String titleImageSize;
    /**
     * Defaults to 0 when the extra is missing, which matches neither PRODUCT_ADD nor PRODUCT_EDIT,
     * so the submit button then does nothing.
     */
    private int actionType;
    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Holds the cover first, if there is one, then the content images in display order. The whole
     * list goes to the image viewer together with the clicked image's position.
     */
    private ArrayList<String> mImageList = new ArrayList<>(0);//包含所有图片信息，包括封面图片大小由于放大显示时使用
    /**
     * Row id returned by ProductDao.insertProduct in submit(). It is used to delete that row on
     * failure, on dialog cancellation or after a rejected-edit success.
     */
    private long localProductId;//本地域纪录提交标的ID

    private MyReceiver mReceiver;

    /**
     * In fen, the same unit as needCashFrozen in checkDeposit. It stays 0 when no cash value is
     * stored.
     */
    private long usableCash;//当前可用于冻结的现金
    /**
     * Request codes that let onActivityResult tell the meeting-invalid screen apart from the
     * deposit screen.
     */
    private static final int REQ_RCD_MEETING_INVALID = 11;
    private static final int REQ_RCD_MEETING_BALANCE_DEPOSIT = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_preview_activity);
        // initView must run before getData, because getData writes into the views found here. The
        // listeners are set last, so the receiver is already registered before any submission can
        // be sent.
        initView();
        getData();
        addReceiver();
        setListener();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mSubmitView = (TextView) findViewById(R.id.tv_submit);

        mPriceView = (TextView) findViewById(R.id.tv_deal_price);
        mQuantityView = (TextView) findViewById(R.id.tv_deal_quantity);
        mDaysView = (TextView) findViewById(R.id.tv_deal_info);
        mDealTitleView = (TextView) findViewById(R.id.tv_deal_title);
        mShipRegionView = (TextView) findViewById(R.id.tv_ship_region);
        mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);

        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mShipRegionLayout = (LinearLayout) findViewById(R.id.ll_ship_region);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Only the add path checks the cash balance; the edit path goes straight to a
                // confirmation dialog.
                if (actionType == ProductGlobal.PRODUCT_ADD) {
                    checkDeposit();
                } else if (actionType == ProductGlobal.PRODUCT_EDIT) {
                    editSubmit();
                }
                break;
            default:
                break;
        }
    }

    private void checkDeposit() {
        //检查账户余额
        long needCashFrozen = Math.round(dealModel.getPrice() * dealModel.getQuantity() * 100);
        // The amount to freeze is price times quantity, in fen: price 12.5 and quantity 3 give
        // 3750. Submission is offered only when this is not more than usableCash.
        // Otherwise the dialog leads to the deposit screen, and returning from it with RESULT_OK
        // reloads the cash.
        if (needCashFrozen <= usableCash) {
            new CommonDialog(this).setMessage(String.format
                    (getString(R.string.product_deposit_check_message), ManeyDisplayUtil.getManey(needCashFrozen)))
                    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            submit();
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        } else {
            new CommonDialog(this).setMessage(String.format(getString(R.string.product_deposit_check_error_message)
                    , ManeyDisplayUtil.getManey(needCashFrozen), ManeyDisplayUtil.getManey(usableCash)))
                    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            // Opened for a result so that returning with RESULT_OK lets
                            // onActivityResult reload usableCash through getData.
                            Intent intent = new Intent(ProductPreviewActivity.this, BalanceAndDepositActivity.class);
                            startActivityForResult(intent, REQ_RCD_MEETING_BALANCE_DEPOSIT);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        }

    }

    /**
     * Asks for confirmation and calls submit() only from the positive button.
     */
    private void editSubmit() {
        new CommonDialog(this)
                .setTitle(getString(R.string.submit))
                .setMessage(getString(R.string.product_edit_msg_title))
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        submit();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void submit() {

        // Without a network connection only a toast is shown, and nothing is inserted or sent.
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();

            // Kept unclickable until MyReceiver or the progress dialog's dismiss listener
            // re-enables it. This stops a second set of rows being inserted while a request is
            // pending.
            mSubmitView.setClickable(false);
            // The DAO inserts and the send run off the main thread. This thread never touches
            // views.
            new Thread() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    ArrayList<PDUDataBlock> data = new ArrayList<>(0);
                    //标的信息
                    localProductId = ProductDao.insertProduct(productModel);
                    productModel.setId(localProductId);

                    //标的扩展信息
                    productModel.setTitleImageSize(titleImageSize);

                    // The deal is given status 11 and then its id from the local insert, before
                    // getAsPDUDataBlock reads it.
                    dealModel.setStatus(11);
                    dealModel.setId(DealDao.insertDeal(dealModel));

                    // The list is built in this order: product blocks, deal blocks, one block with
                    // the member row id, then each content item's blocks in display order.
                    data.addAll(productModel.getAsPDUDataBlock());
                    data.addAll(dealModel.getAsPDUDataBlock());

                    //标的成员信息
                    ProductMemberModel productMember = new ProductMemberModel
                            (
                                    0,
                                    0,
                                    LorsatoApp.getInstance(ProductPreviewActivity.this).getRoot().getMe().accountId,
                                    0,
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    0,
                                    false,
                                    true,
                                    false,
                                    1
                            );

                    // Inserts a member row for the current account. Only the new row id is sent,
                    // as a single string block, not the member's own blocks.
                    data.add(new PDUDataBlock(Long.toString(ProductMemberDao.insertProductMember(productMember))));
                    //标的描述信息
                    for (ProductContentModel dealContentModel : productContents) {
                        // Each content item gets its local row id before its blocks are added,
                        // keeping the list in the order shown on screen.
                        dealContentModel.setId(ProductContentDao.insertProductContent(dealContentModel));
                        data.addAll(dealContentModel.getAsPDUDataBlock());
                    }

                    // Both branches send the same block list; only the controller call differs
                    // between add and edit.
                    if (actionType == ProductGlobal.PRODUCT_ADD) {
                        LorsatoApp.getInstance(ProductPreviewActivity.this).getRoot().getC2SCtrl().addProduct(data);
                    } else if (actionType == ProductGlobal.PRODUCT_EDIT) {
                        LorsatoApp.getInstance(ProductPreviewActivity.this).getRoot().getC2SCtrl().editProduct(data);
                    }
                }
            }.start();
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can run more than once: from onCreate, and again when the deposit screen returns RESULT_OK.
     */
    private void getData() {
        productModel = (ProductModel) getIntent().getSerializableExtra("product_model");
        dealModel = (DealModel) getIntent().getSerializableExtra("deal_model");
        productContents = (ArrayList<ProductContentModel>) getIntent().getSerializableExtra("deal_content_list");
        actionType = getIntent().getIntExtra("product_edit_or_add", 0);

        // The views are filled only when both models arrived. In that case productContents is
        // iterated without a null check.
        if (productModel != null && dealModel != null) {
            mTitleView.setText(productModel.getTitle());

            mDealTitleView.setText(productModel.getTitle());
            // TextUtils.isEmpty covers both null and "", and either one hides the whole
            // shipping-region row.
            if (TextUtils.isEmpty(productModel.getShipRegion())) {
                mShipRegionLayout.setVisibility(View.GONE);
            } else {
                mShipRegionLayout.setVisibility(View.VISIBLE);
                mShipRegionView.setText(productModel.getShipRegion());
            }

            mRefundPolicyView.setText(productModel.getRefundPolicy());

            // The price is a decimal amount, shown in hundredths after rounding. For example, 12.5
            // becomes 1250 and 0.015 becomes 2.
            ManeyDisplayUtil.showManey(mPriceView, Math.round(dealModel.getPrice() * 100.0), this);
            mQuantityView.setText(Integer.toString(dealModel.getQuantity()));
            // The day count is derived from the deal's end time minus its start time, and 0 is
            // passed as the second format argument.
            mDaysView.setText(String.format(getString(R.string.deal_left_day) ,
                    DateFormatUtil.getDays(dealModel.getEndTime() - dealModel.getStartTime()), 0));

            if (productModel.getTitleImage() != null) {
                ImageLoaderUtil.getInstance().displayImage("file://" + productModel.getTitleImage(), mCoverView,
                        ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener(true));//封面圆角
                mImageList.add("file://" + productModel.getTitleImage());

                //显示图片大图
                mCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductPreviewActivity.this, ImagesViewActivity.class);
                        intent.putExtra("image_url", mImageList);
                        // indexOf returns the first matching entry, and the cover was added first,
                        // so this is normally index 0.
                        intent.putExtra("current_img", mImageList.indexOf("file://" + productModel.getTitleImage()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
                    }
                });
            }

            // Cleared before rebuilding, so a second getData call does not duplicate the content
            // views.
            mContentLayout.removeAllViews();
            for (int i = 0; i < productContents.size(); i ++) {
                ProductContentModel dealContentModel = productContents.get(i);
                // Type 1 is shown as text; every other type is treated as a local image path.
                if (dealContentModel.getType() == 1) {
                    addText(dealContentModel.getContent());
                } else {
                    addImg("file://" + dealContentModel.getContent());
                }
            }
        }
        // Read whether or not the models were present. Both an empty value and the literal string
        // "null" leave usableCash unchanged.
        String cashStr = SettingsDao.getValueByName("cash");
        if (!Validator.isEmpty(cashStr) && !"null".equals(cashStr)) {
            // The stored value is decrypted with the device id as key and then parsed.
            // Long.parseLong throws NumberFormatException if the decrypted text is not a whole
            // number.
            usableCash = Long.parseLong(new AESCipher().decryptString(cashStr, LorsatoApp.getInstance(this).getDeviceId_2()));
        }
    }

    /**
     * Text blocks span the full width with a 10dp top margin, 6dp extra line spacing and 14sp
     * black text.
     */
    private void addText(String textContent) {
        TextView txtView = new TextView(ProductPreviewActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DisplayUtils.dip2px(this, 10), 0, 0);
        txtView.setLayoutParams(lp);
        txtView.setText(textContent);
        txtView.setLineSpacing(DisplayUtils.dip2px(ProductPreviewActivity.this, 6), 1.0f);
        txtView.setTextSize(14);
        txtView.setTextColor(getResources().getColor(R.color.black));
        mContentLayout.addView(txtView);
    }

    private void addImg(final String imgPath) {
        ImageView imgView = new ImageView(ProductPreviewActivity.this);
        // These wrap-content params only apply until the image loads; ImgDisplayListener then
        // replaces them with screen-width params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, DisplayUtils.dip2px(ProductPreviewActivity.this, 10), 0, 0);
        imgView.setLayoutParams(lp);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Appended in content order, so the index passed to the viewer matches the order on
        // screen.
        mImageList.add(imgPath);

        //显示图片大图
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductPreviewActivity.this, ImagesViewActivity.class);
                intent.putExtra("image_url", mImageList);
                intent.putExtra("current_img", mImageList.indexOf(imgPath));
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
            }
        });
        // Passing false keeps content images from overwriting titleImageSize.
        ImageLoaderUtil.getInstance().displayImage(imgPath, imgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener(false));
        mContentLayout.addView(imgView);
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("edit_reject_product_success");//修改或修改后的上传
        filter.addAction("edit_reject_product_failed");//修改或修改后的上传
        filter.addAction("product_add_success");
        filter.addAction("product_add_failed");
        filter.addAction("product_modify_success");
        filter.addAction("product_modify_failed");

        // "deal_category_success" has no branch in MyReceiver, so it only triggers the common tail
        // that closes the progress dialog and re-enables submit.
        filter.addAction("deal_category_success");

        //会议无效
        filter.addAction("product_is_not_valid");
        filter.addAction("me_deposit_not_enough");
        mReceiver = new MyReceiver();
        // From Android 13 the RECEIVER_NOT_EXPORTED flag is used. Earlier versions instead
        // register with a permission from CommonGlobal, so only senders holding that permission
        // are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private void showProgressDialog() {
        // Created lazily and reused until stopProgressDialog clears the field. The dismiss
        // listener is therefore attached once per dialog instance.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_adding));
            mProgressDialog.setOnDialogDismissListener(new ProgressSpinnerDialog.DialogDismissListener() {
                @Override
                public void onDialogDismissListener() {
                    //取消发送的请求
                    LorsatoApp.getInstance(ProductPreviewActivity.this).getWsService().removeSendedOutC2SPDUByType(1151);
                    mSubmitView.setClickable(true);
                    //删除插入的标的
                    ProductDao.deleteProductById(localProductId);
                }
            });

        }
        mProgressDialog.show(true);
    }

    /**
     * Nulling the field after dismiss makes repeated calls harmless and forces the next
     * showProgressDialog to build a fresh dialog.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Pairs with the registration in addReceiver, which runs once per onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the meeting-invalid screen closes with CLOSE_ACTIVITY_IS_NOT_VALID, this screen
        // passes the same result up and closes too.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID) {
            //处理会议无效界面
            if (requestCode == REQ_RCD_MEETING_INVALID) {
                setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
                onBackPressed();
            }
        } else if (resultCode == RESULT_OK) {
            // Reloading through getData refreshes usableCash, and also rebuilds the content views
            // and appends the images to mImageList again.
            if (requestCode == REQ_RCD_MEETING_BALANCE_DEPOSIT) {
                //余额信息或保证金信息变更时，都需要重新获取现金信息
                getData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Also called after a successful submission, so every exit uses the same slide-out
        // animation.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Add success and rejected-edit success show the same dialog. Only the rejected-edit
            // case first deletes the locally inserted product.
            if ("product_add_success".equals(action) || "edit_reject_product_success".equals(action)) {
                if("edit_reject_product_success".equals(action)) {
                    //被拒标把本地的标删除
                    ProductDao.deleteProductById(localProductId);
                }
                stopProgressDialog();
                new CommonDialog(ProductPreviewActivity.this).setTitle(getString(R.string.success)).setMessage(getString(R.string.product_submit_success))
                        .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                // Hands back the intent that started this screen, with
                                // "add_product_success" set to true, as the result.
                                Intent intents = getIntent();
                                intents.putExtra("add_product_success", true);
                                ProductPreviewActivity.this.setResult(RESULT_OK, intents);
                                onBackPressed();
                            }
                        }).show();
            } else if ("product_add_failed".equals(action)) {
                Toast.makeText(ProductPreviewActivity.this, getString(R.string.product_create_faile), Toast.LENGTH_SHORT).show();
                // On a failed add the local product row is removed, so a retry inserts a fresh
                // one.
                ProductDao.deleteProductById(localProductId);
            } else if ("edit_reject_product_failed".equals(action)) {
                Toast.makeText(ProductPreviewActivity.this, getString(R.string.product_edit_faile), Toast.LENGTH_SHORT).show();
                ProductDao.deleteProductById(localProductId);
            } else if ("product_is_not_valid".equals(action)) {
                // Reacts only while this screen is the current one, so a background instance does
                // not open the meeting-invalid screen.
                if (LorsatoApp.currentActivity == ProductPreviewActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductPreviewActivity.this,MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);//标的活动返回
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid,REQ_RCD_MEETING_INVALID);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if ("me_deposit_not_enough".equals(action)) {
                Toast.makeText(ProductPreviewActivity.this, getString(R.string.deposit_not_enough), Toast.LENGTH_SHORT).show();
            } else if ("product_modify_success".equals(action)) {//修改成功
                // The progress dialog is closed before the success dialog is shown. The common
                // tail below then finds the field null and does nothing more.
                stopProgressDialog();

                new CommonDialog(ProductPreviewActivity.this).setTitle(getString(R.string.success))
                        .setMessage(getString(R.string.product_edit_msg_content))
                        .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                ProductPreviewActivity.this.setResult(RESULT_OK);
                                onBackPressed();
                            }
                        }).show();
            } else if ("product_modify_failed".equals(action)) {
                Toast.makeText(ProductPreviewActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Runs after every action handled here, so the spinner is closed and submit re-enabled
            // whatever the outcome.
            stopProgressDialog();
            mSubmitView.setClickable(true);
        }
    }

    /**
     * Scales a loaded image to screen width. With isTitleImage set, it also records the cover's
     * original pixel size for submit().
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        private boolean isTitleImage;//是否是标的封面图片

        ImgDisplayListener(boolean isTitleImage) {
            this.isTitleImage = isTitleImage;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The size is read from the loaded bitmap before any scaling, so titleImageSize holds
            // the decoded dimensions.
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();

            if (isTitleImage) {
                titleImageSize = width + "x" + height;
            }

            float screenWidth = Common.getScreenWidth(ProductPreviewActivity.this);
            // The scale makes the width match the screen. For example, a 1080px screen and a
            // 540x400 image give a rate of 2.0 and a 1080x800 view.
            float scaleRate = screenWidth / width;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate); // 长和宽放大缩小的比例
            // Creates a scaled copy with bilinear filtering, using the same rate on both axes so
            // the aspect ratio is kept.
            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);

            ((ImageView) view).setImageBitmap(bitmap);

            // Replaces the params set in addImg, including the 10dp top margin, with exact
            // screen-width params.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth, (int) (height * scaleRate));
            // This bottom margin of 20 is in raw pixels, unlike the dip2px margins used in addText
            // and addImg.
            lp.setMargins(0, 0, 0, 20);
            view.setLayoutParams(lp);
        }
    }
}
