package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;

import java.util.List;

/**
 * The JMX interface of the {@link LogService}, reached by the loggers of all processes
 * through {@link LogService#getLogServiceMXBean(String)}.
 */
public interface LogServiceMXBean
{
	void configure(LogConfig newConfig);

	LogConfig getConfiguration();

	long getStartupTime();

	String getStartupTimestamp();

	Level log(LogMessage message);

	void stop();

	void resetCurrentLog() throws Exception;

	void addStatistics(List<ServiceStatistics> statistics);
}
