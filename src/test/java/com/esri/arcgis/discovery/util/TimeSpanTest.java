package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeSpanTest
{
	@Test
	void splitByMinutesCoversTheTrailingPartialInterval() throws Exception
	{
		TimeSpan[] spans = new TimeSpan(0L, 90 * 60000L).splitByMinutes(60);
		assertEquals(2, spans.length);
		assertEquals(120 * 60000L, spans[1].endTime());
	}
}
