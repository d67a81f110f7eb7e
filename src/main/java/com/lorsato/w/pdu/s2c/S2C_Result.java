package com.lorsato.w.pdu.s2c;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.logging.Logger;

/**
 * 服务器返回的结果信息，PDU<br>
 * <br>
 * <ul>
 * <li><b>type</b> - 结果类型</li>
 * 	<ul>
 * 	<li>S2C_Result.TYPE_ILLEGAL_CONNECTION - 非法连接</li>
 * 	</ul>
 * <li><b>result</b> - 执行结果</li>
 * 	<ul>
 * 	<li>PDUConfig.STATUS_OK - 正确</li>
 * 	<li>PDUConfig.STATUS_ERROR - 错误</li>
 * 	<li>PDUConfig.STATUS_RECONNECT - 需要重新连接并重新操作</li>
 * 	<li>PDUConfig.STATUS_SERVERBUSY - 服务器忙，请稍后再试</li>
 * 	</ul>
 * <li><b>info</b> - 信息</li>
 * </ul>
 */
public class S2C_Result {

	/**
	 * 结果类型
	 * 非法连接
	 */
	public static final int TYPE_ILLEGAL_CONNECTION = 900;
	
//	 日志输出
	private static Logger logger = Logger.getLogger(S2C_Result.class.getName());
	
	/**
	 * 结果类型
	 */
	public int type;
	
	/**
	 * 执行结果
	 */
	public int result;
	
	/**
	 * 信息
	 */
	public String info;
	
	/**
	 * 构造函数，解析从服务器收到的数据
	 * @param _pdu
	 *            Protocol Data Unit
	 */
	public S2C_Result (PDU _pdu) {
		// Only PDU type 6000 is parsed. Any other type is logged, and type, result and info keep
		// their defaults of 0, 0 and null.
		if (_pdu.getPduType() != PDU.S2C_RESULT) {
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		} else if (
				_pdu.getPduData() == null
				|| _pdu.getPduData().length != 3) {
			logger.severe("no arguments or wrong number of arguments");
		} else {
			// The PDU must carry exactly three blocks, read in fixed order: type, result, info.
			this.type = PDUUtil.getInt(_pdu.getPduData()[0]);
			this.result = PDUUtil.getInt(_pdu.getPduData()[1]);
			this.info = PDUUtil.getString(_pdu.getPduData()[2]);
		}
	}

}
