package com.esri.arcgis.discovery.statistics;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the end time of the current interval, aligned on multiples of the interval length.
 */
public class IntervalTracker
{
	private long intervalMillis = TimeUnit.MINUTES.toMillis(1);
	private long nextIntervalTime;

	public IntervalTracker()
	{
		advanceIntervalTime();
	}

	public void setInterval(long interval, TimeUnit unit)
	{
		intervalMillis = Math.max(1, unit.toMillis(interval));
		advanceIntervalTime();
	}

	public long getNextIntervalTime()
	{
		return nextIntervalTime;
	}

	/**
	 * Moves the end of the interval to the next boundary after the current time.
	 */
	public void advanceIntervalTime()
	{
		long now = System.currentTimeMillis();
		nextIntervalTime = (now / intervalMillis + 1) * intervalMillis;
	}
}
