/*
 * Binds a shared list of CommunicationModel feedback messages to rows of an AbsListView. Each
 * row's layout comes from the message's msgType: incoming or outgoing text, image, text with
 * image, or a shared product or meeting card. Views are cached in holder objects stored as view
 * tags. getView inflates or reuses a row, shows or hides the time line, sets the self avatar and
 * send state on outgoing rows, then fills the content and tags sub-views so the click listeners
 * and the send-status methods can find the row's position, content type and local message id. The
 * list view is captured on the first getView call, and the public status methods need it.
 */
package com.lorsato.w.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.CommunicationViewActivity;
import com.lorsato.w.activity.FeedbackPhotoViewPagerActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.model.WaitingFeedbackModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.services.FeedbackMsgQueueManager;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recycling is safe only because getItemViewType returns msgType, so a reused convertView always
 * carries the holder type that getView casts its tag to.
 */
public class FeedbackViewAdapter extends BaseAdapter {

    /**
     * Kept by reference from the constructor, so callers must call notifyDataSetChanged after
     * changing it. The retry listener searches it, and the photo pager receives all of it.
     */
    private ArrayList<CommunicationModel> data;
    private Context context;
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    /**
     * Set from getView's parent on the first call. The three changeSendStatus methods walk its
     * attached children, so they must not run before at least one row has been bound.
     */
    private AbsListView absLv;

    private ImgDisplayListener displayListener;

    /**
     * Circle-view options used only for the self avatar on outgoing rows.
     */
    private DisplayImageOptions avatarOptions;

    /**
     * Pattern, link scheme and transform filter are built once in the constructor and used
     * together by extractUrl2Link on incoming and outgoing plain-text rows.
     */
    private Pattern urlPattern = null;
    private String mentionsScheme = null;
    private MyTransformFilter myTransformFilter = null;

    /**
     * Built once in the constructor from the logged-in account's id and avatar version, so an
     * avatar change after construction is not picked up. Every outgoing row shows this image,
     * whatever the entity's account id.
     */
    private String selfAvatarUri;

    //发送失败后再次重试发送
    private View.OnClickListener sendFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fail icon's tag is a SendFailImgViewHolder whose waitingMsgModel getView refills
            // each time the row binds in the SEND_FAIL state. Only that model's local id is
            // compared here, and a null model does nothing.
            if(v instanceof ImageView && v.getTag() instanceof SendFailImgViewHolder) {
                // Linear scan that stops at the first entry with the same local id, so only the
                // first of any duplicates is marked as sending.
                for (CommunicationModel entity : data) {
                    if(((SendFailImgViewHolder) v.getTag()).waitingMsgModel != null
                            && ((SendFailImgViewHolder) v.getTag()).waitingMsgModel.getLocalMsgId() == entity.getLocalChatMsgId()) {
                        // Updating the model as well as the view means a later rebind of this row
                        // shows the spinner instead of the fail icon again.
                        entity.setSuccess(MeGlobal.COMMUNICATION_SENDING);
                        FeedbackMsgQueueManager.getInstance().addMsg(((SendFailImgViewHolder) v.getTag()).waitingMsgModel);//重新放入发送队列
                        // Flips the visible row in place instead of rebinding the whole list.
                        changeSendStatusFromFailToSending(entity.getLocalChatMsgId());
                        break;
                    }
                }
            }
        }
    };

    /**
     * Handles two kinds of tagged views. An image content view opens the photo pager. A
     * shared-object bubble opens the product or meeting screen for the operator id of the entry at
     * the tagged position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( v instanceof ImageView && v.getTag() instanceof SubViewPropertyHolder){
                Intent intent = new Intent();
                intent.setClass(context, FeedbackPhotoViewPagerActivity.class);
                SubViewPropertyHolder holder = (SubViewPropertyHolder) v.getTag();
                // The pager gets the row index and the whole list, not the image uri stored in the
                // tag.
                intent.putExtra("position", holder.position);
                // Passed through the ArrayList (Serializable) overload of putExtra, so every
                // CommunicationModel in the list must itself be serializable for the intent to be
                // delivered.
                intent.putExtra("mDataArrays", data);
                context.startActivity(intent);
            }
            else if(v instanceof LinearLayout && v.getTag() instanceof SubViewPropertyHolder){
                SubViewPropertyHolder holder = (SubViewPropertyHolder) v.getTag();
                int msgContentType = holder.msgContentType;
                int position;
                Intent intent;
                // Any other content type on a clickable bubble is ignored.
                switch (msgContentType) {
                    case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                        intent = new Intent();
                        position = holder.position;
                        // The position comes from the tag set at bind time and indexes into data
                        // when the tap happens.
                        intent.putExtra("product_id", data.get(position).getOperatorId());
                        intent.setClass(context, ProductViewActivity.class);
                        context.startActivity(intent);
                        ((CommunicationViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                        intent = new Intent();
                        position = holder.position;
                        intent.putExtra("meeting_id", data.get(position).getOperatorId());
                        intent.setClass(context, MeetingViewActivity.class);
                        context.startActivity(intent);
                        ((CommunicationViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                }
            }
        }
    };

    /**
     * Passed as the last argument to Common.getChatLineTime for every time line; no shown code
     * changes it from true.
     */
    private boolean timeNeedSecond = true;

    /**
     * Needs LorsatoApp's root to hold the current account, because the self avatar URI is read
     * from it right away.
     */
    public FeedbackViewAdapter(Context context, ArrayList<CommunicationModel> data) {
        super();

        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(this.context);

        avatarOptions = ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView();

        selfAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(LorsatoApp.getInstance().getRoot().getMe().accountId,
                LorsatoApp.getInstance().getRoot().getMe().accountInfo.getAvatarVersion());

        urlPattern = Pattern.compile("(((http\\:\\/\\/)|(https\\:\\/\\/)|(www\\.)|(WWW\\.))[a-zA-Z0-9_\\.]+)");
        mentionsScheme = String.format("%s/?%s=", "com.lorsato.w://message_private_url", "uid");

        myTransformFilter = new MyTransformFilter();
    }

    @Override
    public int getCount() {
        // Reads the shared list directly, so the count reflects any change to data at the time the
        // list asks for it.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires getItemViewType to return values in 0 to count-1, so every msgType
        // in data must be below this constant.
        return MeGlobal.COMMUNICATION_LAYOUT_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Using msgType, rather than msgContentType, ensures a recycled row was inflated for the
        // same bubble side and kind.
        CommunicationModel entity = data.get(position);
        return entity.getMsgType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured only once; a later call with a different parent does not replace it.
        if (absLv == null && parent instanceof AbsListView) {
            absLv = (AbsListView) parent;
        }

        CommunicationModel entity = data.get(position);
        int msgType = entity.getMsgType();
        int msgContentType = entity.getMsgContentType();

        TxtViewHolder txtViewHolder = null;
        ImgViewHolder imgViewHolder = null;
        TxtImgViewHolder txtImgViewHolder = null;
        SharedObjHolder sharedObjHolder = null;

        // Only the msgType values handled below get a layout. COM types use the left layouts and
        // TO types the right layouts, and only the right layouts supply the sending spinner and
        // fail icon.
        if (convertView == null) {
            switch (msgType) {
                case MeGlobal.COMMUNICATION_COM_TXT_MSG:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_txt_left, parent, false);
                    txtViewHolder = new TxtViewHolder();
                    txtViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    txtViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    txtViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    convertView.setTag(txtViewHolder);
                    break;
                case MeGlobal.COMMUNICATION_COM_IMG_MSG:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_img_left, parent, false);
                    imgViewHolder = new ImgViewHolder();
                    imgViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    imgViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    imgViewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_chatPicContent);
                    convertView.setTag(imgViewHolder);
                    break;
                case MeGlobal.COMMUNICATION_COM_TXT_IMG_MSG:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_txtimg_left, parent, false);
                    txtImgViewHolder = new TxtImgViewHolder();
                    txtImgViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    txtImgViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    txtImgViewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
                    txtImgViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(txtImgViewHolder);
                    break;
                case MeGlobal.COMMUNICATION_TO_TXT_MSG:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_txt_right, parent, false);
                    txtViewHolder = new TxtViewHolder();
                    txtViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    txtViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    txtViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    txtViewHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
                    txtViewHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
                    convertView.setTag(txtViewHolder);
                    break;
                case MeGlobal.COMMUNICATION_TO_IMG_MSG:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_img_right, parent, false);
                    imgViewHolder = new ImgViewHolder();
                    imgViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    imgViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    imgViewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_chatPicContent);
                    imgViewHolder.sendingStatus = (ProgressBar) convertView.findViewById(R.id.iv_sendingIndicator);
                    imgViewHolder.ivSendFail = (ImageView) convertView.findViewById(R.id.iv_sendFailMsg);
                    convertView.setTag(imgViewHolder);
                    break;
                // Shared products and meetings share one card layout and holder and differ only in
                // how the content is filled.
                case MeGlobal.COMMUNICATION_COM_REFER_PRODUCT:
                case MeGlobal.COMMUNICATION_COM_REFER_MEETING:
                    convertView = mInflater.inflate(R.layout.feedback_msg_item_object_left, parent, false);
                    sharedObjHolder = new SharedObjHolder();
                    sharedObjHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    sharedObjHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                    sharedObjHolder.ivSharedImg = (ImageView) convertView.findViewById(R.id.iv_imgContent);
                    sharedObjHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                    sharedObjHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    sharedObjHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.bubbleLayout);
                    convertView.setTag(sharedObjHolder);
                    break;
            }

            //发送失败图标及ImageView的OnClick事件
            switch (msgType) {
                // Only outgoing rows get the retry listener and the tag objects. These are created
                // once per inflated row and refilled on each bind.
                case MeGlobal.COMMUNICATION_TO_TXT_MSG:
                    txtViewHolder.ivSendFail.setOnClickListener(sendFailClickListener);
                    txtViewHolder.ivSendFail.setTag(new SendFailImgViewHolder());
                    txtViewHolder.avatarView.setTag(new AvatarViewHolder());
                    break;
                case MeGlobal.COMMUNICATION_TO_IMG_MSG:
                    imgViewHolder.ivSendFail.setOnClickListener(sendFailClickListener);
                    imgViewHolder.ivSendFail.setTag(new SendFailImgViewHolder());
                    imgViewHolder.avatarView.setTag(new AvatarViewHolder());
                    imgViewHolder.ivContent.setOnClickListener(clickListener);
                    break;
            }

            //图片及SharedObject LinearLayout的OnClick事件
            switch (msgContentType) {
                // Both incoming and outgoing image rows reach this case, which relies on an IMG
                // content type always arriving with an image msgType so that imgViewHolder is set.
                case MeGlobal.COMMUNICATION_TYPE_IMG:
                    imgViewHolder.ivContent.setOnClickListener(clickListener);
                    break;
                case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                    sharedObjHolder.bubbleLayout.setOnClickListener(clickListener);
                    break;
            }
        } else {
            // A recycled row's holder is picked by content type. This works only while
            // msgContentType agrees with the msgType the view was inflated for.
            switch (msgContentType) {
                case MeGlobal.COMMUNICATION_TYPE_TXT:
                    txtViewHolder = (TxtViewHolder) convertView.getTag();
                    break;
                case MeGlobal.COMMUNICATION_TYPE_IMG:
                    imgViewHolder = (ImgViewHolder) convertView.getTag();
                    break;
                case MeGlobal.COMMUNICATION_TYPE_TXT_IMG:
                    txtImgViewHolder = (TxtImgViewHolder) convertView.getTag();
                    break;
                case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                    sharedObjHolder = (SharedObjHolder) convertView.getTag();
                    break;
            }
        }

        //根据needShowTime判断是否显示时间
        if (entity.getNeedShowTime() == MeGlobal.COMMUNICATION_NEED_SHOWTIME) {
            switch (msgContentType) {
                case MeGlobal.COMMUNICATION_TYPE_TXT:
                    txtViewHolder = (TxtViewHolder) convertView.getTag();
                    txtViewHolder.tvSendTime.setVisibility(View.VISIBLE);
                    txtViewHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm:ss", timeNeedSecond));
                    break;
                case MeGlobal.COMMUNICATION_TYPE_IMG:
                    imgViewHolder = (ImgViewHolder) convertView.getTag();
                    imgViewHolder.tvSendTime.setVisibility(View.VISIBLE);
                    imgViewHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm:ss", timeNeedSecond));
                    break;
                case MeGlobal.COMMUNICATION_TYPE_TXT_IMG:
                    txtImgViewHolder = (TxtImgViewHolder) convertView.getTag();
                    txtImgViewHolder.tvSendTime.setVisibility(View.VISIBLE);
                    txtImgViewHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm:ss", timeNeedSecond));
                    break;
                case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                    sharedObjHolder = (SharedObjHolder) convertView.getTag();
                    sharedObjHolder.tvSendTime.setVisibility(View.VISIBLE);
                    sharedObjHolder.tvSendTime.setText(Common.getChatLineTime(entity.getTime(), "HH:mm:ss", timeNeedSecond));
                    break;
            }
        } else {
            switch (msgContentType) {
                case MeGlobal.COMMUNICATION_TYPE_TXT:
                    txtViewHolder = (TxtViewHolder) convertView.getTag();
                    txtViewHolder.tvSendTime.setVisibility(View.GONE);
                    break;
                case MeGlobal.COMMUNICATION_TYPE_IMG:
                    imgViewHolder = (ImgViewHolder) convertView.getTag();
                    imgViewHolder.tvSendTime.setVisibility(View.GONE);
                    break;
                case MeGlobal.COMMUNICATION_TYPE_TXT_IMG:
                    txtImgViewHolder = (TxtImgViewHolder) convertView.getTag();
                    txtImgViewHolder.tvSendTime.setVisibility(View.GONE);
                    break;
                case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                    sharedObjHolder = (SharedObjHolder) convertView.getTag();
                    sharedObjHolder.tvSendTime.setVisibility(View.GONE);
                    break;
            }
        }

        //设置头像和发送状态
        AvatarViewHolder avatarViewHolder = new AvatarViewHolder();
        avatarViewHolder.accountId = entity.getAccountId();
        // Incoming rows are not touched here. Outgoing rows always get the self avatar and a send
        // indicator.
        switch (msgType) {
            case MeGlobal.COMMUNICATION_TO_TXT_MSG:
                ImageLoaderUtil.getForeverSaveInstance().displayImage(selfAvatarUri, txtViewHolder.avatarView, avatarOptions);
                // SEND_FAIL shows the fail icon, SENDING shows the spinner, and SUCCESS or any
                // other value shows neither. Both views are set in every branch because the row
                // may be recycled from another state.
                switch (entity.getSuccess()) {
                    case MeGlobal.COMMUNICATION_SEND_FAIL:
                        txtViewHolder.sendingStatus.setVisibility(View.GONE);
                        txtViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder)txtViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingFeedbackModel(MeGlobal.COMMUNICATION_TYPE_TXT,
                                entity.getLocalChatMsgId(), entity.getText());
                        break;
                    case MeGlobal.COMMUNICATION_SEND_SUCCESS:
                        txtViewHolder.sendingStatus.setVisibility(View.GONE);
                        txtViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    case MeGlobal.COMMUNICATION_SENDING:
                        txtViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        txtViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    default:
                        txtViewHolder.sendingStatus.setVisibility(View.GONE);
                        txtViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                }
                ((AvatarViewHolder)txtViewHolder.avatarView.getTag()).accountId = entity.getAccountId();
                break;
            case MeGlobal.COMMUNICATION_TO_IMG_MSG:
                ImageLoaderUtil.getInstance().displayImage(selfAvatarUri, imgViewHolder.avatarView, avatarOptions);
                switch (entity.getSuccess()) {
                    case MeGlobal.COMMUNICATION_SEND_FAIL:
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder)imgViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingFeedbackModel(MeGlobal.COMMUNICATION_TYPE_IMG,
                                entity.getLocalChatMsgId(), entity.getFilePath());
                        break;
                    case MeGlobal.COMMUNICATION_SEND_SUCCESS:
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    case MeGlobal.COMMUNICATION_SENDING:
                        imgViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        imgViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                    default:
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.GONE);
                        break;
                }
                ((AvatarViewHolder)imgViewHolder.avatarView.getTag()).accountId = entity.getAccountId();
                break;
        }

        // Content is filled by content type. The tags set here are what the click listener and the
        // status methods later read.
        switch (entity.getMsgContentType()) {
            case MeGlobal.COMMUNICATION_TYPE_TXT:
                // The status methods find a text row by the local id stored in this tag on
                // tvContent.
                SubViewPropertyHolder txtSubHolder = new SubViewPropertyHolder();
                txtSubHolder.position = position;
                txtSubHolder.msgContentType = MeGlobal.COMMUNICATION_TYPE_TXT;
                txtSubHolder.localChatMsgId = entity.getLocalChatMsgId();
                txtViewHolder.tvContent.setTag(txtSubHolder);

                // Raw UTF-8 bytes take precedence over getText and are shown without link
                // detection. UTF-8 is required on every Java platform, so the catch is not reached
                // in practice.
                if (entity.getMsgContent() != null) {
                    try {
                        String msgContentTxt = new String(entity.getMsgContent(), "UTF-8");
                        txtViewHolder.tvContent.setText(msgContentTxt);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (entity.getText() != null) {
                        txtViewHolder.tvContent.setText(entity.getText());

                        // Runs after setText because Linkify scans the text the view currently
                        // holds.
                        extractUrl2Link(txtViewHolder.tvContent);
                    }
                }
                break;
            case MeGlobal.COMMUNICATION_TYPE_IMG:
                String picFilePath = entity.getFilePath();
                if (!TextUtils.isEmpty(picFilePath)) {
                    String uri = Common.getImageUrl(picFilePath);

                    // The entity's width and height go straight into the layout params, so they
                    // are raw pixels, not dp.
                    ViewGroup.LayoutParams ivParams = imgViewHolder.ivContent.getLayoutParams();
                    ivParams.height = entity.getPicHeight();
                    ivParams.width = entity.getPicWidth();
                    imgViewHolder.ivContent.setLayoutParams(ivParams);

                    // Clearing first keeps a recycled view from showing the previous message's
                    // picture while the new one loads.
                    imgViewHolder.ivContent.setImageDrawable(null);
                    ImageLoaderUtil.getInstance().displayImage(uri, imgViewHolder.ivContent,
                            ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), displayListener);
                }

                // The tag is set even when the path is empty, so a tap still opens the pager at
                // this position. Its uri field holds the raw path, not the resolved URL.
                SubViewPropertyHolder picSubHolder = new SubViewPropertyHolder();
                picSubHolder.uri = picFilePath;
                picSubHolder.position = position;
                picSubHolder.msgContentType = MeGlobal.COMMUNICATION_TYPE_IMG;
                picSubHolder.localChatMsgId = entity.getLocalChatMsgId();
                imgViewHolder.ivContent.setTag(picSubHolder);
                break;
            case MeGlobal.COMMUNICATION_TYPE_TXT_IMG:
                // Text-with-image rows get no link detection, tag or click handling.
                txtImgViewHolder.tvContent.setText(entity.getText());

                String imgFilePath = entity.getFilePath();
                if (!TextUtils.isEmpty(imgFilePath)) {
                    String uri = Common.getImageUrl(imgFilePath);
                    ImageLoaderUtil.getInstance().displayImage(uri, txtImgViewHolder.ivContent, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
                            displayListener);
                }
                break;
            case MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT:
                String shareTitle = entity.getWebTitle();
                // The resource string is formatted with the web title. A null title is formatted
                // as the text "null".
                shareTitle = String.format(context.getResources().getString(R.string.chat_shared_purchase), shareTitle);
                // The bonus float goes through Float.toString before CommonService.changeYuan2Fen,
                // so 1.5f is passed as "1.5".
                ChatService.addImgToTxtView(context, sharedObjHolder.tvTitle,
                        CommonService.changeYuan2Fen(Float.toString(entity.getBonus())), shareTitle);

                if (!Validator.isEmpty(entity.getWebContent())) {
                    sharedObjHolder.tvDescription.setText(entity.getWebContent());
                } else {
                    // Cleared explicitly so a recycled card does not keep another product's
                    // description.
                    sharedObjHolder.tvDescription.setText("");
                }

                String sharedFilePath = entity.getWebImgUrl();
                if (!TextUtils.isEmpty(sharedFilePath)) {
                    String uri = Common.getImageUrl(sharedFilePath);
                    ImageLoaderUtil.getInstance().displayImage(uri, sharedObjHolder.ivSharedImg,
                            ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                }

                // The clickListener reads this tag to open the product screen for this position.
                SubViewPropertyHolder subHolder = new SubViewPropertyHolder();
                subHolder.position = position;
                subHolder.msgContentType = MeGlobal.COMMUNICATION_TYPE_REFER_PRODUCT;
                subHolder.localChatMsgId = entity.getLocalChatMsgId();
                sharedObjHolder.bubbleLayout.setTag(subHolder);
                break;
            case MeGlobal.COMMUNICATION_TYPE_REFER_MEETING:
                String webTitle = entity.getWebTitle();
                shareTitle = String.format(context.getResources().getString(R.string.chat_shared_meeting), webTitle);
                ChatService.addImgToTxtView(context, sharedObjHolder.tvTitle, CommonService.changeYuan2Fen(Float.toString(entity.getBonus())), shareTitle);

                // getText must hold a decimal epoch value for the meeting start, because
                // Long.parseLong throws NumberFormatException on anything else, including null.
                String meetingStartTime = DateFormatUtil.getDateTime(Long.parseLong(entity.getText()),
                        context.getString(R.string.meeting_share_date_format), context);
                String shareContent = String.format(context.getString(R.string.chat_group_share_meeting_content), meetingStartTime, entity.getWebContent());
                sharedObjHolder.tvDescription.setText(shareContent);

                String sharedMeetingFilePath = entity.getWebImgUrl();
                if (!TextUtils.isEmpty(sharedMeetingFilePath)) {
                    String uri = Common.getImageUrl(sharedMeetingFilePath);
                    ImageLoaderUtil.getInstance().displayImage(uri, sharedObjHolder.ivSharedImg,
                            ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                }

                SubViewPropertyHolder subViewHolder = new SubViewPropertyHolder();
                subViewHolder.position = position;
                subViewHolder.msgContentType = MeGlobal.COMMUNICATION_TYPE_REFER_MEETING;
                subViewHolder.localChatMsgId = entity.getLocalChatMsgId();
                // The clickListener reads this tag to open the meeting screen for this position.
                sharedObjHolder.bubbleLayout.setTag(subViewHolder);
                break;
        }

        return convertView;
    }

    private void extractUrl2Link(TextView textView) {
        // Applies the URL pattern with the internal scheme and the lowercasing filter, with no
        // match filter, so every pattern match becomes a link.
        Linkify.addLinks(textView, urlPattern, mentionsScheme, null, myTransformFilter);
    }

    class MyTransformFilter implements Linkify.TransformFilter {
        @Override
        public String transformUrl(Matcher match, String url) {
            return url.toLowerCase(Locale.getDefault());
        }
    }

    //将发送中的变为已发送
    public void changeSendStatusFromSendingToSucess(long localChatMsgId) {
        for(int i = 0; i < absLv.getChildCount(); i++) {
            View childView = absLv.getChildAt(i);
            if(childView.getTag() instanceof TxtViewHolder) {
                TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                // Stops at the first attached row with the id, so it does nothing if that row is
                // scrolled off screen.
                if(subHolder.localChatMsgId == localChatMsgId) {
                    txtViewHolder.sendingStatus.setVisibility(View.GONE);
                    txtViewHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                }
            } else if(childView.getTag() instanceof ImgViewHolder) {
                ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                if(subHolder.localChatMsgId == localChatMsgId) {
                    imgViewHolder.sendingStatus.setVisibility(View.GONE);
                    imgViewHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    //将发送中的变为发送失败
    public void changeSendStatusFromSendingToFail(long localChatMsgId) {
        for(int i = 0; i < absLv.getChildCount(); i++) {
            View childView = absLv.getChildAt(i);
            if(childView.getTag() instanceof TxtViewHolder) {
                TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                if(subHolder.localChatMsgId == localChatMsgId) {
                    txtViewHolder.sendingStatus.setVisibility(View.GONE);
                    txtViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                    break;
                }
            } else if(childView.getTag() instanceof ImgViewHolder) {
                ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                if(subHolder.localChatMsgId == localChatMsgId) {
                    imgViewHolder.sendingStatus.setVisibility(View.GONE);
                    imgViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    //用户点击发送失败图标后再次发送消息时，将发送失败的变为发送中
    private void changeSendStatusFromFailToSending(long localChatMsgId) {
        for(int i = 0; i < absLv.getChildCount(); i++) {
            View childView = absLv.getChildAt(i);
            if(childView.getTag() instanceof TxtViewHolder) {
                TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                if(subHolder.localChatMsgId == localChatMsgId) {
                    txtViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                    txtViewHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                }
            } else if(childView.getTag() instanceof ImgViewHolder) {
                ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                if(subHolder.localChatMsgId == localChatMsgId) {
                    imgViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                    imgViewHolder.ivSendFail.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }


    /**
     * Adds nothing to SimpleImageLoadingListener's completion callback beyond calling the
     * superclass.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    /**
     * Tag on outgoing avatar views, refilled with the entity's account id on every bind.
     */
    public static class AvatarViewHolder {
        public long accountId;
    }

    /**
     * Tag on content views. position and msgContentType drive the clickListener, and
     * localChatMsgId is how the status methods match attached rows to a message.
     */
    public static class SubViewPropertyHolder {
        public String uri;
        public int position;
        public long timestamp;
        public int msgContentType;
        public long localChatMsgId;
    }

    /**
     * Holder for the shared product and meeting card, including the clickable bubble layout.
     */
    public static class SharedObjHolder {
        public TextView tvSendTime;
        public CircleImageView avatarView;
        public ImageView ivSharedImg;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvUserName;
        public LinearLayout bubbleLayout;
    }

    /**
     * Tag on the fail icon, holding the model that the retry listener hands back to
     * FeedbackMsgQueueManager.
     */
    public class SendFailImgViewHolder {
        public WaitingFeedbackModel waitingMsgModel;
    }

    /**
     * Used by incoming and outgoing text rows. sendingStatus and ivSendFail are looked up only for
     * outgoing rows, so they stay null on incoming ones.
     */
    public class TxtViewHolder {
        public TextView tvSendTime;
        public CircleImageView avatarView;
        public TextView tvContent;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    /**
     * Used by incoming and outgoing image rows. As with text rows, only outgoing rows fill the
     * status views.
     */
    public class ImgViewHolder {
        public TextView tvSendTime;
        public CircleImageView avatarView;
        public ImageView ivContent;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    /**
     * Built only for incoming text-with-image rows.
     */
    public class TxtImgViewHolder {
        public TextView tvSendTime;
        public CircleImageView avatarView;
        public TextView tvContent;
        public ImageView ivContent;
        public ProgressBar sendingStatus;
    }
}
