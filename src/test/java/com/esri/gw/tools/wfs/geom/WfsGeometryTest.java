/*
 * Exercises the WFS geometry classes directly: projection between wkids, the extent over the parts
 * of a polyline, the OGC BBOX filter built from that extent, and conversion between geometry
 * types. Each call gathers its problems in a list of error strings. The tests check whether that
 * list is empty alongside the boolean results.
 */
package com.esri.gw.tools.wfs.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WfsGeometryTest {

    @Test
    void projectsLineFromGeographicToWebMercatorAndRefusesUnknownReferences() {
        List<String> errors = new ArrayList<>();
        Line line = new Line(4326);
        line.addPoint(new Point(4326, 0, 0));
        line.addPoint(new Point(4326, 180, 45));
        // Projecting to 102100, Web Mercator, changes the line's wkid and its points: (180, 45)
        // becomes about (20037508.34, 5621521.49), the x edge of the projection.
        assertTrue(line.transform(4326, 102100, errors));
        assertEquals(102100, line.getWkid());
        assertEquals(20037508.34, line.getPoints().get(1).getX(), 0.01);
        assertEquals(5621521.49, line.getPoints().get(1).getY(), 0.01);

        Point p = new Point(4326, 10, 20);
        // An unknown target wkid gives false, leaves the point's coordinates and wkid as they
        // were, and adds an error.
        assertFalse(p.transform(4326, 12345, errors));
        assertEquals(10, p.getX(), 0);
        assertEquals(4326, p.getWkid());
        assertFalse(errors.isEmpty());
    }

    @Test
    void extentGrowsOverPartsAndGivesBboxFilter() {
        List<String> errors = new ArrayList<>();
        Polyline polyline = new Polyline(4326);
        Line a = new Line(4326);
        a.addPoint(new Point(4326, 1, 2));
        a.addPoint(new Point(4326, 3, -4));
        Line b = new Line(4326);
        b.addPoint(new Point(4326, -5, 6));
        polyline.addLine(a);
        polyline.addLine(b);
        // The extent spans both parts: xmin -5 and ymax 6 come from the second line, ymin -4 and
        // xmax 3 from the first.
        Extent e = polyline.getFullExtent(errors);
        assertEquals(-5, e.getXmin(), 0);
        assertEquals(-4, e.getYmin(), 0);
        assertEquals(3, e.getXmax(), 0);
        assertEquals(6, e.getYmax(), 0);
        // For version 1.0.0 the filter is a gml:Box in EPSG:4326, with the corners written as
        // xmin,ymin xmax,ymax.
        assertEquals("<ogc:BBOX><ogc:PropertyName>shape</ogc:PropertyName><gml:Box srsName=\"EPSG:4326\">"
                + "<gml:coordinates>-5.0,-4.0 3.0,6.0</gml:coordinates></gml:Box></ogc:BBOX>",
                polyline.getOGCFilterString("shape", "1.0.0", errors));
        assertTrue(errors.isEmpty());

        // Each part becomes a ring one point longer than the line it came from: 2 points give 3,
        // and 1 point gives 2.
        Polygon polygon = (Polygon) polyline.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryPolygon);
        assertEquals(3, polygon.getLines().get(0).size());
        assertEquals(2, polygon.getLines().get(1).size());
    }

    @Test
    void nestedCollectionBecomesMultipointProjectedFromGivenSource() {
        List<String> errors = new ArrayList<>();
        GeometryCollection inner = new GeometryCollection();
        inner.addGeometry(new Point(180, 45));
        GeometryCollection outer = new GeometryCollection();
        outer.setWkid(4326);
        outer.addGeometry(inner);
        // The point in the inner collection has no wkid of its own. Flattening gives one point,
        // and the transform names 4326 as its source explicitly.
        Multipoint multipoint = (Multipoint) outer.convertGeometryTypeTo(EsriFeatureTypeEnum.esriGeometryMultipoint);
        assertEquals(1, multipoint.getPoints().size());
        assertTrue(multipoint.transform(4326, 102100, errors));
        assertEquals(20037508.34, multipoint.getPoints().get(0).getX(), 0.01);
        assertEquals(5621521.49, multipoint.getPoints().get(0).getY(), 0.01);
    }
}
