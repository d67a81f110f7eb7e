package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: who is connected. Handlers reach other accounts through here: send() puts a
 * PDU on an account's main socket when it is connected; notify() does that and, while the app is
 * in the background or not connected, also sends a push message on its push socket
 * (notification.PushMsg JSON, types PushMsg.TYPE_*).
 */
public class Hub {

	private static final Map<Long, Conn> online = new HashMap<Long, Conn>();
	private static final Map<Long, PushConn> pushes = new HashMap<Long, PushConn>();

	/**
	 * A new main connection. A connection of the same account from another device is logged out
	 * (S2C_AnotherLogin 5000); one from the same device is a reconnect and just replaced.
	 */
	static synchronized void connected(Conn _conn) {
		Conn old = online.put(_conn.accountId(), _conn);
		if (old != null && old != _conn) {
			if (old.deviceId().equals(_conn.deviceId())) {
				old.close();
			} else {
				System.out.println("[ws] account " + _conn.accountId() + " logged in elsewhere");
				old.sendAndClose(Pdus.of(5000));
			}
		}
	}

	static synchronized void disconnected(Conn _conn) {
		if (online.get(_conn.accountId()) == _conn) {
			online.remove(_conn.accountId());
		}
	}

	static synchronized void pushConnected(PushConn _push) {
		PushConn old = pushes.put(_push.accountId(), _push);
		if (old != null && old != _push) {
			old.close();
		}
	}

	static synchronized void pushDisconnected(PushConn _push) {
		if (pushes.get(_push.accountId()) == _push) {
			pushes.remove(_push.accountId());
		}
	}

	/** The main connection of an account, or null. */
	public static synchronized Conn conn(long _accountId) {
		return online.get(_accountId);
	}

	public static synchronized boolean isOnline(long _accountId) {
		return online.containsKey(_accountId);
	}

	/** Sends a PDU to an account's main socket; false when it is not connected. */
	public static boolean send(long _accountId, PDU _pdu) {
		Conn c = conn(_accountId);
		if (c == null) {
			return false;
		}
		c.send(_pdu);
		return true;
	}

	/**
	 * Sends a PDU to an account's main socket and, when the app is in the background or not
	 * connected, a push message too. _pdu may be null (push only).
	 */
	public static void notify(long _accountId, PDU _pdu, int _pushType, String _title, String _subject, String _parameter) {
		Conn c = conn(_accountId);
		if (c != null && _pdu != null) {
			c.send(_pdu);
		}
		if (c == null || !c.isForeground()) {
			push(_accountId, _pushType, _title, _subject, _parameter);
		}
	}

	/** A push message on the account's push socket, if it has one; false otherwise. */
	public static boolean push(long _accountId, int _type, String _title, String _subject, String _parameter) {
		PushConn p;
		synchronized (Hub.class) {
			p = pushes.get(_accountId);
		}
		if (p == null) {
			return false;
		}
		JSONObject msg = new JSONObject();
		msg.put("type", _type);
		msg.put("badge", 1);
		msg.put("sound", "default");
		msg.put("vibrate", true);
		msg.put("title", _title == null ? "" : _title);
		msg.put("subject", _subject == null ? "" : _subject);
		msg.put("parameter", _parameter == null ? "" : _parameter);
		p.send(msg.toString());
		return true;
	}

	/** Closes the sockets of an account (HTTP logout). */
	static void drop(long _accountId) {
		Conn c;
		PushConn p;
		synchronized (Hub.class) {
			c = online.remove(_accountId);
			p = pushes.remove(_accountId);
		}
		if (c != null) {
			c.close();
		}
		if (p != null) {
			p.close();
		}
	}
}
