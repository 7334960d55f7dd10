package com.esri.arcgis.discovery.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.impl.LogMessage;

import java.util.List;

import org.junit.jupiter.api.Test;

class StatisticsAccumulatorTest
{
	private static LogMessage event(StatLogCode code, String source, String elapsed)
	{
		LogMessage m = new LogMessage();
		m.setLevel(Level.IMPSTAT);
		m.setCode(code.value());
		m.setSource(source);
		m.setElapsed(elapsed);
		return m;
	}

	@Test
	void countsEventsPerServiceUntilReset()
	{
		StatisticsAccumulator acc = new StatisticsAccumulator();
		acc.addEvent(event(StatLogCode.REQUEST_RECEIVED, "a", ""));
		acc.addEvent(event(StatLogCode.REQUEST_RECEIVED, "a", ""));
		acc.addEvent(event(StatLogCode.REQUEST_FAILED, "b", ""));
		acc.addEvent(event(StatLogCode.RESPONSE_TIME, "a", "12.5"));
		List<ServiceStatistics> stats = acc.getStatistics();
		assertEquals(2, stats.size());
		assertEquals("a", stats.get(0).getServiceName());
		assertEquals(2, stats.get(0).getTotalRequests());
		assertEquals(1, stats.get(0).getResponseTimesStatistic().getCount());
		assertEquals(1, stats.get(1).getFailedRequests());
		acc.resetStatistics();
		assertTrue(acc.getStatistics().isEmpty());
	}
}
