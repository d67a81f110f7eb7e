/*
 * Holds one mutable sent flag, which stays false until setSended changes it.
 */
package com.lorsato.w.pdu;

public class C2S_PDU {
    private boolean bSended = false;

    public boolean isSended() {
        return bSended;
    }

    public void setSended(boolean bSended) {
        this.bSended = bSended;
    }
}
