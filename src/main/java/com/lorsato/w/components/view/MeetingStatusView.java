/*
 * Shows a meeting's price, referral bonus, head counts, ticket flag and status line in an inflated
 * layout, and opens a referral bonus dialog that can start a share screen. Callers hand in the
 * models through setData, which stores them and redraws every child view at once. The click
 * listener on the bonus row reads those stored models later, when the dialog is built. So the
 * dialog always uses the models from the most recent setData call.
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
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

public class MeetingStatusView extends LinearLayout {
    /**
     * Kept from the constructor for string lookups, money formatting and building the dialog.
     */
    private Context context;

    /**
     * Status codes compared against meetingModel.getStatus(); only STATUS_OPEN and
     * STATUS_INSESSION allow the bonus row.
     */
    public static final byte STATUS_REVIEW = 11;
    public static final byte STATUS_REJECTED = 12;
    public static final byte STATUS_OPEN = 20;
    public static final byte STATUS_INSESSION = 25;
    public static final byte STATUS_CLOSED_SUCCESS =31;
    public static final byte STATUS_CLOSED_CANCEL =32;

    private ImageView mStatusView;
    private TextView mPriceView;
    private TextView mPriceDeleteView;
    private TextView mParticipantCountView;
    private TextView mAllCountView;
    private TextView mStatusInfoView;
    private TextView mIsParticipantView;
    private TextView mBonusView;
    private LinearLayout mReferralBonusLayout;

    private MeetingModel meetingModel;
    private MeetingMemberModel meetingMemberModel;
    /**
     * Third condition for the bonus row, on top of a positive bonus and an open or in-session
     * status.
     */
    private boolean bShowBonus = false;//判断是否显示奖励提示
    /**
     * Inflates meeting_status_view into this layout, then looks up the child views. This is the
     * XML-inflation constructor; the fields set in initView are used only after it has run.
     */
    public MeetingStatusView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.meeting_status_view, this);
        initView();
    }

    private void initView() {
        mPriceView = (TextView)findViewById(R.id.tv_meeting_price);
        mPriceDeleteView = (TextView)findViewById(R.id.tv_meeting_price_delete);
        mPriceDeleteView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mBonusView = (TextView)findViewById(R.id.tv_referral_bonus);
        mParticipantCountView = (TextView)findViewById(R.id.tv_meeting_paid_participant);
        mAllCountView = (TextView)findViewById(R.id.tv_meeting_participant);
        mIsParticipantView = (TextView)findViewById(R.id.tv_is_participant);
        mStatusInfoView = (TextView)findViewById(R.id.tv_meeting_status_info);
        mStatusView = (ImageView)findViewById(R.id.iv_meeting_status);
        mReferralBonusLayout = (LinearLayout)findViewById(R.id.ll_referral_bonus);

    }


    /**
     * Stores the models and redraws at once. meetingModel must not be null because setData2View
     * reads it straight away, while meetingMemberModel may be null and then counts as level 1 with
     * no tickets.
     */
    public void setData(MeetingModel meetingModel, MeetingMemberModel meetingMemberModel, boolean bShowBonus){
        this.meetingModel = meetingModel;
        this.meetingMemberModel = meetingMemberModel;
        this.bShowBonus = bShowBonus;
        setData2View();
    }

    private void setData2View(){
        int nStatus = meetingModel.getStatus();
        // With no member model the level stays 1, so the plain price is shown.
        int level = 1;
        if(meetingMemberModel != null){
            level = meetingMemberModel.getLevel();
        }
        //价格
        mPriceDeleteView.setVisibility(GONE);
        if(meetingModel.getBonus() > 0 && (nStatus == STATUS_INSESSION || nStatus == STATUS_OPEN) && bShowBonus) {
            // A bonus of 10.0 gives 10 / 4.0 * 100.0 = 250 after rounding, which ManeyDisplayUtil
            // then formats.
            mBonusView.setText(String.format(getResources().getString(R.string.referral_bonus), ManeyDisplayUtil.getManey(Math.round(meetingModel.getBonus() / 4.0 * 100.0))));
            mReferralBonusLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReferralBonusDialog();
                }
            });
            mReferralBonusLayout.setVisibility(VISIBLE);
            // A member above level 1 sees the list price crossed out next to getPriceNew for that
            // member; both are scaled by 100 and rounded.
            if(level > 1){
                mPriceDeleteView.setVisibility(VISIBLE);
                ManeyDisplayUtil.showManey(mPriceDeleteView, Math.round(meetingModel.getPrice() * 100.0), context);
                ManeyDisplayUtil.showManey(mPriceView, Math.round(meetingModel.getPriceNew(meetingMemberModel) * 100.0), context);
            }else{
                // An exact 0.0 price shows the free label instead of an amount.
                if (meetingModel.getPrice() == 0.0) {
                    mPriceView.setText(context.getString(R.string.meeting_free));
                } else {
                    ManeyDisplayUtil.showManey(mPriceView, Math.round(meetingModel.getPrice() * 100.0), context);
                }
            }
        }
        else {

            mReferralBonusLayout.setVisibility(GONE);
            if (meetingModel.getPrice() == 0.0) {
                mPriceView.setText(context.getString(R.string.meeting_free));
            } else {
                ManeyDisplayUtil.showManey(mPriceView, Math.round(meetingModel.getPrice() * 100.0), context);
            }
        }
        //报名人数
        mParticipantCountView.setText(Integer.toString(meetingModel.getParticipantedCount()));
        //总参加人数
        if(meetingModel.getMaxParticipants() == 0){
            mAllCountView.setText(context.getString(R.string.meeting_unlimited));
        }else{
            mAllCountView.setText(Integer.toString(meetingModel.getMaxParticipants()));
        }

        //是否已经购票
        if(meetingMemberModel != null && meetingMemberModel.getNumBought() > 0){
            mIsParticipantView.setVisibility(VISIBLE);
        }else{
            mIsParticipantView.setVisibility(GONE);
        }
        //活动状态
        long time = System.currentTimeMillis() / 60000 * 60000;
        // A status outside the six constants matches no case and leaves the icon and status text
        // as an earlier call left them.
        switch (nStatus){
            case STATUS_REJECTED:
                mStatusView.setVisibility(GONE);
                mStatusInfoView.setText(context.getString(R.string.meeting_status_reject));
                break;
            // Review is the only status that shows the status icon.
            case STATUS_REVIEW:
                mStatusView.setVisibility(VISIBLE);
                mStatusInfoView.setText(context.getString(R.string.meeting_status_review));
                break;
            case STATUS_OPEN:
                mStatusView.setVisibility(GONE);
                // While the close time is still ahead, the remaining time is shown; otherwise open
                // meetings show RSVP closed and in-session ones show in session.
                if(meetingModel.getTimeClose() > time){
                    mStatusInfoView.setText(DateFormatUtil.getMeetingLeftTime(context, meetingModel.getTimeClose() - time));
                }else{
                    mStatusInfoView.setText(context.getString(R.string.meeting_status_rsvp_close));
                }
                break;
            case STATUS_INSESSION:
                mStatusView.setVisibility(GONE);
                if(meetingModel.getTimeClose() > time){
                    mStatusInfoView.setText(DateFormatUtil.getMeetingLeftTime(context, meetingModel.getTimeClose() - time));
                }else{
                    mStatusInfoView.setText(context.getString(R.string.meeting_status_in_session));
                }
                break;
            case STATUS_CLOSED_SUCCESS:
                mStatusView.setVisibility(GONE);
                mStatusInfoView.setText(context.getString(R.string.meeting_status_finish));
                break;
            case STATUS_CLOSED_CANCEL:
                mStatusView.setVisibility(GONE);
                mStatusInfoView.setText(context.getString(R.string.meeting_status_cancel));
                break;
        }
    }


    /**
     * Builds the bonus explanation from the stored models. A missing member, or a member with no
     * tickets, is treated as one ticket so the total never multiplies by zero.
     */
    private void showReferralBonusDialog(){
        int nQuantity = 1;
        if(meetingMemberModel != null) {
            nQuantity = meetingMemberModel.getNumBought();
            if(nQuantity == 0){
                nQuantity = 1;
            }
        }
        int level = 1;
        if(meetingMemberModel != null) {
            level = meetingMemberModel.getLevel();
        }
        long gap = 0;
        if(level > 1){
            // For members above level 1, gap is their price minus the list price, in hundredths.
            // The cast truncates toward zero, e.g. 48.0 vs 50.0 gives 4800 - 5000 = -200.
            gap = (long)(meetingModel.getPriceNew(meetingMemberModel) * 100.0 - meetingModel.getPrice() * 100.0);
        }

        // The first two arguments are the quarter bonus. The third is quantity * (half bonus +
        // gap); with bonus 10, gap -200 and 2 tickets that is 2 * (500 - 200) = 600.
        String msg = String.format(getResources().getString(R.string.meeting_referral_bonus_dialog_msg), ManeyDisplayUtil.getManey(Math.round(meetingModel.getBonus() / 4.0 * 100.0)),
                ManeyDisplayUtil.getManey(Math.round(meetingModel.getBonus() / 4.0 * 100.0)), ManeyDisplayUtil.getManey(nQuantity * (Math.round(meetingModel.getBonus() / 2.0 * 100.0) + gap)));
        new CommonDialog(context).setClose(null).setTitle(getResources().getString(R.string.referral_bonus_dialog_title)).setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.referral_bonus_share), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // The share screen is started from LorsatoApp.currentActivity rather than
                        // this view's context, and that activity also gets the slide transition.
                        Intent intent = new Intent(LorsatoApp.currentActivity, ShareActivity.class);
                        String image = AvatarUtil.getShareMeetingTitleImageUrl(meetingModel.getMeetingId(), meetingModel.getTitleImageVersion());
                        String date = DateFormatUtil.getDateTime(meetingModel.getTimeStart(), getResources().getString(R.string.meeting_share_date_format), context);
                        String content = String.format(getResources().getString(R.string.chat_group_share_meeting_content), date, meetingModel.getAddress());
                        // Same quantity rule as above: at least 1, otherwise the bought count.
                        int quantity = 1;
                        if(meetingMemberModel != null && meetingMemberModel.getNumBought() > 0){
                            quantity = meetingMemberModel.getNumBought();
                        }
                        // Packs the meeting fields with the "meeting" type under the "share_model"
                        // extra read by ShareActivity.
                        ShareModel shareModel = new ShareModel("meeting", meetingModel.getMeetingId(), meetingModel.getTitle(),
                                content, image, 2, meetingModel.getTimeStart(), meetingModel.getAddress(), meetingModel.getBonus(), quantity);
                        intent.putExtra("share_model", shareModel);
                        LorsatoApp.currentActivity.startActivity(intent);
                        LorsatoApp.currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }).show();
    }
}
