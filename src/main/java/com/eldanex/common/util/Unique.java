package com.eldanex.common.util;

import java.util.Calendar;
import java.util.Random;

/**
 * Generator of unique ids
 *
 */
public class Unique {
	
	private static Random random = new Random();

	/**
	 * get a random string of specified length
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length) {
		final String alphaNumericString = "0123456789"
				+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		char[] randomTempText = new char[length];
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < randomTempText.length; i++) {
			randomTempText[i] = alphaNumericString.charAt(random
					.nextInt(alphaNumericString.length()));
		}
		for (int j = 0; j < randomTempText.length; j++) {
			sb.append(randomTempText[j]);
		}
		return sb.toString();
	}
	
	/**
	 * get id from the day of year with random chars after its first digit
	 * @return
	 */
	public static String getUnique(){
		StringBuilder sb=new StringBuilder();
		Calendar cal=Calendar.getInstance();
		char[] timeArray=Integer.toString(cal.get(Calendar.DAY_OF_YEAR)).toCharArray();
		int i=0;
		sb.append(timeArray[i]);
		sb.append(getRandomString(3));
		i++;
		while(i<timeArray.length)
			sb.append(timeArray[i++]);
		return sb.toString();
	}
	
	public static String getUnique(int randomChars){
		StringBuilder sb=new StringBuilder();
		Calendar cal=Calendar.getInstance();
		sb.append(cal.get(Calendar.DAY_OF_YEAR));
		sb.append(cal.get(Calendar.HOUR));
		sb.append(getRandomString(randomChars));
		return sb.toString();
	}
	
}
