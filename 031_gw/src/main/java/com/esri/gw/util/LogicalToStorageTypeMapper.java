/*
 * Builds a lookup from logical item type names to storage GWItemType values out of one
 * configuration string. The string is parsed once, in the constructor; after that,
 * mapLogicalToStorageType only reads the map.
 */
package com.esri.gw.util;

import com.esri.gw.GWException;
import com.esri.gw.data.GWItemType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles mapping selected logical item types to a storage type
 *
 */
public class LogicalToStorageTypeMapper {
    private static final String[] strings;

    /**
     * Filled only by the constructor and keyed by the first token of each item. If a key repeats,
     * the value put last wins.
     */
    protected Map<String, GWItemType> typeMap;

    private static final Log log;

    // string constants are stored XOR-encoded
    static {
        char[] key = { 73, 103, 67, 2, 21 };
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        log = LogFactory.getLog(LogicalToStorageTypeMapper.class);
    }

    public LogicalToStorageTypeMapper(String configStorageString) {
        super();
        typeMap = new HashMap<String, GWItemType>();

        try {
            // Any failure here is rethrown as a GWException, so no mapper is returned for a bad
            // config. Failures include a null config string, an item with fewer than two tokens
            // (ArrayIndexOutOfBoundsException) and a second token that GWItemType.valueOf does not
            // know (IllegalArgumentException).
            for (String item : configStorageString.split("")) {
                String[] iToks = item.split("");
                typeMap.put(iToks[0], GWItemType.valueOf(iToks[1]));
                log.debug(strings[1] + iToks[0] + " " + iToks[1]);
            }
        } catch (Exception ex) {
            throw new GWException(strings[0], ex);
        }
    }

    public GWItemType mapLogicalToStorageType(String item) {
        // Stays null for a null item or for one the map does not hold, so callers must handle a
        // null result.
        GWItemType gwt = null;
        if (item != null) {
            gwt = typeMap.get(item);
        }
        return gwt;
    }
}
