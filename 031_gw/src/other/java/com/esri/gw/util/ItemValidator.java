/*
 * Checks and normalizes item metadata against a configured list of accepted types. The constructor
 * parses that list once into acceptedTypes and extraKeywordsByType. validateItem then rejects an
 * item whose type is not accepted. It also rewrites the item's type keywords into a sorted set
 * without case duplicates, adds the configured extras and removes the reserved framework keywords.
 * When the constructor gets null, both collections stay null and validateItem changes nothing.
 */
package com.esri.gw.util;

import com.esri.gw.GWException;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemValidator {

    private static final Log log;

    /**
     * Filled by the static block. Index 5 is logged by the constructor, 10 is the rejection
     * message, 0 and 1 build the listing error, and the remaining indexes feed orgUserOnlyTypes.
     */
    private static final String[] strings;

    public static final String SERVICE_PROXY_TYPE_KEYWORD = "Service Proxy";

    public static final String REGISTERED_APP_TYPE_KEYWORD = "Registered App";

    public static final String HOSTED_SERVICE_TYPE_KEYWORD = "Hosted Service";

    public static final String LISTED_TYPE_KEYWORD = "Listed";

    private List<String> acceptedTypes;
    /**
     * Holds entries only for types configured with exactly three tokens; like acceptedTypes it
     * stays null when the constructor gets null.
     */
    private Map<String, List<String>> extraKeywordsByType;
    // List of the type keywords that should not be set by a user, and are instead set by the services framework
    private List<String> reservedTypeKeywords = Arrays.asList(HOSTED_SERVICE_TYPE_KEYWORD, SERVICE_PROXY_TYPE_KEYWORD, REGISTERED_APP_TYPE_KEYWORD, LISTED_TYPE_KEYWORD);

    /**
     * Reads strings during instance construction, which runs after the static block has filled it;
     * compared by exact, case-sensitive equals.
     */
    private List<String> orgUserOnlyTypes = Arrays.asList(strings[4], strings[3], strings[9], strings[8], strings[7], strings[6], strings[2]);

    // string constants are stored XOR-encoded
    static {
        char[] key = { 54, 50, 115, 114, 77 };
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        log = LogFactory.getLog(ItemValidator.class);
    }

    public ItemValidator(String acceptedTypesStr) {
        if (acceptedTypesStr != null) {
            acceptedTypes = new ArrayList<>();
            extraKeywordsByType = new HashMap<>();
            log.info(strings[5]);
            // The first token of each entry becomes an accepted type and is logged. Only an entry
            // with exactly three tokens adds extras, taken from its third token split once more. A
            // later entry for the same type replaces the earlier extras.
            for (String typeItem : acceptedTypesStr.split("")) {
                String[] typeToks = typeItem.split("");
                acceptedTypes.add(typeToks[0]);
                log.info(typeToks[0]);
                if (typeToks.length == 3) {
                    extraKeywordsByType.put(typeToks[0], Arrays.asList(typeToks[2].split("")));
                }
            }
        }
    }

    public void validateItem(GWItem item, GWItemInfo iinfo) {
        if (getAcceptedTypes() != null) {
            // validate type and subtype for contained in the getAcceptedTypes list
            if (iinfo.getType() != null) {
                // Type matching is case-sensitive, unlike the keyword sets below, so a type that
                // differs only in case is rejected.
                if (!acceptedTypes.contains(iinfo.getType())) {
                    throw new GWException(strings[10]);
                }
                // validate the type keywords do not contain reserved keywords

                // add any extra keywords for type
                Set<String> typeKeywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                List<String> extraKeywords = extraKeywordsByType.get(iinfo.getType());
                if (extraKeywords != null) {
                    typeKeywords.addAll(extraKeywords);
                }

                // remove reserved type keywords from keywords specified in item
                if (iinfo.getTypeKeywords() != null) {
                    // add any distinct keywords in item
                    Set<String> distinct = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                    // Duplicates that differ only in case collapse to the first spelling seen. For
                    // example, item keywords Map, MAP and Hosted Service with the extra Data end
                    // as [Data, Map].
                    distinct.addAll(Arrays.asList(iinfo.getTypeKeywords()));
                    // user should not be able to add reserved
                    reservedTypeKeywords.forEach(distinct::remove);
                    typeKeywords.addAll(distinct);
                }

                // remove any reserved keywords
                reservedTypeKeywords.forEach(typeKeywords::remove);

                // Reserved keywords are stripped again just above because configured extras can
                // contain them too. The item's array is replaced, so an item without keywords
                // still receives its type's extras.
                iinfo.setTypeKeywords(typeKeywords.toArray(new String[0]));
            } else if (iinfo.getTypeKeywords() != null) {
                // With no type, the keywords are filtered the same way, but no extras are added,
                // since extras are keyed by type.
                Set<String> distinct = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                distinct.addAll(Arrays.asList(iinfo.getTypeKeywords()));
                reservedTypeKeywords.forEach(distinct::remove);
                iinfo.setTypeKeywords(distinct.toArray(new String[0]));
            }
        }
    }
    
    public void validateListingProperties(GWItem item, GWItemInfo iinfo, GWContent content) {
        if (iinfo.getListing() != null) {
            ArrayList<String> validProps = new ArrayList<>();
            // GWContent decides validity and fills validProps; those entries are joined with
            // strings[1] into the strings[0] format only when validation fails.
            if (!content.validateListingProperties(item, iinfo, validProps)) {
                throw new GWException(String.format(strings[0], GWUtil.join(validProps, strings[1])));
            }
        }
    }
    
    public boolean isTypeAllowedForOrgUserOnly(GWItemInfo iinfo) {
        if (orgUserOnlyTypes != null && iinfo.getType() != null) {
            if (orgUserOnlyTypes.contains(iinfo.getType())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @return the acceptedTypes
     */
    public List<String> getAcceptedTypes() {
        // Returns the live list, so a caller that changes it changes what validateItem accepts.
        return acceptedTypes;
    }
}
