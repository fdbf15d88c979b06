/*
 * Round-trips text through the project's Base64 codec for every padding length and checks what
 * decode returns on bad input and on line breaks.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Base64Test {
	private final Base64 base64 = new Base64();

	private void assertBothWays(String text, String encoded) {
		assertEquals(encoded, new String(base64.encode(text.getBytes())));
		assertArrayEquals(text.getBytes(), base64.decode(encoded.toCharArray()));
	}

	@Test
	void eachPaddingCase() {
		// Three bytes give four characters with no pad, two bytes one "=", one byte two "=".
		assertBothWays("abc", "YWJj");
		assertBothWays("ab", "YWI=");
		assertBothWays("a", "YQ==");
		assertBothWays("hello world", "aGVsbG8gd29ybGQ=");
		// Input whose length is not a multiple of four decodes to null.
		assertNull(base64.decode("YWJ".toCharArray()));
		// The CR LF inside the text is skipped when decoding.
		assertEquals("hello", base64.decodeToStr("aGVs\r\nbG8="));
	}
}
