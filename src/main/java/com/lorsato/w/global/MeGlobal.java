/*
 * Holds constants for messaging, payments and transaction records: int status and type codes, byte
 * transaction codes and String names. There are no methods and no state, and the values are
 * compile-time constants copied into the classes that use them.
 */
package com.lorsato.w.global;

public class MeGlobal {

    /**
     * The success and failure names differ only in their last word.
     */
    public static final String ACTION_RECHARGE_ALIPAY_ORDER_INFO_SUCCESS = "action_recharge_alipay_order_info_success";
    public static final String ACTION_RECHARGE_ALIPAY_ORDER_INFO_FAILED = "action_recharge_alipay_order_info_failed";

    public static final String ACTION_COMMUNICATION_SEND_SUCCESS = "action_communication_send_success";


    //消息状态
    public static final int CHAT_SEND_SUCCESS = 1;      //发送成功
    /**
     * Failure is 0 and sending is 2, so success is not the highest value; the COMMUNICATION_SEND_*
     * constants below use the same three values.
     */
    public static final int CHAT_SEND_FAIL = 0;         //发送失败
    public static final int CHAT_SENDING = 2;           //发送中

    //资金流动方式
    public static final byte TRANSACTION_CASH_IN = 0;
    /**
     * Byte codes, so any new one must stay within -128 to 127; the largest here is 72. No constant
     * in this class takes 11, 12, 18 or 19.
     */
    public static final byte TRANSACTION_CASH_OUT = 1;
    public static final byte TRANSACTION_BALANCE_PAY = 2;
    public static final byte TRANSACTION_BALANCE2DEPOSIT = 3;
    public static final byte TRANSACTION_DEPOSIT2BALANCE = 4;
    public static final byte TRANSACTION_EARNING = 5;
    public static final byte TRANSACTION_BALANCE_REFUND = 6;
    /**
     * Old deposit operations use 7, 8 and 9, and new ones use 20, 21 and 22, so old freeze 8
     * corresponds to new freeze 21, a gap of 13.
     */
    public static final byte TRANSACTION_FREEZE_DEPOSIT = 8;         //旧保证金 冻结
    public static final byte TRANSACTION_REFERRAL_BONUS = 10;        //推广佣金
    public static final byte TRANSACTION_RELEASE_DEPOSIT = 9;              // 旧保证金 释放
    public static final byte TRANSACTION_RELEASE_DEPOSIT_NEW = 22;         // 新保证金 释放
    public static final byte TRANSACTION_DEDUCT_DEPOSIT = 7;               // 旧保证金 扣除
    public static final byte TRANSACTION_FREEZE_DEPOSIT_NEW = 21;          //新保证金 冻结
    public static final byte TRANSACTION_DEDUCT_DEPOSIT_NEW = 20;          //新保证金 扣除
    public static final byte TRANSACTION_SYSTEM_RECHARGE = 13;             //系统充值
    public static final byte TRANSACTION_SYSTEM_DEDUCT = 14;               //系统扣款

    public static final byte TRANSACTION_SEND_LUCKMONEY = 15;               //发送红包
    public static final byte TRANSACTION_RECEIVE_LUCKYMONEY = 16;           //接收红包
    public static final byte TRANSACTION_REFUND_LUCKYMONEY = 17;            //退回红包

    //微信支付 充值业务类型
    public static final byte TRANSACTION_WECHAT_PAY = 50;
    /**
     * Each payment channel takes a block of three values, with pay, refund and recharge as the
     * first, second and third, as with 50, 51 and 52 here.
     */
    public static final byte TRANSACTION_WECHAT_REFUND = 51;
    public static final byte TRANSACTION_WECHAT_RECHARGE = 52;

    //支付宝支付 充值业务类型
    public static final byte TRANSACTION_ALIPAY_PAY = 70;
    public static final byte TRANSACTION_ALIPAY_REFUND = 71;
    public static final byte TRANSACTION_ALIPAY_RECHARGE = 72;

    //99bill支付 充值业务类型
    public static final byte TRANSACTION_99BILL_PAY = 60;
    public static final byte TRANSACTION_99BILL_REFUND = 61;
    public static final byte TRANSACTION_99BILL_RECHARGE = 62;


    //消息读取状态
    public static final int COMMUNICATION_MSG_READ = 0;
    /**
     * Read is 0 and not read is 1, the reverse of treating 1 as true for read.
     */
    public static final int COMMUNICATION_MSG_NOT_READ = 1;


    //消息加载状态
    public static final int COMMUNICATION_MSGLOADED_COMPLETED = 1;                //已经全部加载完成
    public static final int COMMUNICATION_MSGLOADED_NOTCOMPLETED = 0;             //加载未完成

    //消息类型
    public static final int COMMUNICATION_COM_IMG_MSG = 1;
    public static final int COMMUNICATION_COM_TXT_IMG_MSG = 2;
    public static final int COMMUNICATION_COM_REFER_PRODUCT = 5;
    public static final int COMMUNICATION_COM_REFER_MEETING = 6;
    /**
     * Text messages are 0, so the codes in this group are 0, 1, 2, 5 and 6; none of them takes 3
     * or 4.
     */
    public static final int COMMUNICATION_COM_TXT_MSG = 0;

    //Communication布局类型数量
    public static final int COMMUNICATION_LAYOUT_TYPE = 7;

    public static final int COMMUNICATION_NOTNEED_SHOWTIME = 0;    //不需要显示时间
    public static final int COMMUNICATION_NEED_SHOWTIME = 1;       //需要显示时间

    //layout
    public static final int COMMUNICATION_TYPE_TXT = 1;                     //Communication Type
    /**
     * Layout codes start at 1, unlike the message codes above, which start at 0; text is 0 as a
     * message but 1 as a layout.
     */
    public static final int COMMUNICATION_TYPE_IMG  = 2;
    public static final int COMMUNICATION_TYPE_TXT_IMG = 3;
    public static final int COMMUNICATION_TYPE_REFER_PRODUCT = 4;
    public static final int COMMUNICATION_TYPE_REFER_MEETING = 5;
    public static final int COMMUNICATION_TO_TXT_MSG = 3;         //From someone to you
    public static final int COMMUNICATION_TO_IMG_MSG = 4;

    //Communication状态
    public static final int COMMUNICATION_SEND_FAIL = 0;
    public static final int COMMUNICATION_SEND_SUCCESS = 1;
    public static final int COMMUNICATION_SENDING = 2;

    public static final String ACTION_SEND_MSG_TIMEOUT = "action_send_msg_timeout";

    public static final String ACTION_FEEDBACK_RCV_REPLY_MSG = "action_feedback_rcv_reply_msg";                 //接受回复消息
    public static final String ACTION_FEEDBACK_RCV_REFRE_LUCKY_MONEY = "action_feedback_rcv_reply_refer_lucky_money"; //接受回复 ── 红包引用
    public static final String ACTION_FEEDBACK_RCV_SYSTEM_MSG = "action_feedback_rcv_system_msg";                //接受系統公告

    /**
     * With 10 per page, 23 records need three pages.
     */
    public static final int TICKET_MSG_PAGE_SIZE = 10;      //Ticket消息 - PageSize
    public static final int TRANSACTION_LOG_PAGE_SIZE = 10; //交易记录 - PageSize
}
