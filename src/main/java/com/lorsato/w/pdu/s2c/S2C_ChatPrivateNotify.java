/*
 * Decodes a private-chat status notice. The first block becomes type, and all later blocks are
 * copied into their own array and turned into strings through PDUUtil.convert2Strings, stored in
 * data. How data is read depends on type; the class defines send, retract and group-invite codes,
 * plus success and failure status values.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/******************************************************************************
 * ***************************************************************************
 ** 聊天消息状态通知
 ******************************************************************************
 */
public class S2C_ChatPrivateNotify
{
    public static final byte TYPE_SEND_MSG = 1;
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    
    /** 私聊消息撤回通知*/
    public static final byte TYPE_RETRACT_MSG = 2;
    /** 私聊系统消息[有人邀请你加入圈子]*/
    public static final byte TYPE_INVITE_SELF_JOIN_GROUP = 3;
    
    private static Logger logger = Logger.getLogger(S2C_ChatPrivateNotify.class.getName());
    public int type;
    public String[] data;
    
    public S2C_ChatPrivateNotify(PDU pdu)
    {
        if(pdu.getPduType()!= PDU.S2C_CHAT_PRIVATE_NOTIFY) {
            logger.severe("invalid PDU type: " + pdu.getPduType());
        }
        else if(pdu.getPduData()!=null
                && pdu.getPduData().length>=1)
        {
            int idx = -1;
            try {
                type = PDUUtil.getInt(pdu.getPduData()[++idx]);
                
                // With three blocks the copy holds two, so data gets two strings; with only the
                // type block, the array passed on is empty.
                PDUDataBlock[] dataBlocks = new PDUDataBlock[pdu.getPduData().length-1];
                System.arraycopy(pdu.getPduData(), 1,dataBlocks, 0, pdu.getPduData().length-1);
                data = PDUUtil.convert2Strings(dataBlocks);
            }
            catch (Exception e) {
                // If reading type fails, data stays null.
                e.printStackTrace();
            }
        }
        else{
            logger.severe("no arguments or wrong number of arguments");
        }
    }
    
}
