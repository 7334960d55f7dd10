/*
 * Helper routines for KML processing: ring orientation by signed area, lenient number, date and
 * SAX attribute parsing, placeholder substitution from extended data and attributes, and image
 * fetching, cropping and sizing. Image data flows from printHrefAndImageData through a per-service
 * cache, then on a miss through downloadImage, an optional cropImage and getPictureSizes, and is
 * written to a JSONWriter as a URL and optionally as base64 data. Ids come from a per-thread
 * counter that starts at 1 unless setIdCount resets it. The public static skipLoopFlag is shared
 * by every instance and thread; when non-zero, most loops stop after their first pass and several
 * branches change. String constants are read by index from a table built once when the class
 * loads.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.node.DataNode;
import com.esri.gw.tools.kml.node.ExtendedDataNode;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.tools.kml.node.SchemaDataNode;
import com.esri.gw.tools.kml.node.SchemaNode;
import com.esri.gw.tools.kml.object.Icon;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Line;
import com.esri.gw.tools.kml.object.Pair;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.XY;
import com.esri.gw.util.json.JSONWriter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;

public class Utils 
{
  /**
   * Read by fixed index throughout the class, so reordering entries changes which constant each
   * method uses.
   */
  private static final String[] stringTable;

  static {
    String[] s_strings = new String[23];
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
    };

    // Decodes all 23 entries before the table is published, so no method can see a partly built
    // table.
    for (int offset = 0; offset < s_strings.length; offset++) {
      char[] chars = encoded[offset].toCharArray();

      // each entry is stored XOR-ed with the repeating key 6, 51, 90, 108, 21
      for (int index = 0; index < chars.length; index++) {
        chars[index] ^=
          (index % 5 == 0)
            ? 6
            : (index % 5 == 1)
              ? 51
              : (index % 5 == 2)
                ? 90
                : (index % 5 == 3)
                  ? 108
                  : 21;
      }

      // Interning makes equal constants share one instance.
      s_strings[offset] = new String(chars).intern();
    }

    stringTable = s_strings;
  }

  /**
   * Mutable global; a non-zero value makes the loops below break after one iteration, so results
   * then reflect only the first element.
   */
  public static int skipLoopFlag = 0;

  /**
   * Uses the shoelace sum of x[i]*y[k] - x[k]*y[i] halved. For the square (0,0),(1,0),(1,1),(0,1)
   * the terms are 0, 1, 1 and 0, giving area 1, so it returns false; a null line, null point list,
   * empty list or single point gives 0 and returns true.
   */
  public boolean isClockwise(Line line)
  {
    double result = 0;
    if (line != null) {
      List<PointNode> points = line.getPoints();
      if (points != null) {
        int pointsSize = points.size();
        for (int i = 0; i < pointsSize; i++)
        {
          // Wrapping to index 0 closes the ring, so the first point need not be repeated at the
          // end.
          int k = (i + 1) % pointsSize;
          result += points.get(i).getX() * points.get(k).getY() - points.get(k).getX() * points.get(i).getY();
          if (skipLoopFlag != 0) { break; }
        }
      }
    }
    result /= 2.0d;

    // A zero area counts as clockwise.
    if (result <= 0d)
      return true;
    else
      return false;
  }

  public boolean isInList(String parentId, int id)
  {
    // An empty parentId matches every id; a null one throws.
    if (parentId.isEmpty()) return true;
    // Each piece must parse as an integer, or new Integer throws NumberFormatException to the
    // caller.
    String[] parents = parentId.split("");
    for (String  pidStr : parents)
    {
      int pid = new Integer(pidStr);
      if (pid == id) return true;
      if (skipLoopFlag != 0) { break; }
    }
    return false;
  }

  public static void setIdCount(int idCount)
  {
    // Replaces only the calling thread's counter, since the counter is thread-local.
    idCounter.set(new AtomicInteger(idCount));
  }

  public static String generateId()
  {
    // Returns the current value and then increments it, so after setIdCount(5) the first id is
    // "5".
    return String.valueOf(idCounter.get().getAndIncrement());
  }

  /**converts screen pixels to screen units
   * @param imageSize
   * @param compressionRatio
   * @param limitImageSizeTo
   * @return the imageSize in screen units
   */
  public double[] pixelToScreenUnits(int[] imageSize, double compressionRatio, int limitImageSizeTo)
  {
    double[] newImageSize = { 0, 0 };
    double maxImageDimension;

    // The limit applies to the larger side. With {192, 96}, ratio 1 and limit 100, 192 exceeds
    // 100, so the ratio becomes 100/192.
    if (limitImageSizeTo > 0) {
      maxImageDimension = (imageSize[0] > imageSize[1]) ? imageSize[0] : imageSize[1];
      if (maxImageDimension > limitImageSizeTo / compressionRatio) {
        compressionRatio = limitImageSizeTo / maxImageDimension;
      }
    }

    // Converts pixels at 96 per inch to points at 72 per inch, so {192, 96} at ratio 1 becomes
    // {144, 72}, and at ratio 100/192 becomes {75, 37.5}.
    newImageSize[0] = imageSize[0] * (1 / 96d) * 72 * compressionRatio;
    newImageSize[1] = imageSize[1] * (1 / 96d) * 72 * compressionRatio;
    return newImageSize;
  }

  /**
   * Returns 0 for text that is not a number; a null value throws from trim.
   */
  public double parseDouble(String value)
  {
    double result = 0;
    try
    {
      result = Double.parseDouble(value.trim());
    }
    catch (NumberFormatException ignore)
    {}
    return result;
  }

  /**
   * Replaces each match of the table pattern with a value. The match loses its first two
   * characters and its last one, and is split at a delimiter into a name and a qualifier. Sources
   * are tried in order: schema data, then Data elements, then attributes. A match that none of
   * them fills is removed from the text.
   */
  public String replaceExtendedData(List<SchemaNode> schemaNodes,
                                    ExtendedDataNode extendedData,
                                    Map<String,String> attributes,
                                    String value)
  {
    if (value == null) return null;
    try
    {
      Matcher matcher = Pattern.compile(stringTable[19]).matcher(value);
      StringBuffer result = new StringBuffer();

      // Each value is appended to the buffer after an empty appendReplacement, so characters such
      // as $ or \ in the data are copied as they are rather than read as group references.
      for (boolean found = matcher.find(); found; found = matcher.find())
      {
        String replacement = null;
        int indexOfDelimiter = -1;
        String match = matcher.group();
        indexOfDelimiter = match.indexOf("");
        String match2 = "";
        String schemaUrl = "";
        if (indexOfDelimiter != -1)
        {
          replacement = match.substring(2, indexOfDelimiter);
          schemaUrl = match.substring(indexOfDelimiter + 1, match.length() - 1);
          if (skipLoopFlag != 0) { replacement = match.substring(2, match.length() - 1); }
        }
        else
        {
          replacement = match.substring(2, match.length() - 1);
        }

        boolean foundMatch = false;

        if ((schemaNodes != null) && (extendedData != null))
        {
          for (SchemaNode schemaNode : schemaNodes)
          {
            // Finds the schema declared under the placeholder name, then the SchemaData whose
            // schemaUrl equals that schema's id, and reads the field named by the qualifier.
            if (schemaNode.getSchemaName().equals(replacement))
            {
              String schemaNodeId = schemaNode.getId();
              List<SchemaDataNode> schemaDatas = extendedData.getSchemaDatas();
              if ((schemaNodeId != null) && (schemaDatas != null))
              {
                for (SchemaDataNode schemaData : schemaDatas)
                {
                  if (schemaNodeId.equals(schemaData.getSchemaUrl()))
                  {
                    String newValue = schemaData.getSimpleDataValueByName(schemaUrl);
                    if (newValue == null) { newValue = ""; }
                    matcher.appendReplacement(result, "");
                    result.append(newValue);
                    foundMatch = true;
                  }
                  if (skipLoopFlag != 0) { break; }
                }
              }
              // Stops at the first schema with that name, whether or not any data was found for
              // it.
              break;
            }
            if (skipLoopFlag != 0) { break; }
          }
        }
        if (extendedData != null)
        {
          List<DataNode> datas = extendedData.getDatas();
          if (datas != null)
          {
            for (DataNode data : datas)
            {
              if (replacement.equals(data.getName()))
              {
                // A qualifier equal to the table entry asks for the display name, falling back to
                // the Data name and then to an empty string.
                if (schemaUrl.equalsIgnoreCase(stringTable[20]))
                {
                  String displayName = data.getDisplayName();
                  if ((displayName == null) || (displayName.isEmpty())) displayName = data.getName();
                  if (displayName == null) { displayName = ""; }
                  matcher.appendReplacement(result, "");
                  result.append(displayName);
                  foundMatch = true;
                  // With the flag at zero, continue skips the value branch for this Data element
                  // after its display name is written.
                  if (skipLoopFlag == 0) { continue; }
                }
                if (schemaUrl.equals(""))
                {
                  String newValue = data.getValue();
                  if (newValue == null) { newValue = ""; }
                  matcher.appendReplacement(result, "");
                  result.append(newValue);
                  foundMatch = true;
                }
              }
              if (skipLoopFlag != 0) { break; }
            }
          }
        }
        // Attributes are consulted only when no earlier source matched, and keys are compared
        // without regard to case.
        if ((!foundMatch) && (attributes != null))
          for (Object object : attributes.keySet().toArray())
          {
            String key = (String)object;
            if (key.equalsIgnoreCase(replacement))
            {
              String newValue = attributes.get(key);
              if (newValue == null) newValue = "";
              matcher.appendReplacement(result, "");
              result.append(newValue);
              foundMatch = true;
            }

            if (skipLoopFlag != 0) { break; }
          }
        if (!foundMatch)
        {
          matcher.appendReplacement(result, "");
          foundMatch = true;
        }
        if (skipLoopFlag != 0) { break; }
      }


      // Copies the text after the last match.
      matcher.appendTail(result);

      return result.toString();
    }
    catch (IndexOutOfBoundsException ignore) {}

    // Any IndexOutOfBoundsException during substitution yields an empty string rather than partial
    // text.
    return "";
  }

  public boolean isValidKmlFile(byte[] bytes)
  {
    if (bytes == null) return false;
    // Inputs shorter than 12 bytes are rejected before scanning.
    if (bytes.length < 12) return false;
    String xml = "<?xml";
    char[] chars = { xml.charAt(0), xml.charAt(1), xml.charAt(2), xml.charAt(3), xml.charAt(4) };

    // Scans every offset up to length-6 for the five XML declaration bytes, so the marker need not
    // be at the start but must have at least one byte after it. Each byte is compared with the
    // char code, so only an ASCII encoding matches.
    for (int i = 0; i < bytes.length - 5; i++)
    {
      if ((bytes[i] == chars[0]) &&
          (bytes[(i + 1)] == chars[1]) &&
          (bytes[(i + 2)] == chars[2]) &&
          (bytes[(i + 3)] == chars[3]) && (bytes[(i + 4)] == chars[4]))
      {
        return true;
      }
      if (skipLoopFlag != 0) { break; }
    }
    return false;
  }

  public XY createXY(Attributes attributes)
  {
    XY vector = new XY();

    // Bad numbers throw NumberFormatException to the caller, because only unit parsing is guarded.
    String x = attributes.getValue("");
    if (x != null) {
      vector.setX(Double.parseDouble(x));
    }
    String xUnits = attributes.getValue(stringTable[8]);
    if (xUnits != null) try
    {
      // An unknown unit name falls back to pixels; a missing one leaves the XY default.
      vector.setXUnits(UnitsEnum.valueOf(xUnits));
    }
    catch (IllegalArgumentException ignore) {
      vector.setXUnits(UnitsEnum.pixels);
    }
    String y = attributes.getValue("");
    if (y != null) {
      vector.setY(Double.parseDouble(y));
    }
    String yUnits = attributes.getValue(stringTable[7]);
    if (yUnits != null) try
    {
      vector.setYUnits(UnitsEnum.valueOf(yUnits));
    }
    catch (IllegalArgumentException e) {
      vector.setYUnits(UnitsEnum.pixels);
    }

    return vector;
  }

  public Date parseDate(String value)
  {
    // New formatters are built on every call, so no SimpleDateFormat, which is not thread-safe, is
    // shared between threads.
    SimpleDateFormat sdfMonth4 = new SimpleDateFormat(stringTable[16]);

    SimpleDateFormat sdfMonth = new SimpleDateFormat(stringTable[10]);
    SimpleDateFormat sdfDay = new SimpleDateFormat(stringTable[12]);
    SimpleDateFormat sdfSecond = new SimpleDateFormat(stringTable[9]);
    SimpleDateFormat sdfMsecZulu = new SimpleDateFormat(stringTable[18]);
    SimpleDateFormat sdfMsec = new SimpleDateFormat(stringTable[14]);
    SimpleDateFormat sdfMsecDstZulu = new SimpleDateFormat(stringTable[15]);

    SimpleDateFormat format = null;
    // The pattern is chosen by string length alone; a null value throws, and lengths not listed
    // use the same pattern as length 20.
    switch (value.length())
    {
    case 4: 
      format = sdfMonth4;
      break;
    case 7: 
      format = sdfMonth;
      break;
    case 10: 
      format = sdfDay;
      break;
    case 19:
      format = sdfSecond;
      break;
    case 20: 
      format = sdfMsecZulu;
      value = value.replaceFirst("", stringTable[11]);
      break;
    case 21: 
    case 22: 
    case 23: 
      format = sdfMsec;
      break;
    case 29: 
      format = sdfMsecDstZulu;
      // For length 29, table text is inserted after character 23; for length 25 it is inserted
      // after character 19, so the rewritten value fits the chosen pattern.
      value = value.substring(0, 23) + stringTable[17] + value.substring(23);
      break;
    case 25: 
      format = sdfMsecZulu;
      value = value.substring(0, 19) + stringTable[13] + value.substring(19);
      break;
    default: 
      format = sdfMsecZulu;
    }

    try
    {
      return format.parse(value);
    }
    catch (ParseException ignore) {}

    // Returns null when parsing fails.
    return null;
  }

  public String guessUrl(String baseUrl, String value)
  {
    // A null baseUrl leaves value unchanged; otherwise a value without the delimiter may be
    // prefixed with baseUrl up to and including its last delimiter.
    if (baseUrl != null) {
      int lastSlash = -1;
      if ((lastSlash = value.indexOf("")) == -1) {
        if ((lastSlash = baseUrl.lastIndexOf("")) != -1) {
          value = baseUrl.substring(0, lastSlash + 1) + value;
        }
      }
    }
    return value;
  }

  /**
   * Returns the styleUrl of the first pair whose state matches, without its leading prefix
   * character. A pair with a null URL is skipped, and the result is null when nothing matches.
   */
  public String getStyleNameFromStyleMap(StyleMap style, StyleStateEnum styleState)
  {
    if (style != null)
    {
      List<Pair> pairs = style.getPairs();
      if (pairs != null) {
        for (Pair pair : pairs)
        {
          StyleStateEnum key = pair.getKey();
          if ((key != null) && (key == styleState))
          {
            String styleUrl = pair.getStyleUrl();
            if (styleUrl != null) {
              if (styleUrl.startsWith("")) styleUrl = styleUrl.substring(1);
              return styleUrl;
            }

          }

          if (skipLoopFlag != 0) { break; }
        }
      }
    }
    return null;
  }

  public int[] printHrefAndImageData(JSONWriter gen, KmlService service, String href, String jsonHref, boolean forceImageData, byte[] altBytes, Icon icon) {
    int[] imageSize = { 0, 0 };
    byte[] bytes = null;

    // An empty or null href is replaced by a table entry, and altBytes become the provisional
    // image.
    if ((href == null) || (href.isEmpty())) {
      href = stringTable[1];
      bytes = altBytes;
    }

    String servletUrl = service.getDocUrl();

    // The key is built before the timeout check, so a URL can be written even when no download is
    // tried.
    String id = service.getCache().createKey(servletUrl + href);
    if (!service.isTimeOut()) {
      bytes = service.getCache().getObject(id);

      // The network is used only on a cache miss or when the cache asks for a refresh. The cache
      // stores already cropped bytes, so a cache hit is not cropped again.
      if ((bytes == null) || (service.getCache().getRefresh()))
      {
        bytes = downloadImage(service, href, service.getConnectionTimeOut());
        if (bytes == null) {
          String defaultLibUrl = service.getImageLibraryUrl();
          // When the download fails and href ends with the table suffix, a fixed image from the
          // library URL is tried instead.
          if ((defaultLibUrl != null) && (!defaultLibUrl.isEmpty()) && 
            (href.toLowerCase().endsWith(stringTable[3]))) {
            bytes = downloadImage(service, defaultLibUrl + stringTable[4], service.getConnectionTimeOut());
          }

        }

        if (icon != null) {
          double x = icon.getX();
          double y = icon.getY();
          double w = icon.getW();
          double h = icon.getH();
          // Cropping is skipped only when both w and h are -1.
          if ((w != -1) || (h != -1))
          {
            bytes = cropImage(bytes, (int)x, (int)y, (int)w, (int)h);
          }
        }
        if (bytes != null) {
          service.getCache().putObject(id, bytes);
          if (skipLoopFlag != 0) Node.sharedFlag = !Node.sharedFlag;
        }
        // After a failed download, altBytes take the place of the image.
        if ((bytes == null) || (skipLoopFlag != 0)) bytes = altBytes; 
      }
    } else { bytes = altBytes; }

    // Unusable bytes give {0, 0}.
    imageSize = getPictureSizes(bytes);

    gen.key(jsonHref);
    // Hrefs with the table prefix are written as they are; others are written as servlet URL,
    // separator and cache key.
    if (href.startsWith(stringTable[6])) gen.value(href);
    if (!href.startsWith(stringTable[6]) || (skipLoopFlag != 0))
    {
      gen.value(id != null ? service.getCache().getServletUrl() + stringTable[5] + id : null);
    }
    // The base64 image is written under a second key only when forceImageData is set, and is null
    // when there are no bytes.
    if (forceImageData)
    {
      gen.key(stringTable[2]);
      gen.value(bytes != null ? new String(new Base64().encode(bytes)) : null);
    }

    return imageSize;
  }

  /**
   * Bytes are kept only if they decode to an image with non-zero width and height. Otherwise href
   * is tried relative to the document URL's directory, then as a file name under the image library
   * URL. Each attempt has the full timeout, and the result is null when all three fail.
   */
  public byte[] downloadImage(KmlService service, String href, long timeout)
  {
    Downloader downloader = new Downloader();
    byte[] imageByteArray = downloader.urlToByteArray(href, timeout);

    int[] imageSize = getPictureSizes(imageByteArray);
    if ((imageSize[0] == 0) || (imageSize[1] == 0)) {
      String servletUrl = service.getDocUrl();
      if ((servletUrl != null) && (href != null)) {
        int indexOfSlash = servletUrl.lastIndexOf("");
        if (indexOfSlash != -1) {
          servletUrl = servletUrl.substring(0, indexOfSlash + 1) + href;
          imageByteArray = downloader.urlToByteArray(servletUrl, timeout);
          imageSize = getPictureSizes(imageByteArray);

          if ((imageSize[0] != 0) && (imageSize[1] != 0)) { return imageByteArray;
          }
        }
      }
      String libUrl = service.getImageLibraryUrl();
      if ((libUrl != null) && 
        (href != null)) {
        int indexOfSlash = href.lastIndexOf("");
        if (indexOfSlash != -1) {
          if (!libUrl.endsWith("")) libUrl = libUrl + "";
          libUrl = libUrl + href.substring(indexOfSlash + 1);
          imageByteArray = downloader.urlToByteArray(libUrl, timeout);
          imageSize = getPictureSizes(imageByteArray);
          if ((imageSize[0] != 0) && (imageSize[1] != 0)) { return imageByteArray;
          }
        }
      }

      imageByteArray = null;
    }

    return imageByteArray;
  }

  public int[] getPictureSizes(byte[] imageByteArray)
  {
    int[] result = new int[2];
    result[0] = 0;
    result[1] = 0;
    // Returns {0, 0} for null input. ImageIO.read returns null for unsupported formats, and the
    // NullPointerException that follows is caught, so those also give {0, 0}.
    if (imageByteArray == null) return result;
    ByteArrayInputStream bais = null;
    BufferedInputStream bis = null;
    try
    {
      bais = new ByteArrayInputStream(imageByteArray);
      bis = new BufferedInputStream(bais);
      BufferedImage bimg = ImageIO.read(bis);
      result[0] = bimg.getWidth();
      result[1] = bimg.getHeight();
    }
    catch (IOException e) {}
    catch (NullPointerException e)
    {
    }
    finally
    {
      try
      {
        if (bis != null) bis.close();
        if (bais != null) bais.close();
      }
      catch (IOException e)
      {
        // ignore
      }
    }
    return result;
  }

  private byte[] cropImage(byte[] imageByteArray, int startX, int startY, int w, int h)
  {
    byte[] cImageByteArray = null;
    try
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      ImageOutputStream ios = ImageIO.createImageOutputStream(os);
      try
      {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(imageByteArray));

        int oh = src.getHeight();
        // Image type 2 is TYPE_INT_ARGB, which keeps transparency.
        BufferedImage dest = new BufferedImage(w, h, 2);
        Graphics2D g = dest.createGraphics();
        g.setRenderingHint(
          RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_OFF);
        // Both the destination and source y ranges are reversed, so the two flips cancel and the
        // copy stays upright while startY is measured from the image bottom. With height 64,
        // startY 0 and h 32, source rows 32 to 64, the bottom half, are copied.
        g.drawImage(src, 0, h, w, 0, startX, oh - startY, startX + w, oh - (startY + h), null);

        g.dispose();
        ImageIO.write(dest, stringTable[0], ios);
        cImageByteArray = os.toByteArray();
      }
      finally
      {
        if (ios != null) ios.close();
        if (os != null) os.close();
      }
    }
    catch (IOException e)
    {
    }
    // Null when writing fails with an IOException.
    return cImageByteArray;
  }

  public String substUrlsToCachedUrls(KmlService service, String value)
  {
    if (value == null) return null;

    String REGEX = stringTable[21];
    // Flag 2 is Pattern.CASE_INSENSITIVE.
    Pattern p = Pattern.compile(REGEX, 2);

    Matcher m = p.matcher(value);
    StringBuffer result = new StringBuffer();

    for (boolean found = m.find(); 
         found; 
         found = m.find())
    {
      String replacement = "";
      String match = m.group();
      // The quote character sits at index 4 of each match and the URL runs from index 5 to the
      // closing quote.
      String id = match.substring(5, match.length() - 1);
      String key = service.getCache().createKey(service.getDocUrl() + id);
      Character quote = Character.valueOf(match.charAt(4));
      String cachedUrl = null;

      // A cached object turns the URL into a servlet link under the same key that
      // printHrefAndImageData uses; otherwise the original URL is kept, re-quoted with the same
      // quote character.
      if ((service.getCache().getObject(key) != null) && (skipLoopFlag == 0))
        cachedUrl = quote + service.getCache().getServletUrl() + stringTable[5] + key;
      else {
        cachedUrl = quote + id;
      }
      cachedUrl = cachedUrl + quote;
      replacement = stringTable[22] + cachedUrl;

      m.appendReplacement(result, replacement);

      if (skipLoopFlag != 0) { break; }
    }

    m.appendTail(result);

    return result.toString();
  }

  /**
   * Each thread gets its own counter, starting at 1 on first use.
   */
  private static final ThreadLocal<AtomicInteger> idCounter = new ThreadLocal<AtomicInteger>()
  {
    @Override
    protected AtomicInteger initialValue()
    {
      return new AtomicInteger(1);
    }
  };
}
