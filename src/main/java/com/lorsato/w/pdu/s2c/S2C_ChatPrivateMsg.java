/*
 * Reads one new private message into public fields from a PDU whose payload must hold exactly
 * seven blocks, in the order id, sender, receiver, sender name, time, content type and content.
 * Any other block count or PDU type is only logged, leaving numbers at 0 and strings null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 *******************************************************************************
 ** 新私聊消息通知
 *******************************************************************************
 */
public class S2C_ChatPrivateMsg {
	private static Logger logger = Logger.getLogger(S2C_ChatPrivateMsg.class.getName());
    public long id;			  //聊天记录id
    public long fromAccountId;  //消息发送方账号id
    public long toAccountId;	  //消息接收方账号id
    public String accountName; //发送消息方账号名称
    public long time;           //发送时间
    public int type;            //消息类型
    public String contentData;
    
    public S2C_ChatPrivateMsg(PDU pdu) {
        if(pdu.getPduType()!= PDU.S2C_CHAT_PRIVATE_MSG) {
            logger.severe("invalid PDU type: " + pdu.getPduType());
        }
        else if(pdu.getPduData()!=null
                && pdu.getPduData().length==7)
        {
            int idx = -1;
            try {   
                id = PDUUtil.getLong(pdu.getPduData()[++idx]);
                fromAccountId = PDUUtil.getLong(pdu.getPduData()[++idx]);                              
                toAccountId = PDUUtil.getLong(pdu.getPduData()[++idx]);
                accountName = PDUUtil.getString(pdu.getPduData()[++idx]);
                time = PDUUtil.getLong(pdu.getPduData()[++idx]);
                type = PDUUtil.getInt(pdu.getPduData()[++idx]);
                contentData = PDUUtil.getString(pdu.getPduData()[++idx]);
            }
            catch (Exception e) {
                // A conversion failure stops at that field; fields read before it keep their
                // values and later ones keep their defaults.
                e.printStackTrace();
            }
        }
        else{
            logger.severe("no arguments or wrong number of arguments");
        }
    }
}
