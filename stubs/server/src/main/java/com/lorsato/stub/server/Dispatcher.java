package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUUtil;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: hands each C2S PDU of the main socket to the handler of its code.
 *
 * How to add handlers: write an area class beside this one (ChatHandlers, SocialHandlers,
 * DealHandlers ...) with a static register(Dispatcher _d) that calls
 * _d.on(PDU.C2S_..., (_conn, _pdu) -> { ... }) for each code it answers, and add one line
 * for it in the constructor below. A handler reads the blocks with Pdus.str/i/l (in the order
 * the app's pdu/c2s class writes them), keeps what it needs in Store, and answers with
 * _conn.send(Pdus.of(S2C code, blocks...)) in the order the app's pdu/s2c class reads them;
 * other accounts are reached with Hub.send / Hub.notify. Handlers run one at a time under the
 * Store lock. Every C2S PDU is acknowledged with S2C_PduAck (5002) before its handler runs, as
 * service/WSService waits for that; codes without a handler are only acknowledged. WSService
 * sends a PDU again, with its id, when the acknowledgement comes late (on the same connection or
 * the next); such a repeat from the same account is only acknowledged.
 */
public class Dispatcher {

	public static final Dispatcher INSTANCE = new Dispatcher();

	/** Answers one C2S PDU of a connection. */
	public interface Handler {
		void handle(Conn _conn, PDU _pdu) throws Exception;
	}

	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

	/** how long a C2S PDU is kept to know its repeat */
	private static final long REPEAT_MS = 30000;
	/** the C2S PDUs of the last REPEAT_MS by account and PDU id: when they came and their bytes */
	private final Map<String, Map.Entry<Long, byte[]>> recent = new HashMap<String, Map.Entry<Long, byte[]>>();

	private Dispatcher() {
		// keep-alive: the acknowledgement is the answer
		on(PDU.C2S_KEEP_ALIVE, (_conn, _pdu) -> { });
		// foreground status: "1" in the foreground, "0" in the background
		on(PDU.C2S_FG_STATUS, (_conn, _pdu) -> _conn.foreground = "1".equals(Pdus.str(_pdu, 0)));
		MeHandlers.register(this);
		ChatHandlers.register(this);
		SocialHandlers.register(this);
		MeetingHandlers.register(this);
		DealHandlers.register(this);
	}

	/** Registers the handler of a C2S code; a later registration of the same code replaces it. */
	public void on(int _code, Handler _handler) {
		handlers.put(_code, _handler);
	}

	void dispatch(Conn _conn, PDU _pdu) {
		Log.in(_conn.accountId(), _pdu);
		_conn.send(Pdus.of(PDU.S2C_PDU_ACK, _pdu.getPduID()));
		if (repeated(_conn.accountId(), _pdu)) {
			System.out.println("[ws] " + _pdu.getPduType() + " id " + _pdu.getPduID() + " again: taken once");
			return;
		}
		Handler h = handlers.get(_pdu.getPduType());
		if (h == null) {
			System.out.println("[ws] no handler for " + _pdu.getPduType());
			return;
		}
		synchronized (Store.INSTANCE) {
			try {
				h.handle(_conn, _pdu);
			} catch (Exception e) {
				System.out.println("[ws] handler " + _pdu.getPduType() + " failed: " + e);
				e.printStackTrace(System.out);
			}
		}
	}

	/** Whether the account sent this PDU (its id and bytes) in the last REPEAT_MS; keeps it. */
	private synchronized boolean repeated(long _accountId, PDU _pdu) {
		long now = System.currentTimeMillis();
		recent.values().removeIf(_e -> now - _e.getKey() > REPEAT_MS);
		byte[] bytes = PDUUtil.toByteArray(_pdu);
		Map.Entry<Long, byte[]> before = recent.put(_accountId + "/" + _pdu.getPduID(),
				new AbstractMap.SimpleEntry<Long, byte[]>(now, bytes));
		return before != null && Arrays.equals(before.getValue(), bytes);
	}
}
