/*
 * Routes each server-to-client PDU to code that handles it, chosen by its numeric type. doPDU is
 * the single entry point: it wraps the raw PDU in the matching S2C_ class and passes it either to
 * one of eight domain controllers or to a private handler in this class. The private handlers deal
 * with session-wide events: being logged in elsewhere, illegal-connection results, a request to
 * re-check all new messages, points notifications and a new push server address. Toasts from those
 * events are posted to a Handler bound to the thread that built this object. The points balance is
 * kept as text under "points" in SettingsDao and is changed in place by each points notification.
 */
package com.lorsato.w.pdu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.SyncDataHandler;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_MeetingRelatedGroupAction;
import com.lorsato.w.pdu.c2s.C2S_ProductRelatedGroupAction;
import com.lorsato.w.pdu.ctrl.ChatCtrl;
import com.lorsato.w.pdu.ctrl.CommCtrl;
import com.lorsato.w.pdu.ctrl.ContactsCtrl;
import com.lorsato.w.pdu.ctrl.LuckyMoneyCtrl;
import com.lorsato.w.pdu.ctrl.MeCtrl;
import com.lorsato.w.pdu.ctrl.MeetingCtrl;
import com.lorsato.w.pdu.ctrl.PostCtrl;
import com.lorsato.w.pdu.ctrl.ProductCtrl;
import com.lorsato.w.pdu.s2c.S2C_AnotherLogin;
import com.lorsato.w.pdu.s2c.S2C_CaptainHistory;
import com.lorsato.w.pdu.s2c.S2C_ChatAction;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupCategory;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupCollegePopularList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupComplain;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupPopularList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupPublicList;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupSearch;
import com.lorsato.w.pdu.s2c.S2C_ChatGroupSetLocationOrCategory;
import com.lorsato.w.pdu.s2c.S2C_ChatMsg;
import com.lorsato.w.pdu.s2c.S2C_ChatMsgList;
import com.lorsato.w.pdu.s2c.S2C_ChatNotify;
import com.lorsato.w.pdu.s2c.S2C_ChatOfficialGroupList;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateAction;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateMsg;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateMsgList;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateNotify;
import com.lorsato.w.pdu.s2c.S2C_CheckAllNewMsgs;
import com.lorsato.w.pdu.s2c.S2C_CommNotify;
import com.lorsato.w.pdu.s2c.S2C_CommReplyMsg;
import com.lorsato.w.pdu.s2c.S2C_CommSystemMsg;
import com.lorsato.w.pdu.s2c.S2C_ContactsAction;
import com.lorsato.w.pdu.s2c.S2C_ContactsList;
import com.lorsato.w.pdu.s2c.S2C_ContactsNotify;
import com.lorsato.w.pdu.s2c.S2C_ContactsQueryAccount;
import com.lorsato.w.pdu.s2c.S2C_ContactsRequestFriend;
import com.lorsato.w.pdu.s2c.S2C_DealInfoSync;
import com.lorsato.w.pdu.s2c.S2C_DealParticipatedMember;
import com.lorsato.w.pdu.s2c.S2C_DealPastList;
import com.lorsato.w.pdu.s2c.S2C_DealPurchaseSuccess;
import com.lorsato.w.pdu.s2c.S2C_DealRecommendRanking;
import com.lorsato.w.pdu.s2c.S2C_GroupRelatedMeetingAction;
import com.lorsato.w.pdu.s2c.S2C_GroupRelatedProductAction;
import com.lorsato.w.pdu.s2c.S2C_HomeMeetingData;
import com.lorsato.w.pdu.s2c.S2C_HomePostData;
import com.lorsato.w.pdu.s2c.S2C_HomeProductData;
import com.lorsato.w.pdu.s2c.S2C_HomePublicCollegeGroupData;
import com.lorsato.w.pdu.s2c.S2C_HomePublicGroupData;
import com.lorsato.w.pdu.s2c.S2C_HomePublisherData;
import com.lorsato.w.pdu.s2c.S2C_HostHistory;
import com.lorsato.w.pdu.s2c.S2C_LuckyMoneyAction;
import com.lorsato.w.pdu.s2c.S2C_LuckyMoneyNotify;
import com.lorsato.w.pdu.s2c.S2C_MeAction;
import com.lorsato.w.pdu.s2c.S2C_MeAddressList;
import com.lorsato.w.pdu.s2c.S2C_MeInfo;
import com.lorsato.w.pdu.s2c.S2C_MeInfoUpdate;
import com.lorsato.w.pdu.s2c.S2C_MeNotify;
import com.lorsato.w.pdu.s2c.S2C_MePayKey;
import com.lorsato.w.pdu.s2c.S2C_MeReferralBonusList;
import com.lorsato.w.pdu.s2c.S2C_MeSyncTransactionLogList;
import com.lorsato.w.pdu.s2c.S2C_MeWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_MeWXRechargePayId;
import com.lorsato.w.pdu.s2c.S2C_MeetingAliPayOrderInfo;
import com.lorsato.w.pdu.s2c.S2C_MeetingAllRegistMember;
import com.lorsato.w.pdu.s2c.S2C_MeetingCommentMsg;
import com.lorsato.w.pdu.s2c.S2C_MeetingCommentSystemMsg;
import com.lorsato.w.pdu.s2c.S2C_MeetingMemberListSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingMemberSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingMyMeetings;
import com.lorsato.w.pdu.s2c.S2C_MeetingMyReferrals;
import com.lorsato.w.pdu.s2c.S2C_MeetingNotify;
import com.lorsato.w.pdu.s2c.S2C_MeetingOperators;
import com.lorsato.w.pdu.s2c.S2C_MeetingPayKey;
import com.lorsato.w.pdu.s2c.S2C_MeetingPurchase;
import com.lorsato.w.pdu.s2c.S2C_MeetingRegistFree;
import com.lorsato.w.pdu.s2c.S2C_MeetingRelatedGroupList;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearch;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchById;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchInSubmit;
import com.lorsato.w.pdu.s2c.S2C_MeetingSearchMine;
import com.lorsato.w.pdu.s2c.S2C_MeetingWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_MeetingWXPrePayId;
import com.lorsato.w.pdu.s2c.S2C_MyMeetingCommentList;
import com.lorsato.w.pdu.s2c.S2C_MyOrder;
import com.lorsato.w.pdu.s2c.S2C_MyProductCommentList;
import com.lorsato.w.pdu.s2c.S2C_PhoneContactsQueryAccounts;
import com.lorsato.w.pdu.s2c.S2C_PostAction;
import com.lorsato.w.pdu.s2c.S2C_PostCommentList;
import com.lorsato.w.pdu.s2c.S2C_PostDetail;
import com.lorsato.w.pdu.s2c.S2C_PostList;
import com.lorsato.w.pdu.s2c.S2C_PostNotificationList;
import com.lorsato.w.pdu.s2c.S2C_PostNotify;
import com.lorsato.w.pdu.s2c.S2C_PostPollAccountList;
import com.lorsato.w.pdu.s2c.S2C_PostPopularList;
import com.lorsato.w.pdu.s2c.S2C_PostSearchEmbedDetails;
import com.lorsato.w.pdu.s2c.S2C_PostStatus;
import com.lorsato.w.pdu.s2c.S2C_PostSyncPollStatus;
import com.lorsato.w.pdu.s2c.S2C_ProductAliPayOrderInfo;
import com.lorsato.w.pdu.s2c.S2C_ProductCategory;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsg;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsgSize;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsgWait2Check;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentOpinionSync;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentSystemMsg;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentWait2CheckSize;
import com.lorsato.w.pdu.s2c.S2C_ProductMemberSearch;
import com.lorsato.w.pdu.s2c.S2C_ProductMyReferrals;
import com.lorsato.w.pdu.s2c.S2C_ProductNotify;
import com.lorsato.w.pdu.s2c.S2C_ProductPayKey;
import com.lorsato.w.pdu.s2c.S2C_ProductRelatedGroupList;
import com.lorsato.w.pdu.s2c.S2C_ProductSearch;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchById;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchInSubmit;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchMine;
import com.lorsato.w.pdu.s2c.S2C_ProductWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_ProductWXPrePayId;
import com.lorsato.w.pdu.s2c.S2C_PublisherList;
import com.lorsato.w.pdu.s2c.S2C_PushServerUrl;
import com.lorsato.w.pdu.s2c.S2C_RechargeAliPayOrderInfo;
import com.lorsato.w.pdu.s2c.S2C_Result;
import com.lorsato.w.pdu.s2c.S2C_SystemNotification;
import com.lorsato.w.service.PushService;
import com.lorsato.w.services.AccountService;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

public class S2CCtrl {

	/**
	 * Log tag shared by every log call in this class; the controllers log under their own tags, if
	 * any.
	 */
	private static final String TAG = "S2C";

	/**
	 * The what codes posted to handler. They let one Handler tell the another-login relaunch apart
	 * from a points toast, and handleMessage ignores any other code.
	 */
	private static final int MSG_TYPE_ANOTHER_LOGIN = 1;
	private static final int MSG_TYPE_EARN_POINTS = 2;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs
	 * S2CCtrl, so construction needs a thread with a Looper. The toasts and the LoginActivity
	 * start then run on that thread, whichever thread calls doPDU. The lint suppression covers the
	 * non-static anonymous Handler that keeps a reference to this instance.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_TYPE_ANOTHER_LOGIN) {
				String loginSource = SettingsDao.getValueByName("loginSource");

				if (Integer.parseInt(loginSource) == CommonGlobal.LOGIN_SOURCE_WECHAT) {
				}
				// currentActivity is null when no activity is registered. In that case nothing is
				// shown, but s2c_anotherLogin has already logged out before posting this message.
				if (LorsatoApp.currentActivity != null) {
					Toast.makeText(LorsatoApp.currentActivity, LorsatoApp.getInstance().getString(R.string.account_been_logged),
							Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(LorsatoApp.currentActivity, LoginActivity.class);
					// msg.obj is the account string that s2c_anotherLogin captured before logging
					// out. LoginActivity receives it as the "phone" extra so the field can be
					// prefilled.
					intentLogin.putExtra("phone", (String) msg.obj);
					// CLEAR_TOP makes Android finish any activities above an existing
					// LoginActivity in the task and deliver to it, rather than stacking a second
					// login screen.
					intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					LorsatoApp.currentActivity.startActivity(intentLogin);
				}
			} else if (msg.what == MSG_TYPE_EARN_POINTS) {
				// Here msg.obj is an already localized string built by s2c_systemNotification, so
				// it is shown as is.
				if (LorsatoApp.currentActivity != null) {
					Toast.makeText(LorsatoApp.currentActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Each domain controller is created once with this dispatcher and receives every PDU of its
	 * domain for the lifetime of this instance. Creating a second S2CCtrl gives it separate
	 * controller instances.
	 */
	private MeCtrl meCtrl = new MeCtrl();
	private ChatCtrl chatCtrl = new ChatCtrl();
	private PostCtrl postCtrl = new PostCtrl();
	private ProductCtrl productCtrl = new ProductCtrl();
	private ContactsCtrl contactsCtrl = new ContactsCtrl();
	private CommCtrl commCtrl = new CommCtrl();
	private MeetingCtrl meetingCtrl = new MeetingCtrl();
	private LuckyMoneyCtrl luckyMoneyCtrl = new LuckyMoneyCtrl();

	/**
	 * Reads the type once and switches on it. Each case builds its typed wrapper from _pdu, so
	 * only the wrapper for the matching type is constructed, then calls exactly one handler. An
	 * unknown type is only logged at error level and the PDU is dropped, with no exception thrown
	 * to the caller.
	 */
	public void doPDU(PDU _pdu) {
		int type = _pdu.getPduType();
		switch (type) {
			// These four session-level types, along with S2C_RESULT and the two related-group
			// lists, are handled by private methods of this class instead of a controller.
			case PDU.S2C_ANOTHER_LOGIN:
				s2c_anotherLogin(new S2C_AnotherLogin(_pdu));
				break;

			case PDU.S2C_CHECK_ALL_NEW_MSGS:
				s2c_checkAllNewMsgs(new S2C_CheckAllNewMsgs(_pdu));
				break;

			case PDU.S2C_SYSTEM_NOTIFICATION:
				s2c_systemNotification(new S2C_SystemNotification(_pdu));
				break;

			case PDU.S2C_PUSH_SERVER_URL:
				s2c_pushServerUrl(new S2C_PushServerUrl(_pdu));
				break;
			/**************************** Me ******************************/
			case PDU.S2C_ME_INFO:
				meCtrl.s2c_meInfo(new S2C_MeInfo(_pdu));
				break;

			case PDU.S2C_ME_ADDRESS_LIST:
				meCtrl.s2c_meAddressList(new S2C_MeAddressList(_pdu));
				break;

			case PDU.S2C_ME_NOTIFY:
				meCtrl.s2c_meNotify(new S2C_MeNotify(_pdu));
				break;

			case PDU.S2C_ME_ACTION:
				meCtrl.s2c_meAction(new S2C_MeAction(_pdu));
				break;

			case PDU.S2C_RECHARGE_WX_PREPAY_ID:
				meCtrl.s2c_MeRechargeWehat(new S2C_MeWXRechargePayId(_pdu));
				break;

			case PDU.S2C_ME_INFO_UPDATE:
				meCtrl.s2c_meInfoUpdate(new S2C_MeInfoUpdate(_pdu));
				break;

			case PDU.S2C_ME_SYNC_TRANSACTION_LOG:
				meCtrl.s2c_meSyncTransactionLog(new S2C_MeSyncTransactionLogList(_pdu));
				break;

			case PDU.S2C_RECHARGE_WX_ORDER_QUERY:
				meCtrl.s2c_meWXOrderQuery(new S2C_MeWXOrderQuery(_pdu));
				break;

			case PDU.S2C_RECHARGE_PAY_KEY:
				meCtrl.s2c_mePayKey(new S2C_MePayKey(_pdu));
				break;

			case PDU.S2C_ME_REFERRAL_BONUS_LIST:
				meCtrl.s2c_meReferralBonusList(new S2C_MeReferralBonusList(_pdu));
				break;

			case PDU.S2C_RECHARGE_ALIPAY_INFO:
				meCtrl.s2c_aliPayOrderInfo(new S2C_RechargeAliPayOrderInfo(_pdu));
				break;
			/**************************** Chat ******************************/
			case PDU.S2B_CHAT_MSG:
				chatCtrl.s2c_chatMsg(new S2C_ChatMsg(_pdu));
				break;

			case PDU.S2C_CHAT_GROUP_LSIT:
				chatCtrl.s2c_chatGroupList(new S2C_ChatGroupList(_pdu));
				break;

			case PDU.S2C_CHAT_NOTIFY:
				chatCtrl.s2c_chatNotify(new S2C_ChatNotify(_pdu));
				break;

			case PDU.S2C_CHAT_ACTION:
				chatCtrl.s2c_ChatAction(new S2C_ChatAction(_pdu));
				break;

			case PDU.S2C_CHAT_MSG_LIST:
				chatCtrl.s2c_ChatMsgList(new S2C_ChatMsgList(_pdu));
				break;

			case PDU.S2C_CHAT_GROUP_PUBLIC_LIST:
				chatCtrl.s2c_chatGroupPublicList(new S2C_ChatGroupPublicList(_pdu));
				break;

			// Product and meeting group-relate actions are sent to chatCtrl, not productCtrl or
			// meetingCtrl. Changing this mapping moves their handling to another controller.
			case PDU.S2C_PRODUCT_GROUP_RELATE_ACTION:
				chatCtrl.s2c_groupRelatedProductAction(new S2C_GroupRelatedProductAction(_pdu));
				break;

			case PDU.S2C_CHAT_POPULAR_GROUP_LIST:
				chatCtrl.s2c_chatGroupPopularList(new S2C_ChatGroupPopularList(_pdu));
				break;

			case PDU.S2C_CHAT_GROUP_OFFICIAL_LIST_NEW:
				chatCtrl.s2c_chatGroupOfficialListNew(new S2C_ChatOfficialGroupList(_pdu));
				break;

			case PDU.S2C_MEETING_GROUP_RELATE_ACTION:
				chatCtrl.s2c_groupRelatedMeetingAction(new S2C_GroupRelatedMeetingAction(_pdu));
				break;

			case PDU.S2C_CHAT_GROUP_CATEGORY:
				chatCtrl.s2c_chatGroupCategory(new S2C_ChatGroupCategory(_pdu));
				break;

			case PDU.S2C_CHAT_SET_LOCATION_CATEGORY:
				chatCtrl.s2c_chatGroupSetLocationOrCategory(new S2C_ChatGroupSetLocationOrCategory(_pdu));
				break;

			case PDU.S2C_CHAT_GROUP_COMPLAIN:
				chatCtrl.s2c_chatGroupComplain(new S2C_ChatGroupComplain(_pdu));
				break;

			case PDU.S2C_CHAT_POPULAR_COLLEGE_GROUP_LIST:
				chatCtrl.s2c_chatGroupCollegePopularList(new S2C_ChatGroupCollegePopularList(_pdu));
				break;
			case PDU.S2C_SEARCH_GROUP_BY_ID:
				chatCtrl.s2c_chatGroupSearch(new S2C_ChatGroupSearch(_pdu));
				break;
			/**************************** Product ******************************/
			case PDU.S2C_PRODUCT_COMMENT_MSG:
				productCtrl.s2c_ProudctCommentMsg(new S2C_ProductCommentMsg(_pdu));
				break;

			case PDU.S2C_PRODUCT_MINE:
				productCtrl.s2c_MyProductList(new S2C_ProductSearchMine(_pdu));
				break;

			case PDU.S2C_PRODUCT_SEARCH_BY_ID:
				productCtrl.s2c_ProductSearchById(new S2C_ProductSearchById(_pdu));
				break;

			case PDU.S2C_PRODUCT_SEARCH:
				productCtrl.s2c_ProductSearch(new S2C_ProductSearch(_pdu));
				break;

			case PDU.S2C_PRODUCT_NOTIFY:
				productCtrl.s2c_ProductNotify(new S2C_ProductNotify(_pdu));
				break;

			case PDU.S2C_PRODUCT_MEMBER_LIST:
				productCtrl.s2c_ProudctMemberSearch(new S2C_ProductMemberSearch(_pdu));
				break;

			case PDU.S2C_DEAL_PAST:
				productCtrl.s2c_DealPastList(new S2C_DealPastList(_pdu));
				break;

			case PDU.S2C_PRODUCT_PARTICIPATED:
				productCtrl.s2c_DealParticipatedMember(new S2C_DealParticipatedMember(_pdu));
				break;

			case PDU.S2C_PRODUCT_RECOMMEND:
				productCtrl.s2c_DealRecommendRanking(new S2C_DealRecommendRanking(_pdu));
				break;

			case PDU.S2C_PRODUCT_COMMENT_MSG_WAIT2CHECK:
				productCtrl.s2c_CommentMsgWait2Check(new S2C_ProductCommentMsgWait2Check(_pdu));
				break;

			case PDU.S2C_PRODUCT_COMMENT_MSG_SIZE:
				productCtrl.s2c_CommentMsgSize(new S2C_ProductCommentMsgSize(_pdu));
				break;

			case PDU.S2C_PRODUCT_COMMENT_WAIT2CHECK_SIZE:
				productCtrl.s2c_CommentWait2CheckSize(new S2C_ProductCommentWait2CheckSize(_pdu));
				break;

			case PDU.S2C_PRODUCT_COMMENT_OPINION_SYNC:
				productCtrl.s2c_ProudctCommentOpinionSync(new S2C_ProductCommentOpinionSync(_pdu));
				break;

			case PDU.S2C_PRODUCT_PAY_KEY:
				productCtrl.s2c_ProductPayKey(new S2C_ProductPayKey(_pdu));
				break;

			case PDU.S2C_DEAL_PURCHASE_SUCCESS:
				productCtrl.s2c_DealPurchaseSuccess(new S2C_DealPurchaseSuccess(_pdu));
				break;

			case PDU.S2C_DEAL_SYNC:
				productCtrl.s2c_DealInfoSync(new S2C_DealInfoSync(_pdu));
				break;

			case PDU.S2C_PRODUCT_MY_ORDER:
				productCtrl.s2c_MyOrder(new S2C_MyOrder(_pdu));
				break;

			case PDU.S2C_PRODUCT_COMMENT_SYSTEM_MSG:
				productCtrl.s2c_productCommentSystemMsg(new S2C_ProductCommentSystemMsg(_pdu));
				break;

			// The related-chat-groups reply is not sent to a controller directly.
			// s2c_ProductRelatedGroupList chooses productCtrl or chatCtrl from the type field the
			// reply carries.
			case PDU.S2C_PRODUCT_RELATED_CHAT_GROUPS:
				s2c_ProductRelatedGroupList(new S2C_ProductRelatedGroupList(_pdu));
				break;

			case PDU.S2C_PRODUCT_SEARCH_IN_SUBMIT:
				productCtrl.s2c_ProductSearchInSubmit(new S2C_ProductSearchInSubmit(_pdu));
				break;

			case PDU.S2C_CAPTAIN_HISTORY_NEW:
				productCtrl.s2c_CaptainHistory(new S2C_CaptainHistory(_pdu));
				break;

			case PDU.S2C_CATEGORY:
				productCtrl.s2c_ProductCategory(new S2C_ProductCategory(_pdu));
				break;

			case PDU.S2C_PRODUCT_WX_PREPAY_ID:
				productCtrl.s2c_productWXPrepayId(new S2C_ProductWXPrePayId(_pdu));
				break;

			case PDU.S2C_PRODUCT_WX_ORDER_QUERY:
				productCtrl.s2c_productWXOrderQuery(new S2C_ProductWXOrderQuery(_pdu));
				break;

			case PDU.S2C_PRODUCT_ALIPAY_ORDER_INFO:
				productCtrl.s2c_aliPayOrderInfo(new S2C_ProductAliPayOrderInfo(_pdu));
				break;

			case PDU.S2C_PRODUCT_MY_REFERRALS:
				productCtrl.s2c_productMyReferrals(new S2C_ProductMyReferrals(_pdu));
				break;

			/**************************** Comment Center ******************************/
			case PDU.S2C_MY_PRODUCT_COMMENT_LIST:
				chatCtrl.s2c_myProductCommentList(new S2C_MyProductCommentList(_pdu));
				break;

			case PDU.S2C_MY_MEETING_COMMENT_LIST:
				chatCtrl.s2c_myMeetingCommentList(new S2C_MyMeetingCommentList(_pdu));
				break;

			/**************************** Meeting ******************************/
			case PDU.S2C_MEETING_NOTIFY:
				meetingCtrl.s2c_meetingNotify(new S2C_MeetingNotify(_pdu));
				break;

			case PDU.S2C_MEETING_SEARCH_BY_ID:
				meetingCtrl.s2c_meetingSearchById(new S2C_MeetingSearchById(_pdu));
				break;

			case PDU.S2C_MEETING_SEARCH:
				meetingCtrl.s2c_meetingSearch(new S2C_MeetingSearch(_pdu));
				break;

			case PDU.S2C_MEETING_COMMENT_SYSTEM_MSG:
				meetingCtrl.s2c_meetingCommentSystemMsg(new S2C_MeetingCommentSystemMsg(_pdu));
				break;

			case PDU.S2C_MEETING_MINE:
				meetingCtrl.s2c_meetingSearchMine(new S2C_MeetingSearchMine(_pdu));
				break;

			case PDU.S2C_MEETING_COMMENT_MSG:
				meetingCtrl.s2c_meetingCommentMsg(new S2C_MeetingCommentMsg(_pdu));
				break;

			case PDU.S2C_MEETING_MEMBER_LIST:
				meetingCtrl.s2c_meetingMemberListSearch(new S2C_MeetingMemberListSearch(_pdu));
				break;

			case PDU.S2C_MEETING_PAY_KEY:
				meetingCtrl.s2c_meetingPayKey(new S2C_MeetingPayKey(_pdu));
				break;

			case PDU.S2C_MEETING_MY_MEETINGS:
				meetingCtrl.s2c_meetingMyMeetings(new S2C_MeetingMyMeetings(_pdu));
				break;

			case PDU.S2C_HOST_HISTORY:
				meetingCtrl.s2c_hostHistory(new S2C_HostHistory(_pdu));
				break;

			// Split between meetingCtrl and chatCtrl by s2c_MeetingRelatedGroupList, in the same
			// way as the product variant above.
			case PDU.S2C_MEETING_RELATED_CHAT_GROUPS:
				s2c_MeetingRelatedGroupList(new S2C_MeetingRelatedGroupList(_pdu));
				break;

			case PDU.S2C_MEETING_SEARCH_IN_SUBMIT:
				meetingCtrl.s2c_MeetingSearchInSubmit(new S2C_MeetingSearchInSubmit(_pdu));
				break;

			case PDU.S2C_MEETING_REGIST_FREE:
				meetingCtrl.s2c_MeetingRegistFree(new S2C_MeetingRegistFree(_pdu));
				break;

			case PDU.S2C_MEETING_PURCHASE:
				meetingCtrl.s2c_MeetingPurchase(new S2C_MeetingPurchase(_pdu));
				break;

			case PDU.S2C_MEETING_WX_PREPAY_ID:
				meetingCtrl.s2c_meetingWXPrepayId(new S2C_MeetingWXPrePayId(_pdu));
				break;

			case PDU.S2C_MEETING_WX_ORDER_QUERY:
				meetingCtrl.s2c_meetingWXOrderQuery(new S2C_MeetingWXOrderQuery(_pdu));
				break;

			case PDU.S2C_MEETING_ALL_REGIST_MEMBER:
				meetingCtrl.s2c_meetingAllRegistMember(new S2C_MeetingAllRegistMember(_pdu));
				break;

			case PDU.S2C_MEETING_OPERATORS:
				meetingCtrl.s2c_meetingOperators(new S2C_MeetingOperators(_pdu));
				break;

			case PDU.S2C_MEETING_MEMBER_SEARCH:
				meetingCtrl.s2c_meetingMemberSearch(new S2C_MeetingMemberSearch(_pdu));
				break;

			case PDU.S2C_MEETING_ALIPAY_ORDER_INFO:
				meetingCtrl.s2c_aliPayOrderInfo(new S2C_MeetingAliPayOrderInfo(_pdu));
				break;

			case PDU.S2C_MEETING_MY_REFERRALS:
				meetingCtrl.s2c_meetingMyReferrals(new S2C_MeetingMyReferrals(_pdu));
				break;

			/**************************** Result & Contacts ******************************/
			case PDU.S2C_RESULT:
				s2c_result(new S2C_Result(_pdu));
				break;

			case PDU.S2C_CONTACTS_ACTION:
				contactsCtrl.s2c_contactAction(new S2C_ContactsAction(_pdu));
				break;

			case PDU.S2C_CONTACTS_LIST:
				contactsCtrl.s2c_contactList(new S2C_ContactsList(_pdu));
				break;

			case PDU.S2C_CONTACTS_REQUEST_FRIEND:
				contactsCtrl.s2c_contactRequestFriend(new S2C_ContactsRequestFriend(_pdu));
				break;

			case PDU.S2C_CONTACTS_NOTIFY:
				contactsCtrl.s2c_contactNotify(new S2C_ContactsNotify(_pdu));
				break;

			case PDU.S2C_CONTACTS_QUERY_ACCOUNT:
				contactsCtrl.s2c_contactQueryAccount(new S2C_ContactsQueryAccount(_pdu));
				break;

			case PDU.S2C_PUBLISHER_LIST:
				contactsCtrl.s2c_publisherList(new S2C_PublisherList(_pdu));
				break;

			case PDU.S2C_PHONE_CONTACTS_QUERY_ACCOUNTS:
				contactsCtrl.s2c_PhoneContactsQueryAccounts(new S2C_PhoneContactsQueryAccounts(_pdu));
				break;

			/**************************** Post ******************************/
			case PDU.S2C_POST_NOTIFY:
				postCtrl.s2c_PostNotify(new S2C_PostNotify(_pdu));
				break;

			case PDU.S2C_POST_NOTIFICATION_LIST:
				postCtrl.s2c_PostNotificationList(new S2C_PostNotificationList(_pdu));
				break;

			case PDU.S2C_POST_STATUS:
				postCtrl.s2c_PostStatus(new S2C_PostStatus(_pdu));
				break;

			case PDU.S2C_POST_LIST:
				postCtrl.s2c_PostList(new S2C_PostList(_pdu));
				break;

			case PDU.S2C_POST_DETAIL:
				postCtrl.s2c_PostDetail(new S2C_PostDetail(_pdu));
				break;

			case PDU.S2C_POST_COMMENT_LIST:
				postCtrl.s2c_PostCommentList(new S2C_PostCommentList(_pdu));
				break;

			case PDU.S2C_POST_ACTION:
				postCtrl.s2c_PostAction(new S2C_PostAction(_pdu));
				break;

			case PDU.S2C_POST_POPULAR_LIST:
				postCtrl.s2c_PostPopularList(new S2C_PostPopularList(_pdu));
				break;
			case PDU.S2C_POST_SEARCH_EMBED_DETAILS:
				postCtrl.s2c_postSearchEmbedDetails(new S2C_PostSearchEmbedDetails(_pdu));
				break;
			case PDU.S2C_POST_POLL_ACCOUNT_LIST:
				postCtrl.s2C_PostPollAccountList(new S2C_PostPollAccountList(_pdu));
				break;

			case PDU.S2C_POST_SYNC_POLL_STATUS:
				postCtrl.s2C_PostSyncPollStatus(new S2C_PostSyncPollStatus(_pdu));
				break;

			/**************************** Comm ******************************/
			case PDU.S2C_COMM_REPLY_MSG:
				commCtrl.s2c_commReplyMsg(new S2C_CommReplyMsg(_pdu));
				break;

			case PDU.S2C_COMM_NOTIFY:
				commCtrl.s2c_commNotify(new S2C_CommNotify(_pdu));
				break;

			case PDU.S2C_COMM_SYSTEM_MSG:
				commCtrl.s2c_commSystemMsg(new S2C_CommSystemMsg(_pdu));
				break;

			/**************************** Private Chat ******************************/
			case PDU.S2C_CHAT_PRIVATE_MSG:
				chatCtrl.s2c_ChatPrivateMsg(new S2C_ChatPrivateMsg(_pdu));
				break;

			case PDU.S2C_CHAT_PRIVATE_MSG_LIST:
				chatCtrl.s2c_ChatPrivateMsgList(new S2C_ChatPrivateMsgList(_pdu));
				break;
			case PDU.S2C_CHAT_PRIVATE_NOTIFY:
				chatCtrl.s2c_chatPrivateNotify(new S2C_ChatPrivateNotify(_pdu));
				break;

			case PDU.S2C_CHAT_PRIVATE_ACTION:
				chatCtrl.s2c_ChatPrivateAction(new S2C_ChatPrivateAction(_pdu));
				break;

			/**************************** Home ******************************/
			case PDU.S2C_HOME_MEETING_DATA:
				meetingCtrl.s2c_homeMeetingData(new S2C_HomeMeetingData(_pdu));
				break;

			case PDU.S2C_HOME_POST_DATA:
				postCtrl.s2c_HomePostData(new S2C_HomePostData(_pdu));
				break;

			case PDU.S2C_HOME_PUBLISHER_DATA:
				contactsCtrl.s2c_HomePublisherData(new S2C_HomePublisherData(_pdu));
				break;

			case PDU.S2C_HOME_PUBLISH_GROUP_DATA:
				chatCtrl.s2c_HomePublicGroupData(new S2C_HomePublicGroupData(_pdu));
				break;

			case PDU.S2C_HOME_PRODUCT_DATA:
				productCtrl.s2c_homeProuctData(new S2C_HomeProductData(_pdu));
				break;

			case PDU.S2C_HOME_PUBLISH_COLLEGE_GROUP_DATA:
				chatCtrl.s2c_HomePublicCollegeGroupData(new S2C_HomePublicCollegeGroupData(_pdu));
				break;
			/**************************** Lucky Money ******************************/
			case PDU.S2C_LUCKY_MONEY_NOTIFY:
				luckyMoneyCtrl.s2c_luckyMoneyNotify(new S2C_LuckyMoneyNotify(_pdu));
				break;

			case PDU.S2C_LUCKY_MONEY_ACTION:
				luckyMoneyCtrl.s2c_luckyMoneyAction(new S2C_LuckyMoneyAction(_pdu));
				break;
			/**************************** END ******************************/
			default:
				Log.e(TAG, "unkown type: " + type);
		}
	}

	/**
	 * One PDU type answers two kinds of request. When type equals
	 * C2S_ProductRelatedGroupAction.CHAT_GROUP_LIST the reply goes to productCtrl. Every other
	 * value, including values not defined yet, goes to chatCtrl.
	 */
	private void s2c_ProductRelatedGroupList(S2C_ProductRelatedGroupList _pdu) {
		if (_pdu.type == C2S_ProductRelatedGroupAction.CHAT_GROUP_LIST) {
			productCtrl.s2c_ProductRelatedGroupList(_pdu);
		} else {
			chatCtrl.s2c_ProductRelatedGroupList(_pdu);
		}
	}

	/**
	 * Meeting counterpart of the product split. CHAT_GROUP_LIST from C2S_MeetingRelatedGroupAction
	 * selects meetingCtrl, and any other type value selects chatCtrl.
	 */
	private void s2c_MeetingRelatedGroupList(S2C_MeetingRelatedGroupList _pdu) {
		if (_pdu.type == C2S_MeetingRelatedGroupAction.CHAT_GROUP_LIST) {
			meetingCtrl.s2c_MeetingRelatedGroupList(_pdu);
		} else {
			chatCtrl.s2c_MeetingRelatedGroupList(_pdu);
		}
	}

	/**
	 * Reads the login account before calling logout, so the value comes from the session that is
	 * ending. Logout then runs at once on the caller's thread. The toast and the LoginActivity
	 * start are posted to handler, so the session is already closed by the time the UI reacts.
	 */
	private void s2c_anotherLogin(S2C_AnotherLogin _pdu) {
		Log.i(TAG, "another login");
		String phone = AccountService.getLoginAccountByLogType();
		LorsatoApp.getInstance().logout();
		// Message.obtain takes a Message from Android's shared pool instead of allocating one. The
		// handler receives it with what set to MSG_TYPE_ANOTHER_LOGIN and the account in obj.
		Message msg = Message.obtain();
		msg.what = MSG_TYPE_ANOTHER_LOGIN;
		msg.obj = phone;
		handler.sendMessage(msg);
	}

	/**
	 * Logs every result type, but only TYPE_ILLEGAL_CONNECTION triggers any action. All other
	 * result types end after the log line.
	 */
	private void s2c_result(S2C_Result _pdu) {
		Log.i(TAG, "" + _pdu.type);
		switch (_pdu.type) {
			case S2C_Result.TYPE_ILLEGAL_CONNECTION:
				// The phone number is read before logout. If Validator.isPhoneValid rejects it,
				// the account id is used in decimal text instead: an account id of 1024 sends
				// "1024" as the "phone" extra.
				String phone = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone();
				if (!Validator.isPhoneValid(phone)) {
					long currentAccountId = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getAccountId();
					phone = Long.toString(currentAccountId);
				}
				// Unlike the another-login path, this one does not go through handler and shows no
				// toast. Logout, startActivity and finish all run directly in the thread that
				// called doPDU.
				LorsatoApp.getInstance().logout();
				if (LorsatoApp.currentActivity != null) {
					Intent intentLogin = new Intent(LorsatoApp.currentActivity, LoginActivity.class);
					intentLogin.putExtra("phone", phone);
					// NEW_TASK lets the login screen start in a new task. Finishing the current
					// activity afterwards keeps it from staying behind the login screen with a
					// closed session.
					intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LorsatoApp.currentActivity.startActivity(intentLogin);
					LorsatoApp.currentActivity.finish();
				}
				break;
		}
	}

	/**
	 * Ignores the PDU's contents. It starts a refresh of other data with a fresh SyncDataHandler,
	 * then asks productCtrl, meCtrl and postCtrl, in that order, to check their unread comments,
	 * communications and posts.
	 */
	private void s2c_checkAllNewMsgs(S2C_CheckAllNewMsgs _pdu) {
		new SyncDataHandler().refreshAllOtherData();
		productCtrl.checkAllCommentNewMsgs();
		meCtrl.checkAllCommNewMsgs();
		postCtrl.checkAllPostNewMsgs();
	}

	/**
	 * Reads the stored points, treating an empty value as 0, and writes a new total based on the
	 * notification type. Only three types also set a toast message. For example, a stored "5"
	 * becomes "7" after an external share, "6" after an internal share or a post action, and "4"
	 * after a thumb-up is withdrawn.
	 */
	private void s2c_systemNotification(S2C_SystemNotification _pdu) {
		String pointsStr = SettingsDao.getValueByName("points");
		int points = 0;
		if (!Validator.isEmpty(pointsStr)) {
			points = Integer.parseInt(pointsStr);
		}

		String message = null;
		switch (_pdu.type) {
			case S2C_SystemNotification.TYPE_EARN_USE_APP_POINTS:
				// If the application instance is null, this type neither sets a message nor
				// changes the points.
				if (LorsatoApp.getInstance() != null) {
					message = LorsatoApp.getInstance().getString(R.string.earn_one_points_of_today);
					SettingsDao.updateValue("points", Integer.toString(points + 1));
				}
				break;

			case S2C_SystemNotification.TYPE_EARN_SHARE_POINTS:
				if (LorsatoApp.getInstance() != null) {
					// contents[0] holds the share target as a decimal string, and it is parsed
					// again for the second comparison. A target that is neither internal nor
					// external leaves the message null and the points unchanged.
					if (Integer.parseInt(_pdu.contents[0]) == CommonGlobal.SHARE_TO_INTERNAL) {
						message = LorsatoApp.getInstance().getString(R.string.earn_one_points_of_internal_share);
						SettingsDao.updateValue("points", Integer.toString(points + 1));
					} else if (Integer.parseInt(_pdu.contents[0]) == CommonGlobal.SHARE_TO_EXTERNAL) {
						message = LorsatoApp.getInstance().getString(R.string.earn_one_points_of_share);
						SettingsDao.updateValue("points", Integer.toString(points + 2));
					}
				}
				break;

			case S2C_SystemNotification.TYPE_EARN_POST_ACTION_POINTS:
				if (LorsatoApp.getInstance() != null) {
					message = LorsatoApp.getInstance().getString(R.string.earn_one_points_of_participant);
					SettingsDao.updateValue("points", Integer.toString(points + 1));
				}
				break;

			// Thumb-up changes skip the getInstance check and set no message, so they update the
			// total silently.
			case S2C_SystemNotification.TYPE_EARN_POST_BE_THUMBUP_POINTS:
				SettingsDao.updateValue("points", Integer.toString(points + 1));
				break;

			case S2C_SystemNotification.TYPE_EARN_POST_BE_DEC_THUMBUP_POINTS:
				// There is no lower bound on the total: a stored 0 becomes "-1".
				SettingsDao.updateValue("points", Integer.toString(points - 1));
				break;

			// Unknown types leave message null, so the points are not written and no toast is
			// posted.
			default:
				Log.w(TAG, "unkown system notification type: " + _pdu.type);
				break;
		}

		// A toast is posted only when a case set a message. Handler shows it on its own thread,
		// and only while an activity is registered.
		if (!Validator.isEmpty(message)) {
			Message msg = Message.obtain();
			msg.what = MSG_TYPE_EARN_POINTS;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	/**
	 * All of this runs on an AsyncTask worker thread, and doPDU returns before it finishes. The
	 * task copies the stored account id and password into SharedPreferences if they are missing
	 * there. It then records the new WebSocket URL, starts PushService and marks the app as having
	 * a push URL.
	 */
	private void s2c_pushServerUrl(final S2C_PushServerUrl _pdu) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The account id is copied only while the preference is empty and the settings
				// value is not. Once the preference holds a value it is never overwritten here,
				// even if the stored account id changes later. The password below follows the same
				// rule.
				if (Validator.isEmpty(SharedPreferencesUtil.readValueByKey(LorsatoApp.getInstance(), "update_push_account_id"))) {
					String value = LorsaToSettingsDao.getValueByName("accountId");
					if (!Validator.isEmpty(value)) {
						SharedPreferencesUtil.writeValueByKey(LorsatoApp.getInstance(), "update_push_account_id", value);
					}
				}
				if (Validator.isEmpty(SharedPreferencesUtil.readValueByKey(LorsatoApp.getInstance(), "update_push_pwd"))) {
					String value = LorsaToSettingsDao.getValueByName("password");
					if (!Validator.isEmpty(value)) {
						SharedPreferencesUtil.writeValueByKey(LorsatoApp.getInstance(), "update_push_pwd", value);
					}
				}

				Log.i(TAG, "s2c push Server Url: " + _pdu.wsUrl);

				String oldPushServerWSUrl = SharedPreferencesUtil.readValueByKey(LorsatoApp.getInstance(), "update_push_server_ws_url");
				// The service is stopped only when an old URL was stored and it differs from the
				// new one. On the first URL, or when the same URL is sent again, actionStart is
				// called without a stop. The new URL is always saved before actionStart is called.
				if (!Validator.isEmpty(oldPushServerWSUrl) && !oldPushServerWSUrl.equals(_pdu.wsUrl)) {
					PushService.actionStop(LorsatoApp.getInstance());
				}
				SharedPreferencesUtil.writeValueByKey(LorsatoApp.getInstance(), "update_push_server_ws_url", _pdu.wsUrl);
				PushService.actionStart(LorsatoApp.getInstance());
				// The flag is set right after actionStart is called, without checking whether the
				// service actually connected.
				LorsatoApp.getInstance().setPushServiceHasURL(true);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		};
		// execute returns at once. The preference writes and the service restart happen later on
		// the worker thread, so nothing after doPDU can rely on them having finished.
		task.execute();
	}

}
