/*
 * add queues a frame and starts pump only when none is running; pump sends frames one at a time,
 * continuing inline or from the send callback.
 */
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
			queue.add(_frame);
			if (writing) {
				return;
			}
			writing = true;
		}
		pump();
	}

	/**
	 * Writes the queued frames in order. A write that completes at once continues the loop here; one
	 * that completes later continues it from its callback.
	 */
	private void pump() {
		while (true) {
			Object frame;
			synchronized (this) {
				frame = queue.poll();
				if (frame == null || !session.isOpen()) {
					queue.clear();
					writing = false;
					return;
				}
			}
			final boolean[] state = new boolean[2]; // [0] returned from the send call, [1] completed
			Runnable done = () -> {
				boolean later;
				synchronized (state) {
					state[1] = true;
					later = state[0];
				}
				if (later) {
					pump();
				}
			};
			Callback callback = Callback.from(done, _x -> done.run());
			if (frame instanceof byte[]) {
				session.sendBinary(ByteBuffer.wrap((byte[]) frame), callback);
			} else {
				session.sendText((String) frame, callback);
			}
			synchronized (state) {
				state[0] = true;
				if (!state[1]) {
					return;
				}
			}
		}
	}
}
