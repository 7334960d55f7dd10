package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XMLUtilTest
{
	@Test
	void createXMLDocumentFromStringKeepsNonAsciiText() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><city>Zürich</city>";
		assertEquals("Zürich", XMLUtil.createXMLDocumentFromString(xml).getDocumentElement().getTextContent());
	}
}
