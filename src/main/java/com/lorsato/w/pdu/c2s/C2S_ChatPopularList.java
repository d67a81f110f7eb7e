/*
 * Builds a group list or search request of type PDU.C2S_CHAT_POPULAR_GROUP_LIST. One constructor
 * writes the search type, offset and limit, followed by any extra strings. The other writes only
 * the type and a group id. Send outcomes go to an optional handler, and the request is marked for
 * automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

/**
 * 查询推荐群列表
 *
 */
public class C2S_ChatPopularList extends C2S_PDU implements IC2S_PDU {

    /**
     * The chosen code is sent as decimal text in the first data slot.
     */
    public static final byte TYPE_CHAT_POPULAR_LIST             = 0x01;    // 按数量获取推荐群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_KEYWORD  = 0x02;    // 按群名称关键词搜索群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_CATEGORY = 0x03;    // 按群分类搜索群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_LOCATION = 0x04;    // 按位置搜索群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_COMPLEX  = 0x05;    // 按群名称关键词，群分类，群位置搜索群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_ALL      = 0x06;    // 获取所有群
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_COLLEGE_CATEGORY     = 0x07;    // 获取所有群里，大学生创业，兼职招聘，闲置转让，求兼职群
    public static final byte TYPE_CHAT_GROUP_SEARCH_COLLEGE_BY_KEYWORDS     = 0x08;    // 根据关键词搜索群（有大学信息）
    public static final byte TYPE_CHAT_GROUP_SEARCH_BY_GROUP_ID             = 0x09;    // 根据群编号搜索只有一个群，便于后续主动加群


    private PDU pdu;
    private IPDUStatusHandler iPDUStatusHandler;


    /**
     * The three leading slots are fixed, and any extra search strings follow them.
     */
    public C2S_ChatPopularList(IPDUStatusHandler _iPDUStatusHandler, byte _type, int _offset, int _limit, String[] _otherData) {
        String[] data;

        // Null extra data gives exactly three entries.
        if (_otherData == null) {
            data = new String[] {
                Byte.toString(_type),
                Integer.toString(_offset),
                Integer.toString(_limit),
            };
        } else {
            // Example: type 2, offset 0, limit 20 with ["cafe"] gives ["2","0","20","cafe"].
            int len = _otherData.length;
            data = new String[len+3];

            data[0] = Byte.toString(_type);
            data[1] = Integer.toString(_offset);
            data[2] = Integer.toString(_limit);
            System.arraycopy(_otherData, 0, data, 3, len);
        }

        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;
        pdu = new PDU(PDU.C2S_CHAT_POPULAR_GROUP_LIST, data);
    }


    /**
     * Here slot 1 holds the group id instead of an offset, and there is no limit slot.
     */
    public C2S_ChatPopularList(IPDUStatusHandler _iPDUStatusHandler, byte _type, long _gid) {
        String[] data = new String[] {
                Byte.toString(_type),
                Long.toString(_gid),
        };

        // 保存状态处理回调对象
        iPDUStatusHandler = _iPDUStatusHandler;
        pdu = new PDU(PDU.C2S_CHAT_POPULAR_GROUP_LIST, data);
    }



    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#getPDU()
     */
    @Override
    public PDU getPDU() {
        return pdu;
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendSuccess()
     */
    @Override
    public void didSendSuccess() {
        // Does nothing when the handler is null.
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendSuccess();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() {
        if (iPDUStatusHandler != null) {
            iPDUStatusHandler.onDidSendFailed();
        }
    }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        // Marked for automatic resend.
        return true;
    }

}
