/*
 * Holds a closed interval of millisecond times, from start to end, and derives sizes,
 * sub-intervals, containment and overlap tests and a JSON form from the two fields. The
 * constructors fill missing bounds with 0 and Long.MAX_VALUE and put the bounds in order. The
 * setters and oneHourAgo write the fields directly without reordering them.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONObject;

public class TimeSpan {
	public static final String DATE_FORMAT = "";
	private static final long ONE_HOUR_IN_MILLIS = 3600000L;
	public static final long ONE_HOUR = ONE_HOUR_IN_MILLIS;
	public static final long ONE_DAY = ONE_HOUR_IN_MILLIS * 24;
	public static final long ONE_WEEK = ONE_DAY * 7;
	/**
	 * These are fixed approximations: a month is 30 days and a year is 365 days.
	 */
	public static final long ONE_MONTH = ONE_DAY * 30;
	public static final long ONE_YEAR = ONE_DAY * 365;

	public static JSONObject toJSONObject(TimeSpan span) {
		JSONObject joResultsTimeSpan = new JSONObject();
		joResultsTimeSpan.put(stringTable[2], span.startTime());
		joResultsTimeSpan.put(stringTable[3], span.endTime());
		return joResultsTimeSpan;
	}

	private long startTime;

	private long endTime;

	public TimeSpan() {
		this(0L, Long.MAX_VALUE);
	}

	public TimeSpan(Long startTime, Long endTime) {
		if (startTime != null) {
			this.startTime = startTime;
		} else {
			this.startTime = 0;
		}
		if (endTime != null) {
			this.endTime = endTime;
		} else {
			this.endTime = Long.MAX_VALUE;
		}

		// The swap keeps startTime <= endTime, so (500, 100) becomes 100..500 and size() is not
		// negative.
		if (this.startTime > this.endTime) {
			long temp = this.startTime;
			this.startTime = this.endTime;
			this.endTime = temp;
		}
	}

	public static TimeSpan oneHourAgo() {
		TimeSpan ts = new TimeSpan();
		ts.endTime = System.currentTimeMillis();
		ts.startTime = ts.endTime - ONE_HOUR_IN_MILLIS;
		return ts;
	}

	public long endTime() {
		return endTime;
	}

	public long startTime() {
		return startTime;
	}

	/**
	 * Divides size() by pieces with long division and drops the remainder, so 0..1000 in 3 pieces
	 * gives 0..333, 333..666 and 666..999. Neighbouring pieces share a boundary, which includes()
	 * counts in both. A pieces value of 0 throws ArithmeticException, and a span shorter than
	 * pieces gives an interval of 0 and the exception below.
	 */
	public TimeSpan[] split(int pieces) throws Exception {
		long interval = (long) Math.floor(size() / pieces);
		if (interval == 0) {
			throw new Exception(stringTable[1]);
		}
		TimeSpan[] spans = new TimeSpan[pieces];
		for (int i = 0; i < pieces; i++) {
			spans[i] = new TimeSpan(startTime + (i * interval),
					startTime + ((i + 1) * interval));
		}
		return spans;
	}

	public TimeSpan[] splitByMinutes(int minutes) throws Exception {
		long interval = minutes * 60 * 1000L;
		if (interval == 0) {
			throw new Exception(stringTable[0]);
		}
		// Rounds up, so the last piece may run past endTime: 150000 ms split by 1 minute gives 3
		// pieces, and the last one ends at 180000.
		int pieces = (int) Math.ceil((double) size() / interval);
		TimeSpan[] spans = new TimeSpan[pieces];
		for (int i = 0; i < pieces; i++) {
			spans[i] = new TimeSpan(startTime + (i * interval),
					startTime + ((i + 1) * interval));
		}
		return spans;
	}

	public long size() {
		return endTime - startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean includes(long date) {
		return (startTime <= date) && (date <= endTime);
	}

	/**
	 * Both ends are inclusive, so spans that touch at a single instant count as overlapping.
	 */
	public boolean overlaps(TimeSpan timeSpan2) {
		return (startTime <= timeSpan2.endTime)
				&& (timeSpan2.startTime <= endTime);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TimeSpan) {
			TimeSpan that = (TimeSpan) obj;
			return 
			this.startTime() == that.startTime() 
					&& this.endTime() == that.endTime();

		}
		return false;
	}

	// Messages and JSON keys used by the methods above
	private static final String[] stringTable = new String[4];
	static {
		String[] out = stringTable;
		String in = "";
		out[0] = in.intern();
		in = "";
		out[1] = in.intern();
		in = "";
		out[2] = in.intern();
		in = "";
		out[3] = in.intern();
	}

}
