/*
 * Checks round trips through SecUtil: XOR with a salt, seeded AES and RSA keys, sealing values,
 * encrypting a serialized list to a file, AES on text, and Base64 text decoding.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.security.Key;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecUtilTest {
	private final SecUtil sec = new SecUtil();

	@Test
	void xorRoundTrip() throws Exception {
		// Encrypting gives bytes that differ from the plain text and decrypt back with the same
		// salt.
		byte[] cipher = sec.enCryptXOR("plain text to hide", "salt");
		assertNotEquals("plain text to hide", new String(cipher));
		assertEquals("plain text to hide", sec.deCryptXOR(cipher, "salt"));
		// Non-ASCII letters survive the static XOR encode and decode.
		assertEquals("naïve café", SecUtil.xorDecode(SecUtil.xorEncode("naïve café", "key"), "key"));
	}

	@Test
	void keysSealAndSecureFiles(@TempDir File dir) throws Exception {
		Key key = sec.createSecretKey("AES", "seed", 128);
		// 128 bits is 16 bytes of key.
		assertEquals(16, key.getEncoded().length);
		// the same seed gives the same key back, so data can be read again later
		assertArrayEquals(key.getEncoded(), sec.createSecretKey("AES", "seed", 128).getEncoded());
		KeyPair pair = sec.createKeyPair("RSA", "seed", 1024);
		// The public key seals the value and only the matching private key opens it.
		Object sealed = sec.encrypt("sealed value", pair.getPublic(), "RSA", "ECB/PKCS1Padding");
		assertEquals("sealed value", sec.decrypt(sealed, pair.getPrivate(), "RSA", "ECB/PKCS1Padding"));
		ArrayList<String> list = new ArrayList<String>(List.of("a", "b"));
		File file = new File(dir, "secure.bin");
		sec.secureIOWrite(list, key, "AES", "ECB/PKCS5Padding", file);
		// The list read back from the file equals the one written.
		assertEquals(list, sec.secureIORead(key, "AES", "ECB/PKCS5Padding", file));
	}

	@Test
	void aesTextRoundTrip() throws Exception {
		String cipher = SecUtil.encryptAES("hello world text", "0123456789abcdefXYZ");
		// A 16-character text encrypts to a 32-character string.
		assertEquals(32, cipher.length());
		assertEquals("hello world text", SecUtil.decryptAES(cipher, "0123456789abcdefXYZ"));
	}

	@Test
	void base64TextWithOnePad() {
		// One "=" of padding leaves two decoded characters.
		assertEquals("ab", SecUtil.decode("YWI="));
	}
}
