package com.esri.gw.tools.kml;

import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.node.DataNode;
import com.esri.gw.tools.kml.node.ExtendedDataNode;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class Utils {

    private long idCount;

    private static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // each character is XOR-ed with a repeating five-value key
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            STRINGS[n] = new String(chars).intern();
        }
    }

    public Utils() {
        idCount = 1;
    }

    public void setIdCount(int count) {
        idCount = count;
    }

    public String generateId() {
        String id = String.valueOf(idCount++);
        return id;
    }

    /**
     * Determines the direction of the polygon's rings
     *
     * @param line the ring to check
     * @return true if the line is clockwise
     */
    public boolean isClockwise(Line line) {
        double sum = 0.0;
        if (line != null) {
            List<PointNode> points = line.getPoints();
            if (points != null) {
                int n = points.size();

                for (int i = 0; i < n; i++) {
                    PointNode p0 = points.get(i);
                    PointNode p1 = points.get((i + 1) % n);

                    sum += p0.getX() * p1.getY() - p1.getX() * p0.getY();
                    if (Utils.stopFlag) {
                        break;
                    }
                }
            }
        }

        if (sum / 2.0 <= 0.0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Checks if a folder id should be added
     *
     * @param foldersToAdd String with numbers corresponding to the folders to
     * add (e.g. "123" means add folders 1, 2 and 3)
     * @param id id of current folder when iterating
     * @return boolean indicating if id is in the list
     */
    public boolean isInList(String foldersToAdd, int id) {
        if (foldersToAdd.isEmpty()) {
            return true;
        } else {
            String[] folders = foldersToAdd.split("");
            for (String folder : folders) {
                int folderId = Integer.parseInt(folder);
                if (folderId == id) {
                    return true;
                }
                if (Utils.stopFlag) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a binary stream of at least 12 bytes contains the "<kml"
     * sequence
     *
     * @param bytes the bytes to check
     * @return true if bytes indicate are from a valid KML file
     */
    public boolean isValidKmlFile(byte[] bytes) {
        if (bytes == null) {
            return false;
        }

        if (bytes.length < 12) {
            return false;
        }
        
        for (int i=0; i< bytes.length - 4; i++) {
            if ((bytes[i] == (byte)'<')
                    && (bytes[i+1] == (byte)'k')
                    && (bytes[i+2] == (byte)'m')
                    && (bytes[i+3] == (byte)'l')) {
                return true;
            }     
            if (stopFlag) {
                break;
            }
        }
          
        return false;
    }

    /**
     * Parsing a string to double Returns 0 if string is no double
     *
     * @param s the string to parse
     * @return double value of the string
     */
    public double parseDouble(String s) {
        double d = 0.0;
        try {
            d = Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {

        }
        return d;
    }

    /**
     * Replaces attribute placeholder with real values of attributes
     *
     * @param schemas the schemas of the document
     * @param extendedDataNode the extended data holding the values
     * @param totalPairs attribute names and values of the placemark
     * @param text the text where attribute placeholder will be replaced
     * @return the text with value substitutions made
     */
    public String replaceExtendedData(List<SchemaNode> schemas, ExtendedDataNode extendedDataNode, Map<String, String> totalPairs, String text) {
        if (text != null) { 
            try {
            String pattern = STRINGS[14];
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(text);
            StringBuffer sb = new StringBuffer();

            String key;
            String attrname;
            String criteria;

            boolean matchExists = m.find();

            while (matchExists) {
                String group = m.group();

                attrname = "";
                criteria = "";

                int pos = group.indexOf("");
                if (pos != -1) {
                    attrname = group.substring(2, pos);
                    criteria = group.substring(pos + 1, group.length() - 1);
                    if (Utils.stopFlag) {
                        attrname = group.substring(2, group.length() - 1);
                    }              
                } else {
                    attrname = group.substring(2, group.length() - 1);
                }

                boolean processed = false;

                // 1. extract from the SchemaData
                if (null != schemas && null != extendedDataNode) {
                    for (SchemaNode schema : schemas) {
                        if (schema.getSchemaName().equals(attrname)) {
                            String id = schema.getId();

                            List<SchemaDataNode> schemaDataList = extendedDataNode.getSchemaDatas();
                            if (null != id && null != schemaDataList) {
                                for (SchemaDataNode schemaData : schemaDataList) {

                                    if (id.equals(schemaData.getSchemaUrl())) {
                                        String value = schemaData.getSimpleDataValueByName(criteria);
                                        if (value == null) {
                                            value = "";
                                        }
                                        m.appendReplacement(sb, "");
                                        sb.append(value);
                                        processed = true;
                                    }
                                    if (Utils.stopFlag) {
                                        break;
                                    }
                                }
                            }
                            // only the first schema with a matching name is used
                            break;
                        }
                        if (Utils.stopFlag) {
                            break;
                        }
                    }
                }

                // 2. extract from Data
                if (null != extendedDataNode) {
                    List<DataNode> dataList = extendedDataNode.getDatas();
                    if (null != dataList) {
                        for (DataNode dataNode : dataList) {
                            if (attrname.equals(dataNode.getName())) {
                                if (criteria.equalsIgnoreCase(STRINGS[15])) {
                                    String dName = dataNode.getDisplayName();
                                    if (dName == null || dName.isEmpty()) {
                                        dName = dataNode.getName();
                                    }
                                    if (dName == null) {
                                        dName = "";
                                    }
                                    m.appendReplacement(sb, "");
                                    sb.append(dName);
                                    processed = true;
                                } else if (criteria.equals("")) {
                                    String value = dataNode.getValue();
                                    if (value == null) {
                                        value = "";
                                    }
                                    m.appendReplacement(sb, "");
                                    sb.append(value);
                                    processed = true;
                                }
                            }
                            if (Utils.stopFlag) {
                                break;
                            }
                        }
                    }
                }

                // 3. extract from attributes of Placemarks
                if (!processed && totalPairs != null) {
                    Object[] keys = totalPairs.keySet().toArray();
                    for (Object keyObject : keys) {
                        key = (String) keyObject;

                        if (key.equalsIgnoreCase(attrname)) {
                            String value = totalPairs.get(key);
                            if (value == null) {
                                value = "";
                            }
                            m.appendReplacement(sb, "");
                            sb.append(value);
                            processed = true;
                        }

                        if (Utils.stopFlag) {
                            break;
                        }
                    }
                }

                if (!processed) {
                    // nothing found. add an empty string instead
                    m.appendReplacement(sb, "");
                }

                // Check for more matches
                matchExists = m.find();
                if (Utils.stopFlag) {
                    break;
                }
            }
            m.appendTail(sb);
            return sb.toString();
            } catch (IndexOutOfBoundsException e) {
                return "";
            }
        }   
        return null;
    }
   

    /**
     * Instantiates a XY object from string values
     *
     * @param attributes the attributes holding the values and units
     * @return XY object with x and y values from string
     */
    public XY createXY(Attributes attributes) {
        XY xy = new XY();

        String v = attributes.getValue("");
        if (v != null) {
            xy.setX(Double.parseDouble(v));
        }
        v = attributes.getValue(STRINGS[19]);
        if (v != null) {
            try {
                xy.setXUnits(UnitsEnum.valueOf(v));
            } catch (IllegalArgumentException e) {
                xy.setXUnits(UnitsEnum.pixels);
            }
        }
        v = attributes.getValue("");
        if (v != null) {
            xy.setY(Double.parseDouble(v));
        }
        v = attributes.getValue(STRINGS[18]);
        if (v != null) {
            try {
                xy.setYUnits(UnitsEnum.valueOf(v));
            } catch (IllegalArgumentException e) {
                xy.setYUnits(UnitsEnum.pixels);
            }
        }

        return xy;
    }

    /**
     * Parses date strings, choosing the format by the length of the string
     *
     * @param dateString the string to parse
     * @return date as a Date object, or null if it cannot be parsed
     */
    public Date parseDate(String dateString) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(STRINGS[9]);
        SimpleDateFormat sdf2 = new SimpleDateFormat(STRINGS[6]);
        SimpleDateFormat sdf3 = new SimpleDateFormat(STRINGS[1]);
        SimpleDateFormat sdf4 = new SimpleDateFormat(STRINGS[4]);
        SimpleDateFormat sdf5 = new SimpleDateFormat(STRINGS[0]);
        SimpleDateFormat sdf6 = new SimpleDateFormat(STRINGS[5]);
        SimpleDateFormat sdf7 = new SimpleDateFormat(STRINGS[8]);
        SimpleDateFormat sdf;

        switch (dateString.length()) {
            case 4: {
                sdf = sdf1;
                break;
            }
            case 7: {
                sdf = sdf2;
                break;
            }
            case 10: {
                sdf = sdf3;
                break;
            }
            case 19: {
                sdf = sdf4;
                break;
            }
            case 20: {
                sdf = sdf5;
                dateString = dateString.replaceFirst("", STRINGS[2]);
                break;
            }
            case 21:
            case 22:
            case 23: {
                sdf = sdf6;
                break;
            }
            case 25: {
                sdf = sdf5;
                dateString = dateString.substring(0, 19) + STRINGS[7] + dateString.substring(19);
                break;
            }
            case 29: {
                sdf = sdf7;
                dateString = dateString.substring(0, 23) + STRINGS[3] + dateString.substring(23);
                break;
            }
            default: {
                sdf = sdf5;
                break;
            }
        }
        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Guesses the URL of a icon/image from the KML file's/hyperlink URL and the
     * name of the icon/image
     *
     * @param docUrl the URL of the document
     * @param hrefName the name of the icon/image
     * @return guessed URL
     */
    public String guessUrl(String docUrl, String hrefName) {
        String result = hrefName;
        if (docUrl != null) {
            if (hrefName.indexOf("") == -1) {
                int pos = docUrl.lastIndexOf("");
                if (pos != -1) {
                    result = docUrl.substring(0, pos + 1) + hrefName;
                }
            }
        }
        return result;
    }

   

    /**
     * Extract style name from style map
     *
     * @param styleMap the style map to search
     * @param state the state whose style is wanted
     * @return returns the name of a style linked by a style map
     */
    public String getStyleNameFromStyleMap(StyleMap styleMap, StyleStateEnum state) {
        if (styleMap != null) {
            List<Pair> pairs = styleMap.getPairs();
            if (pairs != null) {
                for (Pair pair : pairs) {
                    StyleStateEnum key = pair.getKey();
                    if (key != null) {
                        if (key == state) {
                            String styleUrl = pair.getStyleUrl();
                            if (styleUrl != null) {
                                if (styleUrl.startsWith("")) {
                                    return styleUrl.substring(1);
                                } else {
                                    return styleUrl;
                                }
                            }
                        }
                    }
                    if (Utils.stopFlag) {
                        break;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Prints the cached URL of the image into the JSON-Writer
     *
     * @param generator the writer to print to
     * @param kmlService the service holding the document URL and cache
     * @param docUrl the URL of the image
     * @param hrefName the key to print
     * @param createImageData not used
     * @param notFoundBytes not used
     * @param icon not used
     * @return return a integer array with width and height of the image
     *
     */
    public int[] printHrefAndImageData(JSONWriter generator,
            KmlService kmlService,
            String docUrl,
            String hrefName,
            boolean createImageData,
            byte[] notFoundBytes,
            Icon icon) {

        int[] widthHeight = new int[]{32, 32};

        if ((docUrl == null) || (docUrl.isEmpty())) {
            generator.key(hrefName);
            generator.value("");
            return widthHeight;
        }


        String currentUrl = kmlService.getDocUrl();
        String urlKey = kmlService.getCache().createKey(currentUrl + docUrl);

        generator.key(hrefName);
        if (docUrl.startsWith(STRINGS[16])) {

            String iLibUrl = kmlService.getImageLibraryUrl();

            if (iLibUrl != null && !iLibUrl.isEmpty()) {
                int pos = docUrl.lastIndexOf("");
                if (pos != -1) {
                    String s = docUrl.substring(pos + 1);
                    docUrl = iLibUrl + s;
                }
            }
            generator.value(docUrl);
            return widthHeight;
        }

        String cachedUrl = null;
        if (urlKey != null) {
            cachedUrl = kmlService.getCache().getServletUrl() + STRINGS[17] + urlKey;
        }
        generator.value(cachedUrl);

        return widthHeight;
    }

    /**
     * Modifies picture links to cached URLs
     *
     * @param kmlService the service holding the document URL and cache
     * @param text the text with picture links
     * @return the text with the links replaced, or null if text is null
     */
    public String substUrlsToCachedUrls(KmlService kmlService, String text) {
        if (text != null) {
            String pattern = STRINGS[10];
            Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

            Matcher m = r.matcher(text);
            StringBuffer sb = new StringBuffer();
            boolean matchExists = m.find();

            while (matchExists) {
                String group = m.group();

                String sUrl = group.substring(5, group.length() - 1);
                String objectKey = kmlService.getCache().createKey(kmlService.getDocUrl() + sUrl);
                boolean exists = false;
                Object o = kmlService.getCache().getObject(objectKey);
                if (o != null) {
                    exists = true;
                }
                Character quot = group.charAt(4);
                String replaceUrl = "";
                if (exists) {
                    replaceUrl = STRINGS[12] + quot + kmlService.getCache().getServletUrl() + STRINGS[13] + objectKey + quot;
                } else {
                    replaceUrl = STRINGS[11] + quot + sUrl + quot;
                }

                m.appendReplacement(sb, replaceUrl);

                // Check for more matches
                matchExists = m.find();
                if (Utils.stopFlag) {
                    break;
                }

            }
            m.appendTail(sb);
            String result = sb.toString();
            return result;
        }
        return null;
    }

    public static boolean stopFlag = false;
}
