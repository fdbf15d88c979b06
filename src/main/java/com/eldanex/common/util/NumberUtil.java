/*
 * Small numeric helpers for random integers, doubles and uppercase alphanumeric strings, long
 * parsing, percentages and decimal rounding. calculatePercentage rounds through round, which
 * formats with a shared or per-call DecimalFormat and parses the text back. getUnique prefixes
 * getRandomString with the day of the year, and main counts how often six-character random strings
 * repeat.
 */
package com.eldanex.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class NumberUtil {
    /**
     * Returns a random number within given range
     * 
     * @param min
     *            Lowest possible number
     * @param max
     *            Largest possible number
     * 
     * @return int
     */
    public static int getRandomNumber(int min, int max) {
        // Both bounds are inclusive: for min 1 and max 6 the product lies in [0, 6), the cast
        // gives 0 to 5, and adding min gives 1 to 6; the zero check only alters results when the
        // range holds zero.
        int number = (int) (Math.random() * (max + 1 - min)) + min;
        if (number == 0)
            number = min;
        return number;
    }

    public static double getRandomDouble(double min, double max) {
        // Covers min up to but not including max.
        double randomDouble = Math.random() * (max - min) + min;
        if (randomDouble == 0)
            randomDouble = min;
        return randomDouble;
    }

    /**
     * Uses the default locale, so grouping and decimal marks follow it; longValue drops any
     * fraction, so "3.9" gives 3, and parsing stops at the first character it can't read.
     */
    private final static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * This method parses a string and tries to extract a long number.
     */
    public static Long getLongNumber(String value) throws Exception {
        return numberFormat.parse(value).longValue();
    }

    public static double calculatePercentage(Number number, Number totalNumber) {
        double results = 0;
        if (number == null || totalNumber == null)
            return results;
        try {
            // For 1 of 3 this is 33.333..., rounded to 33.33; a zero total yields an infinite or
            // NaN quotient rather than an exception, and anything round then throws becomes -1.
            results = number.doubleValue() * 100 / totalNumber.doubleValue();
            results = round(results, 2);
        } catch (Exception e) {
            results = -1;
        }
        return results;
    }

    private final static DecimalFormat twoDecimalFormat = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Rounds by formatting with a '.' separator, whatever the locale, and re-parsing. Three
     * decimals build the pattern "###.###". DecimalFormat rounds HALF_EVEN, so 0.125 to two places
     * gives 0.12.
     */
    public static double round(Number value, int numOfDecimals) {
        DecimalFormat formatter = twoDecimalFormat;
        if (numOfDecimals != 2) {
            StringBuilder builder = new StringBuilder();
            builder.append("###.");
            for (int i = 0; i < numOfDecimals; i++)
                builder.append("#");
            formatter = new DecimalFormat(builder.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
        }
        String v = formatter.format(value);
        return Double.parseDouble(v);
    }
    private static Random random = new Random();

    public static String getRandomString(int length) {
        StringBuilder buff = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            buff.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(36)));
        }
        return buff.toString();
    }

    public static String getUnique(int length) {
        StringBuilder unique = new StringBuilder();
        // The day of year is not padded, so the length varies: day 45 with length 4 gives six
        // characters.
        unique.append(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).append(getRandomString(length));
        return unique.toString();
    }

 
    public static void main(String[] args) throws Exception {
    	 Set uniques = new HashSet();
    	 int dupes = 0;
         for(int i=0;i<500000; i++) {
             String key = getRandomString(6);
             if(uniques.contains(key)) {
            	 System.err.println("Duplicate found.i:"+i+", "+key);
            	 dupes++;
             } else {
            	 uniques.add(key);
            	 System.out.println(key);
             }
         }
         System.out.println("DUPES:"+dupes);
    }
}
