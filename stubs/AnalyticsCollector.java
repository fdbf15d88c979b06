// Stand-in for the analytics collector (the Measurement Protocol endpoint), which can't be reached
// here. It listens on 127.0.0.1 as the HTTP proxy that the JVM's http.proxyHost / http.proxyPort
// point at, so GoogleAnalytics keeps its own collector URL. Each hit POSTed through it is answered
// 200 and recorded as one line on stdout: "hit URL FORM-BODY". The first line is "port N".
// Run: java stubs/AnalyticsCollector.java [PORT]   (no PORT, or 0, takes a free one)
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AnalyticsCollector {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if ("POST".equals(exchange.getRequestMethod())) {
				System.out.println("hit " + exchange.getRequestURI() + " " + body);
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(405, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("port " + server.getAddress().getPort());
	}
}
