package com.eldanex.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case-insensitive pattern helpers.
 */
public class RegEx {
	/**
	 * The registrable domain at the end of a host: "news.bbc.co.uk" gives "bbc.co.uk" and
	 * "www.example.com" gives "example.com".
	 */
	public static final Pattern DOMAINNAMESHORT_PATTERN = createPattern("[a-z0-9-]+\\.(?:(?:co|com|net|org|gov|edu|ac)\\.[a-z]{2}|[a-z]{2,})$");

	public static Pattern createPattern(String regex) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	public static boolean containsPattern(String text, Pattern pattern) {
		return pattern.matcher(text).find();
	}

	/**
	 * The given group of the first match, or null when there is none.
	 */
	public static String extractSingle(String text, Pattern pattern, int group) {
		if (text == null)
			return null;
		Matcher matcher = pattern.matcher(text);
		return matcher.find() ? matcher.group(group) : null;
	}
}
