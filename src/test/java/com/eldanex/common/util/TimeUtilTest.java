/*
 * Pins TimeUtil's text and date arithmetic to a fixed local date-time and to times relative to
 * now. A duration reads as its largest unit alone, or as every nonzero unit in the exact form. A
 * recent Date reads as time ago, while an older one falls back to the simple date format. One test
 * formats from four threads at once, so a mismatch there would show formatting calls interfering
 * across threads.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TimeUtilTest {
	private final Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTime();

	@Test
	void elapsedText() {
		// The extra 10 ms is dropped, and only the hour unit shows.
		assertEquals("3 hrs", TimeUtil.getElapsedTime(3 * TimeUtil.IN_MS_ONE_HOUR + 10));
		assertEquals("1 day", TimeUtil.getElapsedTime(TimeUtil.IN_MS_ONE_DAY));
		assertEquals("45 sec", TimeUtil.getElapsedTime(45 * TimeUtil.IN_MS_ONE_SEC));
		// The 100 ms margin keeps the age past five minutes while the call runs.
		assertEquals("5 min ago", TimeUtil.getElapsedTime(new Date(System.currentTimeMillis() - 5 * TimeUtil.IN_MS_ONE_MIN - 100)));
		assertEquals(TimeUtil.getSimpleTime(date), TimeUtil.getElapsedTime(date));
		// Zero minutes are left out of 1 day, 2 hours and 5 seconds.
		assertEquals("1d2h5s", TimeUtil.getElapsedTimeExact(TimeUtil.IN_MS_ONE_DAY + 2 * TimeUtil.IN_MS_ONE_HOUR + 5 * TimeUtil.IN_MS_ONE_SEC));
	}

	@Test
	void formatsOfAFixedDate() {
		assertEquals("05 Mar 24, 2:07 PM", TimeUtil.getSimpleTime(date));
		assertEquals("05Mar24", TimeUtil.getShortDate(date));
		assertEquals("05 Mar", TimeUtil.getDayMonthTime(date));
		assertEquals("2:07PM", TimeUtil.getHour(date));
		assertEquals("05 Mar 24", TimeUtil.getDayMonthYearTime(date));
		assertEquals("20240305140709", TimeUtil.getNumbersTime(date));
	}

	@Test
	void formatsFromManyThreads() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			// Each thread gets a day 40 days after the previous one, and its expected string is
			// computed once, before the threads start.
			Date day = new Date(date.getTime() + t * 40 * TimeUtil.IN_MS_ONE_DAY);
			String expected = TimeUtil.getNumbersTime(day);
			results.add(threads.submit(() -> {
				for (int i = 0; i < 2000; i++)
					if (!expected.equals(TimeUtil.getNumbersTime(day)))
						return false;
				return true;
			}));
		}
		for (Future<Boolean> result : results)
			assertTrue(result.get());
		threads.shutdown();
	}

	@Test
	void timeElapsed() {
		long dayAgo = System.currentTimeMillis() - TimeUtil.IN_MS_ONE_DAY;
		assertTrue(TimeUtil.hasTimeElapsed(dayAgo, 2, TimeUnit.HOURS));
		assertFalse(TimeUtil.hasTimeElapsed(dayAgo, 30, TimeUnit.DAYS));
	}

	@Test
	void daysAndWeeks() {
		// Three days and one hour apart counts as 3 whole days.
		Date later = new Date(date.getTime() + 3 * TimeUtil.IN_MS_ONE_DAY + TimeUtil.IN_MS_ONE_HOUR);
		assertEquals(3, TimeUtil.getDaysDiff(date, later));
		assertTrue(TimeUtil.isSameDay(date, new Date(date.getTime() + TimeUtil.IN_MS_ONE_HOUR)));
		assertFalse(TimeUtil.isSameDay(date, later));
		assertEquals(Calendar.MONDAY, TimeUtil.dayOfWeekToInt("Monday"));
		assertEquals(-1, TimeUtil.dayOfWeekToInt("Someday"));
		List<Date> weeks = TimeUtil.getWeeks(2024);
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime(), weeks.get(0));
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 8).getTime(), weeks.get(1));
		// Week starts step by 7 days from January 1, one for each week of the year in the default
		// locale.
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1).getActualMaximum(Calendar.WEEK_OF_YEAR), weeks.size());
	}
}
