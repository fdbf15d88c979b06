/*
 * Runs the same GET and POST checks against two HttpConnStd classes, the one in this package and
 * the one in com.eldanex.common.util, using one local HttpServer started before all tests and
 * stopped after them. The /ok handler echoes the request body and the X-Test header, so each
 * expected string shows exactly what the client sent. Error cases check the message of the thrown
 * exception for each GET form, the body that a POST returns on an error status, and the text
 * returned when nothing listens on the port.
 */
package com.eldanex.common.nw.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Both HttpConnStd classes against a server on 127.0.0.1: /ok answers "ok:BODY:X-Test header",
 * /err 404 with a body, /empty 500 without one.
 */
class HttpConnStdTest {
	private static HttpServer server;
	private static String base;
	/**
	 * Sent as a request header; the server copies its value into the reply.
	 */
	private static final Map<String, String> header = Map.of("X-Test", "h1");
	/**
	 * A LinkedHashMap keeps a before b, so the encoded body has a fixed order; it is filled when
	 * the server starts.
	 */
	private static final Map<String, String> form = new LinkedHashMap<String, String>();

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			// The reply text is built for every path, so /err answers "missing" with status 404.
			byte[] out = (path.equals("/ok") ? "ok:" + body + ":" + exchange.getRequestHeaders().getFirst("X-Test") : "missing").getBytes(StandardCharsets.UTF_8);
			if (path.equals("/empty")) {
				// A length of -1 tells HttpServer to send the headers with no body.
				exchange.sendResponseHeaders(500, -1);
			} else {
				exchange.sendResponseHeaders(path.equals("/ok") ? 200 : 404, out.length);
				exchange.getResponseBody().write(out);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The space in "x y" is sent form-encoded as a plus, giving a=x+y.
		form.put("a", "x y");
		form.put("b", "1");
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void getAndPost() throws Exception {
		HttpConnStd http = HttpConnStd.getInstance();
		// A GET sends no body and no X-Test header, so the echo reads "ok::null".
		assertEquals("ok::null", http.executeGet(base + "/ok", 5000));
		assertEquals("ok::h1", http.executeGet(null, 0, header, base + "/ok", 5000));
		// The POST sends the form as the body and the header map as headers.
		assertEquals("ok:a=x+y&b=1:h1", http.executePost(base + "/ok", header, form, 5000, null, 0));
		com.eldanex.common.util.HttpConnStd util = com.eldanex.common.util.HttpConnStd.getInstance();
		assertEquals("ok::null", util.executeGet(base + "/ok", 5000));
		assertEquals("ok::h1", util.executeGet(null, 0, header, base + "/ok", 5000));
		assertEquals("ok:a=x+y&b=1:h1", util.executePost(base + "/ok", header, form, 5000, null, 0));
	}

	@Test
	void errorStatus() throws Exception {
		HttpConnStd http = HttpConnStd.getInstance();
		// The short GET form puts "errcode:" in its message, the long form "httpcode:".
		assertTrue(assertThrows(Exception.class, () -> http.executeGet(base + "/err", 5000)).getMessage().contains("errcode:404"));
		assertTrue(assertThrows(Exception.class, () -> http.executeGet(null, 0, null, base + "/err", 5000)).getMessage().contains("httpcode:404"));
		// an error without a body still ends in the described Exception
		assertTrue(assertThrows(Exception.class, () -> http.executeGet(null, 0, null, base + "/empty", 5000)).getMessage().contains("httpcode:500"));
		// A POST that gets a 404 returns the body of the error reply rather than throwing.
		assertEquals("missing", http.executePost(base + "/err", null, form, 5000, null, 0));
		com.eldanex.common.util.HttpConnStd util = com.eldanex.common.util.HttpConnStd.getInstance();
		assertTrue(assertThrows(Exception.class, () -> util.executeGet(base + "/err", 5000)).getMessage().contains("errcode:404"));
		assertTrue(assertThrows(Exception.class, () -> util.executeGet(null, 0, null, base + "/empty", 5000)).getMessage().contains("httpcode:500"));
		assertEquals("missing", util.executePost(base + "/err", null, form, 5000, null, 0));
		// nothing listens: a summary comes back instead of an exception
		int closed;
		// Binding to port 0 and closing the socket again leaves a port number that nothing listens
		// on.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		assertTrue(util.executePost("http://127.0.0.1:" + closed + "/ok", null, form, 5000, null, 0).startsWith("EXPN.Url:"));
	}
}
