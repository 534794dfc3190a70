/*
 * Stand-in for the framework's server, which can't be had here: the token exchange and the order
 * id, on this machine, at the addresses the developer settings give. Every answer is computed
 * from its request. A token reads as "<uid>.<signature>"; one without a '.' can't be read.
 */
package com.elravik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkServer {
	private static final AtomicLong sOrders = new AtomicLong();

	/** Listens at the host and port of tokenUrl, answering at the paths of both addresses. */
	public static HttpServer start(String tokenUrl, String orderUrl) throws IOException {
		URL token = new URL(tokenUrl);
		HttpServer server = HttpServer.create(new InetSocketAddress(token.getHost(), token.getPort()), 0);
		server.createContext(token.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String tk = form.getOrDefault("token", "");
				int dot = tk.indexOf('.');
				if (dot < 0) {
					answer(exchange, "{\"status\":\"fail\",\"data\":{\"error_no\":\"1001\",\"error\":\"token unreadable\"}}");
					return;
				}
				String uid = tk.substring(0, dot);
				try {
					JSONObject ext = new JSONObject().put("channel", form.get("channel")).put("uid", uid);
					answer(exchange, new JSONObject().put("status", "ok")
						.put("common", new JSONObject().put("uid", uid).put("plugin_id", form.get("plugin_id")))
						.put("ext", ext.toString()).toString());
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.createContext(new URL(orderUrl).getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String uid = readForm(exchange).getOrDefault("uid", "");
				if (uid.isEmpty()) {
					answer(exchange, "{\"status\":\"fail\",\"data\":{\"error\":\"no user id\"}}");
				} else {
					String orderId = uid + "-" + System.currentTimeMillis() + "-" + sOrders.incrementAndGet();
					answer(exchange, "{\"status\":\"ok\",\"data\":{\"order_id\":" + JSONObject.quote(orderId) + "}}");
				}
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
