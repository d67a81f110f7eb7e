/*
 * Holds one PDU payload entry as a byte array, encoding strings to UTF-8 when built and decoding
 * them back in getValueOfString.
 */
package com.lorsato.w.pdu;

import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;

public class PDUDataBlock {
	private byte[] value = new byte[0];

	public PDUDataBlock() {

	}

	public PDUDataBlock(String _value) {
		try {
			if (!Validator.isEmpty(_value)) {
				this.value = _value.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public PDUDataBlock(byte[] _value) {
		if (!Validator.isEmpty(_value)) {
			// Keeps the caller's array itself, not a copy, so later writes to it change this
			// block; getValueOfBytes likewise hands out this same array.
			this.value = _value;
		}
	}

	public String getValueOfString() {
		String s = null;
		try {
			if (!Validator.isEmpty(value)) {
				s = new String(value, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public byte[] getValueOfBytes() {
		return value;
	}
}
