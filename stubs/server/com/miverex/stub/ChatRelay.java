/*
 * Every request is answered with HTTP 200 and a JSON envelope of status, data and message, so a
 * refused login or an unknown path shows only as status 0. Send, command and poll share the
 * in-memory list under the relay's lock. A message's seq is its 1-based place in that list, which
 * poll compares with its after value.
 */
package com.miverex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The chat relay that the chat SDK replacement (stubs/lib/com/easemob) talks to, under /chat/:
 * POST /chat/login user, password; POST /chat/send from, to, msgId, type, body, time (answers the
 * message's seq); GET /chat/poll?user=U&after=SEQ (the messages from or to U after SEQ, in order).
 * The server itself sends command messages (type cmd, body the action). Messages are kept in memory.
 */
public class ChatRelay implements HttpHandler {

	private final Predicate<String> isMember;
	private final List<JsonObject> messages = new ArrayList<>();

	public ChatRelay(Predicate<String> isMember) {
		this.isMember = isMember;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JsonObject answer;
		if (path.equals("/chat/login")) {
			answer = login(parse(body(exchange)));
		} else if (path.equals("/chat/send")) {
			answer = send(parse(body(exchange)));
		} else if (path.equals("/chat/poll")) {
			answer = poll(parse(exchange.getRequestURI().getRawQuery()));
		} else {
			answer = envelope(0, null, "unknown path " + path);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A command message from the server ("admin") to the member's chat account. */
	public void command(String to, String action) {
		send(Map.of("msgId", UUID.randomUUID().toString(), "from", "admin", "to", to, "type", "cmd",
				"body", action, "time", String.valueOf(System.currentTimeMillis())));
	}

	private JsonObject login(Map<String, String> form) {
		String user = form.getOrDefault("user", "");
		if (!isMember.test(user)) {
			return envelope(0, null, "聊天账号不存在");
		}
		if (form.getOrDefault("password", "").isEmpty()) {
			return envelope(0, null, "密码为空");
		}
		return envelope(1, null, "登录成功");
	}

	private synchronized JsonObject send(Map<String, String> form) {
		JsonObject message = new JsonObject();
		message.addProperty("seq", messages.size() + 1);
		for (String key : new String[] {"msgId", "from", "to", "type", "body"}) {
			message.addProperty(key, form.getOrDefault(key, ""));
		}
		message.addProperty("time", Long.parseLong(form.getOrDefault("time", "0")));
		messages.add(message);
		return envelope(1, new JsonPrimitive(messages.size()), "发送成功");
	}

	private synchronized JsonObject poll(Map<String, String> query) {
		String user = query.getOrDefault("user", "");
		long after = Long.parseLong(query.getOrDefault("after", "0"));
		JsonArray data = new JsonArray();
		for (JsonObject message : messages) {
			if (message.get("seq").getAsLong() > after
					&& (user.equals(message.get("from").getAsString()) || user.equals(message.get("to").getAsString()))) {
				data.add(message);
			}
		}
		return envelope(1, data, "");
	}

	private static JsonObject envelope(int status, JsonElement data, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.add("data", data);
		answer.addProperty("message", message);
		return answer;
	}

	private static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** k=v&k=v, each part URL-decoded as UTF-8. */
	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<>();
		if (form == null) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
