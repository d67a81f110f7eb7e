/*
 * Static helpers that build S2C PDUs with ids from a synchronized counter starting at 1, read
 * blocks leniently (a missing block gives an empty result, a bad number gives 0), and turn PDUs
 * into binary frames by PDUUtil bytes, PDUCipher, then ZipUtil compression, reversing those steps
 * on decode.
 */
package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.ZipUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend: building and reading PDUs, and the socket frame form the app's
 * LorsaToWebSocketClient uses (PDUUtil bytes, PDUCipher, then ZipUtil).
 */
public class Pdus {

	private static int nextS2CId = 1;

	/**
	 * An S2C PDU whose blocks are the given values as text, in order; null becomes an empty block.
	 */
	public static PDU of(int _type, Object... _blocks) {
		String[] data = new String[_blocks.length];
		for (int i = 0; i < _blocks.length; i++) {
			data[i] = _blocks[i] == null ? null : String.valueOf(_blocks[i]);
		}
		return new PDU(PDU.VERSION, newId(), _type, data);
	}

	/**
	 * The same from a list, for PDUs whose blocks are collected in a loop.
	 */
	public static PDU of(int _type, List<?> _blocks) {
		return of(_type, _blocks.toArray());
	}

	private static synchronized int newId() {
		return nextS2CId++;
	}

	/** Block i as text; "" when missing. */
	public static String str(PDU _pdu, int _i) {
		PDUDataBlock[] data = _pdu.getPduData();
		return (data == null || _i >= data.length) ? "" : PDUUtil.getString(data[_i]);
	}

	/** Block i as int; 0 when missing or not a number. */
	public static int i(PDU _pdu, int _i) {
		try {
			return Integer.parseInt(str(_pdu, _i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Block i as long; 0 when missing or not a number. */
	public static long l(PDU _pdu, int _i) {
		try {
			return Long.parseLong(str(_pdu, _i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Block i as raw bytes; empty when missing. */
	public static byte[] bytes(PDU _pdu, int _i) {
		PDUDataBlock[] data = _pdu.getPduData();
		return (data == null || _i >= data.length) ? new byte[0] : data[_i].getValueOfBytes();
	}

	/** Number of blocks. */
	public static int count(PDU _pdu) {
		return _pdu.getPduData() == null ? 0 : _pdu.getPduData().length;
	}

	/** Blocks from index _from on, as text. */
	public static List<String> rest(PDU _pdu, int _from) {
		List<String> r = new ArrayList<String>();
		for (int i = _from; i < count(_pdu); i++) {
			r.add(str(_pdu, i));
		}
		return r;
	}

	/** A binary frame as the app reads it: zip(cipher(bytes)). */
	public static byte[] toFrame(PDU _pdu) {
		return new ZipUtil().compress(new PDUCipher().encrypt(PDUUtil.toByteArray(_pdu)));
	}

	/** A binary frame from the app, or null when it does not decode. */
	public static PDU fromFrame(byte[] _frame) {
		byte[] zipped = new ZipUtil().decompress(_frame);
		if (zipped == null) {
			return null;
		}
		return PDUUtil.toPDU(new PDUCipher().decrypt(zipped));
	}

	/**
	 * One account entry of S2C_ContactsList (6011), 13 blocks in its order. Also the form the
	 * other account lists of the contacts area take.
	 */
	public static List<Object> contactEntry(Account _a, String _remark, int _relationType, int _oppositeRelationType) {
		List<Object> r = new ArrayList<Object>();
		r.add(_a.id);
		r.add(_a.phone);
		r.add(_a.name);
		r.add(_a.signature);
		r.add(_a.sex);
		r.add(_remark);
		r.add(_a.avatarVersion);
		r.add(_relationType);
		r.add(_a.certified);
		r.add(_a.appVersion);
		r.add(_a.deviceType);
		r.add(_a.postVip);
		r.add(_oppositeRelationType);
		return r;
	}
}
