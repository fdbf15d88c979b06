/*
 * Starts a child Java process that prints each request it receives and makes it the HTTP proxy, so
 * events sent by GoogleAnalytics can be read back as lines. Each of the four sendEventWork forms
 * must produce one hit with v=1, t=event and a client id. The fields tid, ec, ea, el and ev carry
 * the tracking id, category, action, label and value. A final loop checks that twenty queued
 * events all arrive in order.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GoogleAnalyticsTest {

	/** The fields of the next hit that the collector stand-in prints. */
	private static Map<String, String> nextHit(BufferedReader collector) throws Exception {
		Map<String, String> hit = new HashMap<String, String>();
		// The line splits into at most three parts on spaces; the third holds the query, split on
		// "&" and then at the first "=".
		for (String pair : collector.readLine().split(" ", 3)[2].split("&")) {
			String[] kv = pair.split("=", 2);
			// Values are URL-decoded, so "doc a" compares as plain text.
			hit.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		assertEquals("1", hit.get("v"));
		assertEquals("event", hit.get("t"));
		assertFalse(hit.get("cid").isEmpty());
		return hit;
	}

	private static void assertEvent(Map<String, String> hit, String tid, String ec, String ea, String el, String ev) {
		assertEquals(tid, hit.get("tid"));
		assertEquals(ec, hit.get("ec"));
		assertEquals(ea, hit.get("ea"));
		assertEquals(el, hit.get("el"));
		assertEquals(ev, hit.get("ev"));
	}

	@Test
	void eachSendFormMakesOneHitAtTheCollector() throws Exception {
		// Runs the single source file with the java launcher of the JVM running this test.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AnalyticsCollector.java").start();
		try {
			BufferedReader collector = new BufferedReader(new InputStreamReader(stub.getInputStream()));
			// A preemptive timeout, so a hit that never comes fails the test instead of blocking
			// on readLine.
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
				System.setProperty("http.proxyHost", "127.0.0.1");
				// The child's first line is "port N"; the number after the prefix becomes the
				// proxy port.
				System.setProperty("http.proxyPort", collector.readLine().substring("port ".length()));
				GoogleAnalytics.sendEventWork("UA-1", "Usage", "open");
				GoogleAnalytics.sendEventWork("UA-2", "Usage", "save", "doc a", 5);
				GoogleAnalytics.sendEventWork("UA-3", "Usage", "close", "doc b");
				// The screen form sends its second argument as dt and the next three as action,
				// label and value.
				GoogleAnalytics.sendEventWork("UA-4", "Home", "Welcome", "tap", "menu", 7);
				// Forms without a label or value leave el and ev out of the hit.
				assertEvent(nextHit(collector), "UA-1", "Usage", "open", null, null);
				assertEvent(nextHit(collector), "UA-2", "Usage", "save", "doc a", "5");
				assertEvent(nextHit(collector), "UA-3", "Usage", "close", "doc b", null);
				Map<String, String> screenHit = nextHit(collector);
				assertEvent(screenHit, "UA-4", "Home", "tap", "menu", "7");
				assertEquals("Welcome", screenHit.get("dt"));
				// the instances of sent events are collected while later events wait: none is lost
				for (int i = 0; i < 20; i++) {
					GoogleAnalytics.sendEventWork("UA-5", "Load", "e" + i);
					System.gc();
					System.runFinalization();
				}
				// The hits arrive in the order they were sent, e0 to e19.
				for (int i = 0; i < 20; i++)
					assertEquals("e" + i, nextHit(collector).get("ea"));
			});
		} finally {
			// Clearing the proxy settings and closing GoogleAnalytics keeps later tests away from
			// the child, which is then ended.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			GoogleAnalytics.close();
			stub.destroy();
		}
	}
}
