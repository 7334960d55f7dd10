/*
 * Helper routines for a WFS client. They flatten multi-line text, pull numeric spatial reference
 * ids out of CRS links, srsName strings and DOM attributes, and decide from a server string, an
 * axis string and a wkid whether coordinate axes are swapped. They also map geometry and attribute
 * type enums to and from strings, rewrite namespace URIs and prefixes against a DOM element, and
 * write success or error objects through a JSONWriter. Most string constants the methods compare
 * against or emit come from decodeString, which unmasks one entry of the static strings table on
 * first use and caches it in decodedStrings. The static initializer fills strings when the class
 * is initialized, so the table is ready before any method runs. isReverse depends on
 * isInWkidRanges and the mutable wkidRanges field; the other methods keep no state of their own.
 */
package com.esri.gw.tools.wfs;

import com.esri.gw.util.json.JSONWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Collection of utility methods for WFS
 *
 */
public class WfsUtils {

    /**
     * Ranges of wkid to be flipped
     */
    int[][] wkidRanges = {};

    /**
     * Converts new lines to spaces
     */
    public String lineupString(String string) {
        // Null and empty input are returned as given, so a null never reaches charAt.
        if (string == null || string.isEmpty()) {
            return string;
        }
        // Copies character by character and only '\n' becomes a space, so the length never
        // changes; a Windows line end such as "a\r\nb" comes out as "a\r b" with the carriage
        // return kept.
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < string.length(); i++) {
            char s = string.charAt(i);
            if (s == '\n') {
                s = ' ';
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Detects which features axis need to be flipped
     */
    public boolean isReverse(int wkid, String axis, String server) {
        // Starts from the wkid-range result, and each server branch below then keeps it, inverts
        // it or returns early. Neither server nor axis may be null, because equalsIgnoreCase is
        // called on both (axis inside isInWkidRanges).
        boolean reverse = this.isInWkidRanges(wkid, axis);

        // Servers are matched case-insensitively against decoded names and the first match wins; a
        // server matching none of them leaves reverse exactly as isInWkidRanges set it.
        if (server.equalsIgnoreCase(decodeString(-13084, 17360))) {
            //do nothing
        } else if (server.equalsIgnoreCase(decodeString(-13087, -25405))) {
            // For this server the range result is inverted for every axis: a wkid inside a range
            // gives false and one outside gives true.
            reverse = !reverse;
        } else if (server.equalsIgnoreCase(decodeString(-13069, -1130))) {
            //do nothing
        } else if (server.equalsIgnoreCase(decodeString(-13064, 15253))) {
            //do nothing
        } else if (server.equalsIgnoreCase(decodeString(-13086, 16459))) {
            // Same inversion as the second branch, for another server name.
            reverse = !reverse;
        } else if (server.equalsIgnoreCase(decodeString(-13076, -20236))) {
            // Whatever the axis, this server leaves reverse as the range check set it; the early
            // return and the final return give the same value.
            if (axis.equalsIgnoreCase(decodeString(-13068, -5184))) {
                //do nothing
                return reverse;
            }
        } else if (server.equalsIgnoreCase(decodeString(-13079, 25067))) {
            // Uses the same id and seed as the last server check in isReverseInBBox, so both
            // methods compare against the same cached string; here only the matching axis inverts
            // the range result and other axes keep it.
            if (axis.equalsIgnoreCase(decodeString(-13104, -26788))) {
                return !reverse;
            }
        }
        return reverse;
    }

    /**
     * Detects if features axis need to be flipped
     */
    public boolean isReverseInBBox(int wkid, String axis, String server) {
        // Unlike isReverse, the wkid is not consulted and the default is no flip; only the first
        // server name, or one axis value for the last server, produces true.
        boolean reverse = false;
        if (server.equalsIgnoreCase(decodeString(-13081, -6032))) {
            reverse = true;
        } else if (server.equalsIgnoreCase(decodeString(-13078, -30562))) {
            reverse = false;
        } else if (server.equalsIgnoreCase(decodeString(-13100, -25338))) {
            reverse = false;
        } else if (server.equalsIgnoreCase(decodeString(-13089, 15054))) {
            reverse = false;
        } else if (server.equalsIgnoreCase(decodeString(-13085, -12634))) {
            reverse = false;
        } else if (server.equalsIgnoreCase(decodeString(-13079, 25067))) {
            // This axis id and seed are the ones isInWkidRanges excludes; reverse is still false
            // at this point, so the early return yields false.
            if (axis.equalsIgnoreCase(decodeString(-13063, -12956))) {
                return reverse;
            }
            // Any axis other than the two checked here falls through and also gets false.
            if (axis.equalsIgnoreCase(decodeString(-13083, 20300))) {
                return true;
            }
        }
        return reverse;
    }

    /**
     * Checks if provided wkid is in the range
     */
    private boolean isInWkidRanges(int wkid, String axis) {
        // Each row of wkidRanges is an inclusive [low, high] pair and needs at least two entries;
        // with the field's initial empty array the loop never runs and the result is false unless
        // other code fills the field. For example a row {100, 200} matches wkids 100, 150 and 200
        // but not 201.
        boolean in = false;
        for (int i = 0; i < wkidRanges.length; i++) {
            // The scan continues after a hit; overlapping rows change nothing because in only
            // moves from false to true inside the loop.
            if (wkid >= wkidRanges[i][0] && wkid <= wkidRanges[i][1]) {
                in = true;
            }
        }
        // Applied after the scan, so this axis value overrides any range match and forces false.
        if (axis.equalsIgnoreCase(decodeString(-13063, -12956))) {
            in = false;
        }
        return in;
    }

    /**
     * Reads wkid from CRSlink value
     */
    public int readWkid(String crsLink) {
        // A null link gives -1 without any parsing.
        if (crsLink != null) {
            String wkidSt = "";
            int index = crsLink.lastIndexOf("");
            if (index != -1) {
                // Only NumberFormatException is caught, so a non-numeric tail gives -1 while any
                // other runtime exception reaches the caller.
                try {
                    wkidSt = crsLink.substring(index + 1);
                    return Integer.parseInt(wkidSt);
                } catch (NumberFormatException ex) {
                }
            }
        }
        return -1;
    }

    /**
     * Reads wkid from srsName
     */
    public int readWkidFromSrsName(String srsName) {
        try {
            // Parses whatever follows the last colon; with no colon lastIndexOf gives -1, so the
            // whole string is parsed. "EPSG:4326" and "urn:ogc:def:crs:EPSG::4326" both give 4326,
            // "4326" gives 4326, and "EPSG:" gives -1 through NumberFormatException.
            return Integer.parseInt(srsName.substring(srsName.lastIndexOf(':') + 1));
        } catch (NumberFormatException ex) {
            return -1;
        }catch (NullPointerException ex) {
            return -1;
        }
    }

    /**
     * Reads wkid from srsName
     */
    public int readWkidFromNode(Node node) {
        try{
            // The attribute is looked up with a null namespace URI, meaning an unqualified
            // attribute. A null node, or a node whose getAttributes() is null as DOM returns for
            // non-element nodes, raises NullPointerException and so yields -1.
            Node srsNameNode = node.getAttributes().getNamedItemNS(null, decodeString(-13097, 26053));
            String srsName = "";
            // A missing attribute keeps the initial srsName instead of failing at this point.
            if (srsNameNode != null) {
                srsName = srsNameNode.getNodeValue();
            }
            return Integer.parseInt(srsName.substring(srsName.lastIndexOf("") + 1));
        } catch (NumberFormatException ex) {
            return -1;
        }catch (NullPointerException ex) {
            return -1;
        }
    }


    /**
     * Searches the provided Element for namespaces and maps them with the prefix
     *
     */
    public String replaceNameSpacesForPrefix(String original, Element serviceElement) {
        // The pattern is compiled on each call; each match is treated as a namespace token with
        // one leading and two trailing characters around the URI.
        final Pattern nsregexp = Pattern.compile(decodeString(-13062, -7109));
        Matcher m = nsregexp.matcher(original);
        // appendReplacement copies the text between matches into this buffer and appendTail copies
        // what follows the last match, so text outside matches is kept unchanged.
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String namespace = m.group();
            // substring(1, length - 2) drops the first character and the last two, so a match must
            // be at least three characters long; a 12-character match passes its characters 1 to 9
            // to lookupPrefix. quoteReplacement stops any $ or \ in the result from being read as
            // a group reference.
            m.appendReplacement(result, Matcher.quoteReplacement(serviceElement.lookupPrefix(namespace.substring(1, namespace.length() - 2)) + ""));
        }
        // Copies the text after the last match; without this call the tail of original would be
        // lost.
        m.appendTail(result);
        return result.toString();
    }

    /**
     * Searches the provided Element for prefixes and maps them with the namespace
     *
     */
    public String replacePrefixForNameSpaces(String original, Element serviceElement) {
        // Reverse direction of replaceNameSpacesForPrefix: each match is treated as a prefix
        // followed by one separator character.
        final Pattern nsregexp = Pattern.compile(decodeString(-13103, -29512));
        Matcher m = nsregexp.matcher(original);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String prefix = m.group();
            // The last character of the match is dropped before lookupNamespaceURI, so a
            // 4-character match looks up its first three characters; the decoded suffix then
            // follows the URI, and quoteReplacement keeps $ and \ literal.
            m.appendReplacement(result, Matcher.quoteReplacement((serviceElement.lookupNamespaceURI(prefix.substring(0, prefix.length() - 1)) + "") + decodeString(-13099, -27372)));
        }
        // Keeps the text after the last match.
        m.appendTail(result);
        return result.toString();
    }

    /**
     * Converts EsriFeatureTypeEnum to string
     */
    public String convertEsriGeometryTypeToString(EsriFeatureTypeEnum geometryType) {
        // Switching on a null geometryType throws NullPointerException. The unknown case and the
        // fallback after the switch return the same decoded name.
        switch (geometryType) {
            case esriGeometryPoint:
                return decodeString(-13095, -13629);
            case esriGeometryMultipoint:
                return decodeString(-13098, -11599);
            case esriGeometryPolyline:
                return decodeString(-13090, -22943);
            case esriGeometryPolygon:
                return decodeString(-13074, -24374);
            case esriGeometryUnknown:
                return decodeString(-13059, 13320);
            case esriMutliGeometry:
                return decodeString(-13073, -3011);
        }
        // Needed because the switch has no default; it also serves any constant not listed above.
        return decodeString(-13059, 13320);
    }

    /**
     * Converts string to EsriFeatureTypeEnum
     */
    public EsriFeatureTypeEnum convertStringToEsriGeometryType(String geometryType) {
        // Comparison is case-insensitive and a null argument throws NullPointerException; a string
        // matching none of the five names maps to esriGeometryUnknown instead of failing.
        if (geometryType.equalsIgnoreCase(decodeString(-13072, -15477))) {
            return EsriFeatureTypeEnum.esriGeometryPoint;
        } else if (geometryType.equalsIgnoreCase(decodeString(-13082, 23566))) {
            return EsriFeatureTypeEnum.esriGeometryMultipoint;
        } else if (geometryType.equalsIgnoreCase(decodeString(-13102, -10903))) {
            return EsriFeatureTypeEnum.esriGeometryPolyline;
        } else if (geometryType.equalsIgnoreCase(decodeString(-13060, -10899))) {
            return EsriFeatureTypeEnum.esriGeometryPolygon;
        } else if (geometryType.equalsIgnoreCase(decodeString(-13088, -15786))) {
            return EsriFeatureTypeEnum.esriMutliGeometry;
        } else {
            return EsriFeatureTypeEnum.esriGeometryUnknown;
        }
    }

    /**
     * Converts WfsTypeEnum to string
     *
     * @return the esri field type
     */
    public String wfsAttributeTypeToEsriFieldType(WfsTypeEnum type) {
        // Only four constants get their own decoded name: attrInt, attrShort, attrDouble and
        // esriFieldTypeOID. Every other listed constant, attrDecimal and attrLong included, and
        // the default return the one value shared at id -13061 with seed -32402. A null type
        // throws NullPointerException.
        switch (type) {
            case attrInt:
                return decodeString(-13067, 15684);
            case attrDecimal:
                return decodeString(-13061, -32402);
            case attrShort:
                return decodeString(-13101, -9851);
            case attrLong:
                return decodeString(-13061, -32402);
            case attrAnyURI:
                return decodeString(-13061, -32402);
            // attrDateTime has no body of its own and falls through to attrDate.
            case attrDateTime:
            case attrDate:
                return decodeString(-13061, -32402);
            case attrDouble:
                return decodeString(-13096, 12702);
            case attrString:
                return decodeString(-13061, -32402);
            case attrBoolean:
                return decodeString(-13061, -32402);
            case esriFieldTypeOID:
                return decodeString(-13075, 32562);
            case gmlUnknown:
                return decodeString(-13061, -32402);
            case gmlPointPropertyType:
                return decodeString(-13061, -32402);
            case gmlBoxPropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiPointPropertyType:
                return decodeString(-13061, -32402);
            case gmlLineStringPropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiLineStringPropertyType:
                return decodeString(-13061, -32402);
            case gmlLinearRingPropertyType:
                return decodeString(-13061, -32402);
            case gmlPolygonPropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiPolygonPropertyType:
                return decodeString(-13061, -32402);
            case gmlGeometryPropertyType:
                return decodeString(-13061, -32402);
            case gmlGeometryCollectionPropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiGeometryPropertyType:
                return decodeString(-13061, -32402);
            case gmlSurfacePropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiSurfacePropertyType:
                return decodeString(-13061, -32402);
            case gmlCurvePropertyType:
                return decodeString(-13061, -32402);
            case gmlMultiCurvePropertyType:
                return decodeString(-13061, -32402);
            case gmlGeometryAssociationType:
                return decodeString(-13061, -32402);
            // Catches constants not named above and gives the same shared value as most named
            // cases.
            default:
                return decodeString(-13061, -32402);
        }
    }

    /**
     * Removes Namespace prefix from the feature name
     *
     * @param fullFeatureName full name of the Feature
     * @return new name without the Namespace prefix
     */
    public String removeNameSpace(String fullFeatureName) {
        int index;
        // A null name is returned as null.
        String name_no_namespace = fullFeatureName;
        if (name_no_namespace != null) {
            index = name_no_namespace.lastIndexOf("");
            if (index != -1) {
                name_no_namespace = fullFeatureName.substring(index + 1);
            }
        }
        return name_no_namespace;
    }

    /**
     * Return the Namespace prefix of the Feature
     *
     * @return the namespace
     */
    public String getPrefix(String fullFeatureName) {
        // A null name gives an empty string, whereas removeNameSpace returns null for null.
        if (fullFeatureName != null) {
            int index = fullFeatureName.lastIndexOf("");
            if (index != -1) {
                return fullFeatureName.substring(0, index);
            }
        }
        return "";
    }

    /**
     * Generates json response
     *
     * @param json json writer object
     * @param success success flag
     * @param objectid objectid value
     * @param errCode error code
     * @param message error message
     */
    public void jsonResponse(JSONWriter json, boolean success, int objectid, int errCode, String message) {
        // Writes exactly one object and closes it, so the writer must be at a point where a value
        // may start; each object() call below is matched by an endObject() in the same branch.
        json.object();
        // On success objectid is written twice under two different keys, and errCode and message
        // are ignored.
        if (success) {
            json.key(decodeString(-13065, -25987));
            json.value(true);
            json.key(decodeString(-13077, -17070));
            json.value(objectid);
            json.key(decodeString(-13057, -17204));
            json.value(objectid);
        } else {
            // On failure objectid is ignored and the error details go into a nested object, which
            // must be closed before the outer one.
            json.key(decodeString(-13080, -10747));
            json.value(false);
            json.key(decodeString(-13071, -20301));
            json.object();
            json.key(decodeString(-13066, 9975));
            json.value(errCode);
            json.key(decodeString(-13070, -5377));
            json.value(message);
            // Closes the nested error object; without it the outer endObject below would close the
            // nested object instead.
            json.endObject();
        }
        json.endObject();
    }

    /**
     * Compares two qualified names case-insensitively after stripping the part up to the separator
     * from each, so a difference in prefix alone does not make them unequal. Neither argument may
     * be null, since lastIndexOf is called on both.
     */
    public boolean equalWithNoPrefix(String string1, String string2) {
        String result1 = string1;
        String result2 = string2;

        int index = result1.lastIndexOf("");
        if (index != -1) {
            result1 = result1.substring(index + 1);
        }
        // The same index variable is reused for the second string after the first has been
        // trimmed.
        index = result2.lastIndexOf("");
        if (index != -1) {
            result2 = result2.substring(index + 1);
        }
        return result1.equalsIgnoreCase(result2);
    }

    /**
     * URL-encodes st using the decoded charset name; URLEncoder turns spaces into '+' and other
     * reserved characters into %XX escapes.
     */
    public String encodeUTF8(String st) {
        try {
            return URLEncoder.encode(st, decodeString(-13091, 16508));
        } catch (UnsupportedEncodingException ex) {
        }
        // Reached only when the charset name is not supported; the input is then returned
        // unencoded instead of throwing.
        return st;
    }

    /*
     * Clean up the URL
     */
    public String cleanUpUrl(String url) {
        // Null and empty URLs both come back as an empty string, so callers never receive null.
        if (url == null || url.isEmpty()) {
            return "";
        }
        // The first argument is a decoded regular expression, not a literal, so every match of it
        // is removed and any metacharacters in it keep their regex meaning.
        return url.replaceAll(decodeString(-13092, 8000), "").replaceAll("", "");
    }

    /*
     * Decodes the string stored at the slot derived from id, caching the result
     */
    private static String decodeString(int id, int seed) {
        // Maps id to an index into strings and decodedStrings by XOR with 0xffffccf4 and keeping
        // the low 16 bits. For example -13084 is 0xffffcce4, the XOR leaves 0x10 (slot 16), and
        // -13068 gives slot 0. Every id passed in must land in 0 to 45, the size of both arrays.
        int slot = (id ^ 0xffffccf4) & 0xffff;
        // Decoding happens once per slot and later calls return the cached string, so the seed
        // only matters on the first call for a given id.
        if (decodedStrings[slot] == null) {
            char[] chars = strings[slot].toCharArray();
            int key;
            // The key comes from a fixed table indexed by the low byte of the first stored
            // character, one key in 0 to 255 for each possible byte value.
            switch (chars[0] & 0xff) {
                case 0:
                    key = 221;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 153;
                    break;
                case 5:
                    key = 9;
                    break;
                case 6:
                    key = 179;
                    break;
                case 7:
                    key = 219;
                    break;
                case 8:
                    key = 157;
                    break;
                case 9:
                    key = 217;
                    break;
                case 10:
                    key = 68;
                    break;
                case 11:
                    key = 175;
                    break;
                case 12:
                    key = 92;
                    break;
                case 13:
                    key = 173;
                    break;
                case 14:
                    key = 176;
                    break;
                case 15:
                    key = 74;
                    break;
                case 16:
                    key = 16;
                    break;
                case 17:
                    key = 15;
                    break;
                case 18:
                    key = 199;
                    break;
                case 19:
                    key = 169;
                    break;
                case 20:
                    key = 171;
                    break;
                case 21:
                    key = 3;
                    break;
                case 22:
                    key = 121;
                    break;
                case 23:
                    key = 146;
                    break;
                case 24:
                    key = 151;
                    break;
                case 25:
                    key = 78;
                    break;
                case 26:
                    key = 145;
                    break;
                case 27:
                    key = 40;
                    break;
                case 28:
                    key = 167;
                    break;
                case 29:
                    key = 180;
                    break;
                case 30:
                    key = 139;
                    break;
                case 31:
                    key = 248;
                    break;
                case 32:
                    key = 41;
                    break;
                case 33:
                    key = 216;
                    break;
                case 34:
                    key = 58;
                    break;
                case 35:
                    key = 233;
                    break;
                case 36:
                    key = 190;
                    break;
                case 37:
                    key = 165;
                    break;
                case 38:
                    key = 128;
                    break;
                case 39:
                    key = 90;
                    break;
                case 40:
                    key = 34;
                    break;
                case 41:
                    key = 127;
                    break;
                case 42:
                    key = 52;
                    break;
                case 43:
                    key = 204;
                    break;
                case 44:
                    key = 109;
                    break;
                case 45:
                    key = 1;
                    break;
                case 46:
                    key = 91;
                    break;
                case 47:
                    key = 67;
                    break;
                case 48:
                    key = 185;
                    break;
                case 49:
                    key = 117;
                    break;
                case 50:
                    key = 73;
                    break;
                case 51:
                    key = 36;
                    break;
                case 52:
                    key = 188;
                    break;
                case 53:
                    key = 26;
                    break;
                case 54:
                    key = 223;
                    break;
                case 55:
                    key = 37;
                    break;
                case 56:
                    key = 23;
                    break;
                case 57:
                    key = 105;
                    break;
                case 58:
                    key = 213;
                    break;
                case 59:
                    key = 88;
                    break;
                case 60:
                    key = 231;
                    break;
                case 61:
                    key = 11;
                    break;
                case 62:
                    key = 116;
                    break;
                case 63:
                    key = 7;
                    break;
                case 64:
                    key = 100;
                    break;
                case 65:
                    key = 45;
                    break;
                case 66:
                    key = 140;
                    break;
                case 67:
                    key = 42;
                    break;
                case 68:
                    key = 114;
                    break;
                case 69:
                    key = 86;
                    break;
                case 70:
                    key = 236;
                    break;
                case 71:
                    key = 32;
                    break;
                case 72:
                    key = 28;
                    break;
                case 73:
                    key = 209;
                    break;
                case 74:
                    key = 186;
                    break;
                case 75:
                    key = 200;
                    break;
                case 76:
                    key = 240;
                    break;
                case 77:
                    key = 104;
                    break;
                case 78:
                    key = 225;
                    break;
                case 79:
                    key = 43;
                    break;
                case 80:
                    key = 230;
                    break;
                case 81:
                    key = 22;
                    break;
                case 82:
                    key = 160;
                    break;
                case 83:
                    key = 47;
                    break;
                case 84:
                    key = 118;
                    break;
                case 85:
                    key = 131;
                    break;
                case 86:
                    key = 21;
                    break;
                case 87:
                    key = 251;
                    break;
                case 88:
                    key = 195;
                    break;
                case 89:
                    key = 249;
                    break;
                case 90:
                    key = 102;
                    break;
                case 91:
                    key = 250;
                    break;
                case 92:
                    key = 120;
                    break;
                case 93:
                    key = 126;
                    break;
                case 94:
                    key = 238;
                    break;
                case 95:
                    key = 29;
                    break;
                case 96:
                    key = 12;
                    break;
                case 97:
                    key = 182;
                    break;
                case 98:
                    key = 103;
                    break;
                case 99:
                    key = 196;
                    break;
                case 100:
                    key = 239;
                    break;
                case 101:
                    key = 106;
                    break;
                case 102:
                    key = 85;
                    break;
                case 103:
                    key = 107;
                    break;
                case 104:
                    key = 214;
                    break;
                case 105:
                    key = 5;
                    break;
                case 106:
                    key = 38;
                    break;
                case 107:
                    key = 55;
                    break;
                case 108:
                    key = 4;
                    break;
                case 109:
                    key = 82;
                    break;
                case 110:
                    key = 255;
                    break;
                case 111:
                    key = 56;
                    break;
                case 112:
                    key = 25;
                    break;
                case 113:
                    key = 50;
                    break;
                case 114:
                    key = 87;
                    break;
                case 115:
                    key = 201;
                    break;
                case 116:
                    key = 174;
                    break;
                case 117:
                    key = 141;
                    break;
                case 118:
                    key = 229;
                    break;
                case 119:
                    key = 158;
                    break;
                case 120:
                    key = 81;
                    break;
                case 121:
                    key = 64;
                    break;
                case 122:
                    key = 83;
                    break;
                case 123:
                    key = 189;
                    break;
                case 124:
                    key = 49;
                    break;
                case 125:
                    key = 152;
                    break;
                case 126:
                    key = 202;
                    break;
                case 127:
                    key = 242;
                    break;
                case 128:
                    key = 27;
                    break;
                case 129:
                    key = 227;
                    break;
                case 130:
                    key = 113;
                    break;
                case 131:
                    key = 14;
                    break;
                case 132:
                    key = 115;
                    break;
                case 133:
                    key = 135;
                    break;
                case 134:
                    key = 65;
                    break;
                case 135:
                    key = 39;
                    break;
                case 136:
                    key = 203;
                    break;
                case 137:
                    key = 48;
                    break;
                case 138:
                    key = 191;
                    break;
                case 139:
                    key = 192;
                    break;
                case 140:
                    key = 98;
                    break;
                case 141:
                    key = 246;
                    break;
                case 142:
                    key = 129;
                    break;
                case 143:
                    key = 147;
                    break;
                case 144:
                    key = 207;
                    break;
                case 145:
                    key = 172;
                    break;
                case 146:
                    key = 59;
                    break;
                case 147:
                    key = 35;
                    break;
                case 148:
                    key = 95;
                    break;
                case 149:
                    key = 148;
                    break;
                case 150:
                    key = 69;
                    break;
                case 151:
                    key = 2;
                    break;
                case 152:
                    key = 61;
                    break;
                case 153:
                    key = 137;
                    break;
                case 154:
                    key = 96;
                    break;
                case 155:
                    key = 123;
                    break;
                case 156:
                    key = 54;
                    break;
                case 157:
                    key = 149;
                    break;
                case 158:
                    key = 247;
                    break;
                case 159:
                    key = 6;
                    break;
                case 160:
                    key = 97;
                    break;
                case 161:
                    key = 170;
                    break;
                case 162:
                    key = 197;
                    break;
                case 163:
                    key = 31;
                    break;
                case 164:
                    key = 150;
                    break;
                case 165:
                    key = 33;
                    break;
                case 166:
                    key = 142;
                    break;
                case 167:
                    key = 253;
                    break;
                case 168:
                    key = 8;
                    break;
                case 169:
                    key = 10;
                    break;
                case 170:
                    key = 134;
                    break;
                case 171:
                    key = 245;
                    break;
                case 172:
                    key = 77;
                    break;
                case 173:
                    key = 205;
                    break;
                case 174:
                    key = 177;
                    break;
                case 175:
                    key = 198;
                    break;
                case 176:
                    key = 224;
                    break;
                case 177:
                    key = 76;
                    break;
                case 178:
                    key = 178;
                    break;
                case 179:
                    key = 181;
                    break;
                case 180:
                    key = 119;
                    break;
                case 181:
                    key = 206;
                    break;
                case 182:
                    key = 62;
                    break;
                case 183:
                    key = 94;
                    break;
                case 184:
                    key = 132;
                    break;
                case 185:
                    key = 84;
                    break;
                case 186:
                    key = 24;
                    break;
                case 187:
                    key = 162;
                    break;
                case 188:
                    key = 237;
                    break;
                case 189:
                    key = 155;
                    break;
                case 190:
                    key = 241;
                    break;
                case 191:
                    key = 184;
                    break;
                case 192:
                    key = 159;
                    break;
                case 193:
                    key = 212;
                    break;
                case 194:
                    key = 51;
                    break;
                case 195:
                    key = 143;
                    break;
                case 196:
                    key = 60;
                    break;
                case 197:
                    key = 163;
                    break;
                case 198:
                    key = 66;
                    break;
                case 199:
                    key = 17;
                    break;
                case 200:
                    key = 133;
                    break;
                case 201:
                    key = 234;
                    break;
                case 202:
                    key = 164;
                    break;
                case 203:
                    key = 124;
                    break;
                case 204:
                    key = 70;
                    break;
                case 205:
                    key = 194;
                    break;
                case 206:
                    key = 0;
                    break;
                case 207:
                    key = 168;
                    break;
                case 208:
                    key = 80;
                    break;
                case 209:
                    key = 183;
                    break;
                case 210:
                    key = 130;
                    break;
                case 211:
                    key = 222;
                    break;
                case 212:
                    key = 79;
                    break;
                case 213:
                    key = 89;
                    break;
                case 214:
                    key = 226;
                    break;
                case 215:
                    key = 108;
                    break;
                case 216:
                    key = 18;
                    break;
                case 217:
                    key = 154;
                    break;
                case 218:
                    key = 161;
                    break;
                case 219:
                    key = 122;
                    break;
                case 220:
                    key = 218;
                    break;
                case 221:
                    key = 57;
                    break;
                case 222:
                    key = 193;
                    break;
                case 223:
                    key = 20;
                    break;
                case 224:
                    key = 53;
                    break;
                case 225:
                    key = 232;
                    break;
                case 226:
                    key = 166;
                    break;
                case 227:
                    key = 19;
                    break;
                case 228:
                    key = 112;
                    break;
                case 229:
                    key = 136;
                    break;
                case 230:
                    key = 111;
                    break;
                case 231:
                    key = 243;
                    break;
                case 232:
                    key = 46;
                    break;
                case 233:
                    key = 211;
                    break;
                case 234:
                    key = 72;
                    break;
                case 235:
                    key = 71;
                    break;
                case 236:
                    key = 187;
                    break;
                case 237:
                    key = 13;
                    break;
                case 238:
                    key = 156;
                    break;
                case 239:
                    key = 93;
                    break;
                case 240:
                    key = 138;
                    break;
                case 241:
                    key = 75;
                    break;
                case 242:
                    key = 144;
                    break;
                case 243:
                    key = 254;
                    break;
                case 244:
                    key = 220;
                    break;
                case 245:
                    key = 235;
                    break;
                case 246:
                    key = 63;
                    break;
                case 247:
                    key = 30;
                    break;
                case 248:
                    key = 110;
                    break;
                case 249:
                    key = 208;
                    break;
                case 250:
                    key = 244;
                    break;
                case 251:
                    key = 101;
                    break;
                case 252:
                    key = 228;
                    break;
                case 253:
                    key = 215;
                    break;
                case 254:
                    key = 210;
                    break;
                // Covers low byte 255, the only value not listed.
                default:
                    key = 252;
                    break;
            }
            // The seed's low byte minus the key, wrapped into 0 to 255, starts the key for even
            // positions; a low byte of 10 with key 20 gives -10, wrapped to 246.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Bits 8 to 15 of the seed give the starting odd-position key in the same way.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions keep separate running keys, each advanced only on its own
            // positions; the first character is decoded too, even though it also chose the table
            // key.
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    // Rotates the 8-bit key right by 3; the bits the left shift pushes above bit 7
                    // are dropped by the mask on the next line, so 1 becomes 32 and 8 becomes 1.
                    // It then mixes in the character just decoded, so each key depends on all
                    // earlier output at that parity.
                    evenKey = evenKey >>> 3 | evenKey << 5;
                    evenKey = (evenKey ^ chars[j]) & 0xff;
                    continue;
                }
                // Odd positions follow the same rotate-and-mix steps with their own key.
                chars[j] = (char) (chars[j] ^ oddKey);
                oddKey = oddKey >>> 3 | oddKey << 5;
                oddKey = (oddKey ^ chars[j]) & 0xff;
            }

            // Interned so equal decoded strings share one instance; this cached value is what
            // every later call for the slot returns.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    /**
     * Masked parts produced by the static initializer, indexed by slot and read only by
     * decodeString.
     */
    private static final String[] strings;
    /**
     * Cache parallel to strings with the same 46 entries; a null entry means that slot has not
     * been decoded yet.
     */
    private static final String[] decodedStrings;

    /*
     * Splits the packed blobs into length-prefixed parts and unmasks each part
     */
    static {
        // The two blobs together must yield no more than 46 parts, the size of this array.
        String[] parts = new String[46];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first part of each blob has a fixed length, 5 here and 19 for the second blob; each
        // later part's length is the character just before it.
        int partLength = 5;
        // index starts at -1 because it is incremented before each read, which steps over a length
        // character. The first read is substring(0, 5); index then becomes 5, the next length is
        // read at position 5, and the next part starts at 6.
        int index = -1;
        int blobKey = 9;
        boolean secondBlob = false;
        while (true) {
            index++;
            char[] chars = blob.substring(index, index + partLength).toCharArray();
            int j = 0;
            // The do-while touches chars[0] before testing, so each part must be at least one
            // character long.
            do {
                int mask;
                // Each character is XORed with blobKey combined with a mask that cycles with
                // period 7 over its position in the part. With blobKey 9, position 0 uses 9 ^ 63 =
                // 54; with blobKey 122 it uses 122 ^ 63 = 69.
                switch (j % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (blobKey ^ mask));
                j++;
            } while (j < chars.length);
            // Parts are stored in reading order, so a part's position across both blobs is its
            // slot for decodeString.
            parts[count++] = new String(chars).intern();
            // Moves index onto the length character after this part; if one remains, its char
            // value becomes the next part length.
            if ((index += partLength) < blobLength) {
                partLength = blob.charAt(index);
                continue;
            }
            // Reached when a blob is used up; the second time this happens the loop ends.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob with its own first-part length and blobKey, keeping
            // count so its parts follow those of the first blob.
            blob = "";
            blobLength = blob.length();
            partLength = 19;
            index = -1;
            blobKey = 122;
            secondBlob = true;
        }
        // Assigned only after both blobs are read; decodeString relies on class initialization
        // having finished this block.
        strings = parts;
        decodedStrings = new String[46];
    }
}
