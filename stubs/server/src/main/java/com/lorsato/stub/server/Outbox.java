package com.lorsato.stub.server;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Stand-in backend: the frames waiting to go out on one WebSocket, written one after the other
 * so that callers on any thread may send without blocking.
 */
class Outbox {

	private final Session session;
	private final ArrayDeque<Object> queue = new ArrayDeque<Object>();
	private boolean writing = false;

	Outbox(Session _session) {
		session = _session;
	}

	/** A byte[] goes out as a binary frame, a String as a text frame. */
	void add(Object _frame) {
		synchronized (this) {
			if (writing) {
				queue.add(_frame);
				return;
			}
			writing = true;
		}
		write(_frame);
	}

	private void write(Object _frame) {
		Callback next = Callback.from(this::next, _x -> next());
		if (!session.isOpen()) {
			synchronized (this) {
				queue.clear();
				writing = false;
			}
			return;
		}
		if (_frame instanceof byte[]) {
			session.sendBinary(ByteBuffer.wrap((byte[]) _frame), next);
		} else {
			session.sendText((String) _frame, next);
		}
	}

	private void next() {
		Object frame;
		synchronized (this) {
			frame = queue.poll();
			if (frame == null) {
				writing = false;
				return;
			}
		}
		write(frame);
	}
}
