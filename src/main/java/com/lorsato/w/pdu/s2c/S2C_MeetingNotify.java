/*
 * Decodes a meeting notification. Block 0 is a byte event code, whose known values are the TYPE_
 * constants declared here, and block 1 is an int result. Every remaining block is turned into a
 * string in args, so event-specific values are read from args by position. On a wrong PDU type or
 * empty data the constructor logs and returns with all fields at their defaults.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

public class S2C_MeetingNotify {

	private static Logger logger = Logger.getLogger(S2C_MeetingNotify.class.getName());
	
	/**
	 * Event codes run consecutively from 0x01 to 0x1F with no gaps, 31 in all; a new code has to
	 * take an unused value so that it cannot be mistaken for one of these.
	 */
	public final static byte TYPE_MEETING_ADD	=0x01; 
	public final static byte TYPE_MEETING_DELETE	=0x02; 
	public final static byte TYPE_MEETING_EDIT  	=0x03; 
	public final static byte TYPE_MEETING_MEMBER_MODIFY  	=0x04; 
	public final static byte TYPE_MEETING_REVIEW  	=0x05;  
	public final static byte TYPE_MEETING_CANCLE  	=0x06;  //活动已经关闭
	public final static byte TYPE_MEETING_NOT_EXISIT  	=0x07;  //活动不存在
	public final static byte TYPE_JOIN_MEETING_COMMENT  	=0x08;  //加入活动留言板
	public final static byte TYPE_LEAVE_MEETING_COMMENT  	=0x09;  //离开活动留言板
	public final static byte TYPE_APPLY_RELATE_GROUP  	=0x0A;  //申请绑定群
	public final static byte TYPE_DISCONNECT_GROUP  	=0x0B;  //解除绑定群
	public final static byte TYPE_CANCEL_APPLY_GROUP  	=0x0C;  //取消申请绑定群
	public final static byte TYPE_MEETING_COMMENT_MSG_ADD  	=0x0D;  //新增活动留言板消息
	public final static byte TYPE_APPLY_RELATE_GROUP_EXISIT  	=0x0E;  //申请绑定群已绑定
	public final static byte TYPE_APPLY_RELATE_GROUP_NOT_EXISIT  	=0x0F;  //申请绑定群不存在
	public final static byte TYPE_APPLY_RELATE_GROUP_DISCONNECT  	=0x10;
	public final static byte TYPE_CHANGE_MEETING_VALID  	=0x11;  //垃圾信息屏蔽
	public final static byte TYPE_EDIT_REJECT_MEETING  	=0x12;  //撤销活动
	public final static byte TYPE_CANCEL_REGIST_MEETING  	=0x13;  //取消活动报名
	public final static byte TYPE_MEETING_EDIT_MAX_PARTICIPANTS_ERROR  	=0x14;  
	public final static byte TYPE_MEETING_EDIT_MAX_COMPANIONS_ERROR  	=0x15;  
	public final static byte TYPE_MEETING_QUANTITY_NOT_ENOUGH  	=0x16;  //活动剩余数量不足
	public final static byte TYPE_MEETING_IS_NOT_VALID  =0x17;  //活动已屏蔽
	public final static byte TYPE_MEETING_ACCOUNT_CASH_NOT_ENOUGH  =0x18;  //用户余额不足
	public final static byte TYPE_MEETING_NUM_BOUGHT_ERROR  =0x19;  //更新成人数过程中返回人数异常
	public final static byte TYPE_MEETING_SOLD_OUT  =0x1A;  //活动人数已满
	public final static byte TYPE_MEETING_TIME_OUT  =0x1B;  //活动时间已过
	public final static byte TYPE_MEETING_ALREADY_CHECK_IN  =0x1C;  //已签到
	public final static byte TYPE_MEETING_CHECK_IN  =0x1D;  //签到
	public final static byte TYPE_MEETING_DELETE_OPERATOR  =0x1E; //踢出操作员
	public final static byte TYPE_MEETING_ADD_OPERATOR  =0x1F; //添加操作员
	
	
	/**
	 * Stays 0 when decoding stops early, and 0 matches none of the codes above.
	 */
	public byte type;
	public int result;
	/**
	 * Null when decoding stops early; with exactly two blocks it is built from a zero-length
	 * array.
	 */
	public String[] args;

	public S2C_MeetingNotify(PDU _pdu) {

		if( _pdu.getPduType() != PDU.S2C_MEETING_NOTIFY ) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
			return;
		}		
		
		if( _pdu.getPduData() == null || _pdu.getPduData().length < 1 ) {
			logger.severe("no arguments or wrong number of arguments");
			return;
		}
		
		this.type = PDUUtil.getByte(_pdu.getPduData()[0]);
		this.result = PDUUtil.getInt(_pdu.getPduData()[1]);
		// Drops the type and result blocks so args holds only the payload: for 5 blocks, data has
		// 3, and args[0] is the string form of block 2.
		PDUDataBlock[] data = new PDUDataBlock[_pdu.getPduData().length - 2];
		if(_pdu.getPduData().length > 2){
			System.arraycopy(_pdu.getPduData(), 2, data, 0, _pdu.getPduData().length - 2);
		}				
		this.args = PDUUtil.convert2Strings(data);		
    	
	}	
}
