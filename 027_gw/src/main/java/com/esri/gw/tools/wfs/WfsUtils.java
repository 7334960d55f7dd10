/*
 * Provides stateless helpers for translating WFS and GML data. They decide axis order from a
 * spatial reference id plus version and strictness strings, and parse integer ids out of
 * srsName-like text. They swap namespace URIs and prefixes inside strings using regular
 * expressions resolved against a DOM element, map geometry and attribute enums to and from text,
 * and write a JSON success or error object. Every literal the methods compare against or emit
 * comes from the static lookupStrings table, which the static initializer fills once when the
 * class loads. The only instance state is wkidRanges, read by matchesWkidRange.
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
 * No method assigns a field, so one instance can be shared across calls. The methods differ only
 * in which lookupStrings slots they read.
 */
public class WfsUtils {
    
    /**
     * Inclusive [low, high] pairs of ids. A wkid matches when it lies within any pair, checked as
     * wkidRanges[i][0] <= wkid <= wkidRanges[i][1], so each inner array needs at least two
     * elements.
     */
    int[][] wkidRanges = new int[][] {};
    
    public WfsUtils() {
       
    }
    
    // replaces line feeds with spaces
    public String lineupString(String str) {
    
        // Null and empty input come back unchanged, so a null caller value stays null rather than
        // becoming an empty string.
        if (str == null || str.isEmpty())
            return str;
        
        // Each input char maps to exactly one output char, so the result always has the same
        // length as the input.
        StringBuffer strBuf = new StringBuffer("");
        char c;
        
        for (int i=0; i<str.length(); ) {
            
            c = str.charAt(i);
           
            // Only char 10 (line feed) is replaced. A carriage return (13) is kept, so "a\r\nb"
            // becomes "a\r b", while "a\nb" becomes "a b".
            if (c == 10 ) {
                strBuf.append(' ');
            } else {
               
                strBuf.append(c);
            }
             
            i++;
        }
        
        return strBuf.toString();
    }
    
    /**
     * Starts from the range test, then lets strict keep or invert it. Slots 66 and 69 invert;
     * slots 65, 64 and 68 keep it; slot 70 inverts only when wfsMV matches slot 71. Any other
     * strict value keeps the range result. Example: a wkid inside a range gives true, and strict
     * matching slot 70 with wfsMV matching slot 71 turns it into false. strict must be non-null,
     * and so must wfsMV, since matchesWkidRange calls equalsIgnoreCase on it.
     */
    public boolean isReverse(int wkid, String wfsMV, String strict) {
        boolean  reverse = matchesWkidRange(wkid, wfsMV);
        
        // Slot 65 is tested first, so if a strict value matches several slots, the earliest test
        // in this chain wins.
        if ( !(strict.equalsIgnoreCase(lookupStrings[65])) ) {
            if (strict.equalsIgnoreCase(lookupStrings[66]))  reverse = !reverse;
            else if (strict.equalsIgnoreCase(lookupStrings[68]))  return reverse;
            else if (strict.equalsIgnoreCase(lookupStrings[64]))  return reverse;
            else if ( !(strict.equalsIgnoreCase(lookupStrings[69])) ) {
                // When strict matches slot 67, the result is the range result either way. The
                // inner return fires for wfsMV matching slot 63, and otherwise the code falls
                // through to the end, which also keeps it.
                if (strict.equalsIgnoreCase(lookupStrings[67])) {
                    if (wfsMV.equalsIgnoreCase(lookupStrings[63])) return reverse;
                }
                // Reached for any strict value not matched above. Only the slot 70 plus slot 71
                // combination changes the outcome here.
                if ( strict.equalsIgnoreCase(lookupStrings[70]) ) {
                    if (wfsMV.equalsIgnoreCase(lookupStrings[71])) return !reverse;
                }
            } else reverse = !reverse;
        }
        
        return reverse;
    }
    
    /**
     * wkid is never consulted; the answer depends only on strict and wfsMV. The result is true
     * only for strict matching slot 56, or strict matching slot 62 with wfsMV matching slot 59.
     * Every other combination, including unmatched strict values, yields false. strict must be
     * non-null.
     */
    public boolean isReverseInBBox(int wkid, String wfsMV, String strict) {
        boolean  reverse = false;
        
        // The tests run in order and stop at the first match, so a strict value matching slot 56
        // returns true even if it would also match a later slot.
        if (strict.equalsIgnoreCase(lookupStrings[56])) reverse = true;
        else if (strict.equalsIgnoreCase(lookupStrings[55])) reverse = false;
        else if (strict.equalsIgnoreCase(lookupStrings[57])) reverse = false;
        else if (strict.equalsIgnoreCase(lookupStrings[54])) reverse = false;
        else if (strict.equalsIgnoreCase(lookupStrings[60])) reverse = false;
        else if (strict.equalsIgnoreCase(lookupStrings[61]) && wfsMV.equalsIgnoreCase(lookupStrings[58])) reverse = false;
        else if (strict.equalsIgnoreCase(lookupStrings[62]) && wfsMV.equalsIgnoreCase(lookupStrings[59])) reverse = true;
        
        return reverse;
    }
    
    /**
     * Callers pass the WFS version string as the second argument. The loop does not break early,
     * so overlapping ranges are harmless.
     */
    private boolean matchesWkidRange(int wkid, String strict) {
        boolean  ret = false;
    
        for (int i=0; i<wkidRanges.length; i++) {
  
            if ( (wkid >= wkidRanges[i][0]) && ( wkid<= wkidRanges[i][1]) ) ret = true;
        }
        
        // A second argument matching slot 7 overrides any range hit and forces false.
        if (strict.equalsIgnoreCase(lookupStrings[7])) ret = false;
        
        return ret;
    }
    
    /**
     * Parses the text after the last occurrence of the separator literal. Null input, or text that
     * Integer.parseInt rejects (including values beyond int range), yields -1. A genuine id of -1
     * is therefore indistinguishable from failure.
     */
    public int readWkid(String wkidIn) {
        
        if (wkidIn != null) {
            int idx = wkidIn.lastIndexOf("");
              
            if (idx != -1)
            try {
                return Integer.parseInt(wkidIn.substring(idx+1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
                
        return -1;
    }
  
    /**
     * Parses everything after the last ':'. "EPSG:4326" gives 4326. "urn:ogc:def:crs:EPSG::4326"
     * also gives 4326 because only the last colon counts. "4326" gives 4326, since lastIndexOf
     * returns -1 and the substring starts at 0. "EPSG:" leaves an empty suffix, parseInt throws,
     * and the result is -1. A null srsName throws NullPointerException, which is caught, returning
     * -1.
     */
    public int readWkidFromSrsName(String srsName) {
    
        try {
            return Integer.parseInt(srsName.substring(srsName.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
        
    }
    
    /**
     * Reads the attribute named by slot 44 from the node and parses its trailing id. A null geom,
     * or a node whose getAttributes returns null (DOM does this for non-element nodes), raises
     * NullPointerException, which is caught, returning -1.
     */
    public int readWkidFromNode(Node geom) {
        
        try {
            // A null namespace URI matches only an attribute with no namespace, so a
            // namespace-qualified attribute of that name is not found.
            Node srsName = geom.getAttributes().getNamedItemNS(null, lookupStrings[44]);
            String srsNameValue = "";
        
            if (srsName != null)
                srsNameValue = srsName.getNodeValue();
        
            return Integer.parseInt(srsNameValue.substring(srsNameValue.lastIndexOf("") + 1));
        } catch (NumberFormatException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
        
    }
    
    /**
     * Each match of the slot 53 regex is treated as a wrapped namespace URI. For a match of length
     * n, characters 1 through n-3 are taken and looked up as a prefix on rootElement. If no prefix
     * is bound, lookupPrefix returns null and the concatenation inserts the text "null".
     */
    public String replaceNameSpacesForPrefix(String str, Element rootElement) {
        
        Pattern p = Pattern.compile(lookupStrings[53]);
        Matcher matcher = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        
        // appendReplacement copies the text between matches unchanged. quoteReplacement keeps '$'
        // or '\' in a prefix from being read as group references.
        while (matcher.find()) {
            String m = matcher.group();
        
            matcher.appendReplacement(sb, Matcher.quoteReplacement(rootElement.lookupPrefix(m.substring(1, m.length()-2))+""));
        }
        
        // Copies whatever follows the last match, or the whole string when nothing matched.
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    /**
     * Each match of the slot 42 regex, minus its last character, is looked up as a prefix on
     * rootElement. The match is replaced by the resolved namespace URI followed by the slot 43
     * literal. An unbound prefix resolves to null and inserts "null".
     */
    public String replacePrefixForNameSpaces(String str, Element rootElement) {
        
        Pattern p = Pattern.compile(lookupStrings[42]);
        Matcher matcher = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        
        while (matcher.find()) {
            String m = matcher.group();
        
            matcher.appendReplacement(sb, Matcher.quoteReplacement(""+rootElement.lookupNamespaceURI(m.substring(0, m.length()-1))+lookupStrings[43]));
        }
        
        matcher.appendTail(sb);
        
        return sb.toString();
    }
    
    /**
     * Any constant without its own case, including esriGeometryUnknown, maps to slot 2. A null
     * argument makes the switch throw NullPointerException.
     */
    public String convertEsriGeometryTypeToString(EsriFeatureTypeEnum featureType) {
            switch(featureType) {
                case esriGeometryPoint:
                    return lookupStrings[3];
                case esriGeometryPolyline:
                    return lookupStrings[0];
                case esriGeometryPolygon:
                    return lookupStrings[1];
                case esriGeometryMultipoint:
                    return lookupStrings[4];
                case esriMutliGeometry:
                    return lookupStrings[5];
                default:
                    return lookupStrings[2];
            }
    }
    
    /**
     * Compares ignoring case, in a fixed order, and returns esriGeometryUnknown for anything
     * unmatched. It reads different slots than convertEsriGeometryTypeToString does, so a round
     * trip gives back the same constant only when the paired entries compare equal. A null
     * featureType throws NullPointerException.
     */
    public EsriFeatureTypeEnum convertStringToEsriGeometryType(String featureType) {
        if (featureType.equalsIgnoreCase(lookupStrings[39])) return EsriFeatureTypeEnum.esriGeometryPoint;
        if (featureType.equalsIgnoreCase(lookupStrings[38])) return EsriFeatureTypeEnum.esriGeometryMultipoint;
        if (featureType.equalsIgnoreCase(lookupStrings[40])) return EsriFeatureTypeEnum.esriGeometryPolyline;
        if (featureType.equalsIgnoreCase(lookupStrings[41])) return EsriFeatureTypeEnum.esriGeometryPolygon;
        if (featureType.equalsIgnoreCase(lookupStrings[37])) return EsriFeatureTypeEnum.esriMutliGeometry;
        
        return EsriFeatureTypeEnum.esriGeometryUnknown;
    }
    
    /**
     * gmlUnknown has its own entry (slot 34), separate from the default (slot 30), which any
     * constant not listed here falls into. A null argument throws NullPointerException.
     */
    public String wfsAttributeTypeToEsriFieldType(WfsTypeEnum wfsType) {
        switch(wfsType) {
        case esriFieldTypeOID:
            return lookupStrings[36];
        case attrBoolean:
            return lookupStrings[26];
        case attrInt:
            return lookupStrings[8];
        case attrDecimal:
            return lookupStrings[17];
        case attrDouble:
            return lookupStrings[23];
        case attrAnyURI:
            return lookupStrings[29];
        case attrString:
            return lookupStrings[19];
        case attrDate:
            return lookupStrings[14];
        case attrShort:
            return lookupStrings[20];
        case attrDateTime:
            return lookupStrings[24];
        case attrLong:
            return lookupStrings[32];
            
        case gmlPointPropertyType:
            return lookupStrings[18];
        case gmlBoxPropertyType:
            return lookupStrings[10];
        case gmlPolygonPropertyType:
            return lookupStrings[31];
        case gmlLineStringPropertyType:
            return lookupStrings[15];
        case gmlLinearRingPropertyType:
            return lookupStrings[28];
        case gmlMultiPointPropertyType:
            return lookupStrings[33];
        case gmlMultiPolygonPropertyType:
            return lookupStrings[21];
        case gmlMultiLineStringPropertyType:
            return lookupStrings[12];
        case gmlMultiSurfacePropertyType:
            return lookupStrings[16];
        case gmlGeometryPropertyType:
            return lookupStrings[11];
        case gmlSurfacePropertyType:
            return lookupStrings[9];
        case gmlCurvePropertyType:
            return lookupStrings[25];
        case gmlMultiCurvePropertyType:
            return lookupStrings[13];
        case gmlGeometryAssociationType:
            return lookupStrings[35];
        case gmlGeometryCollectionPropertyType:
            return lookupStrings[27];
        case gmlMultiGeometryPropertyType:
            return lookupStrings[22];
        case gmlUnknown:
            return lookupStrings[34];
        default:
            return lookupStrings[30];
        }
    }
    
    /**
     * Returns the text after the last separator, or the whole input when the separator is absent.
     * Null passes through as null.
     */
    public String removeNameSpace(String str) {
        String strRet = str;
        
        if (strRet != null) {
            int idx = str.lastIndexOf("");
            if (idx != -1) strRet = str.substring(idx+1);
        }
        
        return strRet;
    }
    
    /**
     * Returns the text before the last separator. Null input, or input without the separator,
     * yields an empty string rather than null, unlike removeNameSpace.
     */
    public String getPrefix(String str) {
    
        if (str != null) {
            int idx = str.lastIndexOf("");
            if (idx != -1) return str.substring(0, idx);
        }
        
        return "";
    }
    
    /**
     * Emits exactly one JSON object, so the writer must be in a state that accepts a value. On
     * success it writes a true flag and writes objectId under two keys (slots 52 and 49). On
     * failure it writes a false flag under a different key (slot 47 versus 48) plus a nested
     * object holding error_code and error_desc. Writer exceptions other than NumberFormatException
     * propagate unchanged.
     */
    public void jsonResponse(JSONWriter jwriter, boolean success, int objectId, int error_code, String error_desc) 
    {
        try {
            jwriter.object();
            if (success) {
                jwriter.key(lookupStrings[48]);
                jwriter.value(true);
                jwriter.key(lookupStrings[52]);
                jwriter.value(objectId);
                jwriter.key(lookupStrings[49]);
                jwriter.value(objectId);
            } else {
                jwriter.key(lookupStrings[47]);
                jwriter.value(false);
                jwriter.key(lookupStrings[50]);
                // The nested error object must be closed before the outer one, or the writer's
                // nesting would not balance.
                jwriter.object();
                jwriter.key(lookupStrings[46]);
                jwriter.value(error_code);
                jwriter.key(lookupStrings[51]);
                jwriter.value(error_desc);
                jwriter.endObject();
            }
            jwriter.endObject();
        } catch (NumberFormatException e) {
            throw e;
        }
        
    }
    
    /**
     * Strips everything up to the separator from both tags, then compares ignoring case, so
     * prefixed and unprefixed forms of the same local name compare equal. Either argument null
     * throws NullPointerException.
     */
    public boolean equalWithNoPrefix(String rootTag, String tag) {
    
        int idx = rootTag.lastIndexOf("");
        if (idx != -1) rootTag = rootTag.substring(idx+1);
        
        idx = tag.lastIndexOf("");
        if (idx != -1) tag = tag.substring(idx+1);
        
        return rootTag.equalsIgnoreCase(tag);
    }
    
    /**
     * Form-encodes the string using the charset named by slot 6, so spaces become '+' and reserved
     * characters become %XX escapes. If that charset name is unsupported, the input is returned
     * unencoded.
     */
    public String encodeUTF8(String str) {
        String encoded_str = str;
        try {
            encoded_str = URLEncoder.encode(str, lookupStrings[6]);
        } catch (UnsupportedEncodingException e) {
            //pass
        }
        
        return encoded_str;
    }
    
    /**
     * Null or empty input yields an empty string, never null. replaceAll treats slot 45 as a
     * regular expression, so any metacharacters in it act as regex syntax and every match is
     * removed.
     */
    public String cleanUpUrl(String url) {
        if (url == null || url.isEmpty()) return "";
        
        
        return url.replaceAll(lookupStrings[45], "").replaceAll("","");
    }
    
    /**
     * Holds 72 entries, indices 0 to 71, all filled by the static block before any method can run.
     * Methods read fixed slots, so moving an entry changes the behavior of whichever methods use
     * it.
     */
    private static final String[] lookupStrings = new String[72];

    // decodes the string table
    static {
        // Starting at -1 sends the first pass to the default branch, which stores into slot 0.
        int lookupString_index = -1;
        String lookupString = "";
        decode:
        for(;;) {
            // Each pass copies the current encoded literal into a char array and XORs every char
            // in place with a key that repeats every five positions, chosen by index % 5.
            char[] lookupChar = lookupString.toCharArray();
            int index = 0;
            // A zero-length literal skips the XOR loop entirely and is stored as it is.
            boolean condition = lookupChar.length>0;
            while(condition) {
            lookupChar[index] = (char) (lookupChar[index] ^ (char)( 
                    (index % 5) == 0 ? 14 : 
                    (index % 5) == 1 ? 106 : 
                    (index % 5) == 2 ? 80 : 
                    (index % 5) == 3 ? 89 : 106 ));
                    index++;
                    condition = (index < lookupChar.length);
        }
                // Interning makes equal decoded strings share one instance. The methods compare
                // with equalsIgnoreCase, so they do not depend on identity.
                String tmp_lookupString = new String(lookupChar).intern();
            // Works as a state machine. Case k stores into slot k+1, advances the index to k+1 and
            // loads the next literal. That gives 72 passes in all: the default branch, then cases
            // 0 through 70.
            switch(lookupString_index) {
                case 0:
                    lookupStrings[1] = tmp_lookupString;
                    lookupString_index = 1;
                    lookupString = "";
                    break;
                case 1:
                    lookupStrings[2] = tmp_lookupString;
                    lookupString_index = 2;
                    lookupString = "";
                    break;
                case 2:
                    lookupStrings[3] = tmp_lookupString;
                    lookupString_index = 3;
                    lookupString = "";
                    break;
                case 3:
                    lookupStrings[4] = tmp_lookupString;
                    lookupString_index = 4;
                    lookupString = "";
                    break;
                case 4:
                    lookupStrings[5] = tmp_lookupString;
                    lookupString_index = 5;
                    lookupString = "";
                    break;
                case 5:
                    lookupStrings[6] = tmp_lookupString;
                    lookupString_index = 6;
                    lookupString = "";
                    break;
                case 6:
                    lookupStrings[7] = tmp_lookupString;
                    lookupString_index = 7;
                    lookupString = "";
                    break;
                case 7:
                    lookupStrings[8] = tmp_lookupString;
                    lookupString_index = 8;
                    lookupString = "";
                    break;
                case 8:
                    lookupStrings[9] = tmp_lookupString;
                    lookupString_index = 9;
                    lookupString = "";
                    break;
                case 9:
                    lookupStrings[10] = tmp_lookupString;
                    lookupString_index = 10;
                    lookupString = "";
                    break;
                case 10:
                    lookupStrings[11] = tmp_lookupString;
                    lookupString_index = 11;
                    lookupString = "";
                    break;
                case 11:
                    lookupStrings[12] = tmp_lookupString;
                    lookupString_index = 12;
                    lookupString = "";
                    break;
                case 12:
                    lookupStrings[13] = tmp_lookupString;
                    lookupString_index = 13;
                    lookupString = "";
                    break;
                case 13:
                    lookupStrings[14] = tmp_lookupString;
                    lookupString_index = 14;
                    lookupString = "";
                    break;
                case 14:
                    lookupStrings[15] = tmp_lookupString;
                    lookupString_index = 15;
                    lookupString = "";
                    break;
                case 15:
                    lookupStrings[16] = tmp_lookupString;
                    lookupString_index = 16;
                    lookupString = "";
                    break;
                case 16:
                    lookupStrings[17] = tmp_lookupString;
                    lookupString_index = 17;
                    lookupString = "";
                    break;
                case 17:
                    lookupStrings[18] = tmp_lookupString;
                    lookupString_index = 18;
                    lookupString = "";
                    break;
                case 18:
                    lookupStrings[19] = tmp_lookupString;
                    lookupString_index = 19;
                    lookupString = "";
                    break;
                case 19:
                    lookupStrings[20] = tmp_lookupString;
                    lookupString_index = 20;
                    lookupString = "";
                    break;
                case 20:
                    lookupStrings[21] = tmp_lookupString;
                    lookupString_index = 21;
                    lookupString = "";
                    break;
                case 21:
                    lookupStrings[22] = tmp_lookupString;
                    lookupString_index = 22;
                    lookupString = "";
                    break;
                case 22:
                    lookupStrings[23] = tmp_lookupString;
                    lookupString_index = 23;
                    lookupString = "";
                    break;
                case 23:
                    lookupStrings[24] = tmp_lookupString;
                    lookupString_index = 24;
                    lookupString = "";
                    break;
                case 24:
                    lookupStrings[25] = tmp_lookupString;
                    lookupString_index = 25;
                    lookupString = "";
                    break;
                case 25:
                    lookupStrings[26] = tmp_lookupString;
                    lookupString_index = 26;
                    lookupString = "";
                    break;
                case 26:
                    lookupStrings[27] = tmp_lookupString;
                    lookupString_index = 27;
                    lookupString = "";
                    break;
                case 27:
                    lookupStrings[28] = tmp_lookupString;
                    lookupString_index = 28;
                    lookupString = "";
                    break;
                case 28:
                    lookupStrings[29] = tmp_lookupString;
                    lookupString_index = 29;
                    lookupString = "";
                    break;
                case 29:
                    lookupStrings[30] = tmp_lookupString;
                    lookupString_index = 30;
                    lookupString = "";
                    break;
                case 30:
                    lookupStrings[31] = tmp_lookupString;
                    lookupString_index = 31;
                    lookupString = "";
                    break;
                case 31:
                    lookupStrings[32] = tmp_lookupString;
                    lookupString_index = 32;
                    lookupString = "";
                    break;
                case 32:
                    lookupStrings[33] = tmp_lookupString;
                    lookupString_index = 33;
                    lookupString = "";
                    break;
                case 33:
                    lookupStrings[34] = tmp_lookupString;
                    lookupString_index = 34;
                    lookupString = "";
                    break;
                case 34:
                    lookupStrings[35] = tmp_lookupString;
                    lookupString_index = 35;
                    lookupString = "";
                    break;
                case 35:
                    lookupStrings[36] = tmp_lookupString;
                    lookupString_index = 36;
                    lookupString = "";
                    break;
                case 36:
                    lookupStrings[37] = tmp_lookupString;
                    lookupString_index = 37;
                    lookupString = "";
                    break;
                case 37:
                    lookupStrings[38] = tmp_lookupString;
                    lookupString_index = 38;
                    lookupString = "";
                    break;
                case 38:
                    lookupStrings[39] = tmp_lookupString;
                    lookupString_index = 39;
                    lookupString = "";
                    break;
                case 39:
                    lookupStrings[40] = tmp_lookupString;
                    lookupString_index = 40;
                    lookupString = "";
                    break;
                case 40:
                    lookupStrings[41] = tmp_lookupString;
                    lookupString_index = 41;
                    lookupString = "";
                    break;
                case 41:
                    lookupStrings[42] = tmp_lookupString;
                    lookupString_index = 42;
                    lookupString = "";
                    break;
                case 42:
                    lookupStrings[43] = tmp_lookupString;
                    lookupString_index = 43;
                    lookupString = "";
                    break;
                case 43:
                    lookupStrings[44] = tmp_lookupString;
                    lookupString_index = 44;
                    lookupString = "";
                    break;
                case 44:
                    lookupStrings[45] = tmp_lookupString;
                    lookupString_index = 45;
                    lookupString = "";
                    break;
                case 45:
                    lookupStrings[46] = tmp_lookupString;
                    lookupString_index = 46;
                    lookupString = "";
                    break;
                case 46:
                    lookupStrings[47] = tmp_lookupString;
                    lookupString_index = 47;
                    lookupString = "";
                    break;
                case 47:
                    lookupStrings[48] = tmp_lookupString;
                    lookupString_index = 48;
                    lookupString = "";
                    break;
                case 48:
                    lookupStrings[49] = tmp_lookupString;
                    lookupString_index = 49;
                    lookupString = "";
                    break;
                case 49:
                    lookupStrings[50] = tmp_lookupString;
                    lookupString_index = 50;
                    lookupString = "";
                    break;
                case 50:
                    lookupStrings[51] = tmp_lookupString;
                    lookupString_index = 51;
                    lookupString = "";
                    break;
                case 51:
                    lookupStrings[52] = tmp_lookupString;
                    lookupString_index = 52;
                    lookupString = "";
                    break;
                case 52:
                    lookupStrings[53] = tmp_lookupString;
                    lookupString_index = 53;
                    lookupString = "";
                    break;
                case 53:
                    lookupStrings[54] = tmp_lookupString;
                    lookupString_index = 54;
                    lookupString = "";
                    break;
                case 54:
                    lookupStrings[55] = tmp_lookupString;
                    lookupString_index = 55;
                    lookupString = "";
                    break;
                case 55:
                    lookupStrings[56] = tmp_lookupString;
                    lookupString_index = 56;
                    lookupString = "";
                    break;
                case 56:
                    lookupStrings[57] = tmp_lookupString;
                    lookupString_index = 57;
                    lookupString = "";
                    break;
                case 57:
                    lookupStrings[58] = tmp_lookupString;
                    lookupString_index = 58;
                    lookupString = "";
                    break;
                case 58:
                    lookupStrings[59] = tmp_lookupString;
                    lookupString_index = 59;
                    lookupString = "";
                    break;
                case 59:
                    lookupStrings[60] = tmp_lookupString;
                    lookupString_index = 60;
                    lookupString = "";
                    break;
                case 60:
                    lookupStrings[61] = tmp_lookupString;
                    lookupString_index = 61;
                    lookupString = "";
                    break;
                case 61:
                    lookupStrings[62] = tmp_lookupString;
                    lookupString_index = 62;
                    lookupString = "";
                    break;
                case 62:
                    lookupStrings[63] = tmp_lookupString;
                    lookupString_index = 63;
                    lookupString = "";
                    break;
                case 63:
                    lookupStrings[64] = tmp_lookupString;
                    lookupString_index = 64;
                    lookupString = "";
                    break;
                case 64:
                    lookupStrings[65] = tmp_lookupString;
                    lookupString_index = 65;
                    lookupString = "";
                    break;
                case 65:
                    lookupStrings[66] = tmp_lookupString;
                    lookupString_index = 66;
                    lookupString = "";
                    break;
                case 66:
                    lookupStrings[67] = tmp_lookupString;
                    lookupString_index = 67;
                    lookupString = "";
                    break;
                case 67:
                    lookupStrings[68] = tmp_lookupString;
                    lookupString_index = 68;
                    lookupString = "";
                    break;
                case 68:
                    lookupStrings[69] = tmp_lookupString;
                    lookupString_index = 69;
                    lookupString = "";
                    break;
                case 69:
                    lookupStrings[70] = tmp_lookupString;
                    lookupString_index = 70;
                    lookupString = "";
                    break;
                case 70:
                    lookupStrings[71] = tmp_lookupString;
                    // The labeled break is the only exit from the endless loop, taken after slot
                    // 71 is filled.
                    break decode;
                default:
                    // Reached only on the first pass, when the index is still -1.
                    lookupStrings[0] = tmp_lookupString;
                    lookupString_index = 0;
                    lookupString = "";
            }
        }
    }

}
