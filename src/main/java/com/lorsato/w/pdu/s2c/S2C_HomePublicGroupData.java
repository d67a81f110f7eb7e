/*
 * Decodes a server PDU of type S2C_HOME_PUBLISH_GROUP_DATA into a total count and
 * HomePublicGroupModel entries. After checking the type and that data exists, it takes the total
 * from block 0 and the entry count from block 1. It then reads ten consecutive blocks per group
 * from the remaining blocks. A failed check is logged and leaves totalSize at 0 and groups empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ChatGroupInfoModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * 公共群聊
 */
public class S2C_HomePublicGroupData {

	private static Logger logger = Logger.getLogger(S2C_HomePublicGroupData.class.getName());

	public long totalSize;
    public ArrayList<HomePublicGroupModel> groups = new ArrayList<HomePublicGroupModel>(0);
    
	public S2C_HomePublicGroupData(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_HOME_PUBLISH_GROUP_DATA) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		totalSize = PDUUtil.getLong(_pdu.getPduData()[0]);
		int size = PDUUtil.getInt(_pdu.getPduData()[1]);
		int dChat = _pdu.getPduData().length;
		// Removes the total and count blocks, so a PDU with three groups has 2 + 30 = 32 blocks
		// and listData holds 30.
		PDUDataBlock[] listData = new PDUDataBlock[dChat - 2];
		System.arraycopy(_pdu.getPduData(), 2, listData, 0, dChat - 2);
		if(size <= 0) return;
		int i = 0;
		ChatGroupInfoModel chatGroupinfo = new ChatGroupInfoModel();
		// i counts groups and index counts blocks, so each pass consumes exactly ten blocks in the
		// order read below.
		for(int index = 0; i < size; i++){
			long groupId = PDUUtil.getLong(listData[index++]);
			String name = PDUUtil.getString(listData[index++]);
			int avatarVersion = PDUUtil.getInt(listData[index++]);
			int groupPoints = PDUUtil.getInt(listData[index++]);
			String desc = PDUUtil.getString(listData[index++]);
			boolean isMember = PDUUtil.getBoolean(listData[index++]);
			// One string block carries all member details, which chatGroupinfo converts into a
			// list of ChatGroupMemberInfoModel.
			ArrayList<ChatGroupMemberInfoModel> infos = chatGroupinfo.jsonStrToObj(PDUUtil.getString(listData[index++]));//群成员资料
			boolean isOffical = PDUUtil.getBoolean(listData[index++]);// official
			int memberSize = PDUUtil.getInt(listData[index++]);//memberCount
			long ownerAccountId = PDUUtil.getLong(listData[index++]);//ownerAccountId
			// The constructor order differs from the block order: null fills the second argument
			// and groupPoints precedes name.
			HomePublicGroupModel homePublicGroupModel = new HomePublicGroupModel(
					groupId,
					null,
					groupPoints,
					name,
					avatarVersion,
					desc,
					isMember,
					infos,
					isOffical,
					memberSize,
					ownerAccountId
			);
			groups.add(homePublicGroupModel);
		}
	}
}
