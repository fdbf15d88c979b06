/*
 * Pins WebUtil's URL, referer and user-agent parsing to example strings, and checks that encrypted
 * parameters decrypt back to the same text.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class WebUtilTest {

	@Test
	void urlParts() {
		// A repeated key collects both values into one set, and %20 in a value decodes to a space.
		assertEquals(Set.of("1", "2"), WebUtil.extractURLParameters("http://x.com/p?a=1&a=2&b=x%20y").get("a"));
		assertEquals(Set.of("x y"), WebUtil.extractURLParameters("http://x.com/p?a=1&a=2&b=x%20y").get("b"));
		assertEquals(Set.of("v"), WebUtil.extractQueryParameters("k=v").get("k"));
		// An "=" inside a value is kept in that value, both from a full URL and from a bare query.
		assertEquals(Set.of("YWI="), WebUtil.extractURLParameters("http://x.com/p?t=YWI=&n=1").get("t"));
		assertEquals(Set.of("YWI="), WebUtil.extractQueryParameters("t=YWI=&n=1").get("t"));
		assertEquals("example.com", WebUtil.extractDomainName("https://www.example.com/a"));
		// The subdomain and port are dropped, while both labels of a two-part suffix such as co.uk
		// are kept; the next case has no scheme at all.
		assertEquals("bbc.co.uk", WebUtil.extractDomainName("http://news.bbc.co.uk:8080/x"));
		assertEquals("example.org", WebUtil.extractDomainName("sub.shop.example.org"));
		assertEquals("/a/b?c=1", WebUtil.extractPath("http://x.com/a/b?c=1"));
		assertEquals("/a/b", WebUtil.extractPathWithoutParams("http://x.com/a/b?c=1"));
	}

	@Test
	void refererTerms() {
		// The result is the origin and the search terms joined by "|", with "+" read as a space.
		// The blog keeps its path, and the yahoo URL, which has no q parameter, gives only its
		// origin.
		assertEquals("https://www.google.com|java util", WebUtil.extractReferer("https://www.google.com/search?q=java+util&hl=en"));
		assertEquals("http://blog.example.com/post|news", WebUtil.extractReferer("http://blog.example.com/post?q=news"));
		assertEquals("https://search.yahoo.com", WebUtil.extractReferer("https://search.yahoo.com/search?p=x"));
	}

	@Test
	void userAgents() {
		String bot = "Mozilla/5.0 (compatible; YandexBot/3.0)";
		String chrome = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
		String iphone = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";
		assertTrue(WebUtil.isBOTUA(bot));
		assertFalse(WebUtil.isBOTUA(chrome));
		assertEquals("Bot", WebUtil.getOSFromUA(bot));
		assertEquals("Windows", WebUtil.getOSFromUA(chrome));
		assertEquals("iPhone", WebUtil.getOSFromUA(iphone));
		assertEquals("Chrome", WebUtil.getBrowserFromUA(chrome));
		assertEquals("Safari", WebUtil.getBrowserFromUA(iphone));
		// A Trident token with no "MSIE" still maps to IE.
		assertEquals("IE", WebUtil.getBrowserFromUA("Mozilla/5.0 (Windows NT 6.3; Trident/7.0; rv:11.0) like Gecko"));
	}

	@Test
	void paramsSurviveEncryption() {
		assertEquals("id=42&name=a b", WebUtil.decryptParams(WebUtil.encryptParams("id=42&name=a b"), true));
	}
}
