/*
 * Binds a list of group chat message models to list rows and handles every tap and long press on
 * those rows. getView picks a row builder from the chatadapterhandle package by the message's
 * content type and gives it the shared click, avatar, long-click and resend listeners. Those
 * listeners read the SubViewPropertyHolder and other tags that the builders set on row views,
 * which tells them which message in data was touched and where it sits. Long presses open one
 * popup menu (copy, retract, forward) that is built once and acts on the row saved in
 * globalPosition. The public change methods update only the visible rows of the list captured on
 * the first getView, matching a local message id or file path against the holders' tags. The
 * Context given to the constructor must be a ChatGroupViewActivity, because the listeners cast it
 * to call that activity's methods.
 */
package com.lorsato.w.adapter.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.PhotoViewPagerActivity;
import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.activity.chat.ChatClosedViewActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatSelectGroupShareActivity;
import com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.model.ChatImgForPhotoViewPagerModel;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.WaitingMsgModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.pdu.c2s.C2S_LuckyMoneyAction;
import com.lorsato.w.services.ChatAudioPlayer;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.services.chat.ChatAudioAsyncHttpHandler;
import com.lorsato.w.services.chat.ChatMsgQueueManager;
import com.lorsato.w.services.chatadapterhandle.FollowingMsg;
import com.lorsato.w.services.chatadapterhandle.GroupAudioMsg;
import com.lorsato.w.services.chatadapterhandle.GroupGifMsg;
import com.lorsato.w.services.chatadapterhandle.GroupImgMsg;
import com.lorsato.w.services.chatadapterhandle.GroupLinkMsg;
import com.lorsato.w.services.chatadapterhandle.GroupLuckyMoneyMsg;
import com.lorsato.w.services.chatadapterhandle.GroupLuckyMoneyNotifyMsg;
import com.lorsato.w.services.chatadapterhandle.GroupNotificationMsg;
import com.lorsato.w.services.chatadapterhandle.GroupParsingMsg;
import com.lorsato.w.services.chatadapterhandle.GroupSharedGroupMsg;
import com.lorsato.w.services.chatadapterhandle.GroupSharedMeetingMsg;
import com.lorsato.w.services.chatadapterhandle.GroupSharedPostMsg;
import com.lorsato.w.services.chatadapterhandle.GroupSharedPurchaseMsg;
import com.lorsato.w.services.chatadapterhandle.GroupTxtMsg;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Extends BaseAdapter directly, so row count, item ids, view types and recycling all follow the
 * overrides further down. The per-type row builders, not this class, inflate and fill each row;
 * this class only chooses the builder and reacts to what the user does on the rows.
 */
public class ChatGroupMsgViewAdapter extends BaseAdapter {
    /**
     * The caller's own list, kept by reference and never copied. The adapter removes rows from it
     * on retract and writes sending and downloading flags into its models, so the caller sees
     * every such change.
     */
    private ArrayList<ChatMsgModel> data;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Small avatar URL of the signed-in account, computed once in the constructor and passed to
     * every row builder that shows avatars; it stays null if that lookup throws.
     */
    private String selfAvatarUri;
    /**
     * The list view that owns the rows, taken from the parent on the first getView. Until it is
     * set, every change method and the menu positioning have nothing to walk, and the change
     * methods return without doing anything.
     */
    private AbsListView absLv;

    /**
     * Inflated menu layout, created on the first long press and reused afterwards; its width and
     * height drive the popup offsets in chatMsgMenuShowCtrl, and chatMsgMenuBtnCtrl finds its
     * buttons in it.
     */
    private View contentView;
    /**
     * One popup shared by all rows, built together with contentView, so both stay null until
     * initMenuForChatContent has run once.
     */
    private ChatMsgMenuPopup chatMsgMenuPopup;
    /**
     * Index into data of the row last long-pressed. The retract and forward buttons and the posted
     * positioning runnable read it later, so it must still point at the same row when they run.
     */
    private int globalPosition;
    /**
     * Trimmed text of the last long-pressed text bubble, used by the copy button; long presses on
     * images, audio and cards leave it unchanged.
     */
    private String copyTxt;
    /**
     * View last long-pressed; the popup's dismiss listener resets this view's touch listener,
     * undoing the one that consumes ACTION_UP while the menu is open.
     */
    private View menuAnchorView;

    /**
     * Keeps the list and context without copying either; the mInflater comes from this same
     * context.
     */
    public ChatGroupMsgViewAdapter(Context context, ArrayList<ChatMsgModel> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(this.context);
        // The avatar lookup goes through the app root and the current account; any exception is
        // only printed, leaving selfAvatarUri null instead of failing construction.
        try {
            selfAvatarUri = AvatarUtil.getSmallSizeAccountAvatarUrl(LorsatoApp.getInstance().getRoot().getMe().accountId, LorsatoApp.getInstance().getRoot().getMe().accountInfo.getAvatarVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup used for the message menu. Setting a background drawable together with
     * outside-touchable lets a tap outside the popup close it; initMenuForChatContent always
     * passes focusable as true and both sizes as WRAP_CONTENT.
     */
    public class ChatMsgMenuPopup extends PopupWindow {
        public ChatMsgMenuPopup(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
            this.setBackgroundDrawable(new ColorDrawable());
            this.setTouchable(true);
            this.setOutsideTouchable(true);
        }
    }

    /**
     * Resend handler for the failure icon. The icon's SendFailImgViewHolder tag carries the
     * WaitingMsgModel stored by changeSendStatusFromSendingToFail, and that model's local id is
     * matched against the rows in data.
     */
    private View.OnClickListener sendFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _view) {

            // 从后往前按LocalChatMsgId匹配，找到后重新加入发送队列
            if (_view instanceof ImageView && _view.getTag() instanceof SendFailImgViewHolder) {
                // The iterator starts at data.size(), so previous() yields the last row first. The
                // loop breaks on the first match, so at most one row is resent per tap even if two
                // rows share a local id.
                for (ListIterator<ChatMsgModel> iterator = data.listIterator(data.size()); iterator.hasPrevious(); ) {
                    ChatMsgModel entity = iterator.previous();
                    // If no waiting model was stored on the icon, this test never holds and the
                    // tap does nothing at all.
                    if (((SendFailImgViewHolder) _view.getTag()).waitingMsgModel != null && ((SendFailImgViewHolder) _view.getTag()).waitingMsgModel.getLocalMsgId() == entity.getLocalChatMsgId()) {
                        // The model gets success state 2 before it is queued again; 2 is the value
                        // changeSendStatusFromFailToSending writes to ChatDao, and the retract
                        // button refuses any row whose state is not 1.
                        entity.setSuccess(2);
                        // The stored WaitingMsgModel object itself is queued again, so it carries
                        // the fields captured when the failure was shown, not whatever the row
                        // holds now.
                        ChatMsgQueueManager.getInstance().addMsg(((SendFailImgViewHolder) _view.getTag()).waitingMsgModel);
                        // Switches the visible row back to the spinner and persists status 2; when
                        // the row has scrolled off screen, only the model and the queue change
                        // here, because that method writes to ChatDao only on a visible match.
                        changeSendStatusFromFailToSending(entity.getLocalChatMsgId());
                        break;
                    }
                }
            }
        }
    };

    /**
     * Long-pressing an avatar passes its tagged account id to the activity's atSomeone. Returning
     * true consumes the long press, so the avatar's click listener does not also open the profile.
     */
    private View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View _view) {
            if (_view instanceof CircleImageView && _view.getTag() instanceof AvatarViewHolder) {
                ((ChatGroupViewActivity) context).atSomeone(((AvatarViewHolder) _view.getTag()).accountId);
            }
            return true;
        }
    };

    /**
     * Opens the member profile for the tapped avatar, using the account id from its
     * AvatarViewHolder tag and member_view_type 2.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _view) {
            if (_view instanceof CircleImageView && _view.getTag() instanceof AvatarViewHolder) {
                Intent intent = new Intent(context, MemberViewActivity.class);
                intent.putExtra("account_id", ((AvatarViewHolder) _view.getTag()).accountId);
                // The title extras are added only when the activity reports a non-null group
                // title; memberFromWhere 3 is sent only together with that title.
                String groupTitleString = ((ChatGroupViewActivity) context).getGroupTitle();
                if (groupTitleString != null) {
                    intent.putExtra("titleMemberFromWhere", groupTitleString);
                    intent.putExtra("memberFromWhere", 3);
                }
                intent.putExtra("member_view_type", (byte) 2);
                // The group id is read from the first row of data, which assumes every row belongs
                // to one group and that the list is not empty when an avatar is tapped.
                intent.putExtra("group_id", data.get(0).getGroupId());

                context.startActivity(intent);
                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    };

    /**
     * Main click handler. Every click first hides the keyboard and toolbar, then the handler
     * branches on the tapped view's class (ImageView, then LinearLayout, then TextView) and on its
     * tag; a view that fits none of these does nothing more.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _view) {
            ((ChatGroupViewActivity) context).hideSoftKeyBoardAndToolBar();

            // GifImageView is an ImageView, so gif bubbles land in this branch together with image
            // and audio bubbles; the tagged content type then separates them.
            if (_view instanceof ImageView && _view.getTag() instanceof SubViewPropertyHolder) {
                String uri = ((SubViewPropertyHolder) _view.getTag()).uri;
                int msgContentType = ((SubViewPropertyHolder) _view.getTag()).msgContentType;

                // Any other content type tagged on an image view falls to default and is ignored.
                switch (msgContentType) {
                    case ChatGlobal.CHAT_TYPE_IMG:
                    case ChatGlobal.CHAT_TYPE_GIF:
                        Intent intent = new Intent();
                        intent.setClass(context, PhotoViewPagerActivity.class);
                        // Collects every image and gif row in list order for the pager, flagging
                        // gifs with true and passing each row's full-screen flag through.
                        ArrayList<ChatImgForPhotoViewPagerModel> models = new ArrayList<>(0);
                        for (int i = 0; i < data.size(); i++) {
                            ChatMsgModel entity = data.get(i);
                            if (ChatGlobal.CHAT_TYPE_IMG == entity.getMsgContentType()) {
                                models.add(new ChatImgForPhotoViewPagerModel(entity.getFilePath(), entity.isImgNeedFullScreen(), false));
                            } else if (ChatGlobal.CHAT_TYPE_GIF == entity.getMsgContentType()) {
                                models.add(new ChatImgForPhotoViewPagerModel(entity.getFilePath(), entity.isImgNeedFullScreen(), true));
                            }

                            // The position extra becomes the count of pager entries up to and
                            // including the tapped row. For rows [text, img, text, gif] with the
                            // gif at index 3 tapped, models holds two entries when i is 3, so
                            // position is 2.
                            if (i == ((SubViewPropertyHolder) _view.getTag()).position) {
                                intent.putExtra("position", models.size());
                            }
                        }
                        intent.putExtra("models", models);
                        context.startActivity(intent);

                        break;
                    case ChatGlobal.CHAT_TYPE_AUDIO:
                        // An empty uri skips the whole audio branch, including recording the
                        // current play path in the activity.
                        if (!Validator.isEmpty(uri)) {
                            // ChatDao says whether this audio file is already local; a local file
                            // plays at once through the shared player, which stops whatever was
                            // playing.
                            boolean isLoaded = ChatDao.getLoadedByUri(uri);
                            if (isLoaded) {
                                ChatAudioPlayer.getInstance().stopCurrentAndPlayRecord(uri);
                            } else {
                                // The remote id is the text after the last underscore: for
                                // "x_y_42" the split gives [x, y, 42] and 42 goes to
                                // Common.getAudioUri with the fixed 1. That last part must parse
                                // as a long.
                                String[] filePathStr = uri.split("_");
                                String audioUri = Common.getAudioUri(1, Long.valueOf(filePathStr[filePathStr.length - 1]));

                                // After the handler is created with the remote URI, the matching
                                // visible row shows its download spinner and the model at the
                                // tagged position is flagged as downloading;
                                // changeAudioViewDownloadFailed clears that flag again.
                                new ChatAudioAsyncHttpHandler(audioUri, true);
                                changeAudioViewDownloadStatus(uri, true);
                                data.get(((SubViewPropertyHolder) _view.getTag()).position).setDownloading(true);
                            }
                            ((ChatGroupViewActivity) context).setCurrentAudioPlayFilePath(uri);
                        }
                        break;
                    default:
                        break;
                }
            } else if (_view instanceof LinearLayout && _view.getTag() instanceof SubViewPropertyHolder) {
                // Card bubbles are LinearLayouts tagged with SubViewPropertyHolder; each case
                // reads its row from data by the tagged position, which must still match the bound
                // row.
                int msgContentType = ((SubViewPropertyHolder) _view.getTag()).msgContentType;
                switch (msgContentType) {
                    // Product cards send the shared id as product_id plus the sender's account id
                    // and slide in the product screen.
                    case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE: {
                        Intent intent = new Intent();
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        intent.putExtra("product_id", data.get(position).getSharedId());
                        intent.putExtra("account_id", data.get(position).getAccountId());
                        intent.setClass(context, ProductViewActivity.class);
                        context.startActivity(intent);
                        ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    }
                    // Post cards send the shared id as postId, with the sender's account id.
                    case ChatGlobal.CHAT_TYPE_SHARED_POST: {
                        Intent intent = new Intent();
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        intent.putExtra("postId", data.get(position).getSharedId());
                        intent.putExtra("account_id", data.get(position).getAccountId());
                        intent.setClass(context, PostViewActivity.class);
                        context.startActivity(intent);
                        ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    }
                    // Group cards pass the shared id and the row position to clickGroupBubble,
                    // which checks membership before opening or joining.
                    case ChatGlobal.CHAT_TYPE_SHARED_GROUP: {
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        long groupId = data.get(position).getSharedId();
                        clickGroupBubble(groupId, position);
                        break;
                    }
                    // Meeting cards send the shared id as meeting_id with the sender's account id.
                    case ChatGlobal.CHAT_TYPE_SHARED_MEETING: {
                        Intent intent = new Intent();
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        intent.putExtra("meeting_id", data.get(position).getSharedId());
                        intent.putExtra("account_id", data.get(position).getAccountId());
                        intent.setClass(context, MeetingViewActivity.class);
                        context.startActivity(intent);
                        ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;
                    }
                    // Parsed links choose their target by the row's msgType, not its content type.
                    case ChatGlobal.CHAT_TYPE_PARSE_LINK: {
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        // Types 7, 8, 9, 22, 23 and 24 open the raw text as a URL in the web view;
                        // 10/25, 11/26 and 12/27 parse an id out of the text URL for the product,
                        // meeting and post screens; 14/29 go to clickGroupBubble; any other
                        // msgType does nothing.
                        switch (data.get(position).getMsgType()) {
                            case 7:
                            case 8:
                            case 9:
                            case 22:
                            case 23:
                            case 24: {
                                Intent intent = new Intent();
                                intent.putExtra("url", data.get(position).getText());
                                intent.setClass(context, LorsatoWebViewActivity.class);
                                context.startActivity(intent);
                                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            }

                            case 10:
                            case 25: {
                                // The first element returned by the parser is taken as the product
                                // id, so the text must be a URL that parseProductShareUrl can
                                // read.
                                Long[] obj = ParseShareUrlUtil.parseProductShareUrl(Uri.parse(data.get(position).getText()));
                                Intent intent = new Intent();
                                intent.putExtra("product_id", obj[0]);
                                intent.putExtra("account_id", data.get(position).getAccountId());
                                intent.setClass(context, ProductViewActivity.class);
                                context.startActivity(intent);
                                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            }
                            case 11:
                            case 26: {
                                // Same pattern for meetings: the first parsed element is the
                                // meeting id.
                                Long[] obj = ParseShareUrlUtil.parseMeetingShareUrl(Uri.parse(data.get(position).getText()));
                                Intent intent = new Intent();
                                intent.putExtra("meeting_id", obj[0]);
                                intent.putExtra("account_id", data.get(position).getAccountId());
                                intent.setClass(context, MeetingViewActivity.class);
                                context.startActivity(intent);
                                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            }
                            case 12:
                            case 27: {
                                // Same pattern for posts: the first parsed element is sent as
                                // postId.
                                Long[] obj = ParseShareUrlUtil.parsePostShareUrl(Uri.parse(data.get(position).getText()));
                                Intent intent = new Intent();
                                intent.putExtra("postId", obj[0]);
                                intent.putExtra("account_id", data.get(position).getAccountId());
                                intent.setClass(context, PostViewActivity.class);
                                context.startActivity(intent);
                                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            }
                            case 14:
                            case 29: {
                                // The group id parsed from the link goes to clickGroupBubble,
                                // exactly as a shared group card's id does.
                                Long[] obj = ParseShareUrlUtil.parseChatGroupShareUrl(Uri.parse(data.get(position).getText()));
                                clickGroupBubble(obj[0], position);
                                break;
                            }
                        }
                        break;
                    }
                    // Lucky money: with no network only a toast is shown; otherwise the progress
                    // dialog opens and a take request is sent.
                    case ChatGlobal.CHAT_TYPE_LUCKY_MONEY: {
                        int position = ((SubViewPropertyHolder) _view.getTag()).position;
                        if (DeviceUtil.isNetConnected(context)) {
                            ((ChatGroupViewActivity) context).showProgressDialog();

                            JSONObject obj;
                            try {
                                // The row text is JSON. A missing or null lucky_money_id skips the
                                // request; a missing lucky_money_type makes getInt throw
                                // JSONException, which is caught and printed along with bad
                                // numbers.
                                obj = new JSONObject(data.get(position).getText());
                                if (!obj.isNull("lucky_money_id")) {
                                    long luckyMoneyId = obj.getLong("lucky_money_id");
                                    int luckyMoneyType = obj.getInt("lucky_money_type");

                                    // Request arguments in order: lucky money id, row group id,
                                    // sender account id, the fixed 1, then the lucky money type.
                                    String[] strs = {
                                            Long.toString(luckyMoneyId),
                                            Long.toString(data.get(position).getGroupId()),
                                            Long.toString(data.get(position).getAccountId()),
                                            Integer.toString(1),    // 聊天室类型
                                            Integer.toString(luckyMoneyType)
                                    };
                                    LorsatoApp.getInstance().getRoot().getC2SCtrl().luckyMoneyAction(C2S_LuckyMoneyAction.TYPE_TAKE_LUCKY_MONEY, strs);
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            } else if (_view instanceof TextView && _view.getTag() instanceof NotificationTxtSubViewHolder) {
                // Tapping a lucky money notification line opens the result screen with the ids
                // stored on its tag, chatType 1 and the group id of the first row in data.
                NotificationTxtSubViewHolder holder = (NotificationTxtSubViewHolder) _view.getTag();
                Intent activityIntent = new Intent(context, LuckyMoneyResultViewActivity.class);
                activityIntent.putExtra("lucky_money_id", holder.luckyMoneyId);
                activityIntent.putExtra("chatType", (byte) 1);
                activityIntent.putExtra("luckyMoneyType", holder.luckyMoneyType);
                activityIntent.putExtra("group_id", data.get(0).getGroupId());
                context.startActivity(activityIntent);
                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    };

    /**
     * Long-press handler. initMenuForChatContent runs first so the popup exists before any show
     * call; the tagged view's class and content type then decide which menu buttons appear.
     */
    @SuppressLint("InflateParams")
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View _view) {
            initMenuForChatContent(_view);
            if (_view != null && _view.getTag() instanceof SubViewPropertyHolder) {
                if (_view instanceof TextView) {
                    // The popup is shown before globalPosition is set, but the runnable that
                    // chatMsgMenuShowCtrl posts reads globalPosition only after this handler
                    // returns, by which time it holds this row.
                    chatMsgMenuShowCtrl(_view);
                    copyTxt = ((TextView) _view).getText().toString().trim();
                    globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                    // msgType 0 text gets copy and forward (menu 2); any other text row gets all
                    // three buttons (menu 0).
                    if (data.get(globalPosition).getMsgType() == 0) {
                        chatMsgMenuBtnCtrl((byte) 2);
                    } else {
                        chatMsgMenuBtnCtrl((byte) 0);
                    }
                    // While the menu is open, ACTION_UP on this text view is consumed, so the
                    // release that ends the long press never reaches the view's own touch
                    // handling; the popup's dismiss listener replaces this listener.
                    _view.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return event.getAction() == MotionEvent.ACTION_UP;
                        }
                    });
                    // Text rows return false here, unlike every other path through this handler,
                    // which returns true.
                    return false;
                } else if (_view instanceof ImageView) {
                    int msgContentType = ((SubViewPropertyHolder) _view.getTag()).msgContentType;
                    switch (msgContentType) {
                        case ChatGlobal.CHAT_TYPE_IMG:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            // msgType 1 images offer only forward (menu 6); other image rows offer
                            // retract and forward (menu 1).
                            if (data.get(globalPosition).getMsgType() == 1) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_AUDIO:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            // Only msgType 17 audio sets buttons (retract only, menu 5); for other
                            // audio rows the buttons keep whatever visibility the previous long
                            // press left.
                            if (data.get(globalPosition).getMsgType() == 17) {
                                chatMsgMenuBtnCtrl((byte) 5);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_GIF:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            // Gifs follow the image rule: msgType 35 gets forward only, every
                            // other gif row gets retract and forward.
                            if (data.get(globalPosition).getMsgType() == 35) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                    }
                    return true;
                } else if (_view instanceof LinearLayout) {
                    // Each card type has one msgType that gets forward only (3 purchase, 4 post, 5
                    // group, 6 meeting); other rows of that card type get retract and forward.
                    int msgContentType = ((SubViewPropertyHolder) _view.getTag()).msgContentType;
                    switch (msgContentType) {
                        case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            if (data.get(globalPosition).getMsgType() == 3) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_SHARED_POST:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            if (data.get(globalPosition).getMsgType() == 4) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            if (data.get(globalPosition).getMsgType() == 5) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            if (data.get(globalPosition).getMsgType() == 6) {
                                chatMsgMenuBtnCtrl((byte) 6);
                            } else {
                                chatMsgMenuBtnCtrl((byte) 1);
                            }
                            break;
                        case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                            chatMsgMenuShowCtrl(_view);
                            globalPosition = ((SubViewPropertyHolder) _view.getTag()).position;
                            // Link msgTypes 7 to 12 and 14 get forward only; every other link
                            // msgType, including the 22 to 29 values handled in the click handler,
                            // gets retract and forward.
                            switch (data.get(globalPosition).getMsgType()) {
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                    chatMsgMenuBtnCtrl((byte) 6);
                                    break;
                                default:
                                    chatMsgMenuBtnCtrl((byte) 1);
                                    break;
                            }
                            break;
                    }
                    return true;
                }
            }
            return true;
        }
    };

    /**
     * Decides from the local membership tables for the current account: blocked members see a
     * notice, other members are asked whether to open the group, and non-members are asked to
     * confirm a join request.
     */
    private void clickGroupBubble(long groupId, int _position) {
        if (ChatGroupMemberDao.isExistedOfChatGroupMember(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
            // The blocked check runs only for existing members; its OK button has no callback and
            // just closes the dialog.
            if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId)) {
                CommonDialog customDialog = new CommonDialog(context);
                customDialog.setMessage(context.getString(R.string.chat_group_u_r_on_black_list))
                        .setPositiveButton(context.getResources().getString(R.string.ok), null)
                        .show();
            } else {
                CommonDialog customDialog = new CommonDialog(context);
                customDialog.setMessage(context.getString(R.string.chat_u_r_already_member_want_to_chat))
                        .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {

                            @Override
                            public void onClick() {
                                Intent intent = new Intent();
                                // Whether the group is closed is read when the user confirms, not
                                // when the dialog opens; closed groups open ChatClosedViewActivity
                                // with only the group id.
                                if (ChatGroupDao.getChatGroupClosed(groupId)) {
                                    intent.putExtra("group_id", groupId);
                                    intent.setClass(context, ChatClosedViewActivity.class);
                                } else {
                                    intent.putExtra("group_id", groupId);
                                    // Open groups also get their title from
                                    // ChatService.getItemTitle so the chat screen can show a name.
                                    intent.putExtra("name", ChatService.getItemTitle(groupId));
                                    intent.setClass(context, ChatGroupViewActivity.class);
                                }
                                context.startActivity(intent);
                                ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .show();
            }
        } else {
            CommonDialog customDialog = new CommonDialog(context);
            customDialog.setMessage(context.getString(R.string.chat_confirm_join_thegroup))
                    .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            // The join request sends the group id given here (a shared card's id or
                            // the id parsed from a link), the row's group id and a trailing 2.
                            // _position must still point at the same row when the dialog is confirmed.
                            String[] strs = {Long.toString(groupId), Long.toString(data.get(_position).getGroupId()), Integer.toString(2)};
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_SHARE_GROUP_JOIN, strs);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), null)
                    .show();
        }
    }

    /**
     * Builds the popup and its three button handlers once; later calls only update menuAnchorView.
     * The handlers read globalPosition, copyTxt and data at tap time, so they act on whatever
     * those fields hold then.
     */
    private void initMenuForChatContent(final View _view) {
        menuAnchorView = _view;
        if (contentView == null) {
            // Inflated with a null parent, which the InflateParams suppression on
            // longClickListener covers.
            contentView = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu, null);
            chatMsgMenuPopup = new ChatMsgMenuPopup(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // On dismiss, the last anchor's touch listener is replaced by one that returns false,
            // so touches on that view reach it normally again.
            chatMsgMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    menuAnchorView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            });

            TextView copyTxtView = (TextView) contentView.findViewById(R.id.tv_copyTxt);
            TextView retractTxtView = (TextView) contentView.findViewById(R.id.tv_RetractTxt);
            TextView forwardTxtView = (TextView) contentView.findViewById(R.id.tv_forward);

            retractTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMsgMenuPopup.isShowing()) {
                        chatMsgMenuPopup.dismiss();
                    }

                    // Retract needs success state 1 and an age under 120000 ms by ChatDao's stored
                    // time: sent at T, a tap at T+90000 gives 90000 < 120000 and retracts; at
                    // T+150000 the retract-failed toast shows instead.
                    ChatMsgModel model = data.get(globalPosition);
                    if (model.getSuccess() == 1) {
                        // 只能撤回两分钟内的消息
                        if (Common.getTimeMilliSeconds() - ChatDao.getTimeByLocalMsgId(model.getLocalChatMsgId()) < 120000L) {
                            long groupId = model.getGroupId();
                            long msgServerId = model.getServerChatMsgId();
                            // The retract request carries the group id and the server message id;
                            // the row is removed locally right after sending, without waiting for
                            // a reply.
                            LorsatoApp.getInstance().getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_RETRACT_MSG, new String[]{Long.toString(groupId), Long.toString(msgServerId)});
                            // Removing the row shifts every later index down by one, so the
                            // activity's local offset is decremented and the list is redrawn
                            // straight away.
                            data.remove(globalPosition);

                            ((ChatGroupViewActivity) context).localMsgOffsetLess();
                            notifyAdatper();
                        } else {
                            Toast.makeText(context, R.string.chat_retract_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.chat_msg_send_nosuccess, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            copyTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMsgMenuPopup.isShowing()) {
                        chatMsgMenuPopup.dismiss();
                    }

                    // Copies copyTxt as plain text labelled txtData; it holds the text from the
                    // most recent long press on a text bubble.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("txtData", copyTxt);
                    clipboard.setPrimaryClip(clip);
                }
            });

            forwardTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forward puts the whole row model into the intent cast to Serializable, so
                    // ChatMsgModel must implement it; unlike the copy and retract buttons, this
                    // one does not dismiss the popup.
                    Intent intent = new Intent(context, ChatSelectGroupShareActivity.class);
                    intent.putExtra("forward_model", (Serializable) data.get(globalPosition));
                    intent.putExtra("mode", "mode_for_group_chat");
                    context.startActivity(intent);
                    ((ChatGroupViewActivity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }
    }

    /**
     * Toggles the popup: when it is showing it closes, otherwise it opens below the anchor,
     * centred horizontally. For an anchor 400 px wide and a menu 200 px wide the x offset is (400
     * - 200) / 2 = 100.
     */
    @SuppressLint("NewApi")
    private void chatMsgMenuShowCtrl(final View _view) {
        if (chatMsgMenuPopup.isShowing()) {
            chatMsgMenuPopup.dismiss();
        } else {
            // Initial y offset is -(menuHeight + 3 * anchorHeight) / 2: for a menu of 80 and an
            // anchor of 100, -(80 + 300) / 2 = -190, putting the menu's top 90 px above the
            // anchor's top so it ends just above the bubble.
            chatMsgMenuPopup.showAsDropDown(_view, (_view.getWidth() - contentView.getWidth()) / 2, -(contentView.getHeight() + _view.getHeight() * 3) / 2);
        }

        // The posted runnable runs after this long press has been handled, when globalPosition is
        // set, and picks the arrow background and the final y offset.
        _view.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                // 特殊情况：position+1是列表第一个，且position+1并不是完全显示

                int contentViewY;
                // Up-arrow case: the row after the pressed one is the first visible child and that
                // child sits more than 60 px above the list top. absLv.getChildAt(0) must exist
                // for this test.
                if ((globalPosition + 1 == absLv.getFirstVisiblePosition()) && (absLv.getChildAt(0).getY() < -60)) {

                    contentView.setBackground(context.getResources().getDrawable(R.drawable.calloutup)); // 向上的三角

                    // With the first child at y -100, a menu of 80 and an anchor of 100: 100 - (80
                    // + 200) / 2 = -40; a row whose time label is shown subtracts 50 more, giving
                    // -90.
                    contentViewY = -Math.round(absLv.getChildAt(0).getY()) - (contentView.getHeight() + _view.getHeight() * 2) / 2;
                    if (data.get(globalPosition).getNeedShowTime() == 1) {
                        contentViewY -= 50;
                    }

                } else {
                    contentView.setBackground(context.getResources().getDrawable(R.drawable.calloutdown)); // 向下的三角

                    // Down-arrow case with the same sizes: -(80 + 200) / 2 - 50 = -190, the same
                    // as the initial offset, so the popup does not jump.
                    contentViewY = -(contentView.getHeight() + _view.getHeight() * 2) / 2 - 50;
                }

                // The -1 width and height leave the popup's current size alone, so this call only
                // moves it.
                chatMsgMenuPopup.update(_view, (_view.getWidth() - contentView.getWidth()) / 2, contentViewY, -1, -1);
            }
        });
    }

    /**
     * Menu types and visible buttons: 0 all three, 1 retract and forward, 2 copy and forward, 3
     * copy and retract, 4 copy only, 5 retract only, 6 forward only; other values change nothing.
     * tv_divider shows only for 0 and 3, tv_divider_one only for 0, 1 and 2.
     */
    private void chatMsgMenuBtnCtrl(byte _menuType) {
        TextView copyTxtView = (TextView) contentView.findViewById(R.id.tv_copyTxt);
        TextView dividerLineView = (TextView) contentView.findViewById(R.id.tv_divider);
        TextView retractTxtView = (TextView) contentView.findViewById(R.id.tv_RetractTxt);
        TextView dividerLineViewOne = (TextView) contentView.findViewById(R.id.tv_divider_one);
        TextView forwardTxtView = (TextView) contentView.findViewById(R.id.tv_forward);

        switch (_menuType) {
            case 0:
                copyTxtView.setVisibility(View.VISIBLE);
                dividerLineView.setVisibility(View.VISIBLE);
                retractTxtView.setVisibility(View.VISIBLE);
                dividerLineViewOne.setVisibility(View.VISIBLE);
                forwardTxtView.setVisibility(View.VISIBLE);
                break;
            case 1:
                copyTxtView.setVisibility(View.GONE);
                dividerLineView.setVisibility(View.GONE);
                retractTxtView.setVisibility(View.VISIBLE);
                dividerLineViewOne.setVisibility(View.VISIBLE);
                forwardTxtView.setVisibility(View.VISIBLE);
                break;
            case 2:
                copyTxtView.setVisibility(View.VISIBLE);
                dividerLineView.setVisibility(View.GONE);
                retractTxtView.setVisibility(View.GONE);
                dividerLineViewOne.setVisibility(View.VISIBLE);
                forwardTxtView.setVisibility(View.VISIBLE);
                break;
            case 3:
                copyTxtView.setVisibility(View.VISIBLE);
                dividerLineView.setVisibility(View.VISIBLE);
                retractTxtView.setVisibility(View.VISIBLE);
                dividerLineViewOne.setVisibility(View.GONE);
                forwardTxtView.setVisibility(View.GONE);
                break;
            case 4:
                copyTxtView.setVisibility(View.VISIBLE);
                dividerLineView.setVisibility(View.GONE);
                retractTxtView.setVisibility(View.GONE);
                dividerLineViewOne.setVisibility(View.GONE);
                forwardTxtView.setVisibility(View.GONE);
                break;
            case 5:
                copyTxtView.setVisibility(View.GONE);
                dividerLineView.setVisibility(View.GONE);
                retractTxtView.setVisibility(View.VISIBLE);
                dividerLineViewOne.setVisibility(View.GONE);
                forwardTxtView.setVisibility(View.GONE);
                break;
            case 6:
                copyTxtView.setVisibility(View.GONE);
                dividerLineView.setVisibility(View.GONE);
                retractTxtView.setVisibility(View.GONE);
                dividerLineViewOne.setVisibility(View.GONE);
                forwardTxtView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row index, so ids change whenever rows are inserted or retracted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycling requires every value from getItemViewType to lie between 0 and
        // CHAT_LAYOUT_NUM - 1, so any new msgType must stay below that count.
        return ChatGlobal.CHAT_LAYOUT_NUM;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's msgType, not its content type, so rows with the same content
        // type but different msgType are recycled in separate pools.
        ChatMsgModel entity = data.get(position);
        return entity.getMsgType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first parent that is an AbsListView is kept for the change methods and the menu
        // positioning; later parents are ignored.
        if (absLv == null && parent instanceof AbsListView) {
            absLv = (AbsListView) parent;
        }

        ChatMsgModel model = data.get(position);

        try {
            // Dispatch is on msgContentType; each builder reuses or inflates convertView, binds
            // the model and returns the row. Parsing, notification, following and lucky money
            // notify rows get fewer or no listeners, so they have no long-press menu or resend;
            // image and gif builders also get the whole list.
            switch (model.getMsgContentType()) {
                case ChatGlobal.CHAT_TYPE_TXT:
                    convertView = (new GroupTxtMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_IMG:
                    convertView = (new GroupImgMsg(convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position, data)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_AUDIO:
                    convertView = (new GroupAudioMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_SHARED_PURCHASE:
                    convertView = (new GroupSharedPurchaseMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_SHARED_POST:
                    convertView = (new GroupSharedPostMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_SHARED_GROUP:
                    convertView = (new GroupSharedGroupMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_SHARED_MEETING:
                    convertView = (new GroupSharedMeetingMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_PARSE_LINK:
                    convertView = (new GroupLinkMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_LUCKY_MONEY:
                    convertView = (new GroupLuckyMoneyMsg(context, convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_GIF:
                    convertView = (new GroupGifMsg(convertView, model, mInflater, clickListener, avatarClickListener, avatarLongClickListener, longClickListener, sendFailClickListener, selfAvatarUri, position, data)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_PARSING:
                    convertView = (new GroupParsingMsg(convertView, model, mInflater, avatarClickListener, selfAvatarUri)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_NOTIFICATION:
                    convertView = (new GroupNotificationMsg(convertView, model, mInflater)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_FOLLOWING_NEW_MSG:
                    convertView = (new FollowingMsg(convertView, mInflater)).getConvertView();
                    break;
                case ChatGlobal.CHAT_TYPE_LUCKY_MONEY_NOTIFY:
                    convertView = (new GroupLuckyMoneyNotifyMsg(context, convertView, model, mInflater, clickListener)).getConvertView();
                    break;
                default:
                    break;
            }
        } catch (ClassCastException _e) {
            _e.printStackTrace();
        }
        return convertView;
    }

    public void downLoadGifSucess(String _filePath) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) childView.getTag();
                    GifImageView gifImageView = gifViewHolder.ivContent;
                    if (gifImageView != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifImageView.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
                            String uri;
                            if (_filePath.contains("http://")) {
                                uri = _filePath;
                            } else {
                                uri = "file://" + _filePath;
                            }
                            gifViewHolder.ivContent.setImageURI(Uri.parse(uri));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the download spinner on the first visible audio row whose tagged uri matches;
     * rows off screen are skipped and the model's downloading flag is not touched here.
     */
    public void changeAudioViewDownloadStatus(String _filePath, boolean _downloading) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    ImageView bgImageView = audioViewHolder.bgImg;
                    if (bgImageView != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) bgImageView.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
                            if (audioViewHolder.downloadImg != null) {
                                if (_downloading) {
                                    audioViewHolder.downloadImg.setVisibility(View.VISIBLE);
                                    audioViewHolder.downloadImg.setImageResource(R.drawable.audio_chat_bubble_download);
                                    // The drawable set just before is cast to AnimationDrawable,
                                    // so audio_chat_bubble_download must be an animation list.
                                    AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.downloadImg.getDrawable();
                                    frameAnimation.start();
                                } else {
                                    audioViewHolder.downloadImg.clearAnimation();
                                    audioViewHolder.downloadImg.setImageDrawable(null);
                                    audioViewHolder.downloadImg.setVisibility(View.GONE);
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same match as changeAudioViewDownloadStatus, hides the spinner and clears the
     * model's downloading flag at the tagged position, but only when the row has a download icon
     * view.
     */
    public void changeAudioViewDownloadFailed(String _filePath) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    ImageView bgImageView = audioViewHolder.bgImg;
                    if (bgImageView != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) bgImageView.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_filePath)) {
                            if (audioViewHolder.downloadImg != null) {
                                audioViewHolder.downloadImg.clearAnimation();
                                audioViewHolder.downloadImg.setImageDrawable(null);
                                audioViewHolder.downloadImg.setVisibility(View.GONE);
                                data.get(subHolder.position).setDownloading(false);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * For the matching visible audio row, resets the bubble, shows the static sound icon (msgType
     * 2 uses the _l_ drawable, others the _r_ one), and sets the bubble width from
     * ChatService.getChatAudioWidth for the duration, converted from dp to px.
     */
    public void changeAudioViewSize(ChatMsgModel _entity) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    ImageView bgImageView = audioViewHolder.bgImg;
                    if (bgImageView != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) bgImageView.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_entity.getFilePath())) {
                            bgImageView.clearAnimation();
                            bgImageView.setImageDrawable(null);
                            if (_entity.getMsgType() == 2) {
                                audioViewHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
                            } else {
                                audioViewHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
                            }
                            ViewGroup.LayoutParams params = bgImageView.getLayoutParams();
                            int msgDuration = _entity.getDuration();
                            params.width = Common.dip2px(context, ChatService.getChatAudioWidth(msgDuration));
                            bgImageView.setLayoutParams(params);
                            // A zero duration leaves whatever duration text the row already
                            // showed.
                            if (msgDuration != 0) {
                                audioViewHolder.tvAudio.setText(String.format(context.getString(R.string.chat_audio_format), msgDuration));
                            }
                            // msgType 17 rows in success state 2 show the sending spinner and hide
                            // the fail icon.
                            if (_entity.getMsgType() == 17 && _entity.getSuccess() == 2) {
                                audioViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                                audioViewHolder.ivSendFail.setVisibility(View.GONE);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows with a duration of 0 or less are left as they are. For others the icon is cleared,
     * msgType 2 rows hide playedTxt, and a playing model starts the left or right frame animation
     * while a stopped one shows the matching static frame.
     */
    public void changeAudioViewPlayStatus(ChatMsgModel _entity) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    ImageView bgImageView = audioViewHolder.bgImg;
                    if (bgImageView != null) {
                        SubViewPropertyHolder subHolder = (SubViewPropertyHolder) bgImageView.getTag();
                        if (subHolder != null && subHolder.uri != null && subHolder.uri.equals(_entity.getFilePath())) {
                            if (_entity.getDuration() > 0) {
                                audioViewHolder.ivAudio.clearAnimation();
                                audioViewHolder.ivAudio.setImageDrawable(null);
                                if (_entity.getMsgType() == 2 && audioViewHolder.playedTxt != null) {
                                    audioViewHolder.playedTxt.setVisibility(View.GONE);
                                }
                                if (_entity.getPlayingStatus()) {
                                    if (_entity.getMsgType() == 2) {
                                        audioViewHolder.ivAudio.setImageResource(R.drawable.audio_left_anim);
                                    } else {
                                        audioViewHolder.ivAudio.setImageResource(R.drawable.audio_right_anim);
                                    }
                                    AnimationDrawable frameAnimation = (AnimationDrawable) audioViewHolder.ivAudio.getDrawable();
                                    frameAnimation.start();
                                } else if (_entity.getMsgType() == 2) {
                                    audioViewHolder.ivAudio.setImageResource(R.drawable.sound_l_05);
                                } else {
                                    audioViewHolder.ivAudio.setImageResource(R.drawable.sound_r_05);
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the visible rows and reads each holder's tagged content view to get its local id; on
     * the first match both spinner and fail icon are hidden. Each holder keeps its
     * SubViewPropertyHolder on a different view: tvContent, ivContent, bgImg or bubbleLayout.
     */
    public void changeSendStatusFromSendingToSucess(long _localChatMsgId) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                // The text check is a separate if, so a text row that does not match goes on
                // through the else-if chain below, where none of the branches match a
                // TxtViewHolder.
                if (childView.getTag() instanceof TxtViewHolder) {
                    TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                    // The tag is cast without a null check, so each holder's tagged view must
                    // carry a SubViewPropertyHolder once the row is bound.
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        txtViewHolder.sendingStatus.setVisibility(View.GONE);
                        txtViewHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                }
                if (childView.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                        luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof ImgViewHolder) {
                    ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        gifViewHolder.sendingStatus.setVisibility(View.GONE);
                        gifViewHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        audioViewHolder.sendingStatus.setVisibility(View.GONE);
                        audioViewHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPurchaseHolder) {
                    SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                        sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedMeetingHolder) {
                    SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                        sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPostHolder) {
                    SharedPostHolder sharedPostHolder = (SharedPostHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPostHolder.sendingStatus.setVisibility(View.GONE);
                        sharedPostHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedGroupHolder) {
                    SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
                        sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                } else if (childView.getTag() instanceof LinkURLHolder) {
                    LinkURLHolder linkUrlHolder = (LinkURLHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same walk as the success case, but shows the fail icon and stores a WaitingMsgModel rebuilt
     * from the row on the icon's SendFailImgViewHolder tag, for sendFailClickListener to queue
     * again. Row data is read at the tagged position, which must still index the same model.
     */
    public void changeSendStatusFromSendingToFail(long _localChatMsgId) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof TxtViewHolder) {
                    TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        txtViewHolder.sendingStatus.setVisibility(View.GONE);
                        txtViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) txtViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_TXT, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getFilePath());
                        return;
                    }
                }
                if (childView.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        luckyMoneyHolder.sendingStatus.setVisibility(View.GONE);
                        luckyMoneyHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) luckyMoneyHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_LUCKY_MONEY, _localChatMsgId, data.get(subHolder.position).getGroupId(), data.get(subHolder.position).getText());
                        return;
                    }
                } else if (childView.getTag() instanceof ImgViewHolder) {
                    ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        imgViewHolder.sendingStatus.setVisibility(View.GONE);
                        imgViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) imgViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_IMG, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getFilePath());
                        return;
                    }
                } else if (childView.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        gifViewHolder.sendingStatus.setVisibility(View.GONE);
                        gifViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) gifViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_GIF, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getFilePath());
                        return;
                    }
                } else if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        audioViewHolder.sendingStatus.setVisibility(View.GONE);
                        audioViewHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) audioViewHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_AUDIO, _localChatMsgId, data.get(subHolder.position).getGroupId(), data.get(subHolder.position).getDuration(), data.get(subHolder.position).getFilePath());
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPurchaseHolder) {
                    SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPurchaseHolder.sendingStatus.setVisibility(View.GONE);
                        sharedPurchaseHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) sharedPurchaseHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_PURCHASE, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getText());
                        return;
                    }
                } else if (childView.getTag() instanceof SharedMeetingHolder) {
                    SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedMeetingHolder.sendingStatus.setVisibility(View.GONE);
                        sharedMeetingHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) sharedMeetingHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_MEETING, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getText());
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPostHolder) {
                    SharedPostHolder sharedPostHolder = (SharedPostHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPostHolder.sendingStatus.setVisibility(View.GONE);
                        sharedPostHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) sharedPostHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_POST, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getText());
                        return;
                    }
                } else if (childView.getTag() instanceof SharedGroupHolder) {
                    SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedGroupHolder.sendingStatus.setVisibility(View.GONE);
                        sharedGroupHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) sharedGroupHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_SHARED_GROUP, _localChatMsgId, data.get(subHolder.position).getGroupId(), 0, data.get(subHolder.position).getText());
                        return;
                    }
                } else if (childView.getTag() instanceof LinkURLHolder) {
                    LinkURLHolder linkUrlHolder = (LinkURLHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        linkUrlHolder.sendingStatus.setVisibility(View.GONE);
                        linkUrlHolder.ivSendFail.setVisibility(View.VISIBLE);
                        ((SendFailImgViewHolder) linkUrlHolder.ivSendFail.getTag()).waitingMsgModel = new WaitingMsgModel(ChatGlobal.CHAT_TYPE_PARSE_LINK, _localChatMsgId, data.get(subHolder.position).getGroupId(), data.get(subHolder.position).getText(), data.get(subHolder.position).getWebTitle(), data.get(subHolder.position).getWebImgUrl(), data.get(subHolder.position).getWebContent(), data.get(subHolder.position).getBonus());
                        return;
                    }
                }
            }
        }
    }

    /**
     * For the matching visible row, shows the spinner, hides the fail icon and writes status 2 to
     * ChatDao for that local id; nothing is written when the row is not on screen.
     */
    private void changeSendStatusFromFailToSending(long _localChatMsgId) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof TxtViewHolder) {
                    TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        txtViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        txtViewHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                }
                if (childView.getTag() instanceof LuckyMoneyHolder) {
                    LuckyMoneyHolder luckyMoneyHolder = (LuckyMoneyHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) luckyMoneyHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        luckyMoneyHolder.sendingStatus.setVisibility(View.VISIBLE);
                        luckyMoneyHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof ImgViewHolder) {
                    ImgViewHolder imgViewHolder = (ImgViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) imgViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        imgViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        imgViewHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof GifViewHolder) {
                    GifViewHolder gifViewHolder = (GifViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) gifViewHolder.ivContent.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        gifViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        gifViewHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) audioViewHolder.bgImg.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        audioViewHolder.sendingStatus.setVisibility(View.VISIBLE);
                        audioViewHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPurchaseHolder) {
                    SharedPurchaseHolder sharedPurchaseHolder = (SharedPurchaseHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPurchaseHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPurchaseHolder.sendingStatus.setVisibility(View.VISIBLE);
                        sharedPurchaseHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedMeetingHolder) {
                    SharedMeetingHolder sharedMeetingHolder = (SharedMeetingHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedMeetingHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedMeetingHolder.sendingStatus.setVisibility(View.VISIBLE);
                        sharedMeetingHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedPostHolder) {
                    SharedPostHolder sharedPostHolder = (SharedPostHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedPostHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedPostHolder.sendingStatus.setVisibility(View.VISIBLE);
                        sharedPostHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof SharedGroupHolder) {
                    SharedGroupHolder sharedGroupHolder = (SharedGroupHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) sharedGroupHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        sharedGroupHolder.sendingStatus.setVisibility(View.VISIBLE);
                        sharedGroupHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                } else if (childView.getTag() instanceof LinkURLHolder) {
                    LinkURLHolder linkUrlHolder = (LinkURLHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) linkUrlHolder.bubbleLayout.getTag();
                    if (subHolder.localChatMsgId == _localChatMsgId) {
                        linkUrlHolder.sendingStatus.setVisibility(View.VISIBLE);
                        linkUrlHolder.ivSendFail.setVisibility(View.GONE);
                        ChatDao.updateSendStatus(_localChatMsgId, 2);
                        return;
                    }
                }
            }
        }
    }

    /**
     * When the message's text row is visible, redraws the whole list; when it is off screen
     * nothing happens here.
     */
    public void changeTxtToWeiMsg(ChatMsgModel _entity) {
        if (absLv != null) {
            for (int i = 0; i < absLv.getChildCount(); i++) {
                View childView = absLv.getChildAt(i);
                if (childView.getTag() instanceof TxtViewHolder) {
                    TxtViewHolder txtViewHolder = (TxtViewHolder) childView.getTag();
                    SubViewPropertyHolder subHolder = (SubViewPropertyHolder) txtViewHolder.tvContent.getTag();
                    if (subHolder.localChatMsgId == _entity.getLocalChatMsgId()) {
                        notifyAdatper();
                        return;
                    }
                }
            }
        }
    }

    /**
     * The retract button and changeTxtToWeiMsg both refresh the list through this one call.
     */
    private void notifyAdatper() {
        notifyDataSetChanged();
    }

    // === Holder ===
    public static class AvatarViewHolder {
        /**
         * Account id tagged on an avatar; both avatar listeners act only when the view is a
         * CircleImageView carrying this tag.
         */
        public long accountId;
    }

    public static class SendFailImgViewHolder {
        /**
         * Set by changeSendStatusFromSendingToFail; until then it is null and a tap on the fail
         * icon does nothing.
         */
        public WaitingMsgModel waitingMsgModel;
    }

    /**
     * Tag on a row's content view that links it to data: localChatMsgId for send-status matches,
     * uri for audio and gif matches, and position as the index into data at bind time, which goes
     * stale if rows are removed before rebinding.
     */
    public static class SubViewPropertyHolder {
        public long localChatMsgId;
        public int msgContentType;
        public String uri;
        public int position;
    }

    public static class NotificationTxtSubViewHolder {
        /**
         * Tag on a lucky money notification line, read by the TextView branch of clickListener to
         * open the result screen.
         */
        public long luckyMoneyId;
        public int luckyMoneyType;
    }

    public static class NotificationTxtHolder {
        /**
         * Holds only the notification text of a notification row.
         */
        public TextView notificationContent;
    }

    public static class LuckyMoneyNotifyHolder {
        /**
         * Holds only the text of a lucky money notification row.
         */
        public TextView notificationContent;
    }

    public static class TxtViewHolder {
        /**
         * Text row holder; its SubViewPropertyHolder lives on tvContent.
         */
        public TextView tvContent;
        public TextView tvSendTime;
        public TextView tvUserName;
        public CircleImageView avatarView;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class LuckyMoneyHolder {
        /**
         * Lucky money row holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public TextView tvUserName;
        public TextView tvType;
        public TextView tvDes;
        public TextView tvSendTime;
        public CircleImageView avatarView;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
        public LinearLayout bubbleLayout;
    }

    public static class LinkURLHolder {
        /**
         * Link row holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public ImageView ivPageImg;
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContentView;
        public TextView tvTitleView;
        public CircleImageView avatarView;
        public LinearLayout bubbleLayout;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class ImgViewHolder {
        /**
         * Image row holder; its SubViewPropertyHolder lives on ivContent.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageView ivContent;
        public CircleImageView avatarView;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class GifViewHolder {
        /**
         * Gif row holder; its SubViewPropertyHolder lives on ivContent, the GifImageView that
         * downLoadGifSucess sets a URI on.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public GifImageView ivContent;
        public CircleImageView avatarView;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class AudioViewHolder {
        /**
         * Audio row holder: the tag lives on bgImg, ivAudio shows the play frames, downloadImg the
         * download spinner, and playedTxt is hidden on play for msgType 2.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageView bgImg;
        public TextView tvAudio;
        public TextView playedTxt;
        public CircleImageView avatarView;
        public ImageView ivAudio;
        public ImageView downloadImg;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class ParseHolder {
        /**
         * Parsing row holder with no sending or fail views, so the send-status methods never match
         * these rows.
         */
        public TextView tvSendTime;
        public TextView tvContent;
        public CircleImageView avatarView;
    }

    public static class SharedPurchaseHolder {
        /**
         * Shared purchase holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvSharedContent;
        public ImageView ivSharedImg;
        public TextView tvDescription;
        public CircleImageView avatarView;
        public LinearLayout bubbleLayout;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class SharedPostHolder {
        /**
         * Shared post holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public TextView tvSendTime;
        public TextView tvTitle;
        public TextView tvUserName;
        public TextView tvSharedContent;
        public ImageView ivSharedImg;
        public CircleImageView avatarView;
        public LinearLayout bubbleLayout;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class SharedGroupHolder {
        /**
         * Shared group holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvSharedContent;
        public ImageView ivSharedImg;
        public CircleImageView avatarView;
        public LinearLayout bubbleLayout;
        public TextView tvDescription;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

    public static class SharedMeetingHolder {
        /**
         * Shared meeting holder; its SubViewPropertyHolder lives on bubbleLayout.
         */
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvSharedContent;
        public ImageView ivSharedImg;
        public TextView tvDescription;
        public CircleImageView avatarView;
        public LinearLayout bubbleLayout;
        public ProgressBar sendingStatus;
        public ImageView ivSendFail;
    }

}
