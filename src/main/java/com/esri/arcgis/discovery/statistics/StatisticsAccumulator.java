package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.impl.LogMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums statistics events and service statistics per service until they are written and reset.
 */
public class StatisticsAccumulator
{
	private final Map<String, ServiceStatistics> statistics = new LinkedHashMap<String, ServiceStatistics>();

	/**
	 * Counts one statistics event: its source names the service, its code what happened
	 * and its elapsed value the time or count that goes with it.
	 */
	public synchronized void addEvent(LogMessage event)
	{
		StatLogCode code = StatLogCode.fromValue(event.getCode());
		if(code == null || event.getSource() == null)
			return;
		ServiceStatistics stats = statsFor(event.getSource());
		double elapsed = 0;
		try
		{
			if(event.getElapsed() != null && event.getElapsed().length() > 0)
				elapsed = Double.parseDouble(event.getElapsed());
		}
		catch (NumberFormatException ignore){}
		switch(code)
		{
		case REQUEST_RECEIVED: stats.receievedRequest(); break;
		case REQUEST_SUCCEEDED: stats.requestSucceeded(); break;
		case REQUEST_FAILED: stats.requestFailed(); break;
		case WAIT_TIMED_OUT: stats.timedoutWaiting(); break;
		case USAGE_TIMED_OUT: stats.timedoutWorking(); break;
		case WAIT_TIME: stats.addWaitTime(elapsed); break;
		case USAGE_TIME: stats.addUsageTime(elapsed); break;
		case RESPONSE_TIME: stats.addResponseTime(elapsed); break;
		case RUNNING_INSTANCES: stats.addRunningInstances(elapsed); break;
		case SERVICE_CREATED: stats.serviceCreated(); break;
		case SERVICE_DELETED: stats.serviceDeleted(); break;
		}
	}

	/**
	 * Merges the statistics of one service into those held for it.
	 */
	public synchronized void addStats(ServiceStatistics sStats)
	{
		statsFor(sStats.getServiceName()).include(sStats);
	}

	private ServiceStatistics statsFor(String serviceName)
	{
		ServiceStatistics stats = statistics.get(serviceName);
		if(stats == null)
		{
			stats = new ServiceStatistics(serviceName);
			statistics.put(serviceName, stats);
		}
		return stats;
	}

	/**
	 * @return a copy of the statistics held, one per service
	 */
	public synchronized List<ServiceStatistics> getStatistics()
	{
		List<ServiceStatistics> list = new ArrayList<ServiceStatistics>();
		for(ServiceStatistics stats : statistics.values())
			list.add(new ServiceStatistics(stats));
		return list;
	}

	public synchronized void resetStatistics()
	{
		statistics.clear();
	}
}
