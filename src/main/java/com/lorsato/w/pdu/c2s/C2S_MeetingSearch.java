/*
 * Builds a meeting-search PDU whose first argument is a mode code and whose remaining arguments
 * depend on the constructor: my meetings by time, city by time, one meeting by id with a referrer
 * id, submit by id, or city by keyword. Overloads are told apart only by parameter types, so
 * argument types pick the mode. A failed send broadcasts search_meeting_out_time, and isAutoResend
 * reports true.
 */
package com.lorsato.w.pdu.c2s;

import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

public class C2S_MeetingSearch extends C2S_PDU implements IC2S_PDU {

	/**
	 * Mode codes go out as decimal text, so TYPE_MINE is sent as "4", not "0X04".
	 */
	public static final byte TYPE_BY_ID = 0X01;
	public static final byte TYPE_BY_KEY = 0X02;
	public static final byte TYPE_BY_TIME = 0X03;
	public static final byte TYPE_MINE = 0X04;
	public static final byte TYPE_SUBMIT = 0X05;

	private PDU pdu;

	/**
	 * 我的活动
	 * 
	 * @param _timeType
	 * @param _time
	 * @param _offset
	 * @param _limit
	 */
	public C2S_MeetingSearch(byte _timeType, long _time, int _offset, int _limit) {

		// Mode is fixed to TYPE_MINE: time type 1, time 1000, offset 0 and limit 10 give
		// ["4","1","1000","0","10"].
		this.pdu = new PDU(PDU.C2S_MEETING_SEARCH, new String[] {
				Integer.toString(TYPE_MINE), Byte.toString(_timeType),
				Long.toString(_time), Integer.toString(_offset),
				Integer.toString(_limit)
		});
	}

	public C2S_MeetingSearch(String _city, byte _currentType, long _time,
			int _offset, int _limit) {

		this.pdu = new PDU(PDU.C2S_MEETING_SEARCH, new String[] {
				Integer.toString(TYPE_BY_TIME), _city,
				Byte.toString(_currentType), Long.toString(_time),
				Integer.toString(_offset), Integer.toString(_limit)
		});
	}

	public C2S_MeetingSearch(long _meetingId, long _reffereId) {

		// String.valueOf on a byte gives the same decimal text as Integer.toString elsewhere, here
		// "1".
		this.pdu = new PDU(PDU.C2S_MEETING_SEARCH, new String[] {
				String.valueOf(TYPE_BY_ID), Long.toString(_meetingId),
				Long.toString(_reffereId)
		});
	}

	public C2S_MeetingSearch(long _meetingId) {
		this.pdu = new PDU(PDU.C2S_MEETING_SEARCH, new String[] {
				String.valueOf(TYPE_SUBMIT), Long.toString(_meetingId)
		});
	}

	public C2S_MeetingSearch(String _city, String _keyWord, int _offset,
			int _limit) {

		this.pdu = new PDU(PDU.C2S_MEETING_SEARCH, new String[] {
				Integer.toString(TYPE_BY_KEY), _city, _keyWord,
				Integer.toString(_offset), Integer.toString(_limit)
		});
	}

	@Override
	public PDU getPDU() {

		return this.pdu;
	}

	@Override
	public void didSendSuccess() {

	}

	@Override
	public void didSendFailed() {

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(new Intent("search_meeting_out_time"));
	}

	@Override
	public boolean isAutoResend() {

		return true;
	}
}
