package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

/**
 * Stand-in backend: one console line per PDU in and out, so a run can be followed.
 */
class Log {

	static void in(long _accountId, PDU _pdu) {
		System.out.println("[in ] " + _accountId + " " + _pdu.getPduType() + " id " + _pdu.getPduID() + " blocks " + Pdus.count(_pdu));
	}

	static void out(long _accountId, PDU _pdu) {
		if (_pdu.getPduType() != 5002) {
			System.out.println("[out] " + _accountId + " " + _pdu.getPduType() + " blocks " + Pdus.count(_pdu));
		}
	}
}
