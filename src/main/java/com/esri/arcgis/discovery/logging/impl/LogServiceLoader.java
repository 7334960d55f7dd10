package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.lock.filesystem.LockUtil;
import com.esri.arcgis.discovery.logging.LogConfig;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Creates the {@link LogService} of this process and registers it with the platform MBean
 * server, where the JMX connector server of JMXServerController exposes it to the loggers.
 */
public class LogServiceLoader
{
	/**
	 * Creates and registers the log service; a given configuration is first written to the
	 * configuration file, which the service reads when it starts.
	 */
	public static void createLogService(LogConfig logConfig, String logConfigFilePath, String defaultLogHomeDir,
			String defaultStatsDir, String hostname, LogServiceType type) throws Exception
	{
		if(logConfig != null)
			LockUtil.lockAndWriteFile(logConfig.toJSON().toString(2), logConfigFilePath);
		LogService service = new LogService(logConfigFilePath, defaultLogHomeDir, defaultStatsDir, hostname, type);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = LogService.getObjectName();
		if(mbs.isRegistered(name))
			mbs.unregisterMBean(name);
		mbs.registerMBean(service, name);
	}

	/**
	 * Stops the log service reached through the etc dir and unregisters it.
	 */
	public static void destroyLogService(String etcDir) throws Exception
	{
		LogServiceMXBean service = LogService.getLogServiceMXBean(etcDir);
		if(service != null)
			service.stop();
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = LogService.getObjectName();
		if(mbs.isRegistered(name))
			mbs.unregisterMBean(name);
	}
}
