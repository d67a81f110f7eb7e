package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDUCipher;

import org.eclipse.jetty.websocket.api.Session;

import java.util.Map;

/**
 * Stand-in backend: one connection of the push socket, ws://host:port/pushserver?accountId=
 * &password= (service/PushService, ws/PushWebSocketClient). Text frames through PDUCipher; the
 * app sends "keepAlive", the server sends push message JSON (Hub.push).
 */
public class PushConn implements Session.Listener.AutoDemanding {

	private Session session;
	private Outbox outbox;
	private long accountId;

	long accountId() {
		return accountId;
	}

	void send(String _json) {
		System.out.println("[push] " + accountId + " " + _json);
		outbox.add(new PDUCipher().encrypt(_json));
	}

	@Override
	public void onWebSocketOpen(Session _session) {
		session = _session;
		outbox = new Outbox(_session);
		Map<String, String> query = Conn.rawQuery(_session.getUpgradeRequest().getRequestURI().getRawQuery());
		long id = Conn.queryAccountId(query);
		synchronized (Store.INSTANCE) {
			if (Conn.signedIn(id, query.get("password")) == null) {
				System.out.println("[push] refused account " + id);
				_session.close();
				return;
			}
		}
		accountId = id;
		System.out.println("[push] account " + id + " connected");
		Hub.pushConnected(this);
	}

	@Override
	public void onWebSocketText(String _message) {
		if (accountId == 0) {
			return;
		}
		String text;
		try {
			text = new PDUCipher().decrypt(_message);
		} catch (RuntimeException e) {
			text = null;
		}
		if (!"keepAlive".equals(text)) {
			System.out.println("[push] account " + accountId + " sent: " + text);
		}
	}

	@Override
	public void onWebSocketClose(int _statusCode, String _reason) {
		if (accountId != 0) {
			Hub.pushDisconnected(this);
		}
	}

	@Override
	public void onWebSocketError(Throwable _cause) {
		System.out.println("[push] account " + accountId + " error: " + _cause);
	}

	void close() {
		if (session != null) {
			session.close();
		}
	}
}
