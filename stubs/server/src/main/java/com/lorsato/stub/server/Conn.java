package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUCipher;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: one connection of the app's main socket, ws://host:port/websocket?accountId=
 * &password=&deviceId=... (service/WSService.createWSClient). Frames are PDUs in the form of
 * Pdus.toFrame; each C2S PDU goes to the Dispatcher.
 */
public class Conn implements Session.Listener.AutoDemanding {

	private Session session;
	private Outbox outbox;
	private long accountId;
	private String deviceId = "";
	private String host = "127.0.0.1";
	/** the app's foreground status (C2S_FGStatus 1002); it starts in the foreground */
	volatile boolean foreground = true;

	public long accountId() {
		return accountId;
	}

	/** The account of this connection (read it under the store lock). */
	public Account account() {
		return Store.INSTANCE.account(accountId);
	}

	public boolean isForeground() {
		return foreground;
	}

	String deviceId() {
		return deviceId;
	}

	/** Sends one S2C PDU on this connection. */
	public void send(PDU _pdu) {
		Log.out(accountId, _pdu);
		outbox.add(Pdus.toFrame(_pdu));
	}

	/** Sends an S2C PDU and closes the connection once it is written. */
	void sendAndClose(PDU _pdu) {
		Log.out(accountId, _pdu);
		session.sendBinary(ByteBuffer.wrap(Pdus.toFrame(_pdu)), Callback.from(session::close, _x -> session.close()));
	}

	@Override
	public void onWebSocketOpen(Session _session) {
		session = _session;
		outbox = new Outbox(_session);
		URI uri = _session.getUpgradeRequest().getRequestURI();
		Map<String, String> query = rawQuery(uri.getRawQuery());
		host = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
		deviceId = nz(query.get("deviceId"));
		long id = queryAccountId(query);
		synchronized (Store.INSTANCE) {
			Account a = signedIn(id, query.get("password"));
			if (a == null) {
				System.out.println("[ws] refused account " + id);
				// S2C_Result TYPE_ILLEGAL_CONNECTION: the app logs out (S2CCtrl.s2c_result)
				sendAndClose(Pdus.of(6000, 900, 0, "illegal connection"));
				return;
			}
			accountId = id;
			a.appVersion = nz(query.get("appVersion"));
			a.deviceType = "android".equals(query.get("deviceType")) ? 1 : 2;
			if (query.containsKey("lang")) {
				a.lang = query.get("lang");
			}
			System.out.println("[ws] account " + id + " connected");
			Hub.connected(this);
			// what a first connection needs: the account, the push socket, "sync everything", and
			// the chat messages that came while it was away
			send(MeHandlers.meInfo(a));
			send(Pdus.of(5005, "ws://" + host + "/pushserver"));
			send(Pdus.of(5003));
			ChatHandlers.deliverKept(this);
		}
	}

	@Override
	public void onWebSocketBinary(ByteBuffer _payload, Callback _callback) {
		byte[] frame = new byte[_payload.remaining()];
		_payload.get(frame);
		_callback.succeed();
		if (accountId == 0) {
			return;
		}
		PDU pdu = Pdus.fromFrame(frame);
		if (pdu == null) {
			System.out.println("[ws] account " + accountId + ": undecodable frame of " + frame.length + " bytes");
			return;
		}
		Dispatcher.INSTANCE.dispatch(this, pdu);
	}

	@Override
	public void onWebSocketText(String _message) {
		System.out.println("[ws] account " + accountId + " text: " + _message);
	}

	@Override
	public void onWebSocketClose(int _statusCode, String _reason) {
		if (accountId != 0) {
			System.out.println("[ws] account " + accountId + " closed (" + _statusCode + ")");
			Hub.disconnected(this);
		}
	}

	@Override
	public void onWebSocketError(Throwable _cause) {
		System.out.println("[ws] account " + accountId + " error: " + _cause);
	}

	void close() {
		if (session != null) {
			session.close();
		}
	}

	/**
	 * The app puts the cipher text into the URL as it is, so only %XX escapes are decoded ("+"
	 * stays a plus).
	 */
	static Map<String, String> rawQuery(String _query) {
		Map<String, String> r = new HashMap<String, String>();
		if (_query == null) {
			return r;
		}
		for (String part : _query.split("&")) {
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			r.put(key, URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		return r;
	}

	/** The accountId of a socket query; 0 when it is not a number. */
	static long queryAccountId(Map<String, String> _query) {
		try {
			return Long.parseLong(nz(_query.get("accountId")));
		} catch (NumberFormatException e) {
			return 0; // no such account
		}
	}

	/** The account that an id and a password as the app sends it sign in, or null (call under the store lock). */
	static Account signedIn(long _id, String _encryptedPassword) {
		Account a = Store.INSTANCE.account(_id);
		return a != null && a.password.equals(decryptPassword(_encryptedPassword)) ? a : null;
	}

	/** A password as the app sends it, through PDUCipher; null when it does not decrypt. */
	static String decryptPassword(String _encrypted) {
		if (_encrypted == null || _encrypted.length() == 0) {
			return null;
		}
		try {
			return new PDUCipher().decrypt(_encrypted);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String nz(String _s) {
		return _s == null ? "" : _s;
	}
}
