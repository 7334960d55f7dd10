package com.esri.arcgis.discovery.logging.impl;

/**
 * The kind of installation a {@link LogService} logs for.
 */
public enum LogServiceType
{
	SERVER,
	PORTAL
}
