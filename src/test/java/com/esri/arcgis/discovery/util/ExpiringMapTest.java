package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ExpiringMapTest
{
	@Test
	void rePutValueKeepsItsOwnExpiration() throws Exception
	{
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(400, null);
		map.put("k", "first");
		Thread.sleep(250);
		map.put("k", "second");
		Thread.sleep(250);
		assertEquals("second", map.get("k"));
		Thread.sleep(400);
		assertNull(map.get("k"));
		map.shutdown();
	}
}
