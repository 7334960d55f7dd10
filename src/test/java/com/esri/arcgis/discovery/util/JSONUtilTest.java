package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.arcgis.discovery.json.JSONArray;

import org.junit.jupiter.api.Test;

class JSONUtilTest
{
	@Test
	void formatArrayJoinsWithTheGivenDelimiter()
	{
		assertEquals("a; b", JSONUtil.formatArray(new JSONArray().put("a").put("b"), "; "));
	}
}
