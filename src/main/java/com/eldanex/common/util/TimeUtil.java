package com.eldanex.common.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
	// SimpleDateFormat is not thread-safe: the helpers that share these are synchronized
	private static final SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("dd MMM yy, h:mm a");
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("ddMMMyy");
	private static final SimpleDateFormat dateHourMinSecFormat = new SimpleDateFormat("ddHHmmss");
	private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat("h:mma");
	private static final SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yy");
	private static final SimpleDateFormat numbersTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyyMMdd'T'HHmm00z");
	public static final long IN_MS_ONE_SEC = 1000L;
	public static final long IN_MS_ONE_MIN = 60000L;
	public static final long IN_MS_ONE_HOUR = 3600000L;
	public static final long IN_MS_ONE_DAY = 86400000L;
	public static final long IN_MS_ONE_WEEK = 604800000L;

	/**
	 * Get approximate Time ago
	 * 
	 * @param date
	 * @return
	 */
	public static String getElapsedTime(Date date) {
		long time = System.currentTimeMillis() - date.getTime();
		// older than a week: show the full date instead
		if (TimeUnit.MILLISECONDS.toDays(time) > 7) {
			return TimeUtil.getSimpleTime(date);
		} else {
			return TimeUtil.getElapsedTime(time) + " ago";
		}
	}

	public static String getElapsedTime(long time) {
		long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
		long days = TimeUnit.MILLISECONDS.toDays(time);
		long hours = TimeUnit.MILLISECONDS.toHours(time);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
		if (days > 1) {
			return days + " days";
		} else if (days == 1) {
			return days + " day";
		} else if (hours > 1) {
			return hours + " hrs";
		} else if (hours == 1) {
			return hours + " hr";
		} else if (minutes > 0) {
			return minutes + " min";
		} else {
			return seconds + " sec";
		}
	}

	public static String getElapsedTimeExact(long time) {
		StringBuilder sb = new StringBuilder();

		long long_val;
		if ((long_val = TimeUnit.MILLISECONDS.toDays(time)) > 0) {
			sb.append(long_val).append("d");
			time -= TimeUnit.DAYS.toMillis(long_val);
		}
		if ((long_val = TimeUnit.MILLISECONDS.toHours(time)) > 0) {
			sb.append(long_val).append("h");
			time -= TimeUnit.HOURS.toMillis(long_val);
		}
		if ((long_val = TimeUnit.MILLISECONDS.toMinutes(time)) > 0) {
			sb.append(long_val).append("m");
			time -= TimeUnit.MINUTES.toMillis(long_val);
		}
		if ((long_val = TimeUnit.MILLISECONDS.toSeconds(time)) > 0) {
			sb.append(long_val).append("s");
		}

		return sb.toString();
	}

	/**
	 * get days diff
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static long getDaysDiff(Date start, Date end) {
		long diff = end.getTime() - start.getTime();

		return TimeUnit.MILLISECONDS.toDays(diff);
	}

	/**
	 * Get the simple time format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getSimpleTime(Date date) {
		return simpleTimeFormat.format(date);
	}

	/**
	 * Get short date format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getShortDate(Date date) {
		return shortDateFormat.format(date);
	}

	/**
	 * Get the current day hour min sec format
	 * 
	 * @return
	 */
	public static synchronized String getDateHourMinSec() {
		return dateHourMinSecFormat.format(new Date());
	}

	/**
	 * get the day month format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getDayMonthTime(Date date) {
		return dayMonthFormat.format(date);
	}

	/**
	 * Get the hour format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getHour(Date date) {
		return hourFormat.format(date);
	}

	/**
	 * Get the day month year format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getDayMonthYearTime(Date date) {
		return dayMonthYearFormat.format(date);
	}

	/**
	 * get the numbers only time format
	 * 
	 * @param date
	 * @return
	 */
	public static synchronized String getNumbersTime(Date date) {
		return numbersTimeFormat.format(date);
	}

	/**
	 * Get ISO8601 format
	 * 
	 * @param date
	 * @return string of ISO8601 format
	 */
	public static synchronized String getISO8601Time(Date date) {
		return iso8601Format.format(date);
	}

	/**
	 * get Weeks of year from start of 1st jan
	 * 
	 * @param year
	 * @return
	 */
	public static List<Date> getWeeks(int year) {
		List<Date> weeks = new LinkedList<Date>();
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		weeks.add(cal.getTime());

		for (int i = 1; i < cal.getActualMaximum(Calendar.WEEK_OF_YEAR); i++) {
			cal.add(Calendar.DAY_OF_MONTH, 7);
			weeks.add(cal.getTime());
		}

		return weeks;
	}

	public static boolean hasTimeElapsed(long begin, long elapse, TimeUnit period) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(begin);
		long t = TimeUnit.MILLISECONDS.convert(elapse, period);
		c.setTimeInMillis(begin + t);
		return (c.getTime().before(new Date()));
	}

	/**
	 * convert Alphabetic day of week to number for date operations
	 * 
	 * @param dayWeekText
	 * @return
	 */
	public static int dayOfWeekToInt(String dayWeekText) {
		try {
			// Create a DateFormat and tell it the format
			SimpleDateFormat format = new SimpleDateFormat("E", Locale.ENGLISH);
			// Create a calendar
			Calendar cal;
			Date date;
			// Parse the given date
			date = format.parse(dayWeekText);
			cal = Calendar.getInstance();
			cal.setTime(date);
			return cal.get(Calendar.DAY_OF_WEEK);
		} catch (Exception e) {
			// if day is invalid, this exception will be raised, return invalid
			// day of week
			return -1;
		}
	}

	/**
	 * check whether two dates fall on the same day
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * print time limits
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Calendar c = GregorianCalendar.getInstance();
		c.add(Calendar.DATE, Integer.MAX_VALUE);
		System.out.println("Time.maxint:" + Integer.MAX_VALUE + ",now:" + c.getTime() + ", forever:"
				+ new Date(Long.MAX_VALUE).getTime() + ", 1 month in ms:" + TimeUnit.DAYS.toMillis(31));
	}

	// ---------------------- JDK 8 Time UTIL conversions----------
	/**
	 * convert date to local date
	 * 
	 * @param date
	 * @return
	 */
	public static LocalDate convertToLocalDateTime(Date date) {
		return new Timestamp(date.getTime()).toLocalDateTime().toLocalDate();
	}

	/**
	 * convert local date to date
	 * 
	 * @param date
	 * @return
	 */
	public static Date convertLocalDateToDate(LocalDate date) {
		return java.sql.Date.valueOf(date);
	}
}
