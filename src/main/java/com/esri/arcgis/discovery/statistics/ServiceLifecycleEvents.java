package com.esri.arcgis.discovery.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * The creation and deletion times of one service, as read from the lifecycle file.
 */
public class ServiceLifecycleEvents
{
	private final List<Long> created = new ArrayList<Long>();
	private final List<Long> deleted = new ArrayList<Long>();

	public void created(long timestamp)
	{
		created.add(timestamp);
	}

	public void deleted(long timestamp)
	{
		deleted.add(timestamp);
	}
}
