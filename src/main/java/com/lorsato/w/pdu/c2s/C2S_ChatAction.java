/*
 * Builds a group chat action request of type PDU.C2S_CHAT_ACTION by putting the action code in
 * front of the caller's strings. The send callbacks do nothing, and the request is marked for
 * automatic resend.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

/**
 * 群聊操作
 *
 */
public class C2S_ChatAction extends C2S_PDU implements IC2S_PDU {

    /**
     * Each code is sent as decimal text in the first data slot. This set goes from 7 straight to
     * 10, with no 8 or 9 and nothing below 2.
     */
    public static final byte TYPE_RETRACT_MSG             = 2;    // 聊天消息撤回
    public static final byte TYPE_INVITE_JOIN_GROUP       = 3;    // 邀请好友加入群
    public static final byte TYPE_EXPEL_GROUP             = 4;    // 从群里踢人
    public static final byte TYPE_LEFT_GROUP              = 5;    // 主动退出群
    public static final byte TYPE_INVITE_SELF_JOIN_GROUP  = 6;    // 主动加入群
    public static final byte TYPE_SHARE_GROUP_JOIN        = 7;    // 分享本群给好友
    public static final byte TYPE_CHANGE_GROUP_TITLE      = 10;   // 更改群名称
    public static final byte TYPE_CHANGE_GROUP_AVATAR     = 11;   // 更改群头像
    public static final byte TYPE_CHANGE_OFFICAL          = 12;   // 设为官方群
    public static final byte TYPE_CHANGE_NICKNAME         = 13;   // 更改群成员的组内昵称
    public static final byte TYPE_CHANGE_PUBLIC           = 14;   // 设置群是否为公开群
    public static final byte TYPE_CHANGE_DESCRIPTION      = 15;   // 设置群简介
    public static final byte TYPE_CHANGE_SILENT           = 16;   // 设置是否只有管理员发言
    public static final byte TYPE_CHANGE_BLOCKED          = 17;   // 将群成员设置被禁言状态
    public static final byte TYPE_SET_LEADER              = 18;   // 设置群成员为群管理员
    public static final byte TYPE_EXPEL_GROUP_AND_DELETE_CHATS  = 19;   // 从群里踢人并删聊天记录
    public static final byte TYPE_BLOCKED_AND_DELETE_CHATS  = 20;       // 踢人禁言并删除聊天记录


    private PDU pdu;


    /**
     * _otherData must not be null, because its length is read directly. Example:
     * TYPE_CHANGE_GROUP_TITLE with ["123","New"] gives ["10","123","New"].
     */
    public C2S_ChatAction(byte _type, String[] _otherData) {
        int len = _otherData.length;
        String[] data = new String[len+1];

        data[0] = Byte.toString(_type);
        // The caller's strings move up by one slot so that slot 0 holds the action code.
        System.arraycopy(_otherData, 0, data, 1, len);

        pdu = new PDU(PDU.C2S_CHAT_ACTION, data);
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
    public void didSendSuccess() {   }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.IC2S_PDU#didSendFailed()
     */
    @Override
    public void didSendFailed() { }


    /* (non-Javadoc)
     * @see com.lorsato.w.pdu.C2S_PDU#isAutoResend()
     */
    @Override
    public boolean isAutoResend() {
        return true;
    }

}
