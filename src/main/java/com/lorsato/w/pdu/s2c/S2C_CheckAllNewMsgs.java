/*
 * Checks only that the PDU has the all-new-messages result type and logs when it does not; no
 * payload is read and the class exposes no fields.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;

import java.util.logging.Logger;

/**
 *******************************************************************************
 ** 检查所有新消息结果
 *******************************************************************************
 */
public class S2C_CheckAllNewMsgs {
    private static Logger logger = Logger.getLogger(S2C_CheckAllNewMsgs.class.getName());
    
    public S2C_CheckAllNewMsgs(PDU pdu) {
        if(pdu.getPduType()!= PDU.S2C_CHECK_ALL_NEW_MSGS) {
            logger.severe("invalid PDU type: " + pdu.getPduType());
        }
    }
}
