/*
 * Decodes one chat message PDU into public fields. The PDU is accepted only when its type matches
 * and it carries exactly seven data blocks. These are read in fixed order: id, account id, group
 * id, nickname, time, content type and content.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 
 * chat relative pdu
 * 
 */

public class S2C_ChatMsg {
	private static Logger logger = Logger.getLogger(S2C_ChatMsg.class.getName());

    public long id;
    public long accountId;
    public long groupId;
    public String nickname;
    public long time;
    public int type;
    public String contentData; // content format depends on type

	public S2C_ChatMsg(PDU pdu) {
		if (pdu.getPduType() != PDU.S2B_CHAT_MSG) {
			logger.severe("invalid PDU type: " + pdu.getPduType());
		} else if (pdu.getPduData() == null || pdu.getPduData().length != 7) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			try {
                id = PDUUtil.getLong(pdu.getPduData()[0]);
                accountId = PDUUtil.getLong(pdu.getPduData()[1]);
                groupId = PDUUtil.getLong(pdu.getPduData()[2]);
                nickname = PDUUtil.getString(pdu.getPduData()[3]);
                time = PDUUtil.getLong(pdu.getPduData()[4]);
                type = PDUUtil.getInt(pdu.getPduData()[5]);
                contentData = PDUUtil.getString(pdu.getPduData()[6]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
