package com.esri.arcgis.discovery.logging.query;

/**
 * The kind of logs a {@link LogQueryFilter} reads.
 */
public enum LogQueryType
{
	SERVER,
	PORTAL
}
