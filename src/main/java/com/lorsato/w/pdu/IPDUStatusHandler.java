/*
 * Declares two no-argument callbacks, one for send success and one for send failure.
 */
package com.lorsato.w.pdu;

public interface IPDUStatusHandler {

    public void onDidSendSuccess();
    public void onDidSendFailed();

}
