/*
 * Decodes a product payment-order PDU into a result code from block 0 and an order-info string
 * from block 1.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductAliPayOrderInfo {

    private static Logger logger = Logger.getLogger(S2C_ProductAliPayOrderInfo.class.getName());

    /**
     * Stays 0 when the PDU type or data is rejected.
     */
    public int result;

    /**
     * Stays null when the PDU type or data is rejected.
     */
    public String orderInfo;

    public ArrayList<ProductCategoryModel> categorys;

    public S2C_ProductAliPayOrderInfo(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_PRODUCT_ALIPAY_ORDER_INFO)
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
            logger.severe("no arguments or wrong number of arguments");
        else {
            result = PDUUtil.getInt(_pdu.getPduData()[0]);
            orderInfo = PDUUtil.getString(_pdu.getPduData()[1]);
        }
    }
}
