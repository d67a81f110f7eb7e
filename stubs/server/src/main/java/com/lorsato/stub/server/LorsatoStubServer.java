package com.lorsato.stub.server;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.time.Duration;

/**
 * Stand-in for the app's backend, which can't be had here: one port on 127.0.0.1 serves the
 * HTTP side under /lorsato/ (HttpApi), the app's main socket at /websocket (Conn) and the push
 * socket at /pushserver (PushConn). Everything is kept in memory (Store).
 *
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java [-Dexec.args=PORT]; the port defaults
 * to 18080, the one src/main/assets/config.xml names.
 */
public class LorsatoStubServer {

	public static final int DEFAULT_PORT = 18080;

	public static void main(String[] _args) throws Exception {
		int port = _args.length > 0 ? Integer.parseInt(_args[0]) : DEFAULT_PORT;
		start(port).join();
	}

	/** Starts the server on 127.0.0.1 at the given port and returns it running. */
	public static Server start(int _port) throws Exception {
		Server server = new Server();
		HttpConfiguration config = new HttpConfiguration();
		// Upgrade reads the server's clock from the Date header
		config.setSendDateHeader(true);
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		connector.setHost("127.0.0.1");
		connector.setPort(_port);
		server.addConnector(connector);

		WebSocketUpgradeHandler sockets = WebSocketUpgradeHandler.from(server, _container -> {
			_container.setIdleTimeout(Duration.ofMinutes(10));
			_container.setMaxBinaryMessageSize(64L * 1024 * 1024);
			_container.setMaxTextMessageSize(1024L * 1024);
			_container.setMaxFrameSize(64L * 1024 * 1024);
			_container.addMapping("/websocket", (_rq, _rs, _cb) -> new Conn());
			_container.addMapping("/pushserver", (_rq, _rs, _cb) -> new PushConn());
		});
		sockets.setHandler(new HttpApi());
		server.setHandler(sockets);
		server.start();
		System.out.println("Lorsato stand-in server on http://127.0.0.1:" + _port + HttpApi.ROOT);
		return server;
	}
}
