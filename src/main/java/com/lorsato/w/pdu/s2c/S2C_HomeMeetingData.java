/*
 * Decodes the home page meeting data sent by the server: block 0 is stored as totalSize, block 1
 * sets how many meetings follow, and each meeting then spans eight blocks that become one
 * HomeMeetingModel. The models are appended in wire order; a wrong PDU type or empty data is only
 * logged.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.HomeMeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**首页会议数据*/
public class S2C_HomeMeetingData 
{
	private static Logger logger = Logger.getLogger(S2C_HomeMeetingData.class.getName());
	/**总数量*/
	public long totalSize;
	/**首页会议数据*/
	public ArrayList<HomeMeetingModel> homeMeetingModels =  new ArrayList<HomeMeetingModel>(0);
	
	public S2C_HomeMeetingData(PDU pdu) 
	{
		if (pdu.getPduType() != PDU.S2C_HOME_MEETING_DATA)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if (pdu.getPduData() == null || pdu.getPduData().length < 1)
		{
			logger.severe("no arguments or wrong number of arguments");
		} 
		else 
		{
			this.totalSize = PDUUtil.getLong(pdu.getPduData()[0]);
			// This count, not totalSize, bounds the loop; a count of zero or below parses nothing.
			int length = PDUUtil.getInt(pdu.getPduData()[1]);
			if(length > 0)
			{
				int len = pdu.getPduData().length;
				// Both header blocks are dropped, so meeting i starts at datas[8*i]; with a count
				// of 2, datas[0..15] are read.
				PDUDataBlock[] datas = new PDUDataBlock[len-2];
				if (len > 2){
					System.arraycopy(pdu.getPduData(), 2, datas, 0, len - 2);
				}
				int index = 0;
				for (int i = 0; i < length; i++) 
				{
					long meetingId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					long timeStart = PDUUtil.getLong(datas[index++]);
					int maxParticipant = PDUUtil.getInt(datas[index++]);
					int paidQuantity = PDUUtil.getInt(datas[index++]);
					String address = PDUUtil.getString(datas[index++]);
					double price = PDUUtil.getDouble(datas[index++]);
					this.homeMeetingModels.add(new HomeMeetingModel(meetingId, title, titleImageVersion, timeStart, maxParticipant, paidQuantity, address, price));
				}
			}
		}

	}
}
