package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine.
 * Its state is one JSON tree held in memory, started from seed.json beside this file; the
 * routes (one per call that ZhiyueApi makes) read and change that tree.
 */
public class StubServer {
	public static final ObjectMapper JSON = new ObjectMapper();

	/** One call: its path, its parameters (query and form body) and its raw body. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new HashMap<>();
		public byte[] body;

		public String param(String key) {
			return params.get(key);
		}

		public int intParam(String key, int def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		}
	}

	/** Answers a call; the returned object is written as JSON (a byte[] as it is). */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** Thrown by a route to answer with an error status and {"code", "message"}. */
	public static class Fail extends RuntimeException {
		final int status;

		public Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public final ObjectNode state;
	final Map<String, Route> routes = new HashMap<>();
	final AtomicLong ids = new AtomicLong(1000);
	HttpServer http;

	public StubServer() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
			state = (ObjectNode) JSON.readTree(in);
		}
		Routes.register(this);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A fresh id, unique in this server's run. */
	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public ArrayNode list(String name) {
		return state.has(name) ? (ArrayNode) state.get(name) : state.putArray(name);
	}

	/** The first object of list name whose field equals value, or null. */
	public ObjectNode find(String name, String field, String value) {
		for (JsonNode n : list(name))
			if (value != null && value.equals(n.path(field).asText()))
				return (ObjectNode) n;
		return null;
	}

	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	void serve(HttpExchange ex) throws IOException {
		Req req = new Req();
		String path = ex.getRequestURI().getPath();
		req.path = path;
		parse(ex.getRequestURI().getRawQuery(), req.params);
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			req.body = bytes.toByteArray();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(req.body, StandardCharsets.UTF_8), req.params);
		Route route = routes.get(path);
		if (route == null && path.lastIndexOf('/') > 0)
			route = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
		int status = 200;
		byte[] out;
		try {
			if (route == null)
				throw new Fail(404, "no route " + path);
			Object result;
			synchronized (this) {
				result = route.handle(req);
			}
			out = result instanceof byte[] ? (byte[]) result : JSON.writeValueAsBytes(result);
		} catch (Fail f) {
			status = f.status;
			out = JSON.writeValueAsBytes(JSON.createObjectNode().put("code", 1).put("message", f.getMessage()));
		} catch (Exception e) {
			status = 500;
			out = JSON.writeValueAsBytes(JSON.createObjectNode().put("code", 1).put("message", String.valueOf(e)));
		}
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws IOException {
		new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
