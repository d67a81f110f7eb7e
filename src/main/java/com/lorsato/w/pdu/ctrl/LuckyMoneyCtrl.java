/*
 * Turns lucky-money packets from the server into local side effects and in-app broadcasts.
 * s2c_luckyMoneyNotify switches on the packet type and acts only when status is 1. It reads
 * positional string fields from pdu.data, may encrypt and save the new cash balance or write a
 * chat record through the DAOs, and then sends a broadcast whose action names the event and
 * whether it is for a group or a private chat. s2c_luckyMoneyAction handles the result packet,
 * building a result model and a list of taken parts from pduDataStrs and broadcasting them. The
 * class holds no fields; shared state lives in the "cash" setting and the chat tables.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.LuckyMoneyPartModel;
import com.lorsato.w.model.LuckyMoneyResultModel;
import com.lorsato.w.pdu.s2c.S2C_LuckyMoneyAction;
import com.lorsato.w.pdu.s2c.S2C_LuckyMoneyNotify;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can handle any number of packets; each handler takes everything
 * it needs from the packet and the LorsatoApp singleton.
 */
public class LuckyMoneyCtrl {
	/**
	 * Field positions in pdu.data differ by type, so each case parses its own layout; a missing
	 * index or a non-numeric field throws out of this method before anything is saved or
	 * broadcast, and unknown types fall to default and do nothing.
	 */
	public void s2c_luckyMoneyNotify(S2C_LuckyMoneyNotify pdu) {
		switch (pdu.type) {
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_TAKE_SUC: // a share was taken successfully
			if (pdu.status == 1) {
				// This layout has ten fields, data[0] to data[9], with the new balance at data[6]
				// pushing senderName to data[7].
				long luckMoneyId = Long.parseLong(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				byte modelType = Byte.parseByte(pdu.data[2]);
				int eachValue = Integer.parseInt(pdu.data[3]);
				long senderId = Long.parseLong(pdu.data[4]);
				String des = pdu.data[5];
				 String newCash = pdu.data[6];
				String senderName = pdu.data[7];
				int nAvatarUpdateTime = Integer.parseInt(pdu.data[8]);
				int luckyMoneyType = Integer.parseInt(pdu.data[9]);
				
				// the cash balance is stored encrypted with the device id
				String enCash = new AESCipher().encryptString(newCash, LorsatoApp.getInstance().getDeviceId_2());
				// The balance is saved before the broadcast goes out, so any receiver that reads
				// the "cash" setting already sees the new value.
				SettingsDao.updateValue("cash", enCash);
				Intent it = new Intent();
				// If modelType matches neither constant, no action is set and the intent is still
				// sent with its extras.
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					it.setAction("lucky_money_take_suc_for_group");
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					it.setAction("lucky_money_take_suc_for_private");
				}
				// Receivers read these extras by key, so the keys must stay in step with them;
				// "amount" carries the single share taken, eachValue.
				it.putExtra("luckyMoneyId", luckMoneyId);
				it.putExtra("operateId", operateId);			
				it.putExtra("amount", eachValue);
				it.putExtra("senderId", senderId);
				it.putExtra("des", des);
				it.putExtra("newCash", newCash);
				it.putExtra("senderName", senderName);
				it.putExtra("senderAvatarVer", nAvatarUpdateTime);
				it.putExtra("luckyMoneyType", luckyMoneyType);
				// setPackage limits delivery to receivers inside this app's own package.
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);

			}
			break;
		// This layout has no balance field, so every field from senderName on moves down one:
		// senderName is data[6], avatar version data[7], type data[8]; nothing is saved locally.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_ALREADY_TAKEN: // already taken
			if (pdu.status == 1) {
				long luckMoneyId = Long.parseLong(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				byte modelType = Byte.parseByte(pdu.data[2]);
				int eachValue = Integer.parseInt(pdu.data[3]);
				long senderId = Long.parseLong(pdu.data[4]);
				String des = pdu.data[5];
				String senderName = pdu.data[6];
				int nAvatarUpdateTime = Integer.parseInt(pdu.data[7]);
				int luckyMoneyType = Integer.parseInt(pdu.data[8]);
				Intent it = new Intent();
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					it.setAction("lucky_money_already_taken_for_group");
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					it.setAction("lucky_money_already_taken_for_private");					
				}
				
				it.putExtra("luckyMoneyId", luckMoneyId);
				it.putExtra("operateId", operateId);			
				it.putExtra("amount", eachValue);
				it.putExtra("senderId", senderId);
				it.putExtra("des", des);
				it.putExtra("senderName", senderName);
				it.putExtra("senderAvatarVer", nAvatarUpdateTime);
				it.putExtra("luckyMoneyType", luckyMoneyType);
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);

			}
			break;
		// There is no amount here either, so senderId moves to data[3] and the layout ends at
		// data[7]; the action strings are spelled "experied" and receivers must use that exact
		// spelling.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_EXPIRED: // expired
			if (pdu.status == 1) {
				long luckMoneyId = Long.parseLong(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				byte modelType = Byte.parseByte(pdu.data[2]);
				long senderId = Long.parseLong(pdu.data[3]);
				String des = pdu.data[4];
				String senderName = pdu.data[5];
				int nAvatarUpdateTime = Integer.parseInt(pdu.data[6]);
				int luckyMoneyType = Integer.parseInt(pdu.data[7]);
				Intent it = new Intent();
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					it.setAction("lucky_money_experied_for_group");
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					it.setAction("lucky_money_experied_for_private");					
				}
				
				it.putExtra("luckyMoneyId", luckMoneyId);
				it.putExtra("operateId", operateId);			
				it.putExtra("senderId", senderId);
				it.putExtra("des", des);
				it.putExtra("senderName", senderName);
				it.putExtra("senderAvatarVer", nAvatarUpdateTime);
				it.putExtra("luckyMoneyType", luckyMoneyType);
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);

			}
			break;
		// Same eight-field layout as the expired case, differing only in the action names it
		// broadcasts.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_ALL_TAKEN: // all shares taken
			if (pdu.status == 1) {
				long luckMoneyId = Long.parseLong(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				byte modelType = Byte.parseByte(pdu.data[2]);
				long senderId = Long.parseLong(pdu.data[3]);
				String des = pdu.data[4];
				String senderName = pdu.data[5];
				int nAvatarUpdateTime = Integer.parseInt(pdu.data[6]);
				int luckyMoneyType = Integer.parseInt(pdu.data[7]);
				Intent it = new Intent();
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					it.setAction("lucky_money_all_taken_for_group");
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					it.setAction("lucky_money_all_taken_for_private");					
				}
				
				it.putExtra("luckyMoneyId", luckMoneyId);
				it.putExtra("operateId", operateId);			
				it.putExtra("senderId", senderId);
				it.putExtra("des", des);
				it.putExtra("senderName", senderName);
				it.putExtra("senderAvatarVer", nAvatarUpdateTime);
				it.putExtra("luckyMoneyType", luckyMoneyType);
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);

			}
			break;
		// Confirms the user's own send: modelType comes first at data[0], and operateId is the
		// group id for a group message or the peer's account id for a private one.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_SEND_SUC: // own lucky money sent successfully
			if (pdu.status == 1) {
				byte modelType = Byte.parseByte(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				String textContent = pdu.data[2];
				 String newCash = pdu.data[3];
				long serverChatMsgId = Long.parseLong(pdu.data[4]);
				long time = Long.parseLong(pdu.data[5]);
				
				// chatId is the signed-in user's own account id, used as the sender of the
				// outgoing message record.
				long chatId = LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getMe().accountInfo
						.getAccountId();
				String enCash = new AESCipher().encryptString(newCash, LorsatoApp.getInstance().getDeviceId_2());				
				SettingsDao.updateValue("cash", enCash);
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					String name = ChatGroupMemberDao.getNameByAccountIdAndGroupId(operateId, chatId );
					// Falls back to the account's own name when the group-member lookup returns
					// empty, so the stored message always has a name.
					if (Validator.isEmpty(name)) {
						name = LorsatoApp.getInstance(LorsatoApp.currentActivity).getRoot().getMe().accountInfo
								.getName();
					}													
					ChatMsgModel msgEntity = new ChatMsgModel();
					msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_LUCKY_MONEY);
					msgEntity.setAccountId(chatId);
					msgEntity.setGroupId(operateId);
					msgEntity.setName(name);
					msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LUCKY_MONEY_MSG);
					msgEntity.setTime(time);
					msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_COMPLETED);
					msgEntity.setSuccess(1);
					msgEntity.setIsRead(0);
					msgEntity.setText(textContent);
					msgEntity.setServerChatMsgId(serverChatMsgId);
					long childLastMsgDate = ChatDao.queryChatAtLast(operateId);
					// show the time only if more than a minute passed since the last message
					if (msgEntity.getTime() - childLastMsgDate > 60000L) {
						msgEntity.setNeedShowTime(ChatGlobal.CHAT_NEED_SHOWTIME);
					} else {
						msgEntity.setNeedShowTime(ChatGlobal.CHAT_NOTNEED_SHOWTIME);
					}				
					// The insert returns the local row id, which is set on the model before it is
					// broadcast so receivers get a model that already carries its local id.
					long chatMsgId = ChatDao.insertLuckyMoney(msgEntity);
					msgEntity.setLocalChatMsgId(chatMsgId);
					Intent it = new Intent("lucky_money_send_suc_forgroup");
					it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
					// The whole model goes into the intent as one extra, and operateId lets a
					// receiver check whether the open chat is the one affected.
					it.putExtra("msgEntity", msgEntity);
					it.putExtra("operateId", operateId);	
					it.putExtra("newCash", newCash);
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);					
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					ChatPrivateMsgModel msgEntity = new ChatPrivateMsgModel();
					msgEntity.setMsgContentType(ChatGlobal.CHAT_TYPE_LUCKY_MONEY);
					msgEntity.setFromAccountId(chatId);
					msgEntity.setToAccountId(operateId);
					msgEntity.setMsgType(ChatGlobal.CHAT_OUT_LUCKY_MONEY_MSG);
					msgEntity.setTime(time);
					msgEntity.setLoadedComplete(ChatGlobal.CHAT_MSG_LOADED_COMPLETED);
					msgEntity.setSuccess(1);
					msgEntity.setIsRead(0);
					msgEntity.setText(textContent);
					msgEntity.setServerChatMsgId(serverChatMsgId);
					// The private lookup takes both account ids, so the one-minute gap is measured
					// within that conversation only.
					long childLastMsgDate = ChatPrivateDao.queryChatAtLast(chatId, operateId);
					if (msgEntity.getTime() - childLastMsgDate > 60000L) {
						msgEntity.setNeedShowTime(ChatGlobal.CHAT_NEED_SHOWTIME);
					} else {
						msgEntity.setNeedShowTime(ChatGlobal.CHAT_NOTNEED_SHOWTIME);
					}					
					long chatMsgId = ChatPrivateDao.insertLuckyMoneyMsg(msgEntity);
					msgEntity.setLocalChatMsgId(chatMsgId);
					Intent it = new Intent("lucky_money_send_suc_forprivate");
					it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
					it.putExtra("msgEntity", msgEntity);
					it.putExtra("operateId", operateId);	
					it.putExtra("newCash", newCash);
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);
				}											
			}
			break;
		// Someone took a share of the user's own lucky money; data[3] is sent under "amount" and
		// the taker's name under "notification".
		case S2C_LuckyMoneyNotify.TYPE_TAKE_YOUR_LUCKY_MONEY_SUC: // someone took a share of own lucky money
			if (pdu.status == 1) {
				long luckMoneyId = Long.parseLong(pdu.data[0]);
				long operateId = Long.parseLong(pdu.data[1]);
				byte modelType = Byte.parseByte(pdu.data[2]);
				int totalValue = Integer.parseInt(pdu.data[3]);
				long taker = Long.parseLong(pdu.data[4]);
				String takerName = pdu.data[5];
				long time = Long.parseLong(pdu.data[6]);
				int luckyMoneyType = Integer.parseInt(pdu.data[7]);
				Intent it = new Intent();
				if (modelType == CommonGlobal.LUCKY_MONEY_FOR_GROUP) {
					it.setAction("lucky_money_take_yours_for_group");
					// A group notice is stored under the group id, while a private one is stored
					// under the taker and the user's own account id.
					ChatDao.insertLuckyMoneyNotification(operateId, takerName, time, luckMoneyId, luckyMoneyType);
				} else if (modelType == CommonGlobal.LUCKY_MONEY_FOR_PRIVATE) {
					it.setAction("lucky_money_take_yours_for_private");					
					ChatPrivateDao.insertLuckyMoneyNotification(taker, LorsatoApp.getInstance().getRoot().getMe().accountId, 
							takerName, time, luckMoneyId, luckyMoneyType);
				}				
				it.putExtra("luckyMoneyId", luckMoneyId);
				it.putExtra("operateId", operateId);			
				it.putExtra("amount", totalValue);
				it.putExtra("winnerId", taker);
				it.putExtra("notification", takerName);
				it.putExtra("luckyMoneyType", luckyMoneyType);
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);

			}
			break;
		// The refund layout is only the new balance at data[0], which is encrypted and saved
		// before the broadcast, like the other balance updates.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_EXPIRED_REFUND: // refund
			if (pdu.status == 1) {				
				String newCash = pdu.data[0];
				String enCash = new AESCipher().encryptString(newCash, LorsatoApp.getInstance().getDeviceId_2());				
				SettingsDao.updateValue("cash", enCash);				
				Intent it = new Intent("lucky_money_refund");
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				it.putExtra("newCash", newCash);
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);				
			}
			break;
		// Carries no payload; the broadcast alone tells listeners that the payment password was
		// rejected.
		case S2C_LuckyMoneyNotify.TYPE_LUCKY_MONEY_PAY_PASS_NO_MATCH: // payment password did not match
			if (pdu.status == 1) {							
				Intent it = new Intent("lucky_money_pay_pass_no_match");
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles only the result type; it reads eleven fields, data[0] to data[10], and sends a
	 * single "lucky_money_result" broadcast.
	 */
	public void s2c_luckyMoneyAction(S2C_LuckyMoneyAction pdu) {
		switch (pdu.type) {
		case S2C_LuckyMoneyAction.TYPE_ACTION_LUCKY_MONEY_RESULT: // lucky money result
			{
				long luckyMoneyId = Long.parseLong(pdu.pduDataStrs[0]);
				long senderId = Long.parseLong(pdu.pduDataStrs[1]);
				int senderAvatarVersion = Integer.parseInt(pdu.pduDataStrs[2]);
				String senderName = pdu.pduDataStrs[3];
				int amount = Integer.parseInt(pdu.pduDataStrs[4]);
				String des = pdu.pduDataStrs[5];
				int parts = Integer.parseInt(pdu.pduDataStrs[6]);
				// parts is data[6] and token is data[7], but the constructor takes token before
				// parts, so the argument order must not follow the field order.
				int token = Integer.parseInt(pdu.pduDataStrs[7]);
				LuckyMoneyResultModel resultModel = new LuckyMoneyResultModel(senderId, senderAvatarVersion, amount, 
						senderName, des, token, parts);
				// The taken parts arrive as one encoded string in data[8], which the result
				// model's instance method parses into a list.
				ArrayList<LuckyMoneyPartModel> obtainParts = resultModel.jonsStrToObj(pdu.pduDataStrs[8]);
				int timeTaken = Integer.parseInt(pdu.pduDataStrs[9]);
				long luckiest = Long.parseLong(pdu.pduDataStrs[10]);		
				Intent it = new Intent("lucky_money_result");
				it.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				// The time taken goes out under the key "msTaken" and the luckiest winner's id
				// under "luckiestWinnerId".
				it.putExtra("msTaken", timeTaken);
				it.putExtra("luckiestWinnerId", luckiest);
				it.putExtra("luckyMoneyId", luckyMoneyId);
				it.putExtra("resultModel", resultModel);	
				it.putExtra("models", obtainParts);	
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(it);				
				break;
			}
		default:
			break;
		}
	}
}
