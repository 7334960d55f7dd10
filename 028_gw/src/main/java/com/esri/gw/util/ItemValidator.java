/*
 * Checks portal items against configured type rules and answers policy questions about them. The
 * constructor parses a semicolon-separated type list into a set of accepted types and a map of
 * default keywords per type. validateItem then rejects unknown types with HTTP 400 and rewrites
 * the item's type keywords: it merges the defaults with the user's keywords and strips the shared
 * reservedKeywords list. Setters inject the deny lists and the accounts service that the boolean
 * predicates consult later. Literal text for messages and keyword checks comes from decodeString,
 * which reads tables that the static block builds during class initialization, before any
 * constructor or static call runs.
 */
package com.esri.gw.util;

import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.publish.ServiceType;
import com.esri.gw.resource.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-instance configuration. validateItem works right after construction, but the sets
 * filled by the setters stay empty or null until those setters are called.
 */
public final class ItemValidator
{
    /**
     * Used only by the constructor, to trace each parsed type name at debug level.
     */
    private static final Log log = LogFactory.getLog(ItemValidator.class);

    /**
     * Public labels for callers to compare item types and type keywords against; they are plain
     * strings, so any comparison with equals depends on exact spelling and case.
     */
    public static final String SERVICE_PROXY_TYPE_KEYWORD = "Service Proxy";
    public static final String APP_PROXY_TYPE_KEYWORD = "App Proxy";
    public static final String REGISTERED_APP_TYPE_KEYWORD = "Registered App";
    public static final String HOSTED_SERVICE_TYPE_KEYWORD = "Hosted Service";
    public static final String FEDERATED_SERVICE_TYPE_KEYWORD = "Federated Service";
    public static final String SERVICE_VIEW = "View Service";
    public static final String LOCATION_TRACKING_SERVICE = "Location Tracking Service";
    public static final String LOCATION_TRACKING_VIEW_SERVICE = "Location Tracking View";
    public static final String BULK_PUBLISHED_SERVICE_TYPE_KEYWORD = "Bulk Published Service";
    public static final String REPORT_TYPE_KEYWORD_PREFIX = "ReportKey";
    public static final String DYNAMIC_IMAGE_SERVICE = "Dynamic Imagery Layer";
    public static final String WORKFLOW_MANAGER_SERVICE = "ArcgisWorkflowManager";
    public static final String LONG_LIVED_TOKEN_KEYWORD = "APIToken";
    public static final String PERSONAL_API_TOKEN_KEYWORD = "Personal API Token";
    public static final String TILED_TYPE_KEYWORD = "Tiled";
    public static final String SERVER_ADMINISTRATORS = "Server Administrators";
    public static final String SERVER_PUBLISHERS = "Server Publishers";
    /**
     * The TYPE_ constants name an item type and the TYPE_KEYWORD_ constants name a keyword; here,
     * and for the Integration Info and Service Connection pairs, both carry the same text.
     */
    public static final String TYPE_MOBILE_MAP_PACKAGE = "Mobile Map Package";
    public static final String TYPE_KEYWORD_MOBILE_MAP_PACKAGE = "Mobile Map Package";
    public static final String TYPE_MAP_AREA_PACKAGE = "MapAreaPackage";

    public static final String APP_BUNDLE_TYPE_KEYWORD = "App Bundle";
    public static final String USER_LICENSE_TYPE_EXTENSION_KEYWORD = "User License Type Extension";
    public static final String APPLICATION_SDK_TYPE_KEYWORD = "Application SDK";
    public static final String API_KEY_TYPE_KEYWORD = "API Key";
    public static final String WEB_APPBUILDER_WIDGET_TYPE_KEYWORD = "Web AppBuilder Widget";
    public static final String EXPERIENCE_BUILDER_WIDGET_PACKAGE = "Experience Builder Widget Package";
    public static final String EDIT_EXTENSION_TYPE_KEYWORD = "EditExtension";
    /**
     * This is a compile-time constant that starts with EDIT_EXTENSION_TYPE_KEYWORD, so a prefix
     * test on that keyword also matches this one.
     */
    public static final String INDOORS_SERVICE_TYPE_KEYWORD = EDIT_EXTENSION_TYPE_KEYWORD + "Indoors" + "Spaces";
    public static final String NOTEBOOK_WEB_TOOL_KEYWORD = "Notebook Web Tool";
    public static final String GEOPROCESSING_SERVICE = "Geoprocessing Service";
    public static final String INTEGRATION_INFO_TYPE = "Integration Info";
    public static final String INTEGRATION_INFO_TYPE_KEYWORD = "Integration Info";
    public static final String SERVICE_CONNECTION_TYPE = "Service Connection";
    public static final String SERVICE_CONNECTION_TYPE_KEYWORD = "Service Connection";
    public static final String REPORT_ITEM_TYPE = "Administrative Report";

    public static final String VIEWER_COPYABLE_ITEM = "Viewer Copyable";
    public static final String OBJECT_3D_SERVICE_KEYWORD = "3DObject";
    /**
     * Sorted, unmodifiable set of accepted type names, plus any name#extension variants, taken
     * from the constructor string. It is null when no config was given, and then validateItem does
     * nothing.
     */
    private final Set<String> acceptedTypes;

    /**
     * Default keywords per accepted type. Only config entries with exactly three colon-separated
     * fields create an entry; null whenever acceptedTypes is null.
     */
    private final Map<String, List<String>> keywordsByType;
    /**
     * Keywords that callers may never set themselves; validateItem strips them, ignoring case,
     * from every keyword set it writes back. The static block fills the list once, and all
     * instances share it unmodifiable.
     */
    public static final List<String> reservedKeywords;
    /**
     * Starts empty, so isTypeAllowedForOrgUserOnly returns false until setItemTypesOnlyForOrg
     * supplies types.
     */
    private Set<String> itemTypesOnlyForOrg = Collections.emptySet();

    /**
     * Stays null until setBlockedExtensions runs; validateFilename passes it as is to ContentUtil.
     */
    private Set<String> blockedExtensions;

    /**
     * Starts as a one-entry set from the constructor; setPublicSharingDisallowedItems replaces the
     * whole set rather than adding to it.
     */
    private Set<String> publicSharingDisallowedItems;

    /**
     * This set and the next two start empty, so their predicates return false until the matching
     * setter runs.
     */
    private Set<String> blockedItemTypes;
    private Set<String> blockedItemTypesForOnline;
    private Set<String> privateItemTypesOnlineOnly;

    /**
     * Resolved once in the static block, after the string tables exist.
     */
    private static final String preloadedLabel;

    private static final String preloadedText;
    /**
     * Item types that viewers may copy by default: at most two entries, fixed in the constructor
     * with no setter, matched exactly by isViewerCopiableByDefault.
     */
    private Set<String> viewerCopiableItemTypes;
    /**
     * Optional. When null, isPublicSharingDisallowed skips both account-level checks.
     */
    protected GWAccounts accounts;
    /**
     * Empty by default; setReassignItemDisallowedItemtypes maps null to empty, so
     * isReassignItemDisallowed never reads a null set.
     */
    private Set<String> reassignItemDisallowedItemTypes;
    /**
     * Splits acceptableTypes on ';' into entries and splits each entry on ':'. Only the first
     * field (the name) and the third field (a comma list of default keywords) are read. For
     * "A:x:k1,k2;B" the result is acceptedTypes {A, B} and keywordsByType {A=[k1, k2]}, with the
     * list passed through GWUtil.cleanStringArray. A repeated name replaces its earlier keyword
     * list.
     */
    public ItemValidator(String acceptableTypes)
    {

        // A modifiable HashSet, unlike the unmodifiable view that the setter stores later.
        publicSharingDisallowedItems = new HashSet<>(Arrays.asList(decodeString(27264, 3319)));
 
        blockedItemTypes = Collections.emptySet();
 
        blockedItemTypesForOnline = Collections.emptySet();

        privateItemTypesOnlineOnly = Collections.emptySet();

        // No setter replaces this set, so these two decoded type names are the only
        // viewer-copiable types.
        viewerCopiableItemTypes = new HashSet<>(Arrays.asList(decodeString(27275, -28176), decodeString(27280, 21862)));

        reassignItemDisallowedItemTypes   = Collections.emptySet();
 
        // A null config leaves both parsed fields null, which disables validateItem; an empty
        // string instead produces a non-null set.
        if (acceptableTypes != null)
        {        
            // The TreeSet sorts the names and collapses exact duplicates. Comparison is
            // case-sensitive here, unlike the keyword sets in validateItem.
            Set<String> acceptableTypesSet = new TreeSet<>();
            // A local map that shadows the field; it is assigned to the final field only after
            // parsing, so the field is either fully built or null.
            Map<String, List<String>> keywordsByType = new HashMap<>();

            log.debug(decodeString(27300, 26317));
            for (String acceptableType : acceptableTypes.split(";"))
            {
                // For "A:x:k1,k2" this gives ["A", "x", "k1,k2"]; a bare "B" gives ["B"].
                String[] type = acceptableType.split(":");
          
                    // Every entry adds its first field, including an empty name from a leading or
                    // doubled ';'. String.split drops trailing empty strings, so a trailing ';'
                    // adds nothing.
                    acceptableTypesSet.add(type[0]);
                    log.debug(type[0]);
                    // Entries with one, two or four or more fields register the name but get no
                    // default keywords.
                    if (type.length == 3)
                    {
                        keywordsByType.put(type[0],
                                Arrays.asList(GWUtil.cleanStringArray(type[2].split(","))));
                    }
                
            }
            // Wrapped so that callers of getAcceptedTypes cannot change the configuration.
            this.acceptedTypes = Collections.unmodifiableSet(acceptableTypesSet);
            this.keywordsByType = Collections.unmodifiableMap(keywordsByType);
        }
        else
        {
            // since there was no config, do not set the map to unmod'able
            this.acceptedTypes = null;
            this.keywordsByType = null;
        }
    }


    /**
     * Runs only when types were configured. A non-null type must be accepted, otherwise HTTP 400.
     * The final keyword set is then computed and written back into iinfo, replacing the keywords
     * it held. If iinfo has no type but has keywords, only the reserved keywords are removed; with
     * neither, iinfo is left untouched. The item is read only for its file name.
     */
    public void validateItem(GWItem item, GWItemInfo iinfo)
    {
        if (acceptedTypes != null)
        {
            if (iinfo.getType() != null)
            {
                // Exact, case-sensitive membership test against the sorted set.
                if (!acceptedTypes.contains(iinfo.getType()))
                {
                    throw new HttpException(400, decodeString(27287, 30208),
                            Messages.getString(decodeString(27285, -26290)));
                }

                // type is the lookup key for default keywords; the next block may replace it with
                // a name#extension key.
                String type = iinfo.getType();
                if (item.getItem() != null)
                {
                    // FilenameUtils.getExtension returns the text after the last dot, without the
                    // dot. For "roads.gpkg" it returns "gpkg", so the key tried is the type
                    // followed by "#gpkg".
                    String ext = FilenameUtils.getExtension(item.getItem());
                    // The specific key is used only when the config listed it; otherwise the plain
                    // type's defaults apply.
                    if (!GWUtil.isEmpty(ext) && acceptedTypes.contains(iinfo.getType() + "#" + ext))
                    {
                        type = iinfo.getType() + "#" + ext;
                    }
                }

                // Case-insensitive ordering turns "Tiled" and "tiled" into one element and makes
                // the later remove calls ignore case.
                Set<String> keywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                keywords.addAll(keywordsByType.get(type));

                if (iinfo.getTypeKeywords() != null)
                {
                    // User keywords go into their own set so they can be filtered before they are
                    // merged with the defaults.
                    Set<String> userKeywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                    userKeywords.addAll(iinfo.getTypeKeywords());
                    // Removing from a case-insensitive set ignores case, so a reserved keyword in
                    // any casing is dropped.
                    reservedKeywords.forEach(userKeywords::remove);
                    // Also drops user keywords that start with a decoded prefix. startsWith is
                    // case-sensitive, so only that exact casing is caught.
                    userKeywords.removeIf(s -> s.startsWith(decodeString(27293, -2492)));
                    // For one decoded type name, compared ignoring case, defaults with a decoded
                    // prefix are removed before the user keywords are merged.
                    if (decodeString(27297, -25941).equalsIgnoreCase(type))
                    {
                        keywords.removeIf(s -> s.startsWith(decodeString(27296, 23367)));
                    }
                    // A TreeSet keeps the element that is already present, so when a user keyword
                    // differs from a default only in case, the default's spelling is kept.
                    keywords.addAll(userKeywords);
                }

                // Runs again on the merged set, which also strips reserved keywords that came from
                // the configured defaults.
                reservedKeywords.forEach(keywords::remove);

                // Written back in case-insensitive sorted order with duplicates removed.
                iinfo.setTypeKeywords(keywords.toArray(new String[0]));
            }
            else if (iinfo.getTypeKeywords() != null)
            {
                // With no type there is nothing to match against, but reserved keywords are still
                // stripped.
                Set<String> keywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                keywords.addAll(iinfo.getTypeKeywords());
                reservedKeywords.forEach(keywords::remove);
                iinfo.setTypeKeywords(keywords.toArray(new String[0]));
            }
        }
    }

    /**
     * Acts only when the item has listing data. content does the checks, reports failure through
     * its return value and appends reasons to messages. A failure becomes a single HTTP 400.
     */
    public void validateListingProperties(GWItem item, GWItemInfo iinfo, String origURL, GWContent content)
    {
        if (iinfo.getListing() != null)
        {
            List<String> messages = new ArrayList<>();
            if (!content.validateListingProperties(item, iinfo, origURL, messages))
            {
                // The localized text plus a decoded suffix forms the format string; the reasons,
                // joined by a decoded separator, are its single argument.
                throw new HttpException(400, decodeString(27295, -15455),
                        String.format(Messages.getString(decodeString(27311, 30462)) +
                                      decodeString(27269, -24189),
                                      GWUtil.join(messages, decodeString(27281, 8647))));
            }
        }
    }

    /**
     * Returns false for a null type set or an item without a type; otherwise returns exact
     * membership.
     */
    public boolean isTypeAllowedForOrgUserOnly(GWItemInfo iinfo)
    {
        if ((itemTypesOnlyForOrg == null) || (iinfo.getType() == null))
        {
            return false;
        }
        return itemTypesOnlyForOrg.contains(iinfo.getType());
    }

    /**
     * Any type that GWUtil.isEmpty rejects is never reported as blocked. The set starts empty, so
     * this returns false until setBlockedItemTypes runs.
     */
    public boolean isItemTypeDisallowed(String itemType)
    {
        return !GWUtil.isEmpty(itemType) && blockedItemTypes.contains(itemType);
    }

    /**
     * Same rule as isItemTypeDisallowed, against the online-only block list.
     */
    public boolean isItemTypeDisallowedForOnline(String itemType)
    {
        return !GWUtil.isEmpty(itemType) && blockedItemTypesForOnline.contains(itemType);
    }

    /**
     * Returns false early for an empty type or an empty private-types set, before the lookup.
     */
    public boolean isPrivateItemTypeForOnline(String itemType)
    {
        if (GWUtil.isEmpty(itemType) || GWUtil.isEmptyCollection(privateItemTypesOnlineOnly))
        {
            return false;
        }
        return privateItemTypesOnlineOnly.contains(itemType);
    }

    /**
     * Empty names pass without a check. Otherwise the method throws HTTP 400 when ContentUtil
     * finds the name's extension in blockedExtensions, and returns normally when it does not.
     */
    public void validateFilename(String fileName)
    {
        if (GWUtil.isEmpty(fileName))
        {
            return;
        }
        // Reject file names with a blocked extension.
        if (ContentUtil.isMultipartItemExtensionIn(fileName, blockedExtensions))
        {
            throw new HttpException(400, decodeString(27267, -825),
                                    Messages.getString(decodeString(27294, 20854)));
        }
    }

    /**
     * Denies by default: a missing item or info blocks public sharing. The checks run in order and
     * the first match returns true; sharing is allowed only when none match. They cover the type
     * deny list, reserved keywords on the stored item, keyword combinations on image services and
     * on one decoded type, the account switches in accounts, a type check applied only when
     * GWUtil.isPortal() is false, and items that isIntegrationInfo matches.
     */
    public boolean isPublicSharingDisallowed(GWItem item, GWItemInfo itemInfo)
    {
        if (item == null || itemInfo == null)
        {
            return true;
        }

        // Compares the stored item type exactly against the deny list.
        if (publicSharingDisallowedItems != null && item != null && item.getItemInfoType() != null
                && publicSharingDisallowedItems.contains(item.getItemInfoType()))
        {
            return true;
        }

        // The stored item's reserved keywords drive most of the later checks; a null set skips
        // each of them.
        Set<String> keywords = item != null ? item.getReservedTypeKeywords() : null;
        // Either of two decoded reserved keywords is enough to block sharing.
        if (keywords != null && (keywords.contains(decodeString(27268, 24010))
                || keywords.contains(decodeString(27286, -26817))))
        {
            return true;
        }

        // An image service, matched ignoring case, needs both a decoded reserved keyword on the
        // stored item and a decoded keyword in the request's keywords.
        if (keywords != null && itemInfo != null && item.getItemInfoType() != null
                && keywords.contains(decodeString(27272, -4987))
                && item.getItemInfoType()
                    .equalsIgnoreCase(ServiceType.IMAGESERVICE.getLabel()))
        {
            Set<String>  keywords2 = itemInfo.getTypeKeywords();
            if (keywords2 != null && keywords2.contains(decodeString(27292, -7468)))
            {
                return true;
            }
        }

        // Account-wide switch, checked only when an accounts service was injected.
        if (accounts != null && accounts.isPublicSharingDisabledAccount(item.getAccountId()))
        {
            return true;
        }

        // Uses the first entry of reservedKeywords (same decodeString arguments). Under that
        // keyword, sharing is blocked by any of: one decoded item type, a decoded keyword in the
        // request, or the account's hosted-services switch.
        if (keywords != null && itemInfo != null && keywords.contains(decodeString(27291, 30659)))
        {
            if (item.getItemInfoType() != null && item.getItemInfoType().equalsIgnoreCase(decodeString(27301, -4448)))
            {
                return true;
            }
            Set<String>  keywords2 = itemInfo.getTypeKeywords();
            if (keywords2 != null && keywords2.contains(decodeString(27309, 2696)))
            {
                return true;
            }
            if (accounts != null && accounts.isHostedServicesPublicSharingDisabledAccount(item.getAccountId()))
            {
                return true;
            }
        }

        // One more decoded reserved keyword blocks sharing unconditionally.
        if (keywords != null && keywords.contains(decodeString(27270, -16283)))
        {
            return true;
        }

        // Applies only when GWUtil.isPortal() is false: one decoded item type, matched ignoring
        // case, together with a decoded request keyword blocks sharing.
        if (!GWUtil.isPortal() && item.getItemInfoType() != null && item.getItemInfoType().equalsIgnoreCase(decodeString(27282, -31677)))
        {
            Set<String>  keywords2 = itemInfo.getTypeKeywords();
            if (keywords2 != null && keywords2.contains(decodeString(27299, 9516)))
            {
                return true;
            }
        }
        
        // Last check, reached only after every earlier rule has passed.
        if(isIntegrationInfo(item))
        {
        	return true;
        }
        return false;
    }

    /**
     * A null item returns false here, while isPublicSharingDisallowed treats null as blocked.
     */
    public boolean isReassignItemDisallowed(GWItem item)
    {
        if (item == null)
        {
            return false;
        }
        String itemInfoType = item.getItemInfoType();
        return itemInfoType != null && reassignItemDisallowedItemTypes.contains(itemInfoType);
    }

    /**
     * Exact match of the stored type against the constructor's viewer-copiable set.
     */
    public boolean isViewerCopiableByDefault(GWItem item)
    {
        if (item == null || item.getItemInfoType() == null)
        {
            return false;
        }
        return viewerCopiableItemTypes.contains(item.getItemInfoType());
    }
    /**
     * Exact, case-sensitive comparison of the stored type with a decoded name;
     * isPublicSharingDisallowed uses this as its final rule.
     */
    public boolean isIntegrationInfo(GWItem item)
    {
        if (item == null || item.getItemInfoType() == null)
        {
            return false;
        }
      	return item.getItemInfoType().equals(decodeString(27288, -20424));
    }
    
    /**
     * True only when the stored type equals a decoded name, ignoring case, and the request
     * keywords contain a decoded keyword. That keyword is also in reservedKeywords (same
     * decodeString arguments), so validateItem strips it from keywords that callers submit.
     */
    public boolean isWorkflowManagerFeatureService(GWItem item, GWItemInfo itemInfo)
    {
        if (item == null || item.getItemInfoType() == null || !item.getItemInfoType().equalsIgnoreCase(decodeString(27298, -20323)) || itemInfo == null)
        {
            return false;
        }
        if (itemInfo.getTypeKeywords() == null)
        {
            return false;
        }

        return itemInfo.getTypeKeywords().contains(decodeString(27284, 4970));
    }


    /**
     * Either argument may be null. Returns true when the stored type or the request type equals
     * the decoded name, both compared case-sensitively; the second decodeString call returns the
     * cached instance.
     */
    public boolean isServiceConnection(GWItem item, GWItemInfo itemInfo)
    {
        String itemInfoType = null;
        if (item != null)
        {
            itemInfoType = item.getItemInfoType();
        }

        String itemType = null;
        if (itemInfo != null)
        {
            itemType = itemInfo.getType();
        }
        return decodeString(27276, 2470).equals(itemInfoType) || decodeString(27276, 2470).equals(itemType);
    }

    /**
     * containsAny receives the single keyword as varargs, so this is a case-sensitive contains
     * check on the list, whereas validateItem removes reserved keywords ignoring case.
     */
    public boolean isReservedTypeKeyword(String typeKeyword)
    {
        return CollectionUtils.containsAny(reservedKeywords, typeKeyword);
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public List<String> getReservedTypeKeywords()
    {
        return reservedKeywords;
    }

    /**
     * Null when the constructor got no config; otherwise an unmodifiable sorted set.
     */
    public Set<String> getAcceptedTypes()
    {
        return acceptedTypes;
    }
    
    
    /**
     * Collections.unmodifiableSet wraps without copying, so later changes to the caller's set
     * still show through. A null argument throws NullPointerException.
     */
    public void setBlockedExtensions(Set<String> blockedExtensions)
    {
        this.blockedExtensions = Collections.unmodifiableSet(blockedExtensions);
    }

    /**
     * Same wrapping as setBlockedExtensions; read by isItemTypeDisallowed.
     */
    public void setBlockedItemTypes(Set<String> blockedItemTypes)
    {
        this.blockedItemTypes = Collections.unmodifiableSet(blockedItemTypes);
    }

    /**
     * Replaces the empty default; read by isTypeAllowedForOrgUserOnly.
     */
    public void setItemTypesOnlyForOrg(Set<String> itemTypesOnlyForOrg)
    {
        this.itemTypesOnlyForOrg = Collections.unmodifiableSet(itemTypesOnlyForOrg);
    }

    /**
     * Replaces the constructor's default set entirely.
     */
    public void setPublicSharingDisallowedItems(Set<String> itemTypesNotForPublic)
    {
        this.publicSharingDisallowedItems = Collections.unmodifiableSet(itemTypesNotForPublic);
    }

    /**
     * Maps null to an empty set, so isItemTypeDisallowedForOnline never reads null.
     */
    public void setBlockedItemTypesForOnline(Set<String> blockedItemTypesForOnline)
    {
        if (blockedItemTypesForOnline == null)
        {
            this.blockedItemTypesForOnline = Collections.emptySet();
        }
        else
        {
            this.blockedItemTypesForOnline = Collections.unmodifiableSet(blockedItemTypesForOnline);
        }
    }
    /**
     * Enables the two account-level checks in isPublicSharingDisallowed.
     */
    public void setAccounts(GWAccounts accounts)
    {
        this.accounts = accounts;
    }

    /**
     * Returns the set exactly as stored, which may be the caller's own modifiable set.
     */
    public Set<String> getPrivateItemTypesOnlineOnly() {
        return privateItemTypesOnlineOnly;
    }

    /**
     * Stored as given, with no unmodifiable wrapper unlike the other setters, so the caller's set
     * is shared and may be null.
     */
    public void setPrivateItemTypesOnlineOnly(Set<String> privateItemTypesOnlineOnly) {
        this.privateItemTypesOnlineOnly = privateItemTypesOnlineOnly;
    }

    /**
     * Maps null to an empty set, so isReassignItemDisallowed can call contains without a null
     * check.
     */
    public void setReassignItemDisallowedItemtypes(Set<String> reassignItemDisallowedItemtypes)
    {
        if (reassignItemDisallowedItemtypes == null)
        {
            this.reassignItemDisallowedItemTypes = Collections.emptySet();
        }
        else
        {
            this.reassignItemDisallowedItemTypes = Collections.unmodifiableSet(reassignItemDisallowedItemtypes);
        }
    }

	/**
	 * Table entries produced by the static block; decodeString selects one by slot.
	 */
	private static final String[] encodedStrings;
    /**
     * Decoded values filled on demand, one slot per table entry; null means the slot is not
     * decoded yet.
     */
    private static final String[] decodedStringCache;

    // Builds the encoded string table from two length-prefixed chunk lists,
    // then resolves the static strings that depend on it.
    static {
        // Table size; every decodeString slot must fall below it.
        int stringCount = 46;
        String[] result = new String[stringCount];
        int count = 0;
        String stringData = "";
        int dataLength = stringData.length();
        // Length of the first chunk; each later chunk's length is read from the character just
        // before that chunk.
        int chunkSize = 26;
        // XORed with the per-position key byte; the first part uses 121 and the second part 31.
        int offset = 121;
        boolean secondPart = false;
        int pos = -1;
        // Each pass takes chunkSize characters starting at pos, XORs them, interns the result and
        // stores it. pos then lands on the next length character, which the pos++ at the top of
        // the loop skips.
        while (true) {
            pos++;
            char[] chars = stringData.substring(pos, pos + chunkSize).toCharArray();
            int arrayIndex = 0;
            while (arrayIndex < chars.length) {
                int keyByte;
                // arrayIndex % 7 restarts for every chunk and cycles through seven key bytes. In
                // the first part, position 0 uses 121 ^ 92, which is 37.
                switch (arrayIndex % 7) {
                    case 0:
                        keyByte = 92;
                        break;
                    case 1:
                        keyByte = 106;
                        break;
                    case 2:
                        keyByte = 2;
                        break;
                    case 3:
                        keyByte = 83;
                        break;
                    case 4:
                        keyByte = 10;
                        break;
                    case 5:
                        keyByte = 74;
                        break;
                    default:
                        keyByte = 47;
                        break;
                }
                // XOR with the combined mask offset ^ keyByte; applying the same mask again
                // reverses it.
                chars[arrayIndex] = (char) (chars[arrayIndex] ^ (offset ^ keyByte));
                arrayIndex++;
            }
            // The two parts together must supply no more than 46 chunks, otherwise result[count++]
            // throws ArrayIndexOutOfBoundsException.
            result[count++] = new String(chars).intern();
            pos += chunkSize;
            // There is more data, so the character at pos gives the next chunk's length.
            if (pos < dataLength) {
                chunkSize = stringData.charAt(pos);
                continue;
            }
            // The second part has been used up as well, so the table is complete.
            if (secondPart) {
                break;
            }
            // Switches once to the second part, with first chunk length 12 and offset 31. pos = -1
            // makes the pos++ at the top of the loop start at index 0.
            secondPart = true;
            stringData = "";
            dataLength = stringData.length();
            chunkSize = 12;
            offset = 31;
            pos = -1;
        }
        encodedStrings = result;
        // Same size as the table, so every valid slot has a cache cell.
        decodedStringCache = new String[stringCount];
        // These calls need both arrays, which is why they come after the assignments above.
        preloadedText = decodeString(27290, 1736);
        preloadedLabel = decodeString(27307, -8181);

        // Seventeen decoded keywords in a fixed, unmodifiable list. Its first entry is also tested
        // directly in isPublicSharingDisallowed, and another entry in
        // isWorkflowManagerFeatureService.
        reservedKeywords = Collections
                .unmodifiableList(Arrays.asList(decodeString(27291, 30659), decodeString(27277, 19267),
                        decodeString(27271, 30820), decodeString(27302, -16940), decodeString(27265, 5162),
                        decodeString(27306, 6324), decodeString(27266, -2337), decodeString(27278, 31011),
                        decodeString(27303, 1532), decodeString(27289, -18426), decodeString(27308, -1471),
                        decodeString(27310, 21880), decodeString(27283, 808), decodeString(27274, -11686),
                        decodeString(27273, 21821), decodeString(27284, 4970), decodeString(27279, -28717)));
    }


    /**
     * Maps startPos to a slot, decodes that entry once and caches it. The slot is (startPos ^
     * 0x6a86) & 0xffff; 27264 is 0x6a80, which gives slot 6. Callers must pass values whose slot
     * is below 46. Later calls with the same startPos return the cached string even if keySeed
     * differs.
     */
    private static String decodeString(int startPos, int keySeed) {
        int index = (startPos ^ 0x6a86) & 0xffff;
        if (decodedStringCache[index] == null) {
            char[] charData = encodedStrings[index].toCharArray();
            int currentKey;
            // The low byte of the first table character selects currentKey from a fixed 256-entry
            // table. The entry must be non-empty, and its first character is itself decoded by the
            // loop below.
            switch (charData[0] & 0xff){
                case 0:
                    currentKey = 0xe9;
                    break;
                case 1:
                    currentKey = 0x52;
                    break;
                case 2:
                    currentKey = 0x41;
                    break;
                case 3:
                    currentKey = 0xed;
                    break;
                case 4:
                    currentKey = 0x8e;
                    break;
                case 5:
                    currentKey = 0xd7;
                    break;
                case 6:
                    currentKey = 0x01;
                    break;
                case 7:
                    currentKey = 0xf1;
                    break;
                case 8:
                    currentKey = 0x0b;
                    break;
                case 9:
                    currentKey = 0x3f;
                    break;
                case 10:
                    currentKey = 0xf6;
                    break;
                case 11:
                    currentKey = 0x1f;
                    break;
                case 12:
                    currentKey = 0x54;
                    break;
                case 13:
                    currentKey = 0x96;
                    break;
                case 14:
                    currentKey = 0x6e;
                    break;
                case 15:
                    currentKey = 0xbb;
                    break;
                case 16:
                    currentKey = 0x2e;
                    break;
                case 17:
                    currentKey = 0x75;
                    break;
                case 18:
                    currentKey = 0xc3;
                    break;
                case 19:
                    currentKey = 0x83;
                    break;
                case 20:
                    currentKey = 0x2a;
                    break;
                case 21:
                    currentKey = 0x8d;
                    break;
                case 22:
                    currentKey = 0xb4;
                    break;
                case 23:
                    currentKey = 0xc5;
                    break;
                case 24:
                    currentKey = 0x6d;
                    break;
                case 25:
                    currentKey = 0xa0;
                    break;
                case 26:
                    currentKey = 0x1b;
                    break;
                case 27:
                    currentKey = 0x50;
                    break;
                case 28:
                    currentKey = 0x33;
                    break;
                case 29:
                    currentKey = 0xf8;
                    break;
                case 30:
                    currentKey = 0x55;
                    break;
                case 31:
                    currentKey = 0xd8;
                    break;
                case 32:
                    currentKey = 0x81;
                    break;
                case 33:
                    currentKey = 0x1c;
                    break;
                case 34:
                    currentKey = 0x0d;
                    break;
                case 35:
                    currentKey = 0x0e;
                    break;
                case 36:
                    currentKey = 0x73;
                    break;
                case 37:
                    currentKey = 0xff;
                    break;
                case 38:
                    currentKey = 0x99;
                    break;
                case 39:
                    currentKey = 0xef;
                    break;
                case 40:
                    currentKey = 0x9d;
                    break;
                case 41:
                    currentKey = 0x22;
                    break;
                case 42:
                    currentKey = 0x79;
                    break;
                case 43:
                    currentKey = 0xb7;
                    break;
                case 44:
                    currentKey = 0x29;
                    break;
                case 45:
                    currentKey = 0xf2;
                    break;
                case 46:
                    currentKey = 0x20;
                    break;
                case 47:
                    currentKey = 0x7c;
                    break;
                case 48:
                    currentKey = 0xa5;
                    break;
                case 49:
                    currentKey = 0x53;
                    break;
                case 50:
                    currentKey = 0x00;
                    break;
                case 51:
                    currentKey = 0xb0;
                    break;
                case 52:
                    currentKey = 0xfd;
                    break;
                case 53:
                    currentKey = 0x34;
                    break;
                case 54:
                    currentKey = 0xaf;
                    break;
                case 55:
                    currentKey = 0xb3;
                    break;
                case 56:
                    currentKey = 0x31;
                    break;
                case 57:
                    currentKey = 0x28;
                    break;
                case 58:
                    currentKey = 0xeb;
                    break;
                case 59:
                    currentKey = 0x85;
                    break;
                case 60:
                    currentKey = 0x0a;
                    break;
                case 61:
                    currentKey = 0x18;
                    break;
                case 62:
                    currentKey = 0x10;
                    break;
                case 63:
                    currentKey = 0x89;
                    break;
                case 64:
                    currentKey = 0xdd;
                    break;
                case 65:
                    currentKey = 0xcc;
                    break;
                case 66:
                    currentKey = 0x8f;
                    break;
                case 67:
                    currentKey = 0xec;
                    break;
                case 68:
                    currentKey = 0x36;
                    break;
                case 69:
                    currentKey = 0xfa;
                    break;
                case 70:
                    currentKey = 0xfb;
                    break;
                case 71:
                    currentKey = 0xe7;
                    break;
                case 72:
                    currentKey = 0xee;
                    break;
                case 73:
                    currentKey = 0x95;
                    break;
                case 74:
                    currentKey = 0x47;
                    break;
                case 75:
                    currentKey = 0x43;
                    break;
                case 76:
                    currentKey = 0x09;
                    break;
                case 77:
                    currentKey = 0x5e;
                    break;
                case 78:
                    currentKey = 0x30;
                    break;
                case 79:
                    currentKey = 0x46;
                    break;
                case 80:
                    currentKey = 0xae;
                    break;
                case 81:
                    currentKey = 0xbd;
                    break;
                case 82:
                    currentKey = 0x24;
                    break;
                case 83:
                    currentKey = 0xb8;
                    break;
                case 84:
                    currentKey = 0x7d;
                    break;
                case 85:
                    currentKey = 0x19;
                    break;
                case 86:
                    currentKey = 0xa8;
                    break;
                case 87:
                    currentKey = 0x98;
                    break;
                case 88:
                    currentKey = 0xe8;
                    break;
                case 89:
                    currentKey = 0x03;
                    break;
                case 90:
                    currentKey = 0x9b;
                    break;
                case 91:
                    currentKey = 0xbc;
                    break;
                case 92:
                    currentKey = 0x04;
                    break;
                case 93:
                    currentKey = 0x02;
                    break;
                case 94:
                    currentKey = 0x9e;
                    break;
                case 95:
                    currentKey = 0x71;
                    break;
                case 96:
                    currentKey = 0x0c;
                    break;
                case 97:
                    currentKey = 0x1e;
                    break;
                case 98:
                    currentKey = 0xa2;
                    break;
                case 99:
                    currentKey = 0xf3;
                    break;
                case 100:
                    currentKey = 0x58;
                    break;
                case 101:
                    currentKey = 0xfc;
                    break;
                case 102:
                    currentKey = 0xc2;
                    break;
                case 103:
                    currentKey = 0xaa;
                    break;
                case 104:
                    currentKey = 0x14;
                    break;
                case 105:
                    currentKey = 0x4c;
                    break;
                case 106:
                    currentKey = 0x9a;
                    break;
                case 107:
                    currentKey = 0x2d;
                    break;
                case 108:
                    currentKey = 0xce;
                    break;
                case 109:
                    currentKey = 0xfe;
                    break;
                case 110:
                    currentKey = 0x69;
                    break;
                case 111:
                    currentKey = 0x67;
                    break;
                case 112:
                    currentKey = 0x26;
                    break;
                case 113:
                    currentKey = 0x49;
                    break;
                case 114:
                    currentKey = 0xdb;
                    break;
                case 115:
                    currentKey = 0x7f;
                    break;
                case 116:
                    currentKey = 0xbf;
                    break;
                case 117:
                    currentKey = 0xb9;
                    break;
                case 118:
                    currentKey = 0x94;
                    break;
                case 119:
                    currentKey = 0x44;
                    break;
                case 120:
                    currentKey = 0xdc;
                    break;
                case 121:
                    currentKey = 0xe2;
                    break;
                case 122:
                    currentKey = 0x06;
                    break;
                case 123:
                    currentKey = 0x88;
                    break;
                case 124:
                    currentKey = 0x35;
                    break;
                case 125:
                    currentKey = 0xa9;
                    break;
                case 126:
                    currentKey = 0xd5;
                    break;
                case 127:
                    currentKey = 0x4b;
                    break;
                case 128:
                    currentKey = 0x4e;
                    break;
                case 129:
                    currentKey = 0x66;
                    break;
                case 130:
                    currentKey = 0xd9;
                    break;
                case 131:
                    currentKey = 0x3c;
                    break;
                case 132:
                    currentKey = 0x65;
                    break;
                case 133:
                    currentKey = 0xd0;
                    break;
                case 134:
                    currentKey = 0xc0;
                    break;
                case 135:
                    currentKey = 0x3a;
                    break;
                case 136:
                    currentKey = 0xab;
                    break;
                case 137:
                    currentKey = 0x3d;
                    break;
                case 138:
                    currentKey = 0x3e;
                    break;
                case 139:
                    currentKey = 0x7b;
                    break;
                case 140:
                    currentKey = 0x11;
                    break;
                case 141:
                    currentKey = 0x12;
                    break;
                case 142:
                    currentKey = 0x82;
                    break;
                case 143:
                    currentKey = 0xd1;
                    break;
                case 144:
                    currentKey = 0x5a;
                    break;
                case 145:
                    currentKey = 0x87;
                    break;
                case 146:
                    currentKey = 0xdf;
                    break;
                case 147:
                    currentKey = 0x9c;
                    break;
                case 148:
                    currentKey = 0x39;
                    break;
                case 149:
                    currentKey = 0x97;
                    break;
                case 150:
                    currentKey = 0xb2;
                    break;
                case 151:
                    currentKey = 0xac;
                    break;
                case 152:
                    currentKey = 0x78;
                    break;
                case 153:
                    currentKey = 0x92;
                    break;
                case 154:
                    currentKey = 0x90;
                    break;
                case 155:
                    currentKey = 0xad;
                    break;
                case 156:
                    currentKey = 0x6f;
                    break;
                case 157:
                    currentKey = 0x5b;
                    break;
                case 158:
                    currentKey = 0x77;
                    break;
                case 159:
                    currentKey = 0x5c;
                    break;
                case 160:
                    currentKey = 0xf0;
                    break;
                case 161:
                    currentKey = 0xf7;
                    break;
                case 162:
                    currentKey = 0x27;
                    break;
                case 163:
                    currentKey = 0xd2;
                    break;
                case 164:
                    currentKey = 0x5f;
                    break;
                case 165:
                    currentKey = 0x76;
                    break;
                case 166:
                    currentKey = 0xa1;
                    break;
                case 167:
                    currentKey = 0x74;
                    break;
                case 168:
                    currentKey = 0xc7;
                    break;
                case 169:
                    currentKey = 0x17;
                    break;
                case 170:
                    currentKey = 0x2b;
                    break;
                case 171:
                    currentKey = 0x4d;
                    break;
                case 172:
                    currentKey = 0xc4;
                    break;
                case 173:
                    currentKey = 0xcd;
                    break;
                case 174:
                    currentKey = 0x07;
                    break;
                case 175:
                    currentKey = 0x08;
                    break;
                case 176:
                    currentKey = 0x4a;
                    break;
                case 177:
                    currentKey = 0x7a;
                    break;
                case 178:
                    currentKey = 0x70;
                    break;
                case 179:
                    currentKey = 0x45;
                    break;
                case 180:
                    currentKey = 0x7e;
                    break;
                case 181:
                    currentKey = 0xc6;
                    break;
                case 182:
                    currentKey = 0xe4;
                    break;
                case 183:
                    currentKey = 0xe5;
                    break;
                case 184:
                    currentKey = 0xe0;
                    break;
                case 185:
                    currentKey = 0xe6;
                    break;
                case 186:
                    currentKey = 0x5d;
                    break;
                case 187:
                    currentKey = 0x3b;
                    break;
                case 188:
                    currentKey = 0x4f;
                    break;
                case 189:
                    currentKey = 0x32;
                    break;
                case 190:
                    currentKey = 0x57;
                    break;
                case 191:
                    currentKey = 0xcb;
                    break;
                case 192:
                    currentKey = 0x1d;
                    break;
                case 193:
                    currentKey = 0xe1;
                    break;
                case 194:
                    currentKey = 0x13;
                    break;
                case 195:
                    currentKey = 0x16;
                    break;
                case 196:
                    currentKey = 0xa3;
                    break;
                case 197:
                    currentKey = 0x15;
                    break;
                case 198:
                    currentKey = 0x6c;
                    break;
                case 199:
                    currentKey = 0x25;
                    break;
                case 200:
                    currentKey = 0x05;
                    break;
                case 201:
                    currentKey = 0x93;
                    break;
                case 202:
                    currentKey = 0xda;
                    break;
                case 203:
                    currentKey = 0xb6;
                    break;
                case 204:
                    currentKey = 0x6a;
                    break;
                case 205:
                    currentKey = 0x51;
                    break;
                case 206:
                    currentKey = 0xd4;
                    break;
                case 207:
                    currentKey = 0x63;
                    break;
                case 208:
                    currentKey = 0x40;
                    break;
                case 209:
                    currentKey = 0x68;
                    break;
                case 210:
                    currentKey = 0xa4;
                    break;
                case 211:
                    currentKey = 0x23;
                    break;
                case 212:
                    currentKey = 0xcf;
                    break;
                case 213:
                    currentKey = 0xd3;
                    break;
                case 214:
                    currentKey = 0x56;
                    break;
                case 215:
                    currentKey = 0xb1;
                    break;
                case 216:
                    currentKey = 0x91;
                    break;
                case 217:
                    currentKey = 0x48;
                    break;
                case 218:
                    currentKey = 0xba;
                    break;
                case 219:
                    currentKey = 0xc8;
                    break;
                case 220:
                    currentKey = 0x21;
                    break;
                case 221:
                    currentKey = 0x62;
                    break;
                case 222:
                    currentKey = 0x8b;
                    break;
                case 223:
                    currentKey = 0xa7;
                    break;
                case 224:
                    currentKey = 0xea;
                    break;
                case 225:
                    currentKey = 0xc1;
                    break;
                case 226:
                    currentKey = 0xde;
                    break;
                case 227:
                    currentKey = 0x60;
                    break;
                case 228:
                    currentKey = 0xc9;
                    break;
                case 229:
                    currentKey = 0x1a;
                    break;
                case 230:
                    currentKey = 0x6b;
                    break;
                case 231:
                    currentKey = 0xd6;
                    break;
                case 232:
                    currentKey = 0x86;
                    break;
                case 233:
                    currentKey = 0xf4;
                    break;
                case 234:
                    currentKey = 0x9f;
                    break;
                case 235:
                    currentKey = 0xb5;
                    break;
                case 236:
                    currentKey = 0x84;
                    break;
                case 237:
                    currentKey = 0x80;
                    break;
                case 238:
                    currentKey = 0xbe;
                    break;
                case 239:
                    currentKey = 0xf5;
                    break;
                case 240:
                    currentKey = 0x8c;
                    break;
                case 241:
                    currentKey = 0x64;
                    break;
                case 242:
                    currentKey = 0xca;
                    break;
                case 243:
                    currentKey = 0x59;
                    break;
                case 244:
                    currentKey = 0x72;
                    break;
                case 245:
                    currentKey = 0x2c;
                    break;
                case 246:
                    currentKey = 0xf9;
                    break;
                case 247:
                    currentKey = 0x8a;
                    break;
                case 248:
                    currentKey = 0x37;
                    break;
                case 249:
                    currentKey = 0xa6;
                    break;
                case 250:
                    currentKey = 0xe3;
                    break;
                case 251:
                    currentKey = 0x42;
                    break;
                case 252:
                    currentKey = 0x2f;
                    break;
                case 253:
                    currentKey = 0x0f;
                    break;
                case 254:
                    currentKey = 0x38;
                    break;
                default:
                    currentKey = 0x61;
                    break;
            }
            // Two starting keys come from keySeed's low and high bytes minus currentKey, brought
            // back into 0..255. For keySeed -28176, keySeed & 0xffff is 0x91F0, so the bytes are
            // 240 and 145; a negative difference gets 256 added.
            int xorKeyA = (keySeed & 0xff) - currentKey;
            if (xorKeyA < 0) {
                xorKeyA += 256;
            }
            // Masking with 0xffff before >>> 8 keeps only bits 8 to 15, so a negative keySeed
            // still yields a byte.
            int xorKeyB = ((keySeed & 0xffff) >>> 8) - currentKey;
            if (xorKeyB < 0) {
                xorKeyB += 256;
            }

            // Even positions use key A and odd positions use key B. After each character, its key
            // is rotated right by three bits within a byte and XORed with the character just
            // decoded, so each output depends on every earlier output of the same parity. For key
            // 0x01 the rotation gives 0x20.
            for (int i = 0; i < charData.length; i++) {
                char c = charData[i];
                if (i % 2 == 0) {
                    charData[i] = (char)(c ^ xorKeyA);
                    xorKeyA = ((xorKeyA >>> 3 | xorKeyA << 5) ^ charData[i]) & 0xff;
                } else {
                    charData[i] = (char)(c ^ xorKeyB);
                    xorKeyB = ((xorKeyB >>> 3 | xorKeyB << 5) ^ charData[i]) & 0xff;
                }
            }

            // Interned and stored, so later calls for this slot skip decoding and return the same
            // instance.
            decodedStringCache[index] = new String(charData).intern();
        }
        return decodedStringCache[index];
    }
}
