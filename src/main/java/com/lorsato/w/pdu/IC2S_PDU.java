/*
 * Contract that wraps a PDU with a sent flag, send-result callbacks and a resend choice.
 */
package com.lorsato.w.pdu;

public interface IC2S_PDU {

	public boolean isSended();
	public void setSended(boolean isSended);
	public PDU getPDU();
	public void didSendSuccess();
	public void didSendFailed();
	public boolean isAutoResend();

}
