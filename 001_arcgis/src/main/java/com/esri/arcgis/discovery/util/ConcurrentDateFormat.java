/*
 * Parses and formats dates with one fixed pattern from any number of threads. Each thread gets its
 * own SimpleDateFormat through a ThreadLocal, because a single shared instance must not be used
 * concurrently. Every method goes through formatHolder.get().
 */
package com.esri.arcgis.discovery.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConcurrentDateFormat {

	/**
	 * A thread's instance is created lazily on its first get() and belongs to this
	 * ConcurrentDateFormat object only.
	 */
	private ThreadLocal<DateFormat> formatHolder = 
		new ThreadLocal<DateFormat>() {
		private static final String pattern = decode("");

		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat(pattern);
		};
	};

	public ConcurrentDateFormat() {
	}

	/**
	 * Throws ParseException when the start of the text does not match the pattern.
	 * DateFormat.parse(String) may ignore trailing text.
	 */
	public Date parseToDate(String dateString) throws ParseException {
		return formatHolder.get().parse(dateString);
	}

	public long parseToMillis(String dateString) throws ParseException {
		return parseToDate(dateString).getTime();
	}

	public String format(Date date) {
		return formatHolder.get().format(date);
	}

	/**
	 * The long goes to Format.format(Object), which DateFormat treats as milliseconds since the
	 * epoch.
	 */
	public String format(long time) {
		return formatHolder.get().format(time);
	}

	// The pattern is kept XOR-masked with a five-value key and unmasked on class load
	private static String decode(String encoded) {
		// The keys differ from CloudEndpointLocator's decode, so each class can unmask only its
		// own strings. For example, index 7 uses 7 % 5 = 2, key 64.
		char[] chars = encoded.toCharArray();
		for(int index = 0; index < chars.length; index++) {
			int key;
			switch(index % 5) {
				case 0: key = 92; break;
				case 1: key = 108; break;
				case 2: key = 64; break;
				case 3: key = 75; break;
				default: key = 68; break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
