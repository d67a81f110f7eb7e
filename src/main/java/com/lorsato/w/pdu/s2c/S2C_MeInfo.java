/*
 * Decodes a server PDU of type S2C_ME_INFO into the user's own profile fields using a fixed
 * positional layout of 25 blocks. Block k is read into one field in the order declared, mixing
 * strings and ints. The class is Serializable, so a decoded instance can be written out and
 * restored. A failed type or data check is logged and leaves every field at its default.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.io.Serializable;
import java.util.logging.Logger;

public class S2C_MeInfo implements Serializable {


    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the value
     * is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(S2C_MeInfo.class.getName());

    public String name; // 用户名
    public String password; // 密码
    /**
     * The explicit 0 is what remains when the constructor returns early.
     */
    public int sex = 0; // 性别
    public String signature; // 签名
    public int chatSound; // 聊天声音标记
    public String phone; // 手机
    public int avatarVersion; // 头像版本
    public int bCertified; // 是否认证
    public int points; // 积分数
    public String email; //邮箱
    public int cash; //余额
    public String fmName; // 家庭成员姓名
    public String fmPhone; //家庭成员手机
    public String fmEmail; //家庭成员邮箱
    public String fmCompany; //家庭成员单位
    public String fmTitle; //家庭成员职务
    public String city; //所在城市
    public int deposit;
    public String doNotDisturb;
    public int cashFrozen;
    public String bankName;
    public String bankAccNum;
    public String bankAccName;
    public int hasPayPassword;
    public String featuresJson;


    public S2C_MeInfo(PDU _pdu) {
        if (_pdu.getPduType() != PDU.S2C_ME_INFO) {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
            return;
        }
        // Only emptiness is checked here; the reads below then index blocks 0 through 24.
        if (_pdu.getPduData() == null || _pdu.getPduData().length == 0) {
            logger.severe("no arguments or wrong number of arguments");
            return;
        }

        // Each assignment's index matches its position in the server layout, so inserting a field
        // shifts every later index and every following read.
        PDUDataBlock[] data = _pdu.getPduData();
        name = PDUUtil.getString(data[0]);
        password = PDUUtil.getString(data[1]);
        sex = PDUUtil.getInt(data[2]);
        signature = PDUUtil.getString(data[3]);
        chatSound = PDUUtil.getInt(data[4]);
        phone = PDUUtil.getString(data[5]);
        avatarVersion = PDUUtil.getInt(data[6]);
        bCertified = PDUUtil.getInt(data[7]);
        points = PDUUtil.getInt(data[8]);
        email = PDUUtil.getString(data[9]);
        cash = PDUUtil.getInt(data[10]);
        fmName = PDUUtil.getString(data[11]);
        fmPhone = PDUUtil.getString(data[12]);
        fmEmail = PDUUtil.getString(data[13]);
        fmCompany = PDUUtil.getString(data[14]);
        fmTitle = PDUUtil.getString(data[15]);
        city = PDUUtil.getString(data[16]);
        deposit = PDUUtil.getInt(data[17]);
        doNotDisturb = PDUUtil.getString(data[18]);
        cashFrozen = PDUUtil.getInt(data[19]);
        bankName = PDUUtil.getString(data[20]);
        bankAccNum = PDUUtil.getString(data[21]);
        bankAccName = PDUUtil.getString(data[22]);
        hasPayPassword = PDUUtil.getInt(data[23]);
        featuresJson = PDUUtil.getString(data[24]);
    }
}
