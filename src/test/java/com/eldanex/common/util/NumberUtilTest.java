/*
 * Checks random number ranges, percentages, rounding, parsing, and the format of random strings
 * and day-based unique ids in NumberUtil and Unique.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumberUtilTest {

	@Test
	void randomNumbersWithinBounds() {
		for (int i = 0; i < 200; i++) {
			int n = NumberUtil.getRandomNumber(3, 5);
			double d = NumberUtil.getRandomDouble(1.5, 2.5);
			// Both bounds are inclusive, checked over 200 draws.
			assertTrue(n >= 3 && n <= 5, "" + n);
			assertTrue(d >= 1.5 && d <= 2.5, "" + d);
		}
	}

	@Test
	void percentagesRoundingAndParsing() throws Exception {
		// 1 of 3 is 33.33 percent, kept to two decimals.
		assertEquals(33.33, NumberUtil.calculatePercentage(1, 3));
		// A null part gives 0 and a zero total gives -1.
		assertEquals(0, NumberUtil.calculatePercentage(null, 3));
		assertEquals(-1, NumberUtil.calculatePercentage(1, 0));
		// The tie 0.125 rounds down to 0.12, not up.
		assertEquals(0.12, NumberUtil.round(0.125, 2));
		assertEquals(1.235, NumberUtil.round(1.23456, 3));
		// The fraction is cut off, so "12.9" gives 12.
		assertEquals(12L, NumberUtil.getLongNumber("12.9"));
		Locale locale = Locale.getDefault();
		try {
			// a comma decimal separator
			Locale.setDefault(Locale.GERMANY);
			// The result does not change under a locale whose decimal separator is a comma.
			assertEquals(1.235, NumberUtil.round(1.23456, 3));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void randomStringsAndIds() {
		String day = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		assertTrue(NumberUtil.getRandomString(12).matches("[0-9A-Z]{12}"));
		assertTrue(Unique.getRandomString(12).matches("[0-9A-Z]{12}"));
		assertTrue(NumberUtil.getUnique(6).matches(day + "[0-9A-Z]{6}"));
		String unique = Unique.getUnique();
		assertEquals(day.length() + 3, unique.length());
		// Three characters are inserted after the first digit of the day of year: day "45" gives a
		// form like "4xyz5".
		assertEquals(day, unique.charAt(0) + unique.substring(4));
		assertTrue(Unique.getUnique(5).matches(day + "\\d{1,2}[0-9A-Z]{5}"));
	}
}
