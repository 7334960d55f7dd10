package com.esri.arcgis.discovery.logging.impl;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record as its message, which the {@link LogService} has already formatted
 * from a {@link LogMessage}, one record a line.
 */
public class AGSFormatter extends Formatter
{
	@Override
	public String format(LogRecord record)
	{
		return record.getMessage() + System.lineSeparator();
	}
}
