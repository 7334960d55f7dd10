package com.esri.arcgis.discovery.util;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
	private long startTime = 0;
	private long stopTime	= 0;
	
	private ArrayList<StoredValue> storedValues = new ArrayList<StoredValue>();
	
	public void startMillis()
	{
		startTime	= 0;
		startTime	= System.currentTimeMillis();
	}
	
	public void stopMillis()
	{
		stopTime	= System.currentTimeMillis();
		
	}
	
	public void startNano()
	{
		stopTime = 0;
		startTime = System.nanoTime();
	}
	
	public void stopNano()
	{
		stopTime	= System.nanoTime();
	}
	
	public void reset()
	{
		startTime	=	0;	
		stopTime	=	0;
		storedValues.clear();
	}
	
	/**
	 * Returns the time difference between Start time and Stop time
	 * @return elapsed time in nanoseconds or milliseconds
	 */
	public long elapsedTime()
	{
		return stopTime - startTime;
	}
	
	public String prettyElapsedTime()
	{
		long milis = stopTime - startTime;
		String s = milis + units[0] + (TimeUnit.MILLISECONDS.toMinutes(milis) + units[1]);
		return s;
	}
	
	/**
	 * Prints the message with the elapsed time to stdout
	 * @param s message to print
	 */
	public void printElapsedTime(String s)
	{
		System.out.println(s + " " + (stopTime - startTime) + "");
	}
	
	/**
	 * Stores the message with the current elapsed time
	 * @param s message to store
	 */
	public void storeElapsedTime(String s)
	{
		StoredValue storedValue = new StoredValue();
		storedValue.msg = s;
		storedValue.elapsedTime = stopTime - startTime;
		storedValues.add(storedValue);
	}
	
	public void printStoredValues()
	{
		System.out.println();
		for(StoredValue s : storedValues)
		{
			System.out.println(s.msg + " " + s.elapsedTime + "");
		}
	}
	
	public double avgOfStoredValues()
	{
		long total = 0;
		if (storedValues.size() == 0)
		{
			return 0;
		}
		long size = storedValues.size();
		for(StoredValue s : storedValues)
		{
			total += s.elapsedTime;
		}
		return total /size;
	}
	
	private class StoredValue
	{
		protected String msg;
		protected long	 elapsedTime;
	}

	private static final String[] units = new String[] {
		decode(""),
		decode("") };
	
	/**
	 * Strings are stored XOR-masked and unmasked when the class loads.
	 */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 28;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
