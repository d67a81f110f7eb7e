/*
 * Sends each phone number in the list as one PDU argument, in list order, for an account lookup. A
 * failed send broadcasts com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts_timeout, and
 * isAutoResend reports false.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.List;

public class C2S_PhoneContactsQueryAccounts extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;

	public C2S_PhoneContactsQueryAccounts(List<String> phoneNumbers) {

		// An empty list produces a PDU with no arguments; a null list throws NullPointerException.
		this.pdu = new PDU(PDU.C2S_PHONE_CONTACTS_QUERY_ACCOUNTS,
				phoneNumbers.toArray(new String[phoneNumbers.size()]));
	}

	@Override
	public PDU getPDU() {

		return pdu;
	}

	@Override
	public void didSendSuccess() {

	}

	@Override
	public void didSendFailed() {

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(new Intent("com_lorsato_pdu_s2c_S2C_PhoneContactsQueryAccounts_timeout"));;
	}

	@Override
	public boolean isAutoResend() {

		return false;
	}
}
