/*
 * Decodes a server-to-client PDU that sets a chat group's category or location into public fields.
 * The constructor checks the PDU type and that data is present, then reads block 0 as the action
 * type. That type picks the layout the remaining blocks are read in. Errors are logged or printed,
 * and the fields keep their defaults.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 
 * group chat relative pdu
 * 
 */

public class S2C_ChatGroupSetLocationOrCategory {
	private static Logger logger = Logger
			.getLogger(S2C_ChatGroupSetLocationOrCategory.class.getName());

	/**
	 * Values of the first data block that choose which block layout follows.
	 */
	public static final byte SET_CHAT_GROUP_CATEGORY = 1;
	public static final byte SET_CHAT_GROUP_LOCATION = 2;

	public int type;
	public long groupId;
	public long actionAccountId;
	public long time;
	public int categoryId;
	public String country;
	public String state;
	public String city;

	public S2C_ChatGroupSetLocationOrCategory(PDU pdu) {
		if (pdu.getPduType() != PDU.S2C_CHAT_SET_LOCATION_CATEGORY) {
			logger.severe("invalid PDU type: " + pdu.getPduType());
		} else if (pdu.getPduData() == null || pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			// Any exception, such as an index past the last block, is caught here. Fields read
			// before it keep their values and the rest stay at defaults.
			try {
				type = PDUUtil.getInt(pdu.getPduData()[0]);
				if (type == SET_CHAT_GROUP_CATEGORY) {
					groupId = PDUUtil.getLong(pdu.getPduData()[1]);
					actionAccountId = PDUUtil.getLong(pdu.getPduData()[2]);
					categoryId = PDUUtil.getInt(pdu.getPduData()[3]);
					time = PDUUtil.getLong(pdu.getPduData()[4]);
				} else if (type == SET_CHAT_GROUP_LOCATION) {
					groupId = PDUUtil.getLong(pdu.getPduData()[1]);
					actionAccountId = PDUUtil.getLong(pdu.getPduData()[2]);
					country = PDUUtil.getString(pdu.getPduData()[3]);
					state = PDUUtil.getString(pdu.getPduData()[4]);
					city = PDUUtil.getString(pdu.getPduData()[5]);
					time = PDUUtil.getLong(pdu.getPduData()[6]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
