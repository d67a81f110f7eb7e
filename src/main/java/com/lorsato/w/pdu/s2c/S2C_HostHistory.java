/*
 * Decodes a server PDU of type S2C_HOST_HISTORY into two parallel lists, one of meetings and one
 * of member data. Block 0 is both the stored totalSize and the number of records to read. Each
 * record takes fourteen following blocks: thirteen build a MeetingModel and the fourteenth is a
 * string parsed into a MeetingMemberModel. A failed type or data check is logged and leaves both
 * lists empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_HostHistory {

	private static Logger logger = Logger.getLogger(S2C_HostHistory.class.getName());

	public int totalSize;
	public ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);
    
	public S2C_HostHistory(PDU _pdu) {
		if (_pdu.getPduType() != PDU.S2C_HOST_HISTORY) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}
		if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		totalSize = PDUUtil.getInt(_pdu.getPduData()[0]);
		// Sized one below the block count, so all record fields sit at datas[0] onward; two
		// meetings, for example, mean 1 + 28 = 29 blocks.
		PDUDataBlock[] datas = new PDUDataBlock[_pdu.getPduData().length - 1];
		if (_pdu.getPduData().length > 1) {
			System.arraycopy(_pdu.getPduData(), 1, datas, 0, _pdu.getPduData().length - 1);
		}
		if(totalSize <= 0) return;
		int i = 0;
		// Unlike the home-data decoders, there is no separate count block: totalSize itself sets
		// how many records are read, fourteen blocks each.
		for(int index  = 0; i < totalSize; i ++) {
			long meetingId = PDUUtil.getLong(datas[index++]);		// 约见ID
			long timeClose = PDUUtil.getLong(datas[index++]);		// 距离关闭时间
			long timeStart = PDUUtil.getLong(datas[index++]);		// 约见开始时间
			long timeEnd = PDUUtil.getLong(datas[index++]);			// 约见结束时间
			String title = PDUUtil.getString(datas[index++]);		// 标题
			int titleImageVersion = PDUUtil.getInt(datas[index++]);	// 标题图片版本
			float price = PDUUtil.getFloat(datas[index++]);			// 每人酬金
			int maxParticipants = PDUUtil.getInt(datas[index++]);	// 最大人数
			int status = PDUUtil.getInt(datas[index++]);			// 约见状态
			String city = PDUUtil.getString(datas[index++]);
			int participantedCount = PDUUtil.getInt(datas[index++]);	// 已参加人数
			boolean bPublic = PDUUtil.getBoolean(datas[index++]);
			int viewCount = PDUUtil.getInt(datas[index++]);			// 浏览/分享
			// timeStart is passed before timeClose, and participantedCount and status follow a
			// different order than they are read in.
			MeetingModel meetingModel = new MeetingModel(
					meetingId,
					timeStart,
					timeClose,
					timeEnd,
					title,
					price,
					titleImageVersion,
					maxParticipants,
					participantedCount,
					status,
					city,
					bPublic,
					viewCount
					);
			meetingModelList.add(meetingModel);
			// Reading the fourteenth block after the model is built keeps the two lists
			// index-aligned, so meetingMemberModelList.get(k) belongs to meetingModelList.get(k).
			meetingMemberModelList.add(MeetingMemberModel.joson2bean(PDUUtil.getString(datas[index++])));
		}
	}
}
