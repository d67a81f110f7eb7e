/*
 * Decodes a server reply listing the current user's referral links for one product into a
 * `MeetingMemberModel` for the user, one for the parent and one per child. The PDU blocks are read
 * in a fixed order through a single running index. Blocks 0–3 describe the user. When more than 4
 * blocks arrive, blocks 4–11 add the user's stats and the parent. Any blocks from 12 on are cut
 * into 8-block child records.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductMyReferrals {
	
	/**
	 * Read from block 0 and also set as the meeting id of `mySelfMember`.
	 */
	public long productId;
	/**
	 * Stays null if the constructor returns early on a bad type or empty data.
	 */
	public MeetingMemberModel mySelfMember;
	/**
	 * Null when the PDU carries only the 4 self blocks, since the parent is read only when more
	 * than 4 blocks are present.
	 */
	public MeetingMemberModel parentMember;
	/**
	 * Starts empty rather than null, so callers can iterate it even when no child blocks arrive.
	 */
	public ArrayList<MeetingMemberModel> childMembers = new ArrayList<MeetingMemberModel>(0);
	
	
	private static Logger logger = Logger.getLogger(S2C_ProductMyReferrals.class.getName());

	/**
	 * Each block is read with the `PDUUtil` getter for its expected type, so the order of the
	 * reads must match the server's block order exactly. On a wrong PDU type or missing data it
	 * logs and returns, leaving every field at its default.
	 */
	public S2C_ProductMyReferrals(PDU _pdu) {
		//check pduType
		if (_pdu.getPduType() != PDU.S2C_PRODUCT_MY_REFERRALS) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}

		//check pduData
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}

		int len, idx = 0;
		
		productId = PDUUtil.getLong(_pdu.getPduData()[idx++]);
		long myselfUid = PDUUtil.getLong(_pdu.getPduData()[idx++]);
		int myselfVersion = PDUUtil.getInt(_pdu.getPduData()[idx++]);
		String myselfName = PDUUtil.getString(_pdu.getPduData()[idx++]);
		mySelfMember = new MeetingMemberModel();
		mySelfMember.setMeetingId(productId);
		mySelfMember.setAccountId(myselfUid);
		mySelfMember.setAvatarVersion(myselfVersion);
		mySelfMember.setName(myselfName);
		// This branch reads blocks 4–11: the user's three stats (indexes 4–6), then the parent's
		// id, avatar version, name and the two relation types (indexes 7–11). That leaves `idx` at
		// 12.
		if (_pdu.getPduData().length > 4) {
			int numBought = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			int sumViews = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			int sumBuys = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			mySelfMember.setNumBought(numBought);
			mySelfMember.setSumViews(sumViews);
			mySelfMember.setSumBuys(sumBuys);
			
			long parentUid = PDUUtil.getLong(_pdu.getPduData()[idx++]);
			int parentVersion = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			String parentName = PDUUtil.getString(_pdu.getPduData()[idx++]);
			int typeFromParentToMe = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			int typeFromMeToParent = PDUUtil.getInt(_pdu.getPduData()[idx++]);
			parentMember = new MeetingMemberModel();
			parentMember.setAccountId(parentUid);
			parentMember.setAvatarVersion(parentVersion);
			parentMember.setName(parentName);
			parentMember.setRelationType(typeFromParentToMe);
			parentMember.setOppositeRelationType(typeFromMeToParent);
            
			// the remaining blocks describe the children, 8 blocks each
			if (_pdu.getPduData().length > 12) {
                // The child blocks are copied out starting at 12, where the parent section ends.
                // Example: 28 blocks give a 16-block copy.
                PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 12];
                System.arraycopy(_pdu.getPduData(), 12, datas, 0, _pdu.getPduData().length - 12);         
                len = datas.length;
                // `idx` is reset because it now indexes the copied array, not the PDU data.
                idx=0;
                // Each pass consumes exactly 8 blocks. The 16 blocks from the example become 2
                // children, at offsets 0–7 and 8–15.
                while(idx < len) {
                    long childUid = PDUUtil.getLong(datas[idx++]);
                    int childVersion = PDUUtil.getInt(datas[idx++]);
                    String childName = PDUUtil.getString(datas[idx++]);
                    int typeFromChildToMe = PDUUtil.getInt(datas[idx++]);
                    int typeFromMeToChild = PDUUtil.getInt(datas[idx++]);
                    // These reuse the variables that held the user's stats, so the user's values
                    // must already be stored on `mySelfMember`, which they are.
                    numBought = PDUUtil.getInt(datas[idx++]);
        			sumViews = PDUUtil.getInt(datas[idx++]);
        			sumBuys = PDUUtil.getInt(datas[idx++]);
                    MeetingMemberModel childMember = new MeetingMemberModel();
        			childMember.setAccountId(childUid);
        			childMember.setAvatarVersion(childVersion);
        			childMember.setName(childName);
        			childMember.setRelationType(typeFromChildToMe);
        			childMember.setOppositeRelationType(typeFromMeToChild);
        			childMember.setNumBought(numBought);
        			childMember.setSumViews(sumViews);
        			childMember.setSumBuys(sumBuys);
        			childMembers.add(childMember);
                }
            }
        }
		
		
		
		
	}

	

}
