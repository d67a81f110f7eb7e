package com.lorsato.stub.server;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: the HTTP side under /lorsato/ (config.xml's server URL): the account form
 * API, the update XML, images and audio at the paths utils.Common builds, the web pay page, the
 * points manual, the pay provider's notify, the stand-in SMS gateway's outbox, and what is done
 * outside the app that only a test asks for: the reviewer's other verdicts and the captain's
 * shipping.
 */
class HttpApi extends Handler.Abstract {

	static final String ROOT = "/lorsato/";

	/** The app's own version (AndroidManifest versionName) and config.xml's level: no forced update. */
	static final String APP_VERSION = "1.0";
	static final int APP_LEVEL = 1;

	@Override
	public boolean handle(Request _request, Response _response, Callback _callback) throws Exception {
		String path = _request.getHttpURI().getPath();
		if (path == null || !path.startsWith(ROOT)) {
			return false;
		}
		path = path.substring(ROOT.length());
		Map<String, String> form = parse(_request.getHttpURI().getQuery());
		if ("POST".equals(_request.getMethod())) {
			form.putAll(parse(Content.Source.asString(_request, StandardCharsets.UTF_8)));
		}

		if (path.equals("account")) {
			String json;
			synchronized (Store.INSTANCE) {
				json = AccountHttp.answer(form);
			}
			send(_response, _callback, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("update.xml")) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<version>" + APP_VERSION
					+ "</version>\n<level>" + APP_LEVEL + "</level>\n<url>" + "http://"
					+ _request.getHttpURI().getAuthority() + ROOT + "lorsato.apk</url>\n</update>\n";
			send(_response, _callback, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("image/") || path.startsWith("audio/")) {
			boolean image = path.startsWith("image/");
			// image/<type>_<id>_<w>_<h>, audio/<type>_<id>: the original is served at any size
			String[] parts = path.substring(6).split("_");
			byte[] bytes = null;
			if (parts.length >= 2) {
				synchronized (Store.INSTANCE) {
					bytes = (image ? Store.INSTANCE.images : Store.INSTANCE.audios).get(parts[0] + "_" + parts[1]);
					if (bytes == null && image && parts[0].equals(Integer.toString(ChatHandlers.IMAGE_GROUP_AVATAR))) {
						bytes = ChatHandlers.membersAvatar(Long.parseLong(parts[1]));
					}
				}
			}
			if (bytes == null) {
				Response.writeError(_request, _response, _callback, 404);
			} else {
				send(_response, _callback, image ? imageType(bytes) : "audio/amr", bytes);
			}
		} else if (path.equals("manual")) {
			// the points manual of the me tab (MainTabFmSettings, ?lang=): one plain page
			send(_response, _callback, "text/html; charset=UTF-8", ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
					+ "<title>Points manual</title></head><body>\n<h1>Points manual</h1>\n<p>Points are earned by using the "
					+ "app; your total shows on the Me tab.</p>\n</body></html>\n").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("pay/pay.jsp")) {
			send(_response, _callback, "text/html; charset=UTF-8", payPage(form.get("key")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("pay/notify")) {
			// the pay provider reports an order paid (no provider calls here: only a test does)
			boolean done = false;
			synchronized (Store.INSTANCE) {
				Store.PayOrder o = Store.INSTANCE.payOrders.get(form.get("key"));
				if (o != null && !o.paid) {
					o.paid = true;
					if (o.onPaid != null) {
						o.onPaid.run();
					}
					done = true;
				}
			}
			send(_response, _callback, "text/plain; charset=UTF-8", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("stub/review")) {
			// the stand-in reviewer's other verdicts (only a test asks): turn down what waits for
			// review (meeting= or product=, reason=), take a meeting down (verdict=invalid),
			// verify an account's identity (account=; CommCtrl notice 5), or close a reported
			// group (group=)
			boolean done;
			synchronized (Store.INSTANCE) {
				String reason = form.getOrDefault("reason", "");
				if (form.containsKey("group")) {
					done = ChatHandlers.close(Long.parseLong(form.get("group")));
				} else if (form.containsKey("account")) {
					Account a = Store.INSTANCE.account(Long.parseLong(form.get("account")));
					done = a != null;
					if (done) {
						a.certified = 1;
						SocialHandlers.systemMsg(a.id, 5);
					}
				} else if (form.containsKey("product")) {
					done = DealHandlers.reject(Long.parseLong(form.get("product")), reason);
				} else if ("invalid".equals(form.get("verdict"))) {
					done = MeetingHandlers.invalidate(Long.parseLong(form.get("meeting")));
				} else {
					done = MeetingHandlers.reject(Long.parseLong(form.get("meeting")), reason);
				}
			}
			send(_response, _callback, "text/plain; charset=UTF-8", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("stub/ship")) {
			// the captain's shipping, done outside the app (only a test asks): product=, company=, tracking=
			boolean done;
			synchronized (Store.INSTANCE) {
				done = DealHandlers.ship(Long.parseLong(form.get("product")), form.getOrDefault("company", ""),
						form.getOrDefault("tracking", ""));
			}
			send(_response, _callback, "text/plain; charset=UTF-8", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("stub/sms")) {
			// the stand-in SMS gateway's outbox: the last code "sent" to a phone or e-mail address
			Store.SmsCode c;
			synchronized (Store.INSTANCE) {
				c = Store.INSTANCE.smsCodes.get(form.getOrDefault("phone", form.get("to")));
			}
			send(_response, _callback, "text/plain; charset=UTF-8", (c == null ? "" : c.code).getBytes(StandardCharsets.UTF_8));
		} else {
			Response.writeError(_request, _response, _callback, 404);
		}
		return true;
	}

	/** The web pay page of ProductPayActivity: no payment is taken here, so it answers unpaid. */
	private static String payPage(String _key) {
		Store.PayOrder o;
		synchronized (Store.INSTANCE) {
			o = _key == null ? null : Store.INSTANCE.payOrders.get(_key);
		}
		String state = o == null ? "Unknown order." : o.paid ? "This order is paid." : "This order is unpaid.";
		String result = o != null && o.paid ? "1" : "2";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>\n"
				+ "<p>Stand-in pay page: no payment is taken here.</p>\n<p>" + state + "</p>\n"
				+ (o == null ? "" : "<p>Amount: " + MeHandlers.yuan(o.amount) + "</p>\n")
				+ "<script>if (window.Lorsato) { Lorsato.payResult('{\"resultCode\":\"" + result
				+ "\",\"errorCode\":\"0\"}'); }</script>\n</body></html>\n";
	}

	private static String imageType(byte[] _b) {
		if (_b.length > 3 && (_b[0] & 0xFF) == 0x89 && _b[1] == 'P') {
			return "image/png";
		}
		if (_b.length > 3 && _b[0] == 'G' && _b[1] == 'I') {
			return "image/gif";
		}
		return "image/jpeg";
	}

	private static void send(Response _response, Callback _callback, String _type, byte[] _body) {
		_response.setStatus(200);
		_response.getHeaders().put(HttpHeader.CONTENT_TYPE, _type);
		_response.getHeaders().put(HttpHeader.CONTENT_LENGTH, _body.length);
		_response.write(true, ByteBuffer.wrap(_body), _callback);
	}

	/** key=value&... in form encoding. */
	private static Map<String, String> parse(String _s) {
		Map<String, String> r = new HashMap<String, String>();
		if (_s == null || _s.isEmpty()) {
			return r;
		}
		for (String part : _s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			r.put(key, value);
		}
		return r;
	}
}
