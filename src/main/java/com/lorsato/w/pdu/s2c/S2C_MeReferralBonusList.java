/*
 * Decodes the referral bonus list PDU into ReferralBonusModel objects inside the constructor, and
 * callers read the public size and list afterwards. A wrong type or empty data makes it log and
 * return, leaving size 0 and the list empty rather than null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ReferralBonusModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decodes a PDU of type 5113: the record count in block 0, then nine blocks per record: id, type
 * (1 meeting, 2 product), meeting or product id, title, my level, quantity, bonus (fen), time
 * added and expected payout time (milliseconds).
 */
public class S2C_MeReferralBonusList {
	private static Logger logger = Logger.getLogger(S2C_MeReferralBonusList.class.getName());

	public int size;
	/**
	 * Created at declaration, so it is never null even when decoding stops early.
	 */
	public ArrayList<ReferralBonusModel> referralBonusModels = new ArrayList<ReferralBonusModel>(0);

	public S2C_MeReferralBonusList(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_ME_REFERRAL_BONUS_LIST) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		size = PDUUtil.getInt(_pdu.getPduData()[0]);
		PDUDataBlock[] data = _pdu.getPduData();
		// Records start right after the count block and take nine blocks each, so record i begins
		// at block 1 + 9*i; for example the third record (i = 2) starts at block 19.
		int index = 1;
		for (int i = 0; i < size; i++) {
			long id = PDUUtil.getLong(data[index++]);
			int type = PDUUtil.getInt(data[index++]);
			long productId = PDUUtil.getLong(data[index++]);
			String title = PDUUtil.getString(data[index++]);
			String level = PDUUtil.getString(data[index++]);
			int quantity = PDUUtil.getInt(data[index++]);
			long bonus = PDUUtil.getLong(data[index++]);
			long timeAdd = PDUUtil.getLong(data[index++]);
			long timeGetExpect = PDUUtil.getLong(data[index++]);
			// Values are passed in the order they were read, which is also the constructor's
			// parameter order.
			referralBonusModels.add(new ReferralBonusModel(id, type, productId, title, level, quantity, bonus, timeAdd,
					timeGetExpect));
		}
	}
}
