/*
 * Checks StringUtil against fixed inputs: shortening to a length with "...", splitting text into
 * trimmed non-blank lines, and decoding named and numeric character entities.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void textHelpers() {
		assertEquals("abc...", StringUtil.shorten("abcdefghij", 6));
		assertEquals("abc", StringUtil.shorten("abc", 6));
		// From index 2, "cdefghij" is longer than 5, so it becomes 2 characters plus "...", 5 in
		// all.
		assertEquals("cd...", StringUtil.shorten("abcdefghij", 2, 5));
		assertEquals("cdef", StringUtil.shorten("abcdef", 2, 5));
		assertEquals(List.of("one", "two"), StringUtil.extractLines("one" + System.lineSeparator() + System.lineSeparator() + " two "));
		assertEquals("\"hi' A", StringUtil.unescapeText("&quot;hi&apos; &#x41;"));
		assertEquals("A)", StringUtil.unescapeText("&#65;&#41;"));
	}
}
