/*
 * Declares one no-argument, no-result run method whose work implementations define.
 */
package com.lorsato.w.pdu;

public interface IChatMsgPduHandler {

	public void run();

}
