package com.esri.gw.tools.kml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.tools.kml.node.OverlayXYNode;
import com.esri.gw.tools.kml.node.RightFovNode;
import com.esri.gw.tools.kml.node.SchemaDataNode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * KmlServlet.parseDocument on a downloaded KMZ, and the nodes its parser hands elements to (their tag names
 * are hidden strings, so the elements are named "").
 */
class KmlServletTest {

    @Test
    void kmzEntryIsInflatedOnlyUpToTheServletsSizeLimit() throws Exception {
        // a KML entry 1000 bytes past the servlet's default limit (2000000, the limit of its downloads too)
        byte[] kml = new byte[2001000];
        Arrays.fill(kml, (byte) ' ');
        System.arraycopy("<kml></kml>".getBytes("UTF-8"), 0, kml, 0, 11);
        ByteArrayOutputStream kmz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(kmz)) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(kml);
        }
        Utils utils = new Utils();
        utils.setIdCount(1);
        String json = new KmlServlet().parseDocument(kmz.toByteArray(), "http://localhost/doc.kmz", "", "", "", false,
                utils, true).toString();
        // refused as a 400 (the keys are hidden strings) while inflating: no size check saw the whole entry's length
        assertTrue(json.startsWith("{\"\":{\"\":400,"), json);
        assertFalse(json.contains("2001000"), json);
    }

    @Test
    void nodesReadElementsWithoutTheirOptionalAttributesAndKeepTheirText() throws Exception {
        Utils utils = new Utils();
        OverlayXYNode overlayXY = new OverlayXYNode(utils);
        overlayXY.startElement("", new AttributesImpl());
        assertEquals(0.0, overlayXY.getOverlayXY().getX(), 0);
        assertEquals(0.0, overlayXY.getOverlayXY().getY(), 0);

        SchemaDataNode schemaData = new SchemaDataNode(utils);
        schemaData.startElement("", new AttributesImpl());
        assertTrue(schemaData.isTagOpen());
        assertNull(schemaData.getSchemaUrl());

        RightFovNode rightFov = new RightFovNode(utils);
        rightFov.startElement("", null);
        rightFov.characters(" 12.5 ".toCharArray(), 0, 6);
        rightFov.endElement("");
        assertEquals(12.5, rightFov.getRightFov(), 0);
    }
}
