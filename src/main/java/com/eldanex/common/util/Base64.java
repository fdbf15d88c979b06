package com.eldanex.common.util;

import java.util.Arrays;

/**
 * Base64 utility
 */
public class Base64 {
  /**
   * base64 alphabet
   */
  private char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  /**
   * decode table
   */
  private int[] decodeTable = new int[256];

  /**
   * Base64 constructor
   */
  public Base64() {
    //initialize fast decode map
    Arrays.fill(decodeTable, -1);

    // Every alphabet char maps to its 6-bit value; all other chars keep -1 and are skipped by
    // decode.
    for (int i = 0; i < alphabet.length; i++) {
      decodeTable[alphabet[i]] = i;
    }

    // '=' maps to 0 so padding counts as a legal char in the length check but adds no bits.
    decodeTable['='] = 0;
  }

  /**
   * base64 encode string bytes
   * @param data (string bytes)
   * @return char array
   */
  public char[] encode(byte[] data) {
    int len = ((data != null) ? data.length : 0);

    if (len == 0) {
      return new char[0];
    }

    int len2 = ((len / 3) * 3);
    // Four output chars per started group of three bytes, e.g. len 4 -> ((3 / 3) + 1) << 2 = 8.
    int olen = (((len - 1) / 3) + 1) << 2;
    char[] out = new char[olen];
    int d = 0;
    int e = 0;

    while (d < len2) {
      int l = ((data[d++] & 0xff) << 16) | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);

      out[e++] = alphabet[(l >>> 18) & 0x3f];
      out[e++] = alphabet[(l >>> 12) & 0x3f];
      out[e++] = alphabet[(l >>> 6) & 0x3f];
      out[e++] = alphabet[l & 0x3f];
    }

    int left = len - len2;

    if (left > 0) {
      // 1 or 2 pad bytes.
      int l = ((data[len2] & 0xff) << 10) | (left == 2 ? ((data[len - 1] & 0xff) << 2) : 0);

      // The leftover bytes are shifted so the 6-bit groups sit at >>12, >>6 and &0x3f. One byte
      // gives two chars and "==", two bytes give three chars and "=".
      out[olen - 4] = alphabet[l >> 12];
      out[olen - 3] = alphabet[(l >>> 6) & 0x3f];
      out[olen - 2] = (left == 2) ? alphabet[l & 0x3f] : '=';
      out[olen - 1] = '=';
    }

    return out;
  }

  /**
   * Decodes the specified base64 string into a String.
   * Returns an empty string when decoding fails
   * @param s the base64 encoded data
   * @return the String
   */
  public String decodeToStr(String s) {
    try {
      // Uses the platform default charset. A null from decode also ends up as "".
      return new String(decode(s.toCharArray()));
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * fast decode given the provided char array
   * @param cBase64
   * @return decoded bytes
   */
  public byte[] decode(char[] cBase64) {
    try {
      int len = (cBase64 != null) ? cBase64.length : 0;

      if (len == 0) {
        return new byte[0];
      }

      // Count illegal characters (including '\r', '\n') to know what size the returned array will be,
      // so we don't have to reallocate & copy it later.
      int sepCnt = 0; // Number of separator characters. (Actually illegal characters, but that's a bonus...)

      for (int i = 0; i < len; i++) {
        // A char above 255 throws here, and the outer catch then returns the raw input bytes.
        if (decodeTable[cBase64[i]] < 0) {
          sepCnt++;
        }
      }

      // Check so that legal chars (including '=') are evenly divideable by 4.
      if ((len - sepCnt) % 4 != 0) {
        return null;
      }

      int pad = 0;

      // Count '=' at end.
      for (int i = len; (i > 1) && (decodeTable[cBase64[--i]] <= 0);) {
        if (cBase64[i] == '=') {
          pad++;
        }
      }

      // Example: "YQ==" -> (4 * 6) >> 3 = 3, minus 2 pad = 1 byte.
      int olen = (((len - sepCnt) * 6) >> 3) - pad;
      byte[] out = new byte[olen]; // Exact size of output
      int d = 0;

      for (int s = 0; d < olen;) {
        // Assemble three bytes into an int from four "valid" characters.
        int i = 0;

        for (int j = 0; j < 4; j++) { // j only increased if a valid char was found.
          int c = decodeTable[cBase64[s++]];

          if (c >= 0) {
            i |= c << (18 - (j * 6));
          } else {
            // A skipped char does not use up one of the four slots.
            j--;
          }
        }

        // Add the bytes
        out[d++] = (byte) (i >> 16);
        if (d < olen) {
          out[d++] = (byte) (i >> 8);
          if (d < olen) {
            out[d++] = (byte) i;
          }
        }
      }
      return out;
    } catch (Exception ex) {
      return new String(cBase64).getBytes();
    }
  }

  public static void main(String a[]) {
    System.out.println(new String(new com.eldanex.common.util.Base64().encode("Hello World".getBytes())));
    System.out.println(new String(new com.eldanex.common.util.Base64().decode("YmxhaCBibGFo".toCharArray())));
  }
}
