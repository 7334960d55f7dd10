/*
 * The constructor builds a two-level folder tree holding one placemark on a point at x 10, y 20,
 * so each test gets a fresh tree. The tests check the folder JSON, the projected point and the
 * collected extent.
 */
package com.esri.gw.tools.kml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.tools.kml.node.FolderNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Placemark;
import com.esri.gw.util.json.JSONWriter;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The JSON the KML package writes for a folder holding a folder with a placemark on a point, built as the
 * folder nodes join their children (addFeature, setParent). The JSON keys are hidden strings, so the
 * values are checked by position.
 */
class KmlOutputTest {

  /**
   * Shared by every node so that all ids come from one counter.
   */
  private final Utils utils = new Utils();
  private final KmlService service = new KmlService(utils);
  private final FolderNode outer = new FolderNode(utils);
  private final FolderNode inner = new FolderNode(utils);

  KmlOutputTest() {
    // Starting at 1, the ids are generated in order: outer folder 1, inner folder 2, placemark 3.
    utils.setIdCount(1);
    outer.setId(utils.generateId());
    inner.setId(utils.generateId());
    Placemark placemark = new Placemark(utils);
    placemark.setId(utils.generateId());
    PointNode point = new PointNode(utils);
    point.setX(10);
    point.setY(20);
    placemark.setGeometry(point);
    inner.addFeature(placemark);
    outer.addFeature(inner);
    // The parent is set apart from addFeature. It makes the inner folder write 1 as its parent id,
    // while the outer folder, which has no parent, writes -1.
    inner.setParent(outer);
    service.addFeature(outer);
    // A cache and a limit of 50000 counted from the current time let the service run during the
    // test.
    service.setCache(new Cache());
    service.setExecutionTimeLimit(50000);
    service.setBeginExecutionTime(System.currentTimeMillis());
  }

  @Test
  void foldersListTheirSubfoldersParentsAndPlacemarks() throws Exception {
    StringWriter json = new StringWriter();
    JSONWriter writer = new JSONWriter(json);
    writer.array();
    // Writing the outer folder also writes the inner one, so the array holds two objects.
    outer.toKmlFolder(writer, "", service);
    writer.endArray();
    // id, name, visibility, snippet, description, parent id, subfolder ids, features (type, id), network links
    assertEquals("[{\"\":1,\"\":\"\",\"\":1,\"\":null,\"\":null,\"\":-1,\"\":[2],\"\":[{\"\":\"\",\"\":2}],\"\":[]},"
        + "{\"\":2,\"\":\"\",\"\":1,\"\":null,\"\":null,\"\":1,\"\":[],\"\":[{\"\":\"\",\"\":3}],\"\":[]}]", json.toString());
  }

  @Test
  void pointIsProjectedToTheOutputReferenceAndBoundsItsFolders() throws Exception {
    SRTransformations transformation = new SRTransformations();
    // setOutSR returns true when it accepts 102100 as the output reference.
    assertTrue(transformation.setOutSR("102100"));
    StringWriter json = new StringWriter();
    ((PointNode) ((Placemark) inner.getFeatures().get(0)).getGeometry()).toKmlJson(new JSONWriter(json), transformation);
    // Takes both numbers from the object, allowing a sign, decimals and exponent form.
    Matcher m = Pattern.compile("\\{\"\":(-?[0-9.E]+),\"\":(-?[0-9.E]+)\\}").matcher(json.toString());
    assertTrue(m.matches(), json.toString());
    // The spherical Mercator formulas on a 6378137-metre radius give x = 6378137 × 10π/180 ≈
    // 1113194.9 and y = 6378137 × ln(tan(45° + 10°)) ≈ 2273030.9.
    assertEquals(1113194.9, Double.parseDouble(m.group(1)), 0.1);
    assertEquals(2273030.9, Double.parseDouble(m.group(2)), 0.1);

    // The extent stays in the point's own coordinates, so the single point gives xmin 10 and ymax
    // 20.
    Extent extent = outer.collectExtent("", null, service);
    assertTrue(extent.isValid());
    assertEquals(10, extent.getXMin(), 1e-9);
    assertEquals(20, extent.getYMax(), 1e-9);
  }
}
