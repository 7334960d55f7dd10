package com.esri.arcgis.discovery.statistics;

/**
 * The kind of statistics a {@link StatisticsReader} reads.
 */
public enum StatType
{
	USAGE_STAT,
	INSTANCE_STAT
}
