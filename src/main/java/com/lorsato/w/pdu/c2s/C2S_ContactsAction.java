/*
 * Sends contact actions such as accepting, deleting, remarking, following or rejecting. Each
 * constructor lays out a different payload, but each starts with the action type. Only the first
 * constructor stores a status handler; with the others the callbacks do nothing. isAutoResend
 * returns false.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.List;

public class C2S_ContactsAction extends C2S_PDU implements IC2S_PDU
{
	private PDU pdu = null;
	/**
	 * Byte codes placed first in every payload.
	 */
	public static final byte TYPE_ACTION_ACCEPT_REQUEST=1;
	public static final byte TYPE_ACTION_DEL_FRIEND=2;
	public static final byte TYPE_ACTION_REMARK=3;
	public static final byte TYPE_ACTION_CHANGE_FOLLOW = 4;
	public static final byte TYPE_ACTION_REJECT = 5;

	private IPDUStatusHandler iPDUStatusHandler =null;

	/** 每个ID后跟一条附加消息 */
	public C2S_ContactsAction(IPDUStatusHandler _iPDUStatusHandler,byte _type,long[] _ids, String[] requestMsg)
	{
		// Layout is type then id/message pairs: type 1, ids {10,20}, messages {"hi","ok"} gives
		// {"1","10","hi","20","ok"}. requestMsg must be at least as long as _ids or indexing
		// throws ArrayIndexOutOfBoundsException; extra messages are ignored.
		List<String> result = new ArrayList<String>(0);
		result.add(String.valueOf(_type));
		for (int i = 0; i < _ids.length; i++)
		{
			result.add(String.valueOf(_ids[i]));
			result.add(requestMsg[i]);
		}
		pdu = new PDU(
				PDU.C2S_CONTACTS_ACTION,
				result.toArray(new String[result
						.size()]));
		// The other three constructors leave this null, so their results are not reported.
		this.iPDUStatusHandler = _iPDUStatusHandler;
	}
	
	/** 设置关注状态 */
	public C2S_ContactsAction(byte _type,long _accountId,String _isOnFollow)
	{
		// Layout: type, account id, then the follow flag string as given.
		pdu = new PDU(PDU.C2S_CONTACTS_ACTION,new String[]
		{
			Byte.toString(_type),
			Long.toString(_accountId),
			_isOnFollow,
		});
	}
	
	/**  设置备注 */
	public C2S_ContactsAction(byte _type,int _targetType,long _accountId, String _remark) 
	{
		// Layout: type, target type, account id, remark text.
		pdu = new PDU(PDU.C2S_CONTACTS_ACTION,new String[]
		{
			Byte.toString(_type),
		    Integer.toString(_targetType),
			Long.toString(_accountId),
			_remark,
		});
	}
	
	/**
	 * Layout: type and one id only.
	 */
	public C2S_ContactsAction(byte _type, long id)
	{
		pdu = new PDU(PDU.C2S_CONTACTS_ACTION,new String[]
		{
			String.valueOf(_type),
			String.valueOf(id)
		});
	}

	@Override
	public PDU getPDU() 
	{
		return pdu;
	}

	@Override
	public void didSendSuccess() 
	{
		if(iPDUStatusHandler!=null)
		{
			iPDUStatusHandler.onDidSendSuccess();
		}
	}

	@Override
	public void didSendFailed()
	{
		if(iPDUStatusHandler!=null)
		{
			iPDUStatusHandler.onDidSendFailed();
		}
	}

	@Override
	public boolean isAutoResend() 
	{
		return false;
	}
}
