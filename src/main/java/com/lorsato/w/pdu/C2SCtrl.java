/*
 * Turns app-level requests (chat, contacts, account settings, money, products, posts, meetings)
 * into C2S PDU objects, and every request method ends by passing its PDU to sendC2SPDU. sendC2SPDU
 * is the single path to the network service: it checks the service is available, raises the PDU's
 * id above the highest id the service reports, then calls doC2SHandle. The class keeps no fields
 * of its own. The id state it touches lives in the service (getMaxPduId) and in the static PDU
 * counter set through PDU.setOutPduId. Callers can use any method at any time, because a send made
 * before the service exists is retried on a timer.
 */
package com.lorsato.w.pdu;

import android.util.Base64;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.c2s.C2S_CaptainHistory;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.pdu.c2s.C2S_ChatCheckNewMsgs;
import com.lorsato.w.pdu.c2s.C2S_ChatCheckNewPrivateMsgs;
import com.lorsato.w.pdu.c2s.C2S_ChatCreateGroup;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupCategoryQuery;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupComplain;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupSetLocationOrCategory;
import com.lorsato.w.pdu.c2s.C2S_ChatMsg;
import com.lorsato.w.pdu.c2s.C2S_ChatOfficialGroupList;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateAction;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateMsg;
import com.lorsato.w.pdu.c2s.C2S_ChatPrivateSyncMsgList;
import com.lorsato.w.pdu.c2s.C2S_ChatSyncGroupList;
import com.lorsato.w.pdu.c2s.C2S_ChatSyncMsgList;
import com.lorsato.w.pdu.c2s.C2S_CommAction;
import com.lorsato.w.pdu.c2s.C2S_CommMsg;
import com.lorsato.w.pdu.c2s.C2S_CommSync;
import com.lorsato.w.pdu.c2s.C2S_CommentList;
import com.lorsato.w.pdu.c2s.C2S_ContactsAction;
import com.lorsato.w.pdu.c2s.C2S_ContactsBlockAction;
import com.lorsato.w.pdu.c2s.C2S_ContactsQueryAccount;
import com.lorsato.w.pdu.c2s.C2S_ContactsQueryFans;
import com.lorsato.w.pdu.c2s.C2S_ContactsRequestFriend;
import com.lorsato.w.pdu.c2s.C2S_ContactsSearch;
import com.lorsato.w.pdu.c2s.C2S_ContactsSpecialAccount;
import com.lorsato.w.pdu.c2s.C2S_ContactsSync;
import com.lorsato.w.pdu.c2s.C2S_DealApplyRefund;
import com.lorsato.w.pdu.c2s.C2S_DealCancelOrder;
import com.lorsato.w.pdu.c2s.C2S_DealMemberModify;
import com.lorsato.w.pdu.c2s.C2S_DealParticipatedMember;
import com.lorsato.w.pdu.c2s.C2S_DealPastList;
import com.lorsato.w.pdu.c2s.C2S_DealSync;
import com.lorsato.w.pdu.c2s.C2S_FGStatus;
import com.lorsato.w.pdu.c2s.C2S_HomeAction;
import com.lorsato.w.pdu.c2s.C2S_HostHistory;
import com.lorsato.w.pdu.c2s.C2S_LuckyMoneyAction;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.pdu.c2s.C2S_MeAddressAction;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.pdu.c2s.C2S_MeMoneyAction;
import com.lorsato.w.pdu.c2s.C2S_MeSyncTransactionLogList;
import com.lorsato.w.pdu.c2s.C2S_MeWXOrderQuery;
import com.lorsato.w.pdu.c2s.C2S_MeetingAction;
import com.lorsato.w.pdu.c2s.C2S_MeetingAdd;
import com.lorsato.w.pdu.c2s.C2S_MeetingAliPayOrderInfo;
import com.lorsato.w.pdu.c2s.C2S_MeetingCancelRegist;
import com.lorsato.w.pdu.c2s.C2S_MeetingCheckIn;
import com.lorsato.w.pdu.c2s.C2S_MeetingCommentAdd;
import com.lorsato.w.pdu.c2s.C2S_MeetingCommentSync;
import com.lorsato.w.pdu.c2s.C2S_MeetingEdit;
import com.lorsato.w.pdu.c2s.C2S_MeetingGetPayKey;
import com.lorsato.w.pdu.c2s.C2S_MeetingMemberModify;
import com.lorsato.w.pdu.c2s.C2S_MeetingMemberQuery;
import com.lorsato.w.pdu.c2s.C2S_MeetingMemberSearch;
import com.lorsato.w.pdu.c2s.C2S_MeetingMyReferrals;
import com.lorsato.w.pdu.c2s.C2S_MeetingOperators;
import com.lorsato.w.pdu.c2s.C2S_MeetingPurchase;
import com.lorsato.w.pdu.c2s.C2S_MeetingRecommend;
import com.lorsato.w.pdu.c2s.C2S_MeetingRegistFree;
import com.lorsato.w.pdu.c2s.C2S_MeetingRelatedGroupAction;
import com.lorsato.w.pdu.c2s.C2S_MeetingSearch;
import com.lorsato.w.pdu.c2s.C2S_MeetingWXOrderQuery;
import com.lorsato.w.pdu.c2s.C2S_MeetingWXPrePayId;
import com.lorsato.w.pdu.c2s.C2S_MyMeetings;
import com.lorsato.w.pdu.c2s.C2S_MyOrders;
import com.lorsato.w.pdu.c2s.C2S_MyProducts;
import com.lorsato.w.pdu.c2s.C2S_PhoneContactsQueryAccounts;
import com.lorsato.w.pdu.c2s.C2S_PostAction;
import com.lorsato.w.pdu.c2s.C2S_PostAdd;
import com.lorsato.w.pdu.c2s.C2S_PostAddComment;
import com.lorsato.w.pdu.c2s.C2S_PostComplain;
import com.lorsato.w.pdu.c2s.C2S_PostDetail;
import com.lorsato.w.pdu.c2s.C2S_PostPollSyncAccountList;
import com.lorsato.w.pdu.c2s.C2S_PostPopularList;
import com.lorsato.w.pdu.c2s.C2S_PostSearch;
import com.lorsato.w.pdu.c2s.C2S_PostSearchEmbedDetails;
import com.lorsato.w.pdu.c2s.C2S_PostSyncComment;
import com.lorsato.w.pdu.c2s.C2S_PostSyncList;
import com.lorsato.w.pdu.c2s.C2S_PostSyncNotification;
import com.lorsato.w.pdu.c2s.C2S_PostSyncPollStatus;
import com.lorsato.w.pdu.c2s.C2S_PostSyncStatus;
import com.lorsato.w.pdu.c2s.C2S_ProducAliPayOrderInfo;
import com.lorsato.w.pdu.c2s.C2S_ProductAction;
import com.lorsato.w.pdu.c2s.C2S_ProductAdd;
import com.lorsato.w.pdu.c2s.C2S_ProductCategoryQuery;
import com.lorsato.w.pdu.c2s.C2S_ProductCommentAction;
import com.lorsato.w.pdu.c2s.C2S_ProductCommentAddTopic;
import com.lorsato.w.pdu.c2s.C2S_ProductCommentSync;
import com.lorsato.w.pdu.c2s.C2S_ProductEdit;
import com.lorsato.w.pdu.c2s.C2S_ProductGetPayKey;
import com.lorsato.w.pdu.c2s.C2S_ProductMemberModify;
import com.lorsato.w.pdu.c2s.C2S_ProductMemberQuery;
import com.lorsato.w.pdu.c2s.C2S_ProductMyReferrals;
import com.lorsato.w.pdu.c2s.C2S_ProductNewDeal;
import com.lorsato.w.pdu.c2s.C2S_ProductQuery;
import com.lorsato.w.pdu.c2s.C2S_ProductRelatedGroupAction;
import com.lorsato.w.pdu.c2s.C2S_ProductWXOrderQuery;
import com.lorsato.w.pdu.c2s.C2S_ProductWXPrePayId;
import com.lorsato.w.pdu.c2s.C2S_PublisherList;
import com.lorsato.w.pdu.c2s.C2S_PurchaseProduct;
import com.lorsato.w.pdu.c2s.C2S_ReferralBonusList;
import com.lorsato.w.pdu.c2s.C2S_ShareAction;
import com.lorsato.w.pdu.c2s.C2S_UpdateMeetingOrProductReferalInPost;
import com.lorsato.w.post.C2SPostContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds each client-to-server PDU and hands it to the service returned by
 * LorsatoApp.getInstance().getWsService(). The numeric codes passed to the PDU constructors are
 * values sent on the wire, so changing one changes the request the server receives.
 */
public class C2SCtrl {
	/**
	 * Raises the PDU's id above the highest id the service has seen and moves the shared outgoing
	 * counter past it. It is synchronized on this C2SCtrl instance, so two sends through the same
	 * instance cannot interleave the read of the maximum with the two writes. It calls
	 * getWsService() without a null check and relies on sendC2SPDU having just confirmed the
	 * service exists.
	 */
	private synchronized void checkPduId(final IC2S_PDU _c2sPdu){
		int pduId = LorsatoApp.getInstance().getWsService().getMaxPduId();
		// The id is only rewritten when it is not already above the service's maximum. A PDU whose
		// id is larger than the maximum keeps its id and leaves the static counter untouched.
		if (_c2sPdu.getPDU().getPduID() <= pduId){
			_c2sPdu.getPDU().setPduID(++pduId);
			// The second pre-increment sets the counter one past the id just given to the PDU. For
			// example, a maximum of 10 and a PDU id of 7 give the PDU id 11 and set the outgoing
			// counter to 12, so the next PDU built cannot reuse 11.
			PDU.setOutPduId(++pduId);
		}
	}
	
	/**
	 * Single exit point for every request in this class. The PDU's id is settled before the
	 * service receives it. If the service is not yet available, the same PDU object is resent
	 * later instead of being dropped.
	 */
	public void sendC2SPDU(final IC2S_PDU _c2sPdu){
		if (LorsatoApp.getInstance().getWsService() != null){
			checkPduId(_c2sPdu);
			// The id check must come before doC2SHandle, because the handler receives the PDU with
			// whatever id it holds at that moment.
			LorsatoApp.getInstance().getWsService().doC2SHandle(_c2sPdu);
		}else{
			// service not ready yet, retry shortly
			Timer timer = new Timer();
			// Each attempt creates its own java.util.Timer and waits 100 ms. No retry count or
			// upper limit applies: the method keeps rescheduling itself until getWsService()
			// returns non-null.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The retry re-enters sendC2SPDU on the timer's thread. When it finally
					// succeeds, checkPduId and doC2SHandle therefore run on that thread, not on
					// the thread of the original caller.
					sendC2SPDU(_c2sPdu);
				}
			}, 100);
		}
	}
	public void sendFGStatus(boolean _onForeground){
		// The foreground flag goes to the PDU as a boolean, with no handler attached.
		sendC2SPDU(new C2S_FGStatus(_onForeground));
	}
	
	/**
	 * Home
	 */
	public void getHomeMeetingData(String _city){
		// This is the only home request that carries an argument: the city. The other home
		// requests send just a type constant.
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_MEETING, _city));
	}
	
	public void getHomePostData(){
		// The home requests below build the same C2S_HomeAction and differ only in the TYPE_
		// constant. Adding a new home section means adding a constant and one method of this
		// shape.
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_POST));
	}
	
	public void getHomePublisherData(){
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_PUBLISHER));
	}
	
	public void getHomePublicData(){
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_PUBLIC_GROUP));
	}
	
	public void getHomePublicCollegeData(){
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_PUBLIC_COLLEGE_GROUP));
	}
	
	public void getHomeProductData(){
		sendC2SPDU(new C2S_HomeAction(C2S_HomeAction.TYPE_PRODUCT));
	}
	
	public void shareAction(int _type, long _shareId, int _shareDirectionType){
		// The share type, shared item id and direction type are passed through unchanged and in
		// the same order.
		sendC2SPDU(new C2S_ShareAction(_type, _shareId, _shareDirectionType));
	}
	
	/**
	 * Chat
	 */
	public void sendChatMsg(IPDUStatusHandler _handler, long _localChatMsgId, long _accountId, long _groupId, int _type, byte[] _contentBytes){
		// The caller's local message id travels with the PDU alongside the handler. The handler is
		// attached to the PDU itself, so a status for this message can be routed back to the
		// sender.
		sendC2SPDU(new C2S_ChatMsg(_handler, _localChatMsgId, _accountId, _groupId, _type, _contentBytes));
	}
	
	/**
	 * Member ids are taken as a boxed Long[], not long[], and passed unchanged together with the
	 * client-side group id.
	 */
	public void chatCreateGroup(long _clientGroupId, Long[] _memberIds){
		sendC2SPDU(new C2S_ChatCreateGroup(_clientGroupId, _memberIds));
	}
	
	/**
	 * Generic chat action: the byte selects the action, and the String array carries its arguments
	 * in whatever order that action expects.
	 */
	public void chatAction(byte _actionType, String[] _data){
		sendC2SPDU(new C2S_ChatAction(_actionType, _data));
	}
	
	public void chatSyncGroupList(Long[] _groupIds){
		sendC2SPDU(new C2S_ChatSyncGroupList(_groupIds));
	}
	
	public void chatSyncMsgList(IPDUStatusHandler _handler, byte _syncType, long _chatGroupId, long _clientMsgId){
		// The sync type byte chooses the kind of sync. The client message id is sent as the point
		// the sync works from, and the handler is attached to the PDU.
		sendC2SPDU(new C2S_ChatSyncMsgList(_handler, _syncType, _chatGroupId, _clientMsgId));
	}
	
	public void chatCheckGroupNewMsgs(long _chatGroupId, long _clientMsgId){
		// Group variant: identifies the conversation by group id, where the private variant below
		// uses a from/to account pair.
		sendC2SPDU(new C2S_ChatCheckNewMsgs(_chatGroupId, _clientMsgId));
	}
	
	public void chatCheckPrivateNewMsgs(long _fromAccountId, long _toAccountId, long _clientMsgId){
		sendC2SPDU(new C2S_ChatCheckNewPrivateMsgs(_fromAccountId, _toAccountId, _clientMsgId));
	}
	
	public void chatGroupComplain(IPDUStatusHandler _handler, long _groupId, String _reason, String _details, String[] _imgs){
		// A complaint about a group carries a reason, free-text details and an array of image
		// strings, all passed as given.
		sendC2SPDU(new C2S_ChatGroupComplain(_handler, _groupId, _reason, _details, _imgs));
	}
	
	public void getChatGroupCategoryList(){
		sendC2SPDU(new C2S_ChatGroupCategoryQuery());
	}
	
	public void setChatGroupLocationOrCategory(byte _setType, String[] _param){
		// The set type decides whether the parameters describe a location or a category. The array
		// is passed on without any checks.
		sendC2SPDU(new C2S_ChatGroupSetLocationOrCategory(_setType, _param));
	}
	
	/**
	 * Comment
	 */
	public void syncProductCommentList(IPDUStatusHandler _handler){
		// Both comment-list requests use C2S_CommentList and differ only in the TYPE_ constant.
		// Each takes a handler for the reply.
		sendC2SPDU(new C2S_CommentList(_handler, C2S_CommentList.TYPE_PRODUCT));
	}
	
	public void syncMeetingCommentList(IPDUStatusHandler _handler){
		sendC2SPDU(new C2S_CommentList(_handler, C2S_CommentList.TYPE_MEETING));
	}
	
	/**
	 * Chat private
	 */
	public void sendChatPrivateMsg(IPDUStatusHandler _handler, long _localChatMsgId, long _fromAccountId, long _toAccountId, int _type, byte[] _contentBytes){
		// Same shape as sendChatMsg, but a from/to account pair replaces the group id.
		sendC2SPDU(new C2S_ChatPrivateMsg(_handler, _localChatMsgId, _fromAccountId, _toAccountId, _type, _contentBytes));
	}
	
	public void chatPrivateAction(byte _actionType, String[] _data){
		sendC2SPDU(new C2S_ChatPrivateAction(_actionType, _data));
	}
	
	public void chatPrivateSyncMsgList(IPDUStatusHandler _handler, byte _syncType, long _fromAccountId, long _toAccountId, long _clientMsgId){
		// Private counterpart of chatSyncMsgList. The conversation is identified by the two
		// account ids, not by a group id.
		sendC2SPDU(new C2S_ChatPrivateSyncMsgList(_handler, _syncType, _fromAccountId, _toAccountId, _clientMsgId));
	}
	
	/**
	 * LuckyMoney
	 */
	public void luckyMoneyAction(byte _actionType, String[] _data){
		// Action type byte plus string arguments, following the same pattern as chatAction.
		sendC2SPDU(new C2S_LuckyMoneyAction(_actionType, _data));
	}

	/**
	 * Mine
	 */
	public void syncTransactionLog(int _startIndex, int _limit, IPDUStatusHandler _ipduStatusHandler) {
		// The method takes start index, limit and handler in that order, the same order the
		// constructor receives them.
		sendC2SPDU(new C2S_MeSyncTransactionLogList(_startIndex, _limit, _ipduStatusHandler));
	}
	public void updateMeInfoOfAvatar(byte[] _bytes, IPDUStatusHandler _ipduStatusHandler){
		// The avatar bytes are sent as text. Android's Base64.DEFAULT encoding inserts line breaks
		// into long output, so the server receives a wrapped Base64 string.
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_AVATAR, Base64.encodeToString(_bytes, Base64.DEFAULT), _ipduStatusHandler));
	}
	public void updateMeInfoOfName(String _Name,IPDUStatusHandler _ipduStatusHandler){
		// The profile updates from here on all build C2S_MeInfoUpdate with a TYPE_ constant and a
		// single string value. Non-string values are converted to text first.
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_NAME, _Name, _ipduStatusHandler));
	}
	public void updateMeInfoOfSex(String _newSex, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_SEX, _newSex, _ipduStatusHandler));
	}
	public void updateMeInfoOfCity(String _city){
		// City updates pass a null handler, so no status callback is attached to this request.
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_UPDATE_CITY, _city, null));
	}
	public void mergeWX2PhoneAccount(String _newPhone, IPDUStatusHandler _ipduStatusHandler){
		// The account merge reuses C2S_MeInfoUpdate with the new phone as its value. It is told
		// apart from an ordinary phone change only by its TYPE_ constant.
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_ACCOUNT_MERGE,_newPhone,_ipduStatusHandler));
	}
	public void updateMeInfoOfPhone(String _newPhone, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_NEW_PHONE, _newPhone, _ipduStatusHandler));
	}
	public void updateMeInfoOfPassword(String _newPassword,IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_PASSWORD, _newPassword, _ipduStatusHandler));
	}
	public void updateMeInfoOfPayPass(String _newPayPass,IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_PAY_PASSWORD, _newPayPass, _ipduStatusHandler));
	}
	public void updateMeInfoOfPayLoginPass(String _phone,String _loginPassword,String _payPassword,IPDUStatusHandler _ipduStatusHandler){
		// The constructor receives the login password first, then the pay password, then the
		// phone. This differs from the method's parameter order (phone first), so both must be
		// kept in step if either changes.
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_PHONE_PAY_LOGIN, _loginPassword, _payPassword, _phone, _ipduStatusHandler));
	}
	public void updateMeInfoOfSignature(String _newSignature,IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_SIGNATURE, _newSignature, _ipduStatusHandler));
	}
	public void updateMeInfoOfEmail(String _newEmail,IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_EMAIL, _newEmail, _ipduStatusHandler));
	}
	public void updateMeInfoOfAlertSound(int _newAlertSound, IPDUStatusHandler _ipduStatusHandler){
		// The alert sound is an int here but goes to the PDU as its decimal string, for example 3
		// becomes "3".
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_ALERT_SOUND, Integer.toString(_newAlertSound), _ipduStatusHandler));
	}
	public void updateMeInfoOfDoNotDisturb(String _doNotDisturb, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeInfoUpdate(C2S_MeInfoUpdate.TYPE_DO_NOT_DISTURB, _doNotDisturb, _ipduStatusHandler));		
	}
	public void transactionBalance2Deposit(String _value, IPDUStatusHandler _ipduStatusHandler){
		// Amounts are passed as strings exactly as the caller supplies them. No numeric parsing or
		// validation is done here.
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_BALANCE2DEPOSIT, _value, _ipduStatusHandler));
	}
	public void transactionDeposit2Balance(String _value, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_DEPOSIT2BALANCE, _value, _ipduStatusHandler));
	}
	public void rechargeWechat(String _value, String _title, IPDUStatusHandler _ipduStatusHandler){
		// The recharge actions add a title after the amount. They differ from each other only in
		// the ACTION_ constant.
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_RECHARGE_WECHAT, _value, _title, _ipduStatusHandler));
	}
	public void recharge99Bill(String _value, String _title, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_RECHARGE_99BILL, _value, _title, _ipduStatusHandler));
	}
	
	public void rechargeAlipay(String _value, String _title, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_RECHARGE_ALIPAY, _value, _title, _ipduStatusHandler));
	}
	
	public void withdrawBank(String _bankName,String _bankAccomutNumber,String _bankAccountName,String _phoneNumber, String _comments, String _amount2Withdraw, int _isFree,IPDUStatusHandler _ipduStatusHandler){
		// Bank withdrawal details go to the constructor in the same order as the method's
		// parameters. The int _isFree is the only non-string value among them apart from the
		// handler.
		sendC2SPDU(new C2S_MeMoneyAction(C2S_MeMoneyAction.ACTION_WITHDRAW_BANK, _bankName,_bankAccomutNumber,_bankAccountName,_phoneNumber, _comments, _amount2Withdraw, _isFree, _ipduStatusHandler));
	}
	public void queryMeWXOrder(String _receipt){
		sendC2SPDU(new C2S_MeWXOrderQuery(_receipt));
	}
	public void checkMeInfoOfPayPass(long _accountId, IPDUStatusHandler _ipduStatusHandler){
		// The account id is turned into its decimal string because C2S_MeAction takes a string
		// value.
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_CHECK_PAY_PASSWORD, Long.toString(_accountId), _ipduStatusHandler));
	}
	public void getPayPassFmServer(long _accountId, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_GET_PAY_PASSWORD,Long.toString(_accountId),_ipduStatusHandler));
	}
	public void getServerSendPhoneVertifyCode(int type,String _phoneNumber, IPDUStatusHandler _ipduStatusHandler){
		// Unlike the other C2S_MeAction calls, the action type comes from the caller, so this
		// method sends whatever type it is given together with the phone number.
		sendC2SPDU(new C2S_MeAction(type, _phoneNumber,_ipduStatusHandler));
	}
	public void compareMeInfoOfPayPass(String _enterPayPass, IPDUStatusHandler _ipduStatusHandler ){
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_COMPARE_PAY_PASSWORD, _enterPayPass, _ipduStatusHandler));
	}
	public void checkPhoneIsExistOnServer(int type,String _inputPhone, IPDUStatusHandler _ipduStatusHandler){
		// Same shape as the method above. The caller's type decides which check the server
		// performs on the phone.
		sendC2SPDU(new C2S_MeAction(type, _inputPhone, _ipduStatusHandler));
	}
	public void checkPhoneOfBindAccount(int type, String _enterPhone, IPDUStatusHandler _ipduStatusHandler){
		// Also forwards the caller's type unchanged, here with the phone entered for binding.
		sendC2SPDU(new C2S_MeAction(type, _enterPhone, _ipduStatusHandler));
	}
	
	public void sendEmailCode(String _targetEmail, IPDUStatusHandler _ipduStatusHandler){
		// Email code requests and the uniqueness check below differ only in their ACTION_
		// constant. Both send the target email as the value.
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_SEND_EMAIL_CODE,_targetEmail,_ipduStatusHandler));
	}
	
	public void checkEmailIsUnique(String _targetEmail, IPDUStatusHandler _ipduStatusHandler){
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_CHECK_EMAIL_EXIST,_targetEmail,_ipduStatusHandler));
	}
	
	public void changeLanguage(String _language, IPDUStatusHandler _ipduStatusHandler){
		// The language string is sent as given under ACTION_CHANGE_APP_LANG.
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_CHANGE_APP_LANG,_language,_ipduStatusHandler));
	}
	
	/**
	 * Contacts
	 */
	public void getFriendContacts(long[] _ids){
		// Friend and leader sync both use C2S_ContactsSync with a long[] of ids and differ only in
		// the TYPE_ constant.
		sendC2SPDU(new C2S_ContactsSync(C2S_ContactsSync.TYPE_FRIEND, _ids));
	}
	
	public void searchContacts(String _keyWord, int _startIndex, int _limit){
		sendC2SPDU(new C2S_ContactsSearch(_keyWord, _startIndex, _limit));
	}
	
	public void getLeaderContacts(long[] _ids){
		sendC2SPDU(new C2S_ContactsSync(C2S_ContactsSync.TYPE_LEADER, _ids));
	}
	
	public void getFansContacts(int _startPoint, int _limit){
		// Fans are fetched by start point and limit, not by an id list.
		sendC2SPDU(new C2S_ContactsQueryFans(_startPoint, _limit));
	}
	
	public void requestFriendContacts(int _size, ArrayList<String> _data){
		// The size is passed separately from the list. Nothing here checks that it matches
		// _data.size().
		sendC2SPDU(new C2S_ContactsRequestFriend(_size, _data));
	}
	
	public void delFriendContacts(long _id){
		sendC2SPDU(new C2S_ContactsAction(C2S_ContactsAction.TYPE_ACTION_DEL_FRIEND, _id));
	}
	
	public void remarkContacts(int _targetType, long _targetId, String _remark){
		// A remark names the target's type and id, then the remark text.
		sendC2SPDU(new C2S_ContactsAction(C2S_ContactsAction.TYPE_ACTION_REMARK, _targetType, _targetId, _remark));
	}
	
	public void changeFollow(long _hostId, String _isOnFollow){
		// The follow state is passed as a String, not a boolean.
		sendC2SPDU(new C2S_ContactsAction(C2S_ContactsAction.TYPE_ACTION_CHANGE_FOLLOW, _hostId, _isOnFollow));
	}
	
	public void acceptAddContacts(IPDUStatusHandler _iPDUStatusHandler, long[] _ids, String[] _requestMsg){
		// Accepting requests sends the ids and the request messages as two separate arrays, with a
		// handler for the reply.
		sendC2SPDU(new C2S_ContactsAction(_iPDUStatusHandler, C2S_ContactsAction.TYPE_ACTION_ACCEPT_REQUEST, _ids, _requestMsg));
	}
	public void onRejectFriend(long _id){
		sendC2SPDU(new C2S_ContactsAction(C2S_ContactsAction.TYPE_ACTION_REJECT, _id));
	}
	public void queryAccount(long _accountId){
		sendC2SPDU(new C2S_ContactsQueryAccount(_accountId));
	}
	public void queryAccountsByPhones(List<String> phones) {
		sendC2SPDU(new C2S_PhoneContactsQueryAccounts(phones));
	}
	public void onAddBlock(long[] _ids){
		// Adding a block takes long[], while removing one takes Long[]. Callers must supply the
		// matching array type.
		sendC2SPDU(new C2S_ContactsBlockAction(C2S_ContactsBlockAction.TYPE_ACTION_ADD_BLOCK, _ids));
	}
	public void onDelBlock(Long[] _ids){
		sendC2SPDU(new C2S_ContactsBlockAction(C2S_ContactsBlockAction.TYPE_ACTION_DEL_BLOCK, _ids));
	}
	public void onGetBlock(){
		// Fetching the block list needs no arguments beyond the action constant.
		sendC2SPDU(new C2S_ContactsBlockAction(C2S_ContactsBlockAction.TYPE_ACTION_GET_BLOCK));
	}
	
	public void insertAddress(ArrayList<String> _address) {
		// Add and modify pass the whole address as a list of strings. The entry order is set by
		// the caller.
		sendC2SPDU(new C2S_MeAddressAction(C2S_MeAddressAction.TYPE_ADD,_address));		
	}
	public void modifyAddress(ArrayList<String> _address) {
		sendC2SPDU(new C2S_MeAddressAction(C2S_MeAddressAction.TYPE_MODIFY,_address));
	}
	public void deleteAddress(long _addressId) {
		// Delete, check and list pass a single id boxed with Long.valueOf, where add and modify
		// pass a list.
		sendC2SPDU(new C2S_MeAddressAction(C2S_MeAddressAction.TYPE_DELETE,Long.valueOf(_addressId)));		
	}
	public void checkAddress(long _addressId) {
		sendC2SPDU(new C2S_MeAddressAction(C2S_MeAddressAction.TYPE_CHECK_ADDRESS,Long.valueOf(_addressId)));		
	}
	public void getAddressList(long _accountId) {
		sendC2SPDU(new C2S_MeAddressAction(C2S_MeAddressAction.TYPE_QUERY_LIST,Long.valueOf(_accountId)));		
	}
	public void getMyProducts(byte _type,byte _status,int _start,int _limit) {
		// The type and status bytes select which products are listed, and start and limit page the
		// result.
		sendC2SPDU(new C2S_MyProducts(_type,_status,_start,_limit));		
	}
	public void getMyOrders(int _start,int _limit) {	
		sendC2SPDU(new C2S_MyOrders(_start,_limit));		
	}
	
	public void getCaptainHistory(IPDUStatusHandler _handler, long _captainId, int _start, int _limit) {	
		// The captain's history is paged by start and limit, and a handler is attached.
		sendC2SPDU(new C2S_CaptainHistory(_handler, _captainId, _start,_limit));		
	}
	
	/**
	 * Product
	 */
	public void purchaseProduct(long _productId,long _reffereId, long _addressId, int _quantityBefore, int _quantityAfter, String _msg2seller,long _timePurchase, String _receipt, double _orderAmount){
		// The purchase request carries the quantity before and after, a message to the seller, the
		// purchase time, a receipt string and the order amount as a double.
		sendC2SPDU(new C2S_PurchaseProduct(_productId, _reffereId, _addressId, _quantityBefore, _quantityAfter, _msg2seller,_timePurchase, _receipt, _orderAmount));
	}
	public void getProductWXPrepayId(long _productId,long _reffereId, double _orderAmount, int _quantityBefore, int _quantityAfter, long _addressId, String _msg2seller){
		// The WeChat prepay request and the Alipay order-info request below take the same
		// parameters in the same order. Only the PDU class differs.
		sendC2SPDU(new C2S_ProductWXPrePayId(_productId,_reffereId, _orderAmount,_quantityBefore, _quantityAfter, _addressId, _msg2seller));
	}
	public void getProductAliPayOrderInfo(long _productId,long _reffereId, double _orderAmount, int _quantityBefore, int _quantityAfter, long _addressId, String _msg2seller){
		sendC2SPDU(new C2S_ProducAliPayOrderInfo(_productId,_reffereId, _orderAmount,_quantityBefore, _quantityAfter, _addressId, _msg2seller));
	}
	public void queryProductWXOrder(long _productId, String _receipt){
		// The order lookup pairs the product id with the receipt string.
		sendC2SPDU(new C2S_ProductWXOrderQuery(_productId, _receipt));
	}
	public void addProduct(ArrayList<PDUDataBlock> _productData){
		// New products, new deals and product edits are sent as prebuilt PDUDataBlock lists. Their
		// content is assembled by the caller.
		sendC2SPDU(new C2S_ProductAdd( _productData));
	}
	public void addNewDeal(ArrayList<PDUDataBlock> _newDealData){
		sendC2SPDU(new C2S_ProductNewDeal(_newDealData));
	}
	public void editProduct(ArrayList<PDUDataBlock> _productData){
		sendC2SPDU(new C2S_ProductEdit(_productData));
	}
	public void cancelDeal(long _productId){
		// Product actions pass null as the third argument. Only the TYPE_ constant and the product
		// id vary.
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_CANCEL_DEAL, _productId, null));
	}
	public void deleteProduct(long _productId){
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_DELETE_PRODUCT, _productId, null));
	}
	public void closeProduct2Success(long _productId){
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_CLOSE_SUCCESS, _productId, null));
	}
	public void closeProduct2Failed(long _productId){
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_CLOSE_FAILED, _productId, null));
	}
	public void giveUpProduct(long _productId){
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_GIVE_UP_PRODUCT, _productId, null));
	}
	public void searchProductsByKeyWord(String _keyWord, int _limit, int _offset){
		// Keyword search takes limit before offset, while several paged methods below take offset
		// before limit.
		sendC2SPDU(new C2S_ProductQuery(C2S_ProductQuery.TYPE_BY_KEY, _keyWord, _limit, _offset));
	}
	public void searchProductsByCategoryId(long categoryId,int _limit,int _offset, int _selectionType){
		// Category search adds a selection type after limit and offset.
		sendC2SPDU(new C2S_ProductQuery(C2S_ProductQuery.TYPE_BY_CATEGORY_ID, categoryId, _limit, _offset, _selectionType));
	}
	public void searchSubmitProduct(long _productId){
		sendC2SPDU(new C2S_ProductQuery(C2S_ProductQuery.TYPE_IN_SUBMIT, _productId));
	}
	public void getProductById(long _productId, long _dealId, long _reffereId){
		// Lookup by id sends the product, deal and referrer ids together.
		sendC2SPDU(new C2S_ProductQuery(C2S_ProductQuery.TYPE_BY_ID, _productId, _dealId, _reffereId));
	}
	public void getDealPastByProductId(long _productId, int _offset, int _limit){
		// Past deals are paged as offset then limit.
		sendC2SPDU(new C2S_DealPastList(_productId, _offset, _limit));
	}
	public void getProductParticipate(long _productId, long _dealId) {
		sendC2SPDU(new C2S_DealParticipatedMember(_productId,_dealId));
	}
	public void getMyProductReferrals(long _productId, int _offset, int _limit){
		sendC2SPDU(new C2S_ProductMyReferrals(_productId, _offset, _limit));
	}
	
	public void searchProductMembersByProductId(long _productId, int _offset, int _limit){
		sendC2SPDU(new C2S_ProductMemberQuery(C2S_ProductMemberQuery.TYPE_SEARCH_BY_PRODUCT_ID, _productId, _offset, _limit));
	}
	
	public void searchProductMembersByKeyWord(long _productId, String _keyWord){
		// Keyword search passes fixed 0, 0 in the offset and limit slots and puts the keyword
		// last.
		sendC2SPDU(new C2S_ProductMemberQuery(C2S_ProductMemberQuery.TYPE_SEARCH_BY_KEYWORD, _productId, 0, 0, _keyWord));
	}
	
	public void modifyProductMemberSilent(long _productId, boolean _bSilent){
		// The silent flag is sent as an int: true becomes 1, false becomes 0.
		sendC2SPDU(new C2S_ProductMemberModify(C2S_ProductMemberModify.TYPE_SILENT, _productId, _bSilent?1:0));
	}
	
	public void modifyProductMemberOpinion(long _productId, int _opinion){
		sendC2SPDU(new C2S_ProductMemberModify(C2S_ProductMemberModify.TYPE_OPINION, _productId, _opinion));
	}
	
	public void syncDealInfo(long _productId){
		// Deal info is synced for a single product id.
		sendC2SPDU(new C2S_DealSync(_productId));
	}
	
	public void gradeProduct(long _productId, long _dealId, int _grade, String _comments){
		// Grade arguments are sent as strings in a fixed order: product id, deal id, grade,
		// comments. For example 5, 9, 4, "ok" becomes ["5", "9", "4", "ok"].
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_dealId));
		args.add(Integer.toString(_grade));
		args.add(_comments);
		sendC2SPDU(new C2S_DealMemberModify(C2S_DealMemberModify.TYPE_GRADE_AND_COMMENTS, args));
	}
	
	public void receiveProduct(long _productId, long _dealId){
		// Receive and reject send only product id and deal id. The TYPE_ constant is the only
		// difference between them.
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_dealId));
		sendC2SPDU(new C2S_DealMemberModify(C2S_DealMemberModify.TYPE_SHIP_STATUS_RECEIVE, args));
	}
	
	public void rejectProduct(long _productId, long _dealId){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_dealId));
		sendC2SPDU(new C2S_DealMemberModify(C2S_DealMemberModify.TYPE_SHIP_STATUS_REJECTED, args));
	}
	
	public void applyForRefund(long _productId, long _dealId, String _refundReason){
		// The refund reason is sent as given, together with the product and deal ids.
		sendC2SPDU(new C2S_DealApplyRefund(_productId, _dealId, _refundReason));
	}
	
	public void leaveProductComment(long _productId){
		sendC2SPDU(new C2S_ProductAction(C2S_ProductAction.TYPE_LEAVE_PRODUCT_COMMENT, _productId, null));
	}
	
	public void addProductCommentMsg(ArrayList<PDUDataBlock> _topicData){
		sendC2SPDU(new C2S_ProductCommentAddTopic(_topicData));
	}
	
	public void getProductCommentMemberSize(long _productId){
		// The count request wraps the product id in a single-element list because
		// C2S_ProductCommentAction takes its arguments as a list.
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_MSG_SIZE, args));
	}
	
	public void syncProductCommentOpinion(long _productId){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_SYNC_OPINION, args));
	}
	
	public void  syncProductHistoryCommentMsgByProductId(long _productId, byte _evaluateType, long _firstTime){
		// History and new-comment syncs build the same four-entry list: the sync type as a string,
		// product id, evaluate type, and a time. They differ only in the first entry and in which
		// time the caller passes.
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Byte.toString(C2S_ProductCommentSync.TYPE_HISTORY));
		args.add(Long.toString(_productId));
		args.add(Byte.toString(_evaluateType));
		args.add(Long.toString(_firstTime));
		sendC2SPDU(new C2S_ProductCommentSync(args));
	}
	
	public void syncProductNewCommentMsgByProductId(long _productId, byte _evaluateType, long _endTime){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Byte.toString(C2S_ProductCommentSync.TYPE_SYNC));
		args.add(Long.toString(_productId));
		args.add(Byte.toString(_evaluateType));
		args.add(Long.toString(_endTime));
		sendC2SPDU(new C2S_ProductCommentSync(args));
	}
	
	public void rejectProductCommentMsg(long _productId, long _commentId, String _rejectMsg){
		// Reject, delete and reply all send [product id, comment id, text]. Only the TYPE_
		// constant tells them apart.
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_commentId));
		args.add(_rejectMsg);
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_REJECT, args));
	}
	
	public void deleteProductCommentMsgByCommentId(long _productId, long _commentId, String _rejectMsg){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_commentId));
		args.add(_rejectMsg);
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_DELETE, args));
	}
	
	public void approveProductCommentMsg(long _productId, long _commentId){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_commentId));
		// Approve has no text, but it still adds an empty string so the list keeps the same three
		// entries as reject, delete and reply.
		args.add("");
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_APPROVE, args));
	}
	
	public void replyProductCommentMsg(long _productId, long _commentId, String _replyMsg){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		args.add(Long.toString(_commentId));
		args.add(_replyMsg);
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_REPLY, args));
	}
	
	public void getProductCommentWaiting2CheckMsgSize(long _productId){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		// The pending-check count and the pending-check list both send just the product id.
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_WAIT2CHECK_SIZE, args));
	}
	
	public void getProductCommentWaiting2CheckMsg(long _productId){
		ArrayList<String> args = new ArrayList<String>(0);
		args.add(Long.toString(_productId));
		sendC2SPDU(new C2S_ProductCommentAction(C2S_ProductCommentAction.TYPE_WAIT2CHECK, args));
	}
	
	public void getCategoryList(){
		sendC2SPDU(new C2S_ProductCategoryQuery());
	}
	
	public void getProductPayUrlKey(double _orderAmount, int _quantityBefore, int _quantityAfter, long _productId, long _reffereId, long _addressId, String _msg2seller){
		// Parameter order for the pay key is amount, quantity before, quantity after, product id,
		// referrer id, address id, message.
		sendC2SPDU(new C2S_ProductGetPayKey(_orderAmount, _quantityBefore, _quantityAfter, _productId, _reffereId, _addressId, _msg2seller));
	}
	
	public void cancelOrder(long _productId, long _dealMemberId, int _cancelQuantity){
		// Cancelling an order names the deal member and how many units to cancel.
		sendC2SPDU(new C2S_DealCancelOrder(_productId, _dealMemberId, _cancelQuantity));
	}
	
	public void getProductRelatedGroupsByProductId(long _productId){
		// Related-group actions take string ids. Single-id actions convert the long with
		// Long.toString.
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.CHAT_GROUP_LIST, Long.toString(_productId)));
	}
	
	public void applyProductRelateGroup(long _productId, ArrayList<String> _groupIds){
		// The product id goes first, followed by the group ids. For example product 5 with ["8",
		// "9"] sends ["5", "8", "9"]. A null _groupIds makes addAll throw NullPointerException
		// before anything is sent.
		ArrayList<String> data = new ArrayList<String>(0);
		data.add(Long.toString(_productId));
		data.addAll(_groupIds);
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.APPLY_PRODUCT_RELATE_GROUP, data.toArray(new String[data.size()])));
	}
	
	public void disconnectProductRelatedGroup(long _productGroupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.DISCONNECT_RELATE_GROUP, Long.toString(_productGroupId)));
	}
	
	public void cancelApplyGroup(long _productGroupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.CANCEL_APPLY_RELATE_GROUP, Long.toString(_productGroupId)));
	}
	
	public void getProductRelatedGroupsByGroupId(long _groupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.PRODUCT_LIST, Long.toString(_groupId)));
	}
	
	public void acceptRelatedProduct(long _productGroupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.ACCEPT_RELATE_PRODUCT, Long.toString(_productGroupId)));
	}
	
	public void rejectRelatedProduct(long _productGroupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.REJECT_RELATE_PRODUCT, Long.toString(_productGroupId)));
	}
	
	public void disconnectRelatedProduct(long _productGroupId){
		sendC2SPDU(new C2S_ProductRelatedGroupAction(C2S_ProductRelatedGroupAction.DISCONNECT_RELATE_PRODUCT, Long.toString(_productGroupId)));
	}
	
	/**
	 * Post
	 */
	public void addPost(long _clientPostId, ArrayList<C2SPostContent> _postContents, int _type){
		// A post is sent with the client's own post id, its content list and a type.
		sendC2SPDU(new C2S_PostAdd(_clientPostId, _postContents, _type));
	}
	
	public void syncPostList(int _type, long _targetAccountId, long _startPostRelatedId, int _limit){
		// A fixed 0L is passed in the slot after the start id, so callers of this method cannot
		// set that value.
		sendC2SPDU(new C2S_PostSyncList(_type, _targetAccountId, _startPostRelatedId, 0L, _limit));
	}
	
	public void syncPopularPostList(byte _type, int _startIndex, int _limit){
		sendC2SPDU(new C2S_PostPopularList(_type, _startIndex, _limit));
	}
	
	public void queryTargetPost(String _keyWord, int _startIndex, int _Limit){
		// The search is paged by start index and limit.
		sendC2SPDU(new C2S_PostSearch(_keyWord, _startIndex, _Limit));
	}
	
	public void getPostDetail(byte _type, long _postId){
		// The detail request selects by type byte and post id.
		sendC2SPDU(new C2S_PostDetail(_type, _postId));
	}
	
	public void addComment(long _parentPostId, long _localCommentId, ArrayList<C2SPostContent> _contents, boolean _needForward){
		// _needForward is passed through with the parent post id, the local comment id and the
		// contents.
		sendC2SPDU(new C2S_PostAddComment(_parentPostId, _localCommentId, _contents, _needForward));
	}
	
	public void addPostComplain(long _postId, String _reason, String _details){
		sendC2SPDU(new C2S_PostComplain(_postId, _reason, _details));
	}
	
	public void doPostActionForward(long _postId){
		// The post actions below share C2S_PostAction and differ by TYPE_ constant. Most send only
		// the post id.
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_FORWARD_POST, _postId));
	}
	
	public void doPostActionThumbUp(long _postId){
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_THUMB_UP, _postId));
	}
	
	public void doPostActionThumbDown(long _postId){
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_THUMB_DOWN, _postId));
	}
	
	public void doPostActionDelThumbUp(long _postId){
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_DEL_THUMB_UP, _postId));
	}
	
	public void doPostActionDelThumbDown(long _postId){
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_DEL_THUMB_DOWN, _postId));
	}
	
	public void doPostActionDelPost(long _postId){
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_DEL_POST, _postId));
	}
	
	public void doPostActionDelForward(long _postId, long _actionTime, long _actionAccountId){
		// Deleting a forward also sends the action time and the acting account, in addition to the
		// post id.
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_DEL_FORWARD, _postId, _actionTime, _actionAccountId));
	}
	public void doPostActionDelComment(long _postId, long _commentId){
		// Deleting a comment adds the comment id after the post id.
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_DEL_COMMENT, _postId, _commentId));
	}
	
	public void doPostActionPollChoice(long _postId, long _postContentId, long _questionId, int _totalAnswerSize, ArrayList<String> _answerAndStatus){
		// A poll choice names the post, the content item and the question, then the total answer
		// count and the list of answers with their status.
		sendC2SPDU(new C2S_PostAction(C2S_PostAction.TYPE_POST_POLL_CHOICE, _postId, _postContentId, _questionId, _totalAnswerSize, _answerAndStatus));
	}
	
	public void syncPostStatus(Long[] _postId){
		// Statuses for several posts are requested in one PDU from a Long[].
		sendC2SPDU(new C2S_PostSyncStatus(_postId));
	}
	
	public void syncPostComment(long _postId, int _start, int _limit){
		// Comments are paged by start and limit for one post.
		sendC2SPDU(new C2S_PostSyncComment(_postId, _start, _limit));
	}
	
	public void syncPostNotifycation(long _startPostRelatedId, long _endPostRelatedId, int _limit){
		// Notifications are bounded by a start and an end related id, plus a limit.
		sendC2SPDU(new C2S_PostSyncNotification(_startPostRelatedId, _endPostRelatedId, _limit));
	}
	
	public void postSearchEmbedDetails(byte _type, long _id){
		sendC2SPDU(new C2S_PostSearchEmbedDetails(_type, _id));
	}
	
	public void searchPolledAccountInfos(long _postId, long _postContentId, long _questionId, long _answerId, int _startIndex, int _limit){
		// Voter accounts are looked up by post, content, question and answer ids, paged by start
		// index and limit.
		sendC2SPDU(new C2S_PostPollSyncAccountList(_postId, _postContentId, _questionId, _answerId, _startIndex, _limit));
	}
	
	public void syncPostPollStatus(long _postId){
		sendC2SPDU(new C2S_PostSyncPollStatus(_postId));
	}
	
	/**
	 * Special Account Query 
	 */
	public void querySpecialAccount(int _type){
		// The special-account type is passed as given.
		sendC2SPDU(new C2S_ContactsSpecialAccount(_type));
	}
	
	/**
	 * Communication Square
	 */
	public void syncCommMsgs(){
		// The sync takes no arguments.
		sendC2SPDU(new C2S_CommSync());
	}
	
	public void sendCommMsg(long _localCommMsgId, long _time, String _txtContent, byte[] _imgContent){
		// A message carries the local id, a time, text, and image bytes that are passed raw.
		sendC2SPDU(new C2S_CommMsg(_localCommMsgId, _time, _txtContent, _imgContent));
	}
	
	public void doCommAction(byte _type, long _commMsgId){
		sendC2SPDU(new C2S_CommAction(_type, _commMsgId));
	}
	/**
	 *Square
	 */

	public void getPublisherList(int offset, int limit){
		// Listing passes a null keyword, while keyword search passes the keyword in the same slot.
		sendC2SPDU(new C2S_PublisherList(C2S_PublisherList.TYPE_LIST, offset, limit, null));
	}
	
	public void searchPublisherByKeyWord(String keyWord, int offset, int limit){
		sendC2SPDU(new C2S_PublisherList(C2S_PublisherList.TYPE_KEYWORD, offset, limit, keyWord));
	}
	
	public void getPopularList(IPDUStatusHandler _handler, int offset, int limit) {
		// Popular lists pass an empty keyword array, not null.
		sendC2SPDU(new C2S_ChatPopularList(_handler, C2S_ChatPopularList.TYPE_CHAT_POPULAR_LIST, offset, limit, new String[0]));
	}
	
	public void getCollegePopularList(IPDUStatusHandler _handler, int offset, int limit) {
		sendC2SPDU(new C2S_ChatPopularList(_handler, C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_COLLEGE_CATEGORY, offset, limit, new String[0]));
	}
	
	public void searchPopularByKeyWord(IPDUStatusHandler _handler, byte _searchType, int _offset, int _limit, String[] _keywords){
		// Keyword search takes the search type from the caller, along with several keywords.
		sendC2SPDU(new C2S_ChatPopularList(_handler, _searchType, _offset, _limit, _keywords));
	}
	
	public void searchChatGroupById(IPDUStatusHandler _handler, long groupId){
		// Lookup by group id uses a different constructor, one that takes the id without paging.
		sendC2SPDU(new C2S_ChatPopularList(_handler, C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_GROUP_ID, groupId));
	}
	
	public void getOfficialGroupListNew(IPDUStatusHandler _handler) {
		// The official group list needs only a handler.
		sendC2SPDU(new C2S_ChatOfficialGroupList(_handler));
	}
	
	/**
	 * Meeting
	 */
	public void addMeeting(ArrayList<PDUDataBlock> _meetingData) {
		// Add and edit both send caller-built PDUDataBlock lists.
		sendC2SPDU(new C2S_MeetingAdd(_meetingData));
	}

	public void editMeeting(ArrayList<PDUDataBlock> _meetingData) {
		sendC2SPDU(new C2S_MeetingEdit(_meetingData));
	}
	
	public void searchMeetingHomeData(String _city,byte _currentType ,long _currentTime, int _offset, int _limit){
		// C2S_MeetingSearch is overloaded. The argument types chosen here (city, type byte, time,
		// offset, limit) decide which search is sent.
		sendC2SPDU(new C2S_MeetingSearch(_city, _currentType, _currentTime, _offset, _limit));
	}
	
	public void searchMeetingsByKeyWord(String _city, String _keyWord, int _offset, int _limit){
		// Keyword search uses the overload with city, keyword and paging.
		sendC2SPDU(new C2S_MeetingSearch(_city, _keyWord, _offset, _limit));
	}
	
	public void searchMeetingByMeetingId(long _meetingId, long _reffereId){
		// Lookup by id uses the overload with two longs: meeting id and referrer id.
		sendC2SPDU(new C2S_MeetingSearch(_meetingId, _reffereId));
	}
	
	public void searchMyMeetingsByCurrentTime(byte _timeType, long _currentTime, int _offset, int _limit){
		// Searching your own meetings uses the overload with a byte, a time and paging.
		sendC2SPDU(new C2S_MeetingSearch(_timeType, _currentTime, _offset, _limit));
	}
	
	public void deleteMeeting(long _meetingId){
		// Delete and cancel pass null as the argument list.
		sendC2SPDU(new C2S_MeetingAction(C2S_MeetingAction.TYPE_DELETE_MEETING, _meetingId, null));
	}
	
	public void cancelMeeting(long _meetingId){
		sendC2SPDU(new C2S_MeetingAction(C2S_MeetingAction.TYPE_CANCEL_MEETING, _meetingId, null));		
	}
	
	public void modifyMeetingMemberSilent(long _meetingId, boolean _bSilent){
		// The silent flag is encoded as 1 or 0, the same way as for products.
		sendC2SPDU(new C2S_MeetingMemberModify(C2S_MeetingMemberModify.TYPE_SILENT, _meetingId, _bSilent?1:0));
	}
	
	public void addMeetingCommentMsg(ArrayList<PDUDataBlock> _meetingData){
		sendC2SPDU(new C2S_MeetingCommentAdd(_meetingData));
	}
	
	public void getMeetingRelatedGroupsByMeetingId(long _meetingId){
		// Meeting related-group methods mirror the product ones, with string ids.
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.CHAT_GROUP_LIST, Long.toString(_meetingId)));
	}
	
	public void applyMeetingRelateGroup(long _meetingId, ArrayList<String> _groupIds){
		// The meeting id comes first, then the group ids. A null list fails in addAll.
		ArrayList<String> data = new ArrayList<String>(0);
		data.add(Long.toString(_meetingId));
		data.addAll(_groupIds);
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.APPLY_MEETING_RELATE_GROUP, data.toArray(new String[data.size()])));
	}
	
	public void disconnectMeetingRelatedGroup(long _meetingGroupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.DISCONNECT_RELATE_GROUP, Long.toString(_meetingGroupId)));
	}
	
	public void cancelMeetingApplyGroup(long _meetingGroupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.CANCEL_APPLY_RELATE_GROUP, Long.toString(_meetingGroupId)));
	}
	public void getMeetingRelatedGroupsByGroupId(long _groupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.MEETING_LIST, Long.toString(_groupId)));
	}
	
	public void acceptRelatedMeeting(long _meetingGroupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.ACCEPT_RELATE_MEETING, Long.toString(_meetingGroupId)));
	}
	
	public void rejectRelatedMeeting(long _meetingGroupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.REJECT_RELATE_MEETING, Long.toString(_meetingGroupId)));
	}
	
	public void disconnectRelatedMeeting(long _meetingGroupId){
		sendC2SPDU(new C2S_MeetingRelatedGroupAction(C2S_MeetingRelatedGroupAction.DISCONNECT_RELATE_MEETING, Long.toString(_meetingGroupId)));
	}
	
	public void syncMeetingNewCommentMsg(long _meetingId, long _firstCommentTime){
		// New-comment and history syncs both pass _firstCommentTime and differ only in the TYPE_
		// constant.
		sendC2SPDU(new C2S_MeetingCommentSync(C2S_MeetingCommentSync.TYPE_SYNC, _meetingId, _firstCommentTime));
	}
	
	public void syncMeetingHistoryCommentMsg(long _meetingId, long _firstCommentTime){
		sendC2SPDU(new C2S_MeetingCommentSync(C2S_MeetingCommentSync.TYPE_HISTORY, _meetingId, _firstCommentTime));
	}
	
	public void searchMeetingMembersByMeetingId(long _meetingId, int _offset, int _limit){
		// The member list by meeting id is paged.
		sendC2SPDU(new C2S_MeetingMemberQuery(C2S_MeetingMemberQuery.TYPE_SEARCH_BY_MEETING_ID, _meetingId, _offset, _limit));
	}
	
	public void searchMeetingMembersByKeyWord(long _meetingId, String _keyWord){
		// Keyword search sends 0, 0 for paging and puts the keyword last.
		sendC2SPDU(new C2S_MeetingMemberQuery(C2S_MeetingMemberQuery.TYPE_SEARCH_BY_KEYWORD, _meetingId, 0, 0, _keyWord));
	}
	
	public void getMyMeetingReferrals(long _meetingId, int _offset, int _limit){
		// Your own referrals are paged by offset and limit.
		sendC2SPDU(new C2S_MeetingMyReferrals(_meetingId, _offset, _limit));
	}
	
	public void getMeetingRecommend(long _meetingId){
		sendC2SPDU(new C2S_MeetingRecommend(_meetingId));
	}
	
	public void getMeetingPayUrlKey(double _amount, int _quantityBefore, int _quantityAfter, long _meetingId, long _reffereId, String _msg2seller,String[] _formContentArr){
		// Entries in the pay-key list, in order: amount, quantity before, quantity after, meeting
		// id, referrer id, message, then one entry per form field. For example 12.5 becomes
		// "12.5".
		ArrayList<String> params = new ArrayList<String>(0);
		params.add(Double.toString(_amount));
		params.add(Integer.toString(_quantityBefore));
		params.add(Integer.toString(_quantityAfter));
		params.add(Long.toString(_meetingId));
		params.add(Long.toString(_reffereId));
		params.add(_msg2seller);
		// A null form becomes seven null strings. The list then always has 6 + 7 = 13 entries, so
		// the form slots are always present.
		if(_formContentArr == null){
			_formContentArr = new String[7];
		}
		
		for(String formTxt : _formContentArr){
			params.add(formTxt);
		}
		// The whole string list is handed to C2S_MeetingGetPayKey.
		sendC2SPDU(new C2S_MeetingGetPayKey(params));
	}
	
	public void getMyMeetings(int _start, int _limit){	
		// Your own meetings are paged by start and limit.
		sendC2SPDU(new C2S_MyMeetings(_start, _limit));
	}
	
	public void getHostHistory(IPDUStatusHandler _handler, long _hostId, int _start, int _limit){	
		// Host history takes a handler, the host id and paging.
		sendC2SPDU(new C2S_HostHistory(_handler, _hostId, _start, _limit));
	}
	
	public void searchSubmitMeeting(long _meetingId){
		// This overload takes only the meeting id.
		sendC2SPDU(new C2S_MeetingSearch(_meetingId));
	}
	
	public void purchaseMeeting(long _meetingId,int _quantityBefore, int _quantityAfter, long _reffereId, String _msg2seller,long _timePurchase, String _receipt, double _orderAmount,String[] _formContentArr) {
		// The purchase list order differs from the pay-key order: meeting id, referrer id,
		// quantities, message, time, amount, receipt, then the form. With a null form it has 8 + 7
		// = 15 entries.
		ArrayList<String> params = new ArrayList<String>(0);
		params.add(Long.toString(_meetingId));
		params.add(Long.toString(_reffereId));
		params.add(Integer.toString(_quantityBefore));
		params.add(Integer.toString(_quantityAfter));
		params.add(_msg2seller);
		params.add(Long.toString(_timePurchase));
		params.add(Double.toString(_orderAmount));
		params.add(_receipt);
		// A null form is replaced by seven nulls, the same as for the pay key.
		if(_formContentArr == null){
			_formContentArr = new String[7];
		}
		for(String formTxt : _formContentArr){
			params.add(formTxt);
		}
		sendC2SPDU(new C2S_MeetingPurchase(params));
	}
	
	public void registFreeMeeting(long _meetingId, long _reffereId, int _quantityBefore, int _quantityAfter,long _timePurchase, String _receipt,String[] _formContentArr) {
		// Free registration order: meeting id, referrer id, quantities, time, receipt, then the
		// form. A null form gives 13 entries.
		ArrayList<String> params = new ArrayList<String>(0);
		params.add(Long.toString(_meetingId));
		params.add(Long.toString(_reffereId));
		params.add(Integer.toString(_quantityBefore));
		params.add(Integer.toString(_quantityAfter));
		params.add(Long.toString(_timePurchase));
		params.add(_receipt);
		if(_formContentArr == null){
			_formContentArr = new String[7];
		}
		for(String formTxt : _formContentArr){
			params.add(formTxt);
		}
		sendC2SPDU(new C2S_MeetingRegistFree(params));
	}
	
	public void cancelRegistMeeting(long _meetingId) {
		// Cancelling a registration sends only the meeting id.
		sendC2SPDU(new C2S_MeetingCancelRegist(_meetingId));
	}
	
	public void getMeetingWXPrepayId(double _amount, int _quantityBefore, int _quantityAfter, long _meetingId, long _reffereId, String _msg2seller,String[] _formContentArr){
		// The WeChat prepay list uses the same order as getMeetingPayUrlKey, including the
		// seven-null form default.
		ArrayList<String> params = new ArrayList<String>(0);
		params.add(Double.toString(_amount));
		params.add(Integer.toString(_quantityBefore));
		params.add(Integer.toString(_quantityAfter));
		params.add(Long.toString(_meetingId));
		params.add(Long.toString(_reffereId));
		params.add(_msg2seller);
		if(_formContentArr == null){
			_formContentArr = new String[7];
		}
		
		for(String formTxt : _formContentArr){
			params.add(formTxt);
		}
		sendC2SPDU(new C2S_MeetingWXPrePayId(params));
	}
	
	public void queryMeetingWXOrder(long _meetingId, String _receipt){
		// The order lookup sends the meeting id with the receipt.
		sendC2SPDU(new C2S_MeetingWXOrderQuery(_meetingId, _receipt));
	}

	public void getMeetingAliPayOrderInfo(double _amount, int _quantityBefore, int _quantityAfter, long _meetingId, long _reffereId, String _msg2seller,String[] _formContentArr){
		// The Alipay order-info list uses the same order and null-form default as the WeChat
		// prepay list.
		ArrayList<String> params = new ArrayList<String>(0);
		params.add(Double.toString(_amount));
		params.add(Integer.toString(_quantityBefore));
		params.add(Integer.toString(_quantityAfter));
		params.add(Long.toString(_meetingId));
		params.add(Long.toString(_reffereId));
		params.add(_msg2seller);
		if(_formContentArr == null){
			_formContentArr = new String[7];
		}
		for(String formTxt : _formContentArr){
			params.add(formTxt);
		}
		sendC2SPDU(new C2S_MeetingAliPayOrderInfo(params));
	}
	public void getAllMeetingRegistMember(long meetingId, ArrayList<String> data){
		// All registered members are queried with the caller's string list passed through
		// unchanged.
		sendC2SPDU(new C2S_MeetingMemberQuery(C2S_MeetingMemberQuery.TYPE_SEARCH_ALL_REGIST_MEMBER, meetingId, data));
	}
	public void meetingCheckIn(long accountId, long meetingId){
		// Account id comes before meeting id here, the reverse of several other meeting calls.
		sendC2SPDU(new C2S_MeetingCheckIn(accountId, meetingId));
	}
	public void getAllMeetingOperators(long meetingId){
		sendC2SPDU(new C2S_MeetingOperators(meetingId));
	}
	public void deleteMeetingOperator(long meetingId, long accountId){
		// Removing an operator wraps the single account id in a list to match the list form used
		// for adding operators.
		ArrayList<String> arg = new ArrayList<String>(0);
		arg.add(Long.toString(accountId));
		sendC2SPDU(new C2S_MeetingAction(C2S_MeetingAction.TYPE_DELETE_OPERATOR, meetingId, arg));
	}
	public void addMeetingOperators(long meetingId, ArrayList<String> ids){
		// The caller's id list is sent unchanged as the action's arguments.
		sendC2SPDU(new C2S_MeetingAction(C2S_MeetingAction.TYPE_ADD_OPERATOR, meetingId, ids));
	}
	public void searchMeetingMemberByMeetingIdAndAccountId(long meetingId, long accountId){
		// Members are looked up by meeting id and account id together.
		sendC2SPDU(new C2S_MeetingMemberSearch(meetingId, accountId));
	}
	public void updateMeetingOrProductReferalsInPost(long referalId, ArrayList<String> ids){
		// The referral id is sent with a list of ids.
		sendC2SPDU(new C2S_UpdateMeetingOrProductReferalInPost(referalId, ids));
	}
	public void searchReferralBonusList(int offset, int limit){
		// The bonus list is paged by offset and limit.
		sendC2SPDU(new C2S_ReferralBonusList(offset, limit));
	}
	public void syncReferralBonus(){
		// This C2S_MeAction constructor takes only the action constant, with no value and no
		// handler.
		sendC2SPDU(new C2S_MeAction(C2S_MeAction.ACTION_SYNC_REFERRAL_BONUS));
	}
}
