/*
 * Decodes a server PDU of type S2C_ME_ADDRESS_LIST into an int result and a list of AddressModel
 * entries. Block 0 holds the result, and the blocks after it are grouped ten per address. A failed
 * type or data check is logged and leaves the list empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.AddressModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_MeAddressList {

    private static Logger logger = Logger.getLogger(S2C_MeAddressList.class.getName());

    public int result;

    public ArrayList<AddressModel> addresses = new ArrayList<AddressModel>(0);

    public S2C_MeAddressList(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_ME_ADDRESS_LIST) {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
            return;
        }
        if (_pdu.getPduData() == null || _pdu.getPduData().length < 1) {
            logger.severe("no arguments or wrong number of arguments");
            return;
        }
        result = PDUUtil.getInt(_pdu.getPduData()[0]);
        int count = _pdu.getPduData().length;
        // Holds every block after the result; with only the result block it is empty and the loop
        // adds nothing.
        PDUDataBlock[] data = new PDUDataBlock[count - 1];
        if (count > 1) {
            System.arraycopy(_pdu.getPduData(), 1, data, 0, count - 1);
        }
        // 每个地址占10个数据块
        for (int i = 0; i < data.length; i += 10) {
            // The constructor takes fields out of block order: blocks 5 to 9 go in before blocks 3
            // and 4, the receiver name and phone, which are passed last.
            AddressModel addressModel = new AddressModel(
                    PDUUtil.getInt(data[i]),
                    PDUUtil.getLong(data[i + 1]),
                    PDUUtil.getLong(data[i + 2]),
                    PDUUtil.getString(data[i + 5]), //地址省
                    PDUUtil.getString(data[i + 6]), //地址市
                    PDUUtil.getString(data[i + 7]), //地址区县
                    PDUUtil.getString(data[i + 8]), //详细地址
                    PDUUtil.getString(data[i + 9]), //邮政编码
                    PDUUtil.getString(data[i + 3]), //收获人姓名
                    PDUUtil.getString(data[i + 4]) //收获人手机
            );
            addresses.add(addressModel);
        }
    }
}
