/*
 * Turns a parsed KML tree, rooted at this container node, into a single JSON document written
 * through a JSONWriter. makeSimpleJson first rewrites multi-geometry features and flattens every
 * style into a shared collection. It then names the document and writes a view extent, followed by
 * feature info, folders, and one feature section each for polygons, polylines and points. Ground
 * overlays, screen overlays and network links come last. The section writers read the flattened
 * style collection that makeSimpleJson has just stored. A wall-clock budget, checked through
 * isTimeOut, lets later sections and style entries be skipped while the JSON structure is still
 * closed properly.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.AttributeField;
import com.esri.gw.tools.kml.Cache;
import com.esri.gw.tools.kml.FlattedStyleCollection;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.node.ContainerNode;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.IconStyleNode;
import com.esri.gw.tools.kml.node.LookAtNode;
import com.esri.gw.tools.kml.node.SchemaNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmlService extends ContainerNode {

  /**
   * Reference icon edge length in pixels, used for icon dimensions and anchor offsets. With the
   * default pixelScale, a scale-1 icon is written as 0.34 * 64 = 21.76 wide and tall.
   */
  private int baseIconSize = 64;
  /**
   * Factor applied to every icon width, height and offset this class writes, including the default
   * icon.
   */
  private double pixelScale = 0.34;
  /**
   * Kept alongside the copy passed to the superclass so the icon writers can call
   * printHrefAndImageData on it.
   */
  private Utils utils = null;
  /**
   * Null until makeSimpleJson builds it. writeFeatureSection and writeStyleMapping look styles up
   * in it, so they depend on that earlier step.
   */
  private FlattedStyleCollection flattedStyleCollection;
  private List<SchemaNode> schemas;
  private String kmlVersion;
  private String url;
  private String namespace;
  private SRTransformations transformation = null;
  private String docUrl = "";
  private String imageLibraryUrl = "";
  /**
   * Handed unchanged to printHrefAndImageData with every icon written, including the default icon.
   */
  private byte[] wrongImage = null;
  private long connectionTimeOut;
  private long executionTimeLimit;
  /**
   * isTimeOut subtracts this from System.currentTimeMillis(), so it is an epoch time in
   * milliseconds and the limit above is a duration in milliseconds.
   */
  private long beginExecutionTime;
  private Cache cache;
  /**
   * Defaults to true and is passed to every printHrefAndImageData call. It therefore applies to
   * both styled and default icons.
   */
  private boolean forceProvideImageDataInResponse = true;
  /**
   * Filled once by the static block below. Every JSON key and most fixed values in this class are
   * read from it by index.
   */
  private static final String[] _strings;

  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", ""
    };
    // Each entry is XOR-masked with a repeating five-value key
    String[] decoded = new String[encoded.length];
    // Each entry is transformed independently, character by character. Entries of any length,
    // including zero, are handled.
    for (int i = 0; i < encoded.length; i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        // The mask depends only on the character's position within its own entry. Positions 0, 5,
        // 10 share the first value, positions 1, 6, 11 the second, and so on.
        switch (j % 5) {
          case 0:
            mask = 45;
            break;
          case 1:
            mask = 80;
            break;
          case 2:
            mask = 11;
            break;
          case 3:
            mask = 76;
            break;
          default:
            mask = 46;
            break;
        }
        chars[j] = (char) (chars[j] ^ mask);
      }
      // Interning makes equal results share one instance across the JVM.
      decoded[i] = new String(chars).intern();
    }
    // Published only after every entry is processed, so no method ever sees a partly filled table.
    _strings = decoded;
  }

  public KmlService(Utils utils) {
    super(utils);
    this.utils = utils;
  }

  public Utils getUtils() {
    return utils;
  }

  public byte[] getWrongImage () {
    return wrongImage;
  }

  public void setWrongImage (byte[] wrongImage) {
    this.wrongImage = wrongImage;
  }

  public void setExecutionTimeLimit(long executionTimeLimit) {
    this.executionTimeLimit = executionTimeLimit;
  }

  public long getExecutionTimeLimit() {
    return executionTimeLimit;
  }

  public void setConnectionTimeOut(long connectionTimeOut) {
    this.connectionTimeOut = connectionTimeOut;
  }

  public long getConnectionTimeOut() {
    return connectionTimeOut;
  }

  /**
   * True once the elapsed time reaches the limit. For example, begin 1000 and limit 500 gives
   * false at 1400 and true at 1500. With both fields left at their default of 0, every call
   * returns true, so callers must set both before makeSimpleJson to get any feature sections.
   */
  public boolean isTimeOut() {
    if (System.currentTimeMillis() - beginExecutionTime < executionTimeLimit) {
      return false;
    }
    return true;
  }

  public void setBeginExecutionTime(long beginExecutionTime) {
    this.beginExecutionTime = beginExecutionTime;
  }

  public Cache getCache() {
    return cache;
  }

  public void setCache(Cache cache) {
    this.cache = cache;
  }

  public void setForceProvideImageDataInResponse(boolean forceProvideImageDataInResponse) {
    this.forceProvideImageDataInResponse = forceProvideImageDataInResponse;
  }

  public String getKmlVersion() {
    return kmlVersion;
  }

  public void setKmlVersion(String kmlVersion) {
    this.kmlVersion = kmlVersion;
  }
  
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public FlattedStyleCollection getFlattedStyleCollection() {
    return flattedStyleCollection;
  }

  public List<SchemaNode> getSchemas() {
    return schemas;
  }

  /**
   * The list is created on first use. getSchemas returns null until at least one schema is added.
   */
  public void addSchema(SchemaNode schema) {
    if (schemas == null) {
      schemas = new ArrayList<SchemaNode>();
    }
    schemas.add(schema);
  }

  public void setTransformation (SRTransformations transformation) {
    this.transformation = transformation;
  }

  public SRTransformations getTransformation () {
    return transformation;
  }

  public String getDocUrl() {
    return docUrl;
  }

  public void setDocUrl(String docUrl) {
    this.docUrl = docUrl;
  }

  public String getImageLibraryUrl() {
    return imageLibraryUrl;
  }

  public void setImageLibraryUrl(String imageLibraryUrl) {
    this.imageLibraryUrl = imageLibraryUrl;
  }

  /**
   * Writes one JSON object for the whole document. When the root has no feature list, only an
   * empty object is written and the style collection is not rebuilt.
   */
  public void makeSimpleJson(JSONWriter generator, String session) throws JSONException, IOException {
    generator.object();

    List<FeatureNode> featureNodes = getFeatures();
    if (featureNodes != null) {
      // The tree is rewritten before styles are flattened. This way the flattening and every later
      // traversal see the replaced features.
      replaceMultiGeometryFeature(this);
      /* Flat out the styles */
      flattedStyleCollection = new FlattedStyleCollection();
      flatedOutStyles(flattedStyleCollection, this);
      // Aliases are created only after all styles from the whole tree are in the collection.
      flattedStyleCollection.createAliases();
      setId("");

      // The document name comes from the first root feature. Falls back to a fixed table entry
      // when there is no first feature or its name is empty.
      String docName = "";
      List<FeatureNode> rootFeatures = getFeatures();
      if ((rootFeatures != null) && (rootFeatures.size() > 0)) {
        FeatureNode firstElement = rootFeatures.get(0);
        if (firstElement != null) {
          docName = firstElement.getName();
        }
      }
      if(docName.isEmpty()){
        docName = _strings[0];
      }
      setName(docName);

      // The document URL is placed in the description field of this node.
      setDescription(docUrl);
      setSnippet("");
      setVisibility(true);

      // The first feature, in list order, that carries a LookAt wins. Its view is written instead
      // of a computed extent.
      LookAtNode lookAt = null;
      if (featureNodes != null) {
        for (FeatureNode feature : featureNodes) {
          lookAt = feature.getLookAt();
          if (lookAt != null) {
            break;
          }
        }
      }
      if (lookAt != null) {
        lookAt.toKmlLookAtExtent(generator, this);
      } else {
        // A null feature type asks collectExtent for all geometry types together. Nothing is
        // written when the result is not valid.
        Extent extent = collectExtent(session, null, this);
        if (extent.isValid()) {
          extent.toKmlExtent(generator, _strings[7], this);
        }
      }
      generator.key(_strings[9]);
      generator.array();
      toKmlFeatureInfos(generator, session, this);
      generator.endArray();
      generator.key(_strings[5]);
      generator.value(getKmlVersion());
      generator.key(_strings[6]);
      generator.array();
      toKmlFolder(generator, session, this);
      generator.endArray();
      generator.key(_strings[4]);
      generator.object();
      {
        generator.key(_strings[2]);
        generator.array();
        {
          // Each section is guarded separately, in the order polygon, polyline, point. A timeout
          // drops only the sections still to come, and the enclosing array and object are still
          // closed.
          if (!isTimeOut()) writeFeatureSection(generator, session, FeatureTypeEnum.esriGeometryPolygon);
          if (!isTimeOut()) writeFeatureSection(generator, session, FeatureTypeEnum.esriGeometryPolyline);
          if (!isTimeOut()) writeFeatureSection(generator, session, FeatureTypeEnum.esriGeometryPoint);
        }
        generator.endArray();
      }
      generator.endObject();
      generator.key(_strings[3]);
      generator.array();
      // The remaining collections are written whether or not the time limit has passed.
      toKmlGroundOverlay(generator, session, this);
      generator.endArray();
      generator.key(_strings[1]);
      generator.array();
      toKmlScreenOverlay(generator, session, this);
      generator.endArray();
      generator.key(_strings[8]);
      generator.array();
      toKmlNetworkLink(generator, session, this);
      generator.endArray();
    }
    generator.endObject();
  }

  /**
   * Writes one layer object of three parts. The first is a definition with geometry type, extent,
   * optional time extent, style mapping and field list. The second is a feature set with the
   * spatial reference and the features. The third is a fixed trailing object.
   */
  private void writeFeatureSection(JSONWriter generator, String session, FeatureTypeEnum featureType) throws JSONException, IOException {
    generator.object();

    generator.key(_strings[19]);
    {
      generator.object();

      generator.key(_strings[24]);
      generator.value(_strings[57]);

      generator.key(_strings[20]);
      // The written type value is chosen per geometry type, so each of the three sections is
      // labelled differently.
      switch (featureType) {
        case esriGeometryPoint:
          generator.value(_strings[18]);
          break;
        case esriGeometryPolyline:
          generator.value(_strings[10]);
          break;
        case esriGeometryPolygon:
          generator.value(_strings[29]);
          break;
      }
      // This extent covers only features of the given type, unlike the document-wide one in
      // makeSimpleJson.
      Extent extent = collectExtent(session, featureType, this);
      if (extent.isValid()) {
        extent.toKmlExtent(generator, _strings[62], this);
      }
      // Written only when collectTimeExtent finds time data for this type.
      TimeExtent timeExtent = collectTimeExtent(session, featureType, this);
      if (timeExtent != null) {
        timeExtent.toKmlTimeExtent(generator);
      }
      generator.key(_strings[46]);
      generator.value(_strings[48]);

      generator.key(_strings[11]);
      generator.value(_strings[53]);

      generator.key(_strings[41]);
      generator.value(_strings[14]);

      generator.key(_strings[33]);
      // Style links used by features of this type. Their count selects which mapping form
      // writeStyleMapping produces.
      List<String> styleIdLinks = new ArrayList<String>();
      collectStyles(styleIdLinks, featureType, flattedStyleCollection, this);
      writeStyleMapping(generator, featureType, flattedStyleCollection, styleIdLinks);
      /* Collect field names */
      Map<String, AttributeField> fields = new HashMap<String, AttributeField>();
      fields.put(_strings[12], new AttributeField(_strings[32], _strings[25], 0));
      fields.put(_strings[35], new AttributeField(_strings[50], _strings[55], 0));
      fields.put(_strings[16], new AttributeField(_strings[52], _strings[60], 0));
      fields.put(_strings[42], new AttributeField(_strings[47], _strings[43], 0));
      fields.put(_strings[49], new AttributeField(_strings[51], _strings[36], 0));
      fields.put(_strings[22], new AttributeField(_strings[56], _strings[26], 0));
      fields.put(_strings[38], new AttributeField(_strings[30], _strings[45], 0));
      collectFieldNames(fields, session, featureType, this);
      generator.key(_strings[27]);
      generator.array();
      {
        for (String name : fields.keySet()) {
          AttributeField field = fields.get(name);
          String type = field.getAttributeType();
          // A non-positive length is written as 1, so a field reporting length 0 becomes 1. The
          // length key is emitted only when the type matches one specific table entry, ignoring
          // case.
          long length = (field.getAttributeLength() > 0) ? field.getAttributeLength() : 1;
          generator.object();
          {
            generator.key(_strings[58]);
            generator.value(name);
            generator.key(_strings[37]);
            generator.value(type);
            if (type.equalsIgnoreCase(_strings[61])) {
              generator.key(_strings[15]);
              generator.value(length);
            }
          }
          generator.endObject();
        }
      }
      generator.endArray();
    }
    generator.endObject();

    generator.key(_strings[21]);
    {
      generator.object();
      generator.key(_strings[17]);
      switch (featureType) {
        case esriGeometryPoint:
          generator.value(_strings[40]);
          break;
        case esriGeometryPolyline:
          generator.value(_strings[44]);
          break;
        case esriGeometryPolygon:
          generator.value(_strings[31]);
          break;
      }
      {
        generator.key(_strings[23]);
        {
          generator.object();
          generator.key(_strings[39]);
          // transformation must be set before makeSimpleJson writes any section, or this call
          // fails. The same object is passed to collectFeature so coordinates and WKID agree.
          generator.value(transformation.getWKID());
          generator.endObject();
        }

        generator.key(_strings[34]);
        {
          generator.array();
          // Features are streamed straight into the array, so the generator must be positioned
          // inside it.
          collectFeature(generator, session, featureType, this.transformation, this);
          generator.endArray();
        }
      }
      generator.endObject();
    }

    generator.key(_strings[13]);
    generator.object();
    generator.key(_strings[59]);
    generator.value(_strings[28]);
    generator.key(_strings[63]);
    generator.value(_strings[54]);
    generator.endObject();
    generator.endObject();
  }

  /**
   * Chooses among three forms by link count. No links produces a single default symbol for the
   * type. Exactly one link produces a simple form with that style, or defaults if the id is not
   * found. More links produce a per-value form with a default symbol plus one entry per link.
   */
  private void writeStyleMapping(JSONWriter generator, FeatureTypeEnum featureType,
    FlattedStyleCollection flattedStyleCollection, List<String> styleIdLinks) throws JSONException, IOException {
    generator.object();
    if (styleIdLinks.size() <= 0) {
      generator.key(_strings[122]);
      {
        generator.object();
        generator.key(_strings[145]);
        generator.value(_strings[129]);
        generator.key(_strings[137]);
        generator.value(_strings[147]);
        generator.key(_strings[142]);
        generator.value("");

        switch (featureType) {
          case esriGeometryPoint:
            generator.key(_strings[125]);
            writeDefaultIconStyle(generator);
            break;
          case esriGeometryPolyline:
            generator.key(_strings[127]);
            writeDefaultLineStyle(generator);
            break;
          case esriGeometryPolygon:
            generator.key(_strings[150]);
            writeDefaultPolyStyle(generator);
            break;
        }
        generator.endObject();
      }
    } else if (styleIdLinks.size() == 1) {
      generator.key(_strings[133]);
      {
        generator.object();
        generator.key(_strings[136]);
        generator.value(_strings[128]);
        // The first and only element of the single-entry list.
        Style style = flattedStyleCollection.findStyle((String)styleIdLinks.toArray() [0]);
        if (style != null) {
          generator.key(_strings[153]);
          generator.value(style.getId());
          generator.key(_strings[134]);
          generator.value("");
          switch (featureType) {
            case esriGeometryPoint:
              writeIconStyle(generator, style);
              break;
            case esriGeometryPolyline:
              writeLineStyle(generator, style);
              break;
            case esriGeometryPolygon:
              writePolyStyle(generator, style);
              break;
          }
        } else {
          generator.key(_strings[140]);
          generator.value(_strings[146]);
          generator.key(_strings[141]);
          generator.value("");
          switch (featureType) {
            case esriGeometryPoint:
              generator.key(_strings[139]);
              writeDefaultIconStyle(generator);
              break;
            case esriGeometryPolyline:
              generator.key(_strings[124]);
              writeDefaultLineStyle(generator);
              break;
            case esriGeometryPolygon:
              generator.key(_strings[151]);
              writeDefaultPolyStyle(generator);
              break;
          }
        }
        generator.endObject();
      }
    } else {
      generator.key(_strings[131]);
      {
        // This object stays open through the value list below and is closed at the end of the
        // branch. The default symbol and the entries therefore share one object.
        generator.object();
        generator.key(_strings[126]);
        generator.value(_strings[123]);
        generator.key(_strings[148]);
        generator.value(_strings[135]);
        switch (featureType) {
          case esriGeometryPoint:
            generator.key(_strings[121]);
            writeDefaultIconStyle(generator);
            break;
          case esriGeometryPolyline:
            generator.key(_strings[154]);
            writeDefaultLineStyle(generator);
            break;
          case esriGeometryPolygon:
            generator.key(_strings[149]);
            writeDefaultPolyStyle(generator);
            break;
        }
      }

      generator.key(_strings[132]);
      generator.value(_strings[155]);

      generator.key(_strings[143]);
      generator.array();
      // Each link id is written as both the match value and the label. On timeout the loop stops
      // and the array holds only the entries written so far.
      for (String styleIdLink : styleIdLinks) {
        if (!isTimeOut()) {
          generator.object();
          generator.key(_strings[130]);
          generator.value(styleIdLink);
          generator.key(_strings[144]);
          generator.value(styleIdLink);
          generator.key(_strings[119]);
          generator.value("");

          Style style = flattedStyleCollection.findStyle(styleIdLink);
          if (style != null) {
            switch (featureType) {
              case esriGeometryPoint:
                writeIconStyle(generator, style);
                break;
              case esriGeometryPolyline:
                writeLineStyle(generator, style);
                break;
              case esriGeometryPolygon:
                writePolyStyle(generator, style);
                break;
            }
          } else {
            switch (featureType) {
              case esriGeometryPoint:
                generator.key(_strings[120]);
                writeDefaultIconStyle(generator);
                break;
              case esriGeometryPolyline:
                generator.key(_strings[138]);
                writeDefaultLineStyle(generator);
                break;
              case esriGeometryPolygon:
                generator.key(_strings[152]);
                writeDefaultPolyStyle(generator);
                break;
            }
          }
          generator.endObject();
        } else {
          break;
        }
      }
      generator.endArray();
      generator.endObject();
    }
    generator.endObject();
  }

  /**
   * Writes a picture symbol from the style's icon. Without an icon style or icon, the default icon
   * is written under a different key.
   */
  private void writeIconStyle(JSONWriter generator, Style style) throws JSONException, IOException {
    IconStyleNode iconStyleNode = style.getIconStyle();
    if ((iconStyleNode != null) && (iconStyleNode.getIcon() != null)) {
      generator.key(_strings[101]);
      {
        generator.object();
        generator.key(_strings[95]);
        generator.value(_strings[102]);

        Icon icon = iconStyleNode.getIcon();

        String iconUrl = icon.getHref();
        if (iconUrl == null) {
          iconUrl = "";
        }
        // Four substring checks, run in order on the lower-cased URL, replace it with a fixed
        // table entry and drop the Icon object. Later checks test the replaced URL, so one
        // substitution can be followed by another.
        if (iconUrl.toLowerCase().indexOf(_strings[96]) != -1) {
          iconUrl = _strings[103];
          icon = null;
        }
        if (iconUrl.toLowerCase().indexOf(_strings[90]) != -1) {
          iconUrl = _strings[88];
          icon = null;
        }
        if (iconUrl.toLowerCase().indexOf(_strings[82]) != -1) {
          iconUrl = _strings[86];
          icon = null;
        }
        if (iconUrl.toLowerCase().indexOf(_strings[87]) != -1) {
          iconUrl = _strings[94];
          icon = null;
        }
        // Starting anchor is the icon centre, 32, 32 in pixel units, at scale 1.
        UnitsEnum xUnits = UnitsEnum.pixels;
        UnitsEnum yUnits = UnitsEnum.pixels;
        double scale = 1.0;
        double x = baseIconSize / 2.0;
        double y = baseIconSize / 2.0;
        // When both substrings appear, the anchor moves to 20, 2. These are the same anchor values
        // the default icon uses.
        if ((iconUrl.toLowerCase().indexOf(_strings[84]) != -1) && (iconUrl.toLowerCase().indexOf(_strings[97]) != -1)) {
          x = 20;
          y = 2;
        }
        utils.printHrefAndImageData(generator, this, iconUrl, _strings[91],
                                                 forceProvideImageDataInResponse, wrongImage, icon);
        // A hot spot, when present, replaces both the anchor coordinates and their units.
        if (iconStyleNode != null) {
          scale = iconStyleNode.getScale();
          XY hotSpot = iconStyleNode.getHotSpot();
          if (hotSpot != null) {
            x = hotSpot.getX();
            y = hotSpot.getY();
            xUnits = hotSpot.getXUnits();
            yUnits = hotSpot.getYUnits();
          }
        }
        double xOff = 0.0;
        double yOff = 0.0;
        // Converts the anchor to pixels from the near edge. Pixels are used as given, inset pixels
        // are measured from the far edge (64 - x), and fractions are scaled by 64. For example,
        // fraction 0.5 gives 32, which lands at the centre.
        switch (xUnits) {
          case pixels:
            xOff = x;
            break;
          case insetPixels:
            xOff = baseIconSize - x;
            break;
          case fraction:
            xOff = baseIconSize * x;
            break;
        }
        switch (yUnits) {
          case pixels:
            yOff = y;
            break;
          case insetPixels:
            yOff = baseIconSize - y;
            break;
          case fraction:
            yOff = baseIconSize * y;
            break;
        }
        generator.key(_strings[93]);
        generator.value(_strings[99]);
        generator.key(_strings[89]);
        // Width and height both scale with the style: scale 1 gives 21.76 and scale 2 gives 43.52.
        generator.value(pixelScale * scale * baseIconSize);
        generator.key(_strings[83]);
        generator.value(pixelScale * scale * baseIconSize);
        generator.key(_strings[98]);
        // The offset is measured from the icon centre; baseIconSize / 2 is integer division,
        // giving 32. An anchor x of 20 pixels at scale 1 gives 0.34 * 12 = 4.08, and y of 2 gives
        // 0.34 * 30 = 10.2.
        generator.value(pixelScale * scale * ((baseIconSize / 2) - xOff));
        generator.key(_strings[85]);
        generator.value(pixelScale * scale * ((baseIconSize / 2) - yOff));
        // Reverses the heading direction and wraps negatives back by 360. Heading 90 gives 270,
        // 400 gives -40 and then 320, and 0 gives 360 rather than 0.
        double rotation = 360 - iconStyleNode.getHeading();
        if (rotation < 0) {
          rotation += 360;
        }
        generator.key(_strings[92]);
        generator.value(rotation);
        Color color = iconStyleNode.getColor();
        if (color != null) {
          generator.key(_strings[100]);
          {
            generator.array();
            // Each component is a hexadecimal string parsed to an int in red, green, blue, alpha
            // order, so "ff" becomes 255. A non-hex component throws NumberFormatException and
            // aborts the whole write.
            generator.value(Integer.parseInt(color.getRed(), 16));
            generator.value(Integer.parseInt(color.getGreen(), 16));
            generator.value(Integer.parseInt(color.getBlue(), 16));
            generator.value(Integer.parseInt(color.getAlpha(), 16));
            generator.endArray();
          }
        }
        generator.endObject();
      }
    } else {
      generator.key(_strings[81]);
      writeDefaultIconStyle(generator);
    }
  }

  /**
   * Writes a line symbol from the style's line style, or the default line symbol under another key
   * when there is none.
   */
  private void writeLineStyle(JSONWriter generator, Style style) throws JSONException, IOException {
    if (style.getLineStyle() != null) {
      generator.key(_strings[104]);
      {
        generator.object();
        generator.key(_strings[106]);
        generator.value(_strings[110]);

        generator.key(_strings[108]);
        generator.value(_strings[107]);

        if (style.getLineStyle().getColor() != null) {
          generator.key(_strings[111]);
          {
            generator.array();
            generator.value(Integer.parseInt(style.getLineStyle().getColor().getRed(), 16));
            generator.value(Integer.parseInt(style.getLineStyle().getColor().getGreen(), 16));
            generator.value(Integer.parseInt(style.getLineStyle().getColor().getBlue(), 16));
            generator.value(Integer.parseInt(style.getLineStyle().getColor().getAlpha(), 16));
            generator.endArray();
          }
        } else {
          // A line style without a color is written as 255 in all four components.
          generator.key(_strings[112]);
          {
            generator.array();
            generator.value(255);
            generator.value(255);
            generator.value(255);
            generator.value(255);
            generator.endArray();
          }
        }
        generator.key(_strings[105]);
        // Width is copied as given, with no pixelScale applied, unlike icon sizes.
        generator.value(style.getLineStyle().getWidth());
        generator.endObject();
      }
    } else {
      generator.key(_strings[109]);
      writeDefaultLineStyle(generator);
    }
  }

  /**
   * Writes a fill symbol from the style's poly style, or the default fill under another key when
   * there is none.
   */
  private void writePolyStyle(JSONWriter generator, Style style) throws JSONException, IOException {
    if (style.getPolyStyle() != null) {
      generator.key(_strings[64]);
      {
        generator.object();
        generator.key(_strings[80]);
        generator.value(_strings[71]);

        generator.key(_strings[70]);

        generator.value(_strings[75]);

        // Fill turned off is written as all four components 0, so any poly color is ignored in
        // that case.
        if (!style.getPolyStyle().isFill()) {
          generator.key(_strings[69]);
          {
            generator.array();
            generator.value(0);
            generator.value(0);
            generator.value(0);
            generator.value(0);
            generator.endArray();
          }
        } else {
          if (style.getPolyStyle().getColor() != null) {
            generator.key(_strings[78]);
            {
              generator.array();
              generator.value(Integer.parseInt(style.getPolyStyle().getColor().getRed(), 16));
              generator.value(Integer.parseInt(style.getPolyStyle().getColor().getGreen(), 16));
              generator.value(Integer.parseInt(style.getPolyStyle().getColor().getBlue(), 16));
              generator.value(Integer.parseInt(style.getPolyStyle().getColor().getAlpha(), 16));
              generator.endArray();
            }
          } else {
            generator.key(_strings[66]);
            {
              generator.array();
              generator.value(255);
              generator.value(255);
              generator.value(255);
              generator.value(255);
              generator.endArray();
            }
          }
        }
        // An outline is added only when the poly style asks for one and a line style exists, using
        // that line style's color and width.
        if (style.getPolyStyle().isOutline() && (style.getLineStyle() != null)) {
          {
            generator.key(_strings[67]);
            generator.object();
            generator.key(_strings[79]);
            generator.value(_strings[77]);
            generator.key(_strings[73]);
            generator.value(_strings[74]);
            if (style.getLineStyle().getColor() != null) {
              generator.key(_strings[65]);
              {
                generator.array();
                generator.value(Integer.parseInt(style.getLineStyle().getColor().getRed(), 16));
                generator.value(Integer.parseInt(style.getLineStyle().getColor().getGreen(), 16));
                generator.value(Integer.parseInt(style.getLineStyle().getColor().getBlue(), 16));
                generator.value(Integer.parseInt(style.getLineStyle().getColor().getAlpha(), 16));
                generator.endArray();
              }
            } else {
              generator.key(_strings[68]);
              {
                generator.array();
                generator.value(255);
                generator.value(255);
                generator.value(255);
                generator.value(255);
                generator.endArray();
              }
            }
            generator.key(_strings[72]);
            generator.value(style.getLineStyle().getWidth());
            generator.endObject();
          }
        }
        generator.endObject();
      }
    } else {
      generator.key(_strings[76]);
      writeDefaultPolyStyle(generator);
    }
  }

  /**
   * Fixed icon symbol used wherever no styled icon applies. Its size is 0.34 * 64 = 21.76, its
   * offsets are 0.34 * 12 = 4.08 and 0.34 * 30 = 10.2, and its angle is 0.
   */
  private void writeDefaultIconStyle(JSONWriter generator) throws JSONException, IOException {
    String url = _strings[172];
    generator.object();
    generator.key(_strings[168]);
    generator.value(url);
    // No Icon object is passed, so image data depends only on the fixed href and the flags.
    utils.printHrefAndImageData(generator, this, _strings[165], _strings[167],
                                             forceProvideImageDataInResponse, wrongImage, null);
    generator.key(_strings[169]);
    generator.value(_strings[163]);
    generator.key(_strings[166]);
    generator.value(pixelScale * baseIconSize);
    generator.key(_strings[170]);
    generator.value(pixelScale * baseIconSize);
    generator.key(_strings[162]);
    generator.value(pixelScale * ((baseIconSize / 2) - 20));
    generator.key(_strings[164]);
    generator.value(pixelScale * ((baseIconSize / 2) - 2));
    generator.key(_strings[171]);
    generator.value(0);
    generator.endObject();
  }

  /**
   * Fixed line symbol with a four-component color in the same red, green, blue, alpha order as
   * parsed colors, and a width of 3.
   */
  private void writeDefaultLineStyle(JSONWriter generator) throws JSONException, IOException {
    generator.object();
    generator.key(_strings[160]);
    generator.value(_strings[159]);
    generator.key(_strings[158]);
    generator.value(_strings[161]);
    generator.key(_strings[157]);
    {
      generator.array();
      generator.value(0);
      generator.value(0);
      generator.value(255);
      generator.value(115);
      generator.endArray();
    }
    generator.key(_strings[156]);
    generator.value(3);
    generator.endObject();
  }

  /**
   * Fixed fill symbol with a four-component color in red, green, blue, alpha order and a final
   * numeric value of 3. It writes no outline object.
   */
  private void writeDefaultPolyStyle(JSONWriter generator) throws JSONException, IOException {
    generator.object();
    generator.key(_strings[114]);
    generator.value(_strings[115]);
    generator.key(_strings[117]);
    generator.value(_strings[113]);
    generator.key(_strings[116]);
    {
      generator.array();
      generator.value(0);
      generator.value(0);
      generator.value(0);
      generator.value(64);
      generator.endArray();
    }
    generator.key(_strings[118]);
    generator.value(3);
    generator.endObject();
  } 
}
