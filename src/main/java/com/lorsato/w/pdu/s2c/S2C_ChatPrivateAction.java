/*
 * Decodes a private-chat action notice. The first block is the action code stored in type, and for
 * the retract and typing codes every remaining block is read as a string into pduDataStrs. Any
 * other code, a wrong PDU type or an empty payload leaves pduDataStrs null.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 *******************************************************************************
 ** 私聊消息State类型通知
 *******************************************************************************
 */
public class S2C_ChatPrivateAction {
	//动作:撤回消息
	public static final byte TYPE_ACTION_RETRACT_MSG  = 1;
	//动作:正在输入
	public static final byte TYPE_ACTION_TYPING_CHAT_PRIVATE_MSG = 2;
	
	private static Logger logger = Logger.getLogger(S2C_ChatPrivateAction.class.getName());
    public int type;
    public String[] pduDataStrs;

    public S2C_ChatPrivateAction(PDU pdu) {
        if(pdu.getPduType()!= PDU.S2C_CHAT_PRIVATE_ACTION) {
            logger.severe("invalid PDU type: " + pdu.getPduType());
        }
        else if(pdu.getPduData()!=null
                && pdu.getPduData().length>=1)
        {
            int idx = -1;
            try {
                //1 状态类型
            		type = PDUUtil.getInt(pdu.getPduData()[++idx]);
                //2 其他参数
            		int _length = pdu.getPduData().length-1;
                // type is an int matched against byte constants, which widen to int; with type 1
                // and three blocks, pduDataStrs gets two strings, from blocks 1 and 2.
                switch (type) {
                case TYPE_ACTION_RETRACT_MSG:
                case TYPE_ACTION_TYPING_CHAT_PRIVATE_MSG:
            			pduDataStrs = new String[_length];
            			for(int i=0;i<_length;i++)
            			{
            			    pduDataStrs[i] = PDUUtil.getString(pdu.getPduData()[i+1]);
            			}
                    break;
                default:
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            logger.severe("no arguments or wrong number of arguments");
        }
    }
}
