/*
 * Applies a server notice that a chat message was retracted, in either a group or a private chat.
 * Each constructor fills only one of the two packet fields, and run() picks the branch by
 * whichever field is set. Both branches build a notice text from a format string and the acting
 * account's name, change local storage and broadcast the result inside the app package. A packet
 * of any other action type does nothing.
 */
package com.lorsato.w.services.chat;

import android.content.Intent;

import com.lorsato.w.Me;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.pdu.IChatMsgPduHandler;
import com.lorsato.w.pdu.s2c.S2C_ChatAction;
import com.lorsato.w.pdu.s2c.S2C_ChatPrivateAction;

public class HandleRestractMsg implements IChatMsgPduHandler {
	private S2C_ChatAction pduForGroup;
	private S2C_ChatPrivateAction pduForPrivate;

	public HandleRestractMsg(S2C_ChatAction _pdu) {
		this.pduForGroup = _pdu;
	}

	public HandleRestractMsg(S2C_ChatPrivateAction _pdu) {
		this.pduForPrivate = _pdu;
	}

	@Override
	public void run() {
		if (pduForGroup != null) {
			// Here pduDataStrs is positional: 0 group id, 1 message id, 2 acting account id, 3
			// account name, 4 time. Any numeric entry that fails to parse throws
			// NumberFormatException out of run().
			if (pduForGroup.type == S2C_ChatAction.TYPE_ACTION_RETRACT_MSG) {
				Intent intent = new Intent("action_action_retract_msg");
				intent.putExtra("serverGroupId", Long.parseLong(pduForGroup.pduDataStrs[0]));
				intent.putExtra("serverChatMsgId", Long.parseLong(pduForGroup.pduDataStrs[1]));
				intent.putExtra("actionAccountId", Long.parseLong(pduForGroup.pduDataStrs[2]));
				String actionAccountName = pduForGroup.pduDataStrs[3];
				long time = Long.parseLong(pduForGroup.pduDataStrs[4]);

				String systemRetractMsgFormat = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_someone_retract_messge);
				String systemRetractMsg = String.format(systemRetractMsgFormat, actionAccountName);

				// The stored group message, matched by message id and group id, is updated with
				// the notice text instead of being deleted.
				ChatDao.updateRestractNotification(Long.parseLong(pduForGroup.pduDataStrs[1]), Long.parseLong(pduForGroup.pduDataStrs[0]), systemRetractMsg, time);

				intent.putExtra("notificationMsg", systemRetractMsg);
				intent.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		} else if (pduForPrivate != null) {
			if (pduForPrivate.type == S2C_ChatPrivateAction.TYPE_ACTION_RETRACT_MSG) {
				Me me = LorsatoApp.getInstance().getRoot().getMe();
				Intent intent = new Intent("action_action_retract_private_msg");
				// The private packet uses a different order: 0 sender id, 1 message id, 2 time, 3
				// account name.
				intent.putExtra("fromAccountId", Long.parseLong(pduForPrivate.pduDataStrs[0]));
				intent.putExtra("serverChatMsgId", Long.parseLong(pduForPrivate.pduDataStrs[1]));
				long time = Long.parseLong(pduForPrivate.pduDataStrs[2]);

				// Delete target record
				ChatPrivateDao.deleteChatItemByMsgServerId(me.accountId, Long.parseLong(pduForPrivate.pduDataStrs[0]),
						Long.parseLong(pduForPrivate.pduDataStrs[1]));

				// Unlike the group branch, the message row is deleted, matched by own account id,
				// sender id and message id. A separate notice row is then inserted.
				String actionAccountName = pduForPrivate.pduDataStrs[3];

				String systemRetractMsgFormat = LorsatoApp.getInstance().getApplicationContext().getResources().getString(R.string.chat_someone_retract_messge);
				String systemRetractMsg = String.format(systemRetractMsgFormat, actionAccountName);

				// Store notification to local db
				ChatPrivateDao.insertNotification(Long.parseLong(pduForPrivate.pduDataStrs[0]), me.accountId, systemRetractMsg, time);

				intent.putExtra("notificationMsg", systemRetractMsg);
				intent.setPackage(LorsatoApp.getInstance().getApplicationContext().getPackageName());
				LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		}
	}
}
