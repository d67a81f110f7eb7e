/*
 * Renders a shipping-progress bar from the layout ship_status_view, with a left, a middle and a
 * right segment, for either one deal member or the deal as a whole. The constructor inflates the
 * layout and caches the segment views. setData stores both models and redraws at once. A member's
 * ship status, when a member is given, takes precedence over the deal's status. Any status not
 * handled hides the whole bar.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;

public class ShipStatusView extends LinearLayout {

    /**
     * Ship status codes, compared with DealMemberModel.getShipStatus(); 0 or any value outside 1
     * to 5 hides the bar.
     */
    public static final byte CLOSED_NOT_APPLICABLE = 0;
    public static final byte CLOSED_WAIT_SHIPPING = 1;
    public static final byte CLOSED_SHIPPED = 2;
    public static final byte CLOSED_RECEIVED = 3;
    public static final byte CLOSED_REJECTED = 4;
    public static final byte CLOSED_REFUNDED = 5;

    private TextView mShip1View;
    private TextView mShip2View;
    private TextView mShip3View;
    private LinearLayout mShipLayout;
    private DealModel dealModel;
    private DealMemberModel dealMemberModel;


    /**
     * Deal status codes, compared with DealModel.getStatus(); only 42 and 43 show the bar, so for
     * example 20 (open) hides it.
     */
    public static final byte STATUS_LOCKED = 30;    //  锁定（满员）

    public static final byte STATUS_OPEN = 20;          //  开团  （开团中）

    public static final byte STATUS_REVIEW = 11;   		//审核
    public static final byte STATUS_REJECTED = 12;   	//审核拒绝


    public static final byte STATUS_CLOSED_FAILED = 41;        //开团失败,待转账

    public static final byte STATUS_CLOSED_SUCCESS_SHPPING = 42;      //待发货

    public static final byte STATUS_CLOSED_SUCCESS_FINISHED = 43;      //成功,完成

    /**
     * Inflating with this as root attaches the layout's children directly to this view, so
     * initView must run afterwards to find them.
     */
    public ShipStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ship_status_view, this);
        initView();
    }

    private void initView() {
        mShipLayout = (LinearLayout) findViewById(R.id.ll_ship);
        mShip1View = (TextView) findViewById(R.id.tv_ship1);
        mShip2View = (TextView) findViewById(R.id.tv_ship2);
        mShip3View = (TextView) findViewById(R.id.tv_ship3);
    }

    /**
     * Each call overwrites both models and redraws, so the view can be rebound when it is reused.
     */
    public void setData(DealModel dealModel, DealMemberModel dealMemberModel) {
        this.dealModel = dealModel;
        this.dealMemberModel = dealMemberModel;
        setData2View();
    }

    private void setData2View() {
        if (dealMemberModel != null) {
            int shipStatus = dealMemberModel.getShipStatus();
            //团成功待发货状态
            if (shipStatus == CLOSED_WAIT_SHIPPING) {
                // Every shown branch sets visibility and all segment styles explicitly, because an
                // earlier call may have left the bar GONE or in another style.
                mShipLayout.setVisibility(VISIBLE);
                mShip1View.setBackgroundResource(R.drawable.ship_status_left_style);
                // The middle segment is made visible again because the deal-only branches set it
                // GONE.
                mShip2View.setVisibility(VISIBLE);
                mShip2View.setBackgroundColor(getResources().getColor(R.color.gray));
                mShip3View.setBackgroundResource(R.drawable.ship_status_right_normal_style);
            }
            //已发货和已拒绝状态
            else if (shipStatus == CLOSED_SHIPPED || shipStatus == CLOSED_REJECTED) {
                mShipLayout.setVisibility(VISIBLE);
                mShip1View.setBackgroundResource(R.drawable.ship_status_left_style);
                mShip2View.setVisibility(VISIBLE);
                mShip2View.setBackgroundColor(getResources().getColor(R.color.green_dark));
                mShip3View.setBackgroundResource(R.drawable.ship_status_right_normal_style);
            }
            //已签收和已退款状态
            else if (shipStatus == CLOSED_RECEIVED || shipStatus == CLOSED_REFUNDED) {
                mShipLayout.setVisibility(VISIBLE);
                mShip1View.setBackgroundResource(R.drawable.ship_status_left_style);
                mShip2View.setVisibility(VISIBLE);
                mShip2View.setBackgroundColor(getResources().getColor(R.color.green_dark));
                mShip3View.setBackgroundResource(R.drawable.ship_status_right_complete_style);
            } else {
                mShipLayout.setVisibility(GONE);
            }
        }
        //没有参团信息,则根据状态显示进度条
        else {
            // dealModel is read only here, when there is no member, so in that case it must be
            // non-null.
            int status = dealModel.getStatus();
            //待发货
            if(status == STATUS_CLOSED_SUCCESS_SHPPING){
                mShipLayout.setVisibility(VISIBLE);
                mShip1View.setBackgroundResource(R.drawable.ship_status_left_style);
                // Without member data the bar has two segments, since the middle one is hidden.
                mShip2View.setVisibility(GONE);
                mShip3View.setBackgroundResource(R.drawable.ship_status_right_normal_style);
            }
            //团已结束
            else if (status == STATUS_CLOSED_SUCCESS_FINISHED){
                mShipLayout.setVisibility(VISIBLE);
                mShip1View.setBackgroundResource(R.drawable.ship_status_left_style);
                mShip2View.setVisibility(GONE);
                mShip3View.setBackgroundResource(R.drawable.ship_status_right_complete_style);
            }
            else{
                mShipLayout.setVisibility(GONE);
            }
        }
    }
}
