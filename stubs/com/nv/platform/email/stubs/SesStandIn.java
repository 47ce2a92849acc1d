/*
 * Stand-in for Amazon SES on this machine: a small HTTP server that answers SES's SendRawEmail,
 * saves each raw message as a .eml file in a folder and answers with a new MessageId.
 * Run alone: java stubs/com/nv/platform/email/stubs/SesStandIn.java PORT FOLDER
 */
package com.nv.platform.email.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SesStandIn {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("SES stand-in on http://127.0.0.1:" + args[0] + ", saving to " + args[1]);
	}

	/** Serves on loopback; port 0 takes a free port. */
	public static HttpServer start(int port, Path folder) throws IOException {
		Files.createDirectories(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, folder));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, Path folder) throws IOException {
		String requestId = UUID.randomUUID().toString();
		byte[] raw;
		try {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			// No request signature or credentials are checked here, unlike SES, which rejects a
			// request that is unsigned or whose signature does not match.
			if (!"SendRawEmail".equals(form.get("Action")) || form.get("RawMessage.Data") == null) {
				throw new IllegalArgumentException("only SendRawEmail with RawMessage.Data is served");
			}
			raw = Base64.getDecoder().decode(form.get("RawMessage.Data"));
		} catch (IllegalArgumentException e) {
			reply(exchange, 400, "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidParameterValue</Code><Message>"
					+ e.getMessage() + "</Message></Error><RequestId>" + requestId + "</RequestId></ErrorResponse>");
			return;
		}
		String messageId = UUID.randomUUID().toString();
		Files.write(folder.resolve(messageId + ".eml"), raw);
		reply(exchange, 200, "<SendRawEmailResponse xmlns=\"http://ses.amazonaws.com/doc/2010-12-01/\">"
				+ "<SendRawEmailResult><MessageId>" + messageId + "</MessageId></SendRawEmailResult>"
				+ "<ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata></SendRawEmailResponse>");
	}

	private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
