/*
 * Turns an official-group-list PDU into a list of HomePublicGroupModel objects. The first data
 * block holds the group count, and every later block is copied into a separate array that is read
 * as back-to-back records of ten fields each. Each record's member list arrives as a string that
 * ChatGroupInfoModel.jsonStrToObj expands. Results go into the public fields data and size; with a
 * wrong PDU type or an empty payload the list stays empty.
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

/******************************************************************************
 * ***************************************************************************
 ** 获取官方群列表
 ******************************************************************************
 */
public class S2C_ChatOfficialGroupList
{
	private static Logger logger = Logger.getLogger(S2C_ChatOfficialGroupList.class.getName());

    public ArrayList<HomePublicGroupModel> data;
   	public int size;
   	public int type;
   	
	public S2C_ChatOfficialGroupList(PDU pdu)
	{
		//初始化
		data = new ArrayList<HomePublicGroupModel>(0);
		
		if(pdu.getPduType()!=PDU.S2C_CHAT_GROUP_OFFICIAL_LIST_NEW)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if(pdu.getPduData()!=null
				&& pdu.getPduData().length>=1)
		{
			try 
			{
				int idx = -1;
				long groupId;
				String name;
				int avatarVersion;
	   			int groupPoints;
	   			String publicDesc;
	   			boolean isMember;
	   			ArrayList<ChatGroupMemberInfoModel> members;
	   			boolean isOffical;
	   			int memberCounts; //：目前这个群中有多少成员
	   			long groupOwnerAccountid;//群主的账号id
	   			
				
				size = PDUUtil.getInt(pdu.getPduData()[++idx]);
				int datalegth = pdu.getPduData().length - 1;
				PDUDataBlock[] listData = new PDUDataBlock[datalegth];
				// Drops the count block so record fields start at index 0; with size 2 and 21
				// blocks, listData holds 20 entries, the first group at 0-9 and the second at
				// 10-19.
				System.arraycopy(pdu.getPduData(), 1, listData, 0,datalegth);
				if(size>0)
				{
					// idx is reset once, not per group, so it keeps advancing across records; each
					// group must take exactly ten blocks in the order read below.
					idx = -1;
					ChatGroupInfoModel chatGroupinfo = new ChatGroupInfoModel();
					for(int i=0;i<size;i++)
					{
						//一定要注意下面一定严格遵守tcp协议type长度的规则来写代码
						groupId = PDUUtil.getLong(listData[++idx]);
						name = PDUUtil.getString(listData[++idx]);
						avatarVersion = PDUUtil.getInt(listData[++idx]);
						groupPoints = PDUUtil.getInt(listData[++idx]);
						publicDesc = PDUUtil.getString(listData[++idx]);
						isMember = PDUUtil.getBoolean(listData[++idx]);
						members = chatGroupinfo.jsonStrToObj(PDUUtil.getString(listData[++idx]));
						isOffical = PDUUtil.getBoolean(listData[++idx]);
						memberCounts = PDUUtil.getInt(listData[++idx]);
						groupOwnerAccountid = PDUUtil.getLong(listData[++idx]);
		    			
		    			HomePublicGroupModel groupModel = new HomePublicGroupModel(groupId, null, groupPoints, name, avatarVersion, publicDesc, isMember, members, isOffical, memberCounts,groupOwnerAccountid);
		    			data.add(groupModel);
					}
				}	
			}
			catch (Exception e) 
			{
				// A missing block or a conversion error ends the loop here; groups already added
				// stay in data, and size still holds the announced count.
				e.printStackTrace();
			}
		}
		else
		{
			logger.severe("no arguments or wrong number of arguments");
		}
	}
}
