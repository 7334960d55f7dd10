/*
 * Checks style resolution, ground overlay writing and time extents on objects built directly from
 * the KML node and object classes. Each test starts from a fresh Utils and a KmlService that holds
 * it, so styles and features never carry over from one test to the next. The style tests fill a
 * FlattedStyleCollection by hand and read it back through names, aliases and style maps. The
 * overlay and time tests pass the service itself as the context argument of the writing and
 * collecting calls.
 */
package com.esri.gw.tools.kml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.node.GroundOverlayNode;
import com.esri.gw.tools.kml.node.LineStyleNode;
import com.esri.gw.tools.kml.node.PolyStyleNode;
import com.esri.gw.tools.kml.node.TimeSpanNode;
import com.esri.gw.tools.kml.node.TimeStampNode;
import com.esri.gw.tools.kml.object.Color;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.LatLonBox;
import com.esri.gw.tools.kml.object.Pair;
import com.esri.gw.tools.kml.object.Placemark;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.TimeExtent;
import com.esri.gw.util.json.JSONWriter;

import java.io.StringWriter;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The style, overlay and time steps of KmlService.makeSimpleJson, on the objects the KML nodes build.
 */
class KmlStylesTest {

    private Utils utils;
    private KmlService kml;

    @BeforeEach
    void document() {
        // The same Utils goes to the service and to every node built later, so the nodes and the
        // service share one helper.
        utils = new Utils();
        kml = new KmlService(utils);
        // The limit and its start time are set before any test calls into the service.
        kml.setExecutionTimeLimit(60000);
        kml.setBeginExecutionTime(System.currentTimeMillis());
    }

    /**
     * Builds a style whose only content is a line style with the given red channel and width. Two
     * calls with equal red and width but different ids give styles that differ only by id, and the
     * alias test relies on that.
     */
    private Style lineStyle(String id, String red, double width) {
        Color color = new Color();
        color.setRed(red);
        LineStyleNode line = new LineStyleNode(utils);
        line.setColor(color);
        line.setWidth(width);
        Style style = new Style();
        style.setId(id);
        style.setLineStyle(line);
        return style;
    }

    @Test
    void inlineStyleOverridesTheSharedStyleAStyleMapLeadsTo() {
        // The shared style has a red line of width 4 and an unfilled polygon style, so the test
        // can see which parts survive the override.
        Style shared = lineStyle("shared", "ff", 4);
        PolyStyleNode poly = new PolyStyleNode(utils);
        poly.setFill(false);
        shared.setPolyStyle(poly);
        StyleMap map = new StyleMap();
        map.setId("map");
        Pair highlight = new Pair();
        highlight.setKey(StyleStateEnum.highlight);
        highlight.setStyleUrl("#other");
        map.addPair(highlight);
        Pair normal = new Pair();
        normal.setKey(StyleStateEnum.normal);
        normal.setStyleUrl("#shared");
        map.addPair(normal);
        FlattedStyleCollection styles = new FlattedStyleCollection();
        styles.addStyle(shared.getId(), shared);
        styles.addStyle(map.getId(), map);

        // The style map's normal pair points at "#shared", and the name read back is "shared",
        // without the leading '#'.
        assertEquals("shared", utils.getStyleNameFromStyleMap(map, StyleStateEnum.normal));
        // Looking up the map's id gives the very style its normal pair leads to, not the map. An
        // unknown name gives null.
        assertSame(shared, styles.findStyleByNameOrAlias("map"));
        assertNull(styles.findStyleByNameOrAlias("nothing"));

        Style inline = new Style();
        LineStyleNode thinLine = new LineStyleNode(utils);
        thinLine.setWidth(2);
        inline.setLineStyle(thinLine);
        // The resolved style is cloned before the inline style overrides it. The last check shows
        // the shared style still has width 4 afterwards.
        Style merged = styles.findStyleByNameOrAlias("map").clone();
        merged.override(inline);
        // Traced: the inline line sets only width 2, so the width becomes 2. The red "ff" and the
        // unfilled polygon style of the shared style stay.
        assertEquals(2, merged.getLineStyle().getWidth(), 0);
        assertEquals("ff", merged.getLineStyle().getColor().getRed());
        assertFalse(merged.getPolyStyle().isFill());
        assertEquals(4, shared.getLineStyle().getWidth(), 0);
    }

    @Test
    void groundOverlayIsWrittenWithItsProjectedBoxAndTimeSpanWhenAskedFor() throws Exception {
        SRTransformations mercator = new SRTransformations();
        // Output wkid 102100 is Web Mercator, so the box edges are projected before writing: east
        // 180 becomes about 20037508.34 and north 45 about 5621521.486.
        assertTrue(mercator.setOutSR("102100"));
        kml.setTransformation(mercator);
        GroundOverlayNode overlay = new GroundOverlayNode(utils);
        overlay.setId(utils.generateId());
        LatLonBox box = new LatLonBox();
        box.setEast(180);
        box.setNorth(45);
        box.setRotation(30);
        overlay.setLatLonBox(box);
        TimeSpanNode span = new TimeSpanNode(utils);
        span.setBegin(new Date(2000));
        span.setEnd(new Date(9000));
        overlay.setTimePrimitive(span);

        StringWriter out = new StringWriter();
        overlay.toKmlGroundOverlay(new JSONWriter(out), "", kml);
        String json = out.toString();
        // The checks look for the projected east edge by its digits, the north edge, the output
        // wkid, the rotation 30 left as it is, and the time span as its begin and end in
        // milliseconds, 2000 and 9000.
        assertTrue(json.contains(":2.00375083427"), json);
        assertTrue(json.contains(":5621521.486"), json);
        assertTrue(json.contains(":102100}"), json);
        assertTrue(json.contains(":30"), json);
        assertTrue(json.contains("[2000,9000]"), json);

        // With "9" instead of "" as the second argument, the same overlay writes nothing at all.
        StringWriter none = new StringWriter();
        overlay.toKmlGroundOverlay(new JSONWriter(none), "9", kml);
        assertEquals("", none.toString());
    }

    @Test
    void equalStylesShareOneAliasAndOthersKeepTheirOwn() {
        // Four line styles: red and twin are equal apart from their ids, wide differs in width and
        // green differs in colour.
        FlattedStyleCollection styles = new FlattedStyleCollection();
        styles.addStyle("red", lineStyle("red", "ff", 3));
        styles.addStyle("twin", lineStyle("twin", "ff", 3));
        styles.addStyle("wide", lineStyle("wide", "ff", 5));
        styles.addStyle("green", lineStyle("green", "00", 3));
        // Aliases are made only after all styles are in, and the substitutions below are read from
        // them.
        styles.createAliases();

        // The two equal styles map to the same name, while the unequal ones keep their own ids.
        assertEquals(styles.substituteForAliases("red"), styles.substituteForAliases("twin"));
        assertEquals("wide", styles.substituteForAliases("wide"));
        assertEquals("green", styles.substituteForAliases("green"));
    }

    @Test
    void timeExtentSpansTheTimeSpansAndTimeStampsOfThePlacemarks() {
        // Three placemarks: a span with only a begin of 2000, a stamp at 9000 and a span with only
        // an end of 1000.
        TimeSpanNode span = new TimeSpanNode(utils);
        span.setBegin(new Date(2000));
        Placemark opened = new Placemark(utils);
        opened.setId(utils.generateId());
        opened.setTimePrimitive(span);
        kml.addFeature(opened);
        TimeStampNode stamp = new TimeStampNode(utils);
        stamp.setWhen(new Date(9000));
        Placemark stamped = new Placemark(utils);
        stamped.setId(utils.generateId());
        stamped.setTimePrimitive(stamp);
        kml.addFeature(stamped);
        TimeSpanNode early = new TimeSpanNode(utils);
        early.setEnd(new Date(1000));
        Placemark ended = new Placemark(utils);
        ended.setId(utils.generateId());
        ended.setTimePrimitive(early);
        kml.addFeature(ended);

        // By now the open span reads its begin, 2000, as its end as well.
        assertEquals(new Date(2000), span.getEnd());
        // The extent runs from the smallest time, the end 1000 of the early span, to the largest,
        // the stamp 9000, so the open span at 2000 lies inside it.
        TimeExtent extent = kml.collectTimeExtent("", null, kml);
        assertEquals(new Date(1000), extent.getBegin());
        assertEquals(new Date(9000), extent.getEnd());
    }
}
