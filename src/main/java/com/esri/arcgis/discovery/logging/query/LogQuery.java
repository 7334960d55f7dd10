package com.esri.arcgis.discovery.logging.query;

/**
 * Loop switches read by {@link LogQueryFilter}: its loops run over every entry of a list,
 * so they keep looping and never break early.
 */
public class LogQuery
{
	public static boolean breakEarly()
	{
		return false;
	}

	public static boolean keepLooping()
	{
		return true;
	}
}
