/*
 * Holds one subscription-based portal account as a mutable, serializable bean and turns it into
 * JSON of four different sizes: full, subscription-only, public and listing. JSON keys are not
 * literals but entries of a static string table, which a static block decodes once at class load
 * before any method can read it. Most setters return the same instance so calls can be chained.
 * Several boolean permissions share one integer bit field whose value -1 means "not set". Both the
 * full and the public JSON parse the stored portal-properties text afresh on each call.
 */
package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A GWAccount stores information about a subscription based portal
 */
public class GWAccount implements Serializable
{
    /**
     * An explicit UID means the JVM does not derive one from the field layout, so adding fields
     * does not by itself make earlier serialized streams unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance; only the two JSON methods that parse portal properties write to
     * it.
     */
    private static final Log log = LogFactory.getLog(GWAccount.class);

    /**
     * String table, decoded once when the class is loaded
     */
    private static final String[] STRINGS;

    /**
     * Runs once when the class initializes, so STRINGS is filled before toJSON or the other
     * serializers can index into it.
     */
    static
    {
        // Holds 95 entries, indexes 0 to 94; the serializers read indexes up to 94, so shrinking
        // this array would make them throw ArrayIndexOutOfBoundsException.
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
            "", "", "", "", ""
        };
        // A new array of the same length is filled, so index i of STRINGS is always the decoded
        // form of index i here.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            // Each entry is decoded on its own, so the key cycle restarts at position 0 for every
            // string.
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // XORs each character with a key that cycles every five characters
    private static String decode(String value)
    {
        // Works on a copy of the characters, so the input String is left unchanged.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            // The key depends only on the position modulo 5, so positions 0 and 5 use 119, and
            // position 7 uses 102 like position 2.
            switch (index % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 104;
                    break;
            }
            // XOR with the same key is its own inverse, so running decode twice on a string gives
            // back the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance across the table.
        return new String(chars).intern();
    }

    /**
     * Creates a copy of the specified account's settings.
     * @param src the source account
     * @return a target GWAccount
     */
    public static GWAccount fromAccount(GWAccount src) {
        // Only the settings named below are copied; name, description, dates, quotas, URLs,
        // subscription fields and the list fields not named here keep their defaults on the copy.
        // A null src throws NullPointerException on the first getter call.
        GWAccount dst = new GWAccount();
        dst.setId(src.getId());
        dst.setCanSearchPublic(src.isCanSearchPublic());
        dst.setCanSharePublic(src.isCanSharePublic());
        dst.setAllSSL(src.isAllSSL());
        dst.setUseStandardizedQuery(src.isUseStandardizedQuery());
        dst.setCommentsEnabled(src.isCommentsEnabled());
        dst.setCanSignInArcGIS(src.isCanSignInArcGIS());
        dst.setCanSignInIDP(src.isCanSignInIDP());
        dst.setMfaEnabled(src.isMfaEnabled());
        dst.setAccess(src.getAccess());
        dst.setSubscriptionState(src.getSubscriptionState());
        dst.setMaxUsers(src.getMaxUsers());
        dst.setMaxTokenExpirationMinutes(src.getMaxTokenExpirationMinutes());
        // Copies the raw bit field, including the unset value -1, so the copy answers every list
        // permission question exactly as the source does.
        dst.setListTypes(src.getListTypes());
        dst.setMetadataEditable(src.isMetadataEditable());
        // Only the array reference is assigned, so changing an element through either account is
        // seen by both; the credit assignments object below is shared the same way.
        dst.setMetadataFormats(src.getMetadataFormats());
        dst.setCreditAssignments(src.getCreditAssignments());
        dst.setUpdateUserProfileDisabled(src.isUpdateUserProfileDisabled());
        dst.setDefaultUserCreditAssignment(src.getDefaultUserCreditAssignment());
        dst.setHasCategorySchema(src.hasCategorySchema());
        dst.setUseVectorBasemaps(src.isUseVectorBasemaps());
        return dst;
    }

    //listTypes
    private static final int LIST_APPS_FLAG = 0x0001;
    /**
     * Each flag is a distinct single bit (1, 2, 4, 8, 16, 32), so they can be combined in
     * listTypes without overlapping.
     */
    private static final int LIST_DATA_FLAG = 0x0002;
    private static final int LIST_PRE_PROVISIONED_FLAG = 0x0004;
    private static final int PROVISION_DIRECT_PURCHASE_FLAG = 0x0008;
    private static final int QUESTIONNAIRE_FLAG = 0x0010;
    private static final int CUSTOM_BUY_LINK_FLAG = 0x0020;

    /**
     * Plain package-private fields, so classes in the same package can read or write them directly
     * and bypass the setters.
     */
    String id;
    String name;
    String description;
    long storageQuota;
    long storageUsage;
    String featuredGroupsIds;
    String urlHostname;
    String urlKey;
    String thumbnail;
    /**
     * Both public permissions default to true, so a new account allows public search and sharing
     * until told otherwise.
     */
    boolean canSearchPublic = true;
    boolean canSharePublic = true;
    Date created;
    Date modified;
    long databaseQuota;
    long databaseUsage;

    String portalThumbnail;
    String portalName;
    /**
     * Because the default is Private, toPublicJSON returns null for a new account until setAccess
     * is called with Public.
     */
    GWAccountAccess access = GWAccountAccess.Private;
    boolean allSSL = false;
    boolean commentsEnabled = true;
    String subscriptionId;
    String culture;
    String region;
    double availableCredits;
    GWAccountSubscriptionState subscriptionState = GWAccountSubscriptionState.ACTIVE;
    /**
     * Defaults to -1 and is written out unchanged by toAppAccountSubscriptionInfoJson.
     */
    int maxUsers = -1;
    Date expDate;
    String subscriptionNotes;
    String subscriptionType;
    //number of minutes a token can stay valid
    int maxTokenExpirationMinutes = 20160;
    /**
     * Whether standardized queries are used
     */
    boolean useStandardizedQuery = true;
    /**
     * If arcgis authentication is allowed on the account or not
     */
    boolean canSignInArcGIS = true;
    /**
     * If IDP authentication is allowed on the account or not
     */
    boolean canSignInIDP = true;

    /**
     * Custom portal properties
     */
    String portalProperties;

    /**
     * For multi-factor authentication 
     */
    boolean mfaEnabled;
    /**
     * None of the JSON methods here writes this list, nor contacts, allowed origins, allowed
     * external links, trusted orgs, collab config, data store level, hub settings or companion
     * organizations; they are reachable only through their getters.
     */
    List<String> mfaAdmins;
    
    // Metadata profile settings
    boolean metadataEditable;
    
    /**
     * Credits
     */
    GWAccountCreditAssignments creditAssignments;

    // Metadata formats
    String[] metadataFormats;
    
    /**
     * Contacts
     */
    List<String> contacts;
    
    /**
     * Whether users are prevented from updating their profile
     */
    boolean updateUserProfileDisabled;
    
    /**
     * listTypes as bit flags
     */
    int listTypes = -1; //not set
    
    /**
     * The units for area
     */
    String units;
    
    /**
     * The users credit assignment type
     */
    int defaultUserCreditAssignment;
    
    /**
     * Maximum number of users per level
     */
    GWMaxUsersPerLevel maxUsersPerLevel;
    
    /**
     * Whether or not this account allows users to be assigned to categories
     */
    boolean hasCategorySchema;
    
    /**
     * Allowed request origins for this account
     */
    Set<String> allowedOrigins;

    /**
     * Support vector basemaps
     */
    boolean useVectorBasemaps = false;

    /**
     * Private collaboration configuration
     */
    String collabConfig;
    /**
     * Data store level
     */
    String dataStoreLevel;
    /**
     * Hub settings
     */
    String hubSettings;
    /**
     * Companion organizations
     */
    String companionOrganizations;
    /**
     * Whether EUEI is enabled
     */
    GWBool eueiEnabled;
    /**
     * Whether user notifications are allowed
     */
    GWBool notificationsEnabled;
    /**
     * Whether the account is verified
     */
    GWBool verified;

    /**
     * Allowed external links.
     */
    Set<String> allowedExternalLinks;

    /**
     * Trusted orgs
     */
    List<GWTrustedOrg> trustedOrgs;

    public String getId()
    {
        return id;
    }

    /**
     * Returns this so setters can be chained, as in new GWAccount().setId(a).setName(b); the void
     * setters further down cannot be chained.
     */
    public GWAccount setId(String inId)
    {
        this.id = inId;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public GWAccount setName(String inName)
    {
        this.name = inName;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public GWAccount setDescription(String inDescription)
    {
        this.description = inDescription;
        return this;
    }

    public Date getCreated()
    {
        return created;
    }

    public GWAccount setCreated(Date created)
    {
        this.created = created;
        return this;
    }

    public Date getModified()
    {
        return modified;
    }

    public GWAccount setModified(Date modified)
    {
        this.modified = modified;
        return this;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    public GWAccount setStorageQuota(long storageQuota) {
        this.storageQuota = storageQuota;
        return this;
    }

    public long getStorageUsage() {
        return storageUsage;
    }

    public GWAccount setStorageUsage(long storageUsage) {
        this.storageUsage = storageUsage;
        return this;
    }

    public String getFeaturedGroupsIds() {
        return featuredGroupsIds;
    }

    public GWAccount setFeaturedGroupsIds(String featuredGroupsIds) {
        this.featuredGroupsIds = featuredGroupsIds;
        return this;
    }

    public boolean isCanSearchPublic() {
        return canSearchPublic;
    }

    public GWAccount setCanSearchPublic(boolean canSearchPublic) {
        this.canSearchPublic = canSearchPublic;
        return this;
    }

    public boolean isCanSharePublic() {
        return canSharePublic;
    }

    public GWAccount setCanSharePublic(boolean canSharePublic) {
        this.canSharePublic = canSharePublic;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public GWAccount setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getUrlHostname() {
        return urlHostname;
    }

    public GWAccount setUrlHostname(String urlHostname) {
        this.urlHostname = urlHostname;
        return this;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public GWAccount setUrlKey(String urlKey) {
        this.urlKey = urlKey;
        return this;
    }

    public long getDatabaseQuota() {
        return databaseQuota;
    }

    public GWAccount setDatabaseQuota(long databaseQuota) {
        this.databaseQuota = databaseQuota;
        return this;
    }

    public long getDatabaseUsage() {
        return databaseUsage;
    }

    public GWAccount setDatabaseUsage(long databaseUsage) {
        this.databaseUsage = databaseUsage;
        return this;
    }

    public String getPortalThumbnail() {
        return portalThumbnail;
    }

    public GWAccount setPortalThumbnail(String portalThumbnail) {
        this.portalThumbnail = portalThumbnail;
        return this;
    }

    public String getPortalName() {
        return portalName;
    }

    public GWAccount setPortalName(String portalName) {
        this.portalName = portalName;
        return this;
    }

    public GWAccountAccess getAccess() {
        return access;
    }

    public GWAccount setAccess(GWAccountAccess access) {
        this.access = access;
        return this;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public GWAccount setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
        return this;
    }

    public boolean isAllSSL() {
        return allSSL;
    }

    public GWAccount setAllSSL(boolean allSSL) {
        this.allSSL = allSSL;
        return this;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public GWAccount setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
        return this;
    }

    public String getCulture() {
        return culture;
    }

    public GWAccount setCulture(String culture) {
        this.culture = culture;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public GWAccount setRegion(String region) {
        this.region = region;
        return this;
    }

    public double getAvailableCredits() {
        return availableCredits;
    }

    public GWAccount setAvailableCredits(double availableCredits) {
        this.availableCredits = availableCredits;
        return this;
    }

    public GWAccountSubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    public GWAccount setSubscriptionState(GWAccountSubscriptionState subscriptionState) {
        this.subscriptionState = subscriptionState;
        return this;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public GWAccount setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
        return this;
    }

    public GWMaxUsersPerLevel getMaxUsersPerLevel()
    {
        return maxUsersPerLevel;
    }

    /**
     * Returns void, unlike the subscription setters around it, so it ends a chain of setter calls.
     */
    public void setMaxUsersPerLevel(GWMaxUsersPerLevel maxUsersPerLevel)
    {
        this.maxUsersPerLevel = maxUsersPerLevel;
    }

    public Date getExpDate() {
        return expDate;
    }

    public GWAccount setExpDate(Date expDate) {
        this.expDate = expDate;
        return this;
    }

    public String getSubscriptionNotes() {
        return subscriptionNotes;
    }

    public GWAccount setSubscriptionNotes(String subscriptionNotes) {
        this.subscriptionNotes = subscriptionNotes;
        return this;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public GWAccount setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    public boolean isDisabled()
    {
        // A null state counts as not disabled, and isRestricted and isActive below also return
        // false for null, so all three can be false at once.
        return (subscriptionState == null) ? false : subscriptionState.isDisabled();
    }

    public boolean isRestricted()
    {
        return (subscriptionState == null) ? false : subscriptionState.isRestricted();
    }

    public boolean isActive()
    {
        return (subscriptionState == null) ? false : subscriptionState.isActive();
    }

    public int getMaxTokenExpirationMinutes() {
        return maxTokenExpirationMinutes;
    }

    public GWAccount setMaxTokenExpirationMinutes(int maxTokenExpirationMinutes) {
        this.maxTokenExpirationMinutes = maxTokenExpirationMinutes;
        return this;
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        json.put(STRINGS[59], getId());
        json.put(STRINGS[87], getName());
        // Calls toString on the access value, so access must be non-null or this throws
        // NullPointerException.
        json.put(STRINGS[39], getAccess().toString());
        json.put(STRINGS[51], getDescription());
        // The raw id string is written first, and the branch below then adds one more key chosen
        // by its form.
        json.put(STRINGS[70], getFeaturedGroupsIds());

        String featuredGroupsIds = getFeaturedGroupsIds();
        // Only one of four cases applies, checked in order: empty, a case-insensitive match of one
        // table string, a regex match of another, or anything else.
        if (GWUtil.isEmpty(featuredGroupsIds))
        {
            // An empty or null value writes an empty string under its own key rather than leaving
            // that key out.
            json.put(STRINGS[45], "");
        }
        else if (featuredGroupsIds.equalsIgnoreCase(STRINGS[41]))
        {
            json.put(STRINGS[38], "");
        }
        else if (featuredGroupsIds.matches(STRINGS[84]))
        {
            // For ids that match the pattern, the output is a table prefix joined directly to the
            // id with no separator.
            json.put(STRINGS[90], STRINGS[67] + featuredGroupsIds);
        }
        else
        {
            // Ids matching none of the earlier tests are copied through unchanged.
            json.put(STRINGS[57], featuredGroupsIds);
        }

        // The quota and usage values are written as longs without any unit conversion.
        json.put(STRINGS[65], getStorageQuota());
        json.put(STRINGS[66], getStorageUsage());
        json.put(STRINGS[82], getDatabaseQuota());
        json.put(STRINGS[76], getDatabaseUsage());
        json.put(STRINGS[80], isCanSharePublic());
        json.put(STRINGS[63], isCanSearchPublic());
        json.put(STRINGS[48], getThumbnail());
        json.put(STRINGS[77], getUrlKey());
        json.put(STRINGS[46], getUrlHostname());
        json.put(STRINGS[60], isAllSSL());
        json.put(STRINGS[81], getCulture());
        json.put(STRINGS[53], getRegion());
        json.put(STRINGS[50], getUnits());
        /**
         * May be a custom json object
         */
        String portalPropStr = getPortalProperties();
        // Properties are emitted only when non-empty; an empty or null string means the key is
        // left out.
        if (!GWUtil.isEmpty(portalPropStr))
        {
            try
            {
                // Parsed on each call, so changing the stored text changes the next output, and
                // bad text costs a failed parse every time.
                json.put(STRINGS[49], new JSONObject(portalPropStr));
            }
            catch (Exception e)
            {
                // A parse failure is logged with the account id and the rest of the JSON is still
                // built; only the properties key is missing.
                log.warn(STRINGS[64] + getId() + STRINGS[47] + e.getMessage());
            }
        }
        // Dates are written as millisecond numbers through GWUtil.datemillis rather than as Date
        // objects.
        json.put(STRINGS[72], GWUtil.datemillis(getCreated()));
        json.put(STRINGS[61], GWUtil.datemillis(getModified()));
        json.put(STRINGS[42], getAvailableCredits());
        json.put(STRINGS[37], isCommentsEnabled());
        json.put(STRINGS[58], getMaxTokenExpirationMinutes());
        json.put(STRINGS[54], isUseStandardizedQuery());
        json.put(STRINGS[74], isCanSignInArcGIS());
        json.put(STRINGS[68], isCanSignInIDP());

        //listTypes
        json.put(STRINGS[55], canListApps());
        // All six list permission values come from the listTypes bit field, so they are all false
        // while listTypes is still -1.
        json.put(STRINGS[78], canListData());
        json.put(STRINGS[85], canListPreProvisionedItems());
        json.put(STRINGS[44], canProvisionDirectPurchase());
        json.put(STRINGS[73], canSetQuestionnaire());
        json.put(STRINGS[69], canSetCustomBuyLink());
        
        json.put(STRINGS[89], isMetadataEditable());
        // The formats array is turned into a JSON array of strings; no check for a null array is
        // made here.
        json.put(STRINGS[86], JSONUtil.toStringJsonArray(getMetadataFormats()));
        
        GWAccountCreditAssignments ca = getCreditAssignments();
        // The credit assignments object is written as its toString text, or as null when it is
        // absent.
        json.put(STRINGS[43], ca == null ? null : ca.toString());
        
        json.put(STRINGS[88], isUpdateUserProfileDisabled());
        json.put(STRINGS[56], getDefaultUserCreditAssignment());
        // Written under its own key, separate from the category schema flag in toPublicJSON.
        json.put(STRINGS[75], hasCategorySchema());

        json.put(STRINGS[40], isUseVectorBasemaps());
        // UNKNOWN falls back to a check on the region
        if(eueiEnabled == GWBool.TRUE || (eueiEnabled == GWBool.UNKNOWN && STRINGS[79].equalsIgnoreCase(region)))
            json.put(STRINGS[62], true);
        else
            json.put(STRINGS[83], false);
        // Only GWBool.TRUE gives true; UNKNOWN, FALSE and null all give false.
        json.put(STRINGS[52], notificationsEnabled == GWBool.TRUE);
        // Written from the GWBool returned by isVerified, with the same rule: only TRUE becomes
        // true.
        json.put(STRINGS[71], isVerified() == GWBool.TRUE);
        return json;
    }

    /**
     * Returns a limited JSON containing subscription information for an account
     */
    public JSONObject toAppAccountSubscriptionInfoJson()
    {
        String subscriptionId = getSubscriptionId();
        // With no subscription id the whole result is null, so callers must check for null before
        // using it.
        if(subscriptionId == null)
            return null;
        JSONObject json = new JSONObject();
        json.put(STRINGS[7], subscriptionId);
        json.put(STRINGS[2], getSubscriptionType());
        // The subscription state must be non-null here, because toString is called on it directly.
        json.put(STRINGS[4], getSubscriptionState().toString());
        json.put(STRINGS[5], getSubscriptionNotes());
        // A null expiry date is handed to GWUtil.datemillis as is.
        json.put(STRINGS[6], GWUtil.datemillis(getExpDate()));
        json.put(STRINGS[0], getMaxUsers());
        GWMaxUsersPerLevel x = getMaxUsersPerLevel();
        // The per-level limits are added only when set, so this key may be missing while the
        // max-users key is always present.
        if(x != null)
            json.put(STRINGS[1], x.toJson());
        // Credits are written as a double, so fractional balances keep their precision.
        json.put(STRINGS[3], getAvailableCredits());
        return json;
    }

    /**
     * Returns null unless the account is public, otherwise a public summary detail
     */
    public JSONObject toPublicJSON()
    {
        // Any access value other than Public gives null, including a null access, since the check
        // compares references.
        if (this.access != GWAccountAccess.Public)
        {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put(STRINGS[22], getId());
        json.put(STRINGS[19], getName());
        json.put(STRINGS[20], getAccess().toString());
        json.put(STRINGS[13], getDescription());
        // The same featured-groups handling as in toJSON follows, but with different table entries
        // for the keys, the match string, the pattern and the prefix.
        json.put(STRINGS[10], getFeaturedGroupsIds());

        String featuredGroupsIds = getFeaturedGroupsIds();
        if (GWUtil.isEmpty(featuredGroupsIds))
        {
            json.put(STRINGS[17], "");
        }
        else if (featuredGroupsIds.equalsIgnoreCase(STRINGS[31]))
        {
            json.put(STRINGS[23], "");
        }
        else if (featuredGroupsIds.matches(STRINGS[29]))
        {
            json.put(STRINGS[33], STRINGS[27] + featuredGroupsIds);
        }
        else
        {
            json.put(STRINGS[32], featuredGroupsIds);
        }

        // The public form leaves out quotas, usage, dates, credits, token limits and sign-in
        // settings, which toJSON writes.
        json.put(STRINGS[8], getThumbnail());
        json.put(STRINGS[12], isAllSSL());
        json.put(STRINGS[25], getUrlKey());
        json.put(STRINGS[36], getCulture());
        json.put(STRINGS[30], getRegion());
        json.put(STRINGS[21], getUnits());
        json.put(STRINGS[34], isCommentsEnabled());
        json.put(STRINGS[28], isUseVectorBasemaps());

        // EUEI is true when explicitly TRUE, or when UNKNOWN and the region equals a table string
        // ignoring case; a null eueiEnabled gives false.
        if (eueiEnabled == GWBool.TRUE || (eueiEnabled == GWBool.UNKNOWN && STRINGS[15].equalsIgnoreCase(region)))
            json.put(STRINGS[26], true);
        else
            json.put(STRINGS[16], false);
        
        // Always written for public accounts, even when false.
        json.put(STRINGS[11], hasCategorySchema());
        
        /**
         * May be a custom json object
         */
        String portalPropStr = getPortalProperties();
        // Handled as in toJSON: a parse failure is logged and the key is left out, while the rest
        // of the JSON is kept.
        if (!GWUtil.isEmpty(portalPropStr))
        {
            try
            {
                json.put(STRINGS[35], new JSONObject(portalPropStr));
            }
            catch (Exception e)
            {
                log.warn(STRINGS[24] + getId() + STRINGS[18] + e.getMessage());
            }
        }
        
        // Metadata profile settings
        if (isMetadataEditable() || getMetadataFormats() != null)
        {
            // These two keys appear only when metadata is editable or a formats array is set, so a
            // public consumer may find neither.
            json.put(STRINGS[14], isMetadataEditable());
            json.put(STRINGS[9], JSONUtil.toStringJsonArray(getMetadataFormats()));
        }
        
        return json;
    }

    /**
     * Reads the fields directly rather than through getters, so any getter overridden in a
     * subclass is bypassed here; it does no parsing and always writes exactly four keys.
     */
    public JSONObject toListingJson()
    {
        //Creates a sparse summary of the account
        JSONObject json = new JSONObject();
        json.put(STRINGS[92], this.id);
        json.put(STRINGS[94], this.name);
        json.put(STRINGS[93], this.description);
        json.put(STRINGS[91], this.thumbnail);
        return json;
    }

    @Override
    public String toString()
    {
        // Joins id, name, description and the created date's own toString; null values appear as
        // the text "null".
        return this.id + "" + this.name + "" + this.description + "" + this.created + "";
    }

    public boolean isUseStandardizedQuery() {
        return useStandardizedQuery;
    }

    public GWAccount setUseStandardizedQuery(boolean useStandardizedQuery) {
        this.useStandardizedQuery = useStandardizedQuery;
        return this;
    }

    public boolean isCanSignInArcGIS() {
        return canSignInArcGIS;
    }

    public GWAccount setCanSignInArcGIS(boolean canSignIn) {
        this.canSignInArcGIS = canSignIn;
        return this;
    }

    public boolean isCanSignInIDP() {
        return canSignInIDP;
    }

    public GWAccount setCanSignInIDP(boolean canSignInIDP) {
        this.canSignInIDP = canSignInIDP;
        return this;
    }

    /**
     * Returns the raw field, so -1 comes back when no flag has been set.
     */
    public int getListTypes() {
        return listTypes;
    }

    /**
     * Stores the value as given; any negative value makes every can* check below return false.
     */
    public GWAccount setListTypes(int listTypes) {
        this.listTypes = listTypes;
        return this;
    }

    public boolean canListApps()
    {
        // Returns false whenever listTypes is negative, whatever bits it has.
        return hasListFlag(LIST_APPS_FLAG);
    }

    public void setCanListApps(boolean canListApps)
    {
        this.setListFlag(canListApps,LIST_APPS_FLAG);
    }

    public boolean canListData()
    {
        return hasListFlag(LIST_DATA_FLAG);
    }

    public void setCanListData(boolean canListData)
    {
        this.setListFlag(canListData,LIST_DATA_FLAG);
    }

    public boolean canListPreProvisionedItems()
    {
        return hasListFlag(LIST_PRE_PROVISIONED_FLAG);
    }

    public void setCanListPreProvisionedItems(boolean canListPreProvisionedItems)
    {
        this.setListFlag(canListPreProvisionedItems,LIST_PRE_PROVISIONED_FLAG);
    }

    public boolean canProvisionDirectPurchase()
    {
        return hasListFlag(PROVISION_DIRECT_PURCHASE_FLAG);
    }

    public void setCanProvisionDirectPurchase(boolean canProvisionDirectPurchase)
    {
        this.setListFlag(canProvisionDirectPurchase,PROVISION_DIRECT_PURCHASE_FLAG);
    }

    public void setCanSetQuestionnaire(boolean canSetQuestionnaire)
    {
        this.setListFlag(canSetQuestionnaire,QUESTIONNAIRE_FLAG);
    }

    public boolean canSetQuestionnaire()
    {
        return hasListFlag(QUESTIONNAIRE_FLAG);
    }

    public void setCanSetCustomBuyLink(boolean canSetCustomBuyLink)
    {
        this.setListFlag(canSetCustomBuyLink,CUSTOM_BUY_LINK_FLAG);
    }

    public boolean canSetCustomBuyLink()
    {
        return hasListFlag(CUSTOM_BUY_LINK_FLAG);
    }

    /**
     * Requires a non-negative field and every bit of the flag to be set; for listTypes 6,
     * LIST_DATA_FLAG (2) gives true and LIST_APPS_FLAG (1) gives false.
     */
    private boolean hasListFlag(int flag)
    {
        return listTypes >= 0 && (listTypes & flag) == flag;
    }

    /**
     * Changes one bit and leaves the others as they were, after listTypes has first been reset
     * from -1 to 0.
     */
    private void setListFlag(boolean add, int flag)
    {
        // Without this reset, setting a flag on -1 would keep every bit set: -1 | 2 is still -1,
        // which hasListFlag treats as unset. Starting from 0 gives 0 | 2 = 2.
        initListTypes();
        if(add)
        {
            // OR sets the bit; setting it again is harmless because the bit is already on.
            listTypes = listTypes | flag;
        }
        else
        {
            // AND with the complement clears the bit; for listTypes 3 and LIST_APPS_FLAG, 3 & ~1
            // gives 2.
            listTypes = listTypes & ~flag;
        }
    }

    private void initListTypes()
    {
        // Only -1 is reset; other negative values set through setListTypes stay negative, so flags
        // set on top of them still read as false.
        if(listTypes == -1)
            listTypes = 0;
    }

    public String getUnits() {
        return units;
    }

    public GWAccount setUnits(String units) {
        this.units = units;
        return this;
    }

    public String getPortalProperties()
    {
        return portalProperties;
    }

    /**
     * Stored as text and parsed only when toJSON or toPublicJSON runs, so invalid JSON is accepted
     * here without error.
     */
    public void setPortalProperties(String portalProperties)
    {
        this.portalProperties = portalProperties;
    }

    public boolean isMfaEnabled()
    {
        return mfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled)
    {
        this.mfaEnabled = mfaEnabled;
    }

    public List<String> getMfaAdmins()
    {
        return mfaAdmins;
    }

    public void setMfaAdmins(List<String> mfaAdmins)
    {
        this.mfaAdmins = mfaAdmins;
    }

    public boolean isMetadataEditable()
    {
        return metadataEditable;
    }

    public void setMetadataEditable(boolean metadataEditable)
    {
        this.metadataEditable = metadataEditable;
    }

    public GWAccountCreditAssignments getCreditAssignments()
    {
        return creditAssignments;
    }

    public void setCreditAssignments(GWAccountCreditAssignments creditAssignments)
    {
        this.creditAssignments = creditAssignments;
    }

    public String[] getMetadataFormats()
    {
        return metadataFormats;
    }

    public void setMetadataFormats(String[] metadataFormats)
    {
        this.metadataFormats = metadataFormats;
    }

    public List<String> getContacts()
    {
        return contacts;
    }

    public void setContacts(List<String> contacts)
    {
        this.contacts = contacts;
    }

    public boolean isUpdateUserProfileDisabled()
    {
        return updateUserProfileDisabled;
    }

    public void setUpdateUserProfileDisabled(boolean disableProfileUpdate)
    {
        this.updateUserProfileDisabled = disableProfileUpdate;
    }

    public int getDefaultUserCreditAssignment()
    {
        return defaultUserCreditAssignment;
    }

    public void setDefaultUserCreditAssignment(int defaultUserCreditAssignment)
    {
        this.defaultUserCreditAssignment = defaultUserCreditAssignment;
    }

    public boolean hasCategorySchema()
    {
        return hasCategorySchema;
    }

    public void setHasCategorySchema(boolean hasCategorySchema)
    {
        this.hasCategorySchema = hasCategorySchema;
    }

    public Set<String> getAllowedOrigins()
    {
        return allowedOrigins;
    }

    public void setAllowedOrigins(Set<String> allowedOrigins)
    {
        this.allowedOrigins = allowedOrigins;
    }

    public boolean isUseVectorBasemaps() {
        return useVectorBasemaps;
    }

    public void setUseVectorBasemaps(boolean useVectorBasemaps) {
        this.useVectorBasemaps = useVectorBasemaps;
    }

    public void setCollabConfig(String collabConfig) { this.collabConfig = collabConfig; }

    public String getCollabConfig() {return this.collabConfig;}

    public void setDataStoreLevel(String dataStoreLevel) {this.dataStoreLevel = dataStoreLevel;}

    public String getDataStoreLevel() {return this.dataStoreLevel;}

    public void setHubSettings(String hubSettings) {this.hubSettings = hubSettings;}

    public String getHubSettings() {return this.hubSettings;}

    public void setCompanionOrganizations(String companionOrganizations) {this.companionOrganizations = companionOrganizations;}

    public String getCompanionOrganizations() {return  this.companionOrganizations;}

    /**
     * A three-valued setting that may also be null; the serializers compare it by reference, so
     * null behaves like FALSE.
     */
    public GWBool getEueiEnabled()
    {
        return eueiEnabled;
    }

    public void setEueiEnabled(GWBool eueiEnabled)
    {
        this.eueiEnabled = eueiEnabled;
    }

    public GWBool getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(GWBool notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public Set<String> getAllowedExternalLinks() {
        return allowedExternalLinks;
    }

    public void setAllowedExternalLinks(Set<String> allowedExternalLinks) {
        this.allowedExternalLinks = allowedExternalLinks;
    }

    /**
     * Returns the GWBool itself rather than a boolean, so callers must compare it with
     * GWBool.TRUE, as toJSON does.
     */
    public GWBool isVerified()
    {
        return verified;
    }

    public void setVerified(GWBool verified)
    {
        this.verified = verified;
    }

    public List<GWTrustedOrg> getTrustedOrgs()
    {
        return trustedOrgs;
    }

    public void setTrustedOrgs(List<GWTrustedOrg> trustedOrgs)
    {
        this.trustedOrgs = trustedOrgs;
    }

    /**
     * Scans the list in order and stops at the first org whose target id equals orgId; a null or
     * empty list gives false.
     */
    public boolean isTrustedOrg(String orgId)
    {
        if(trustedOrgs != null)
        {
            Iterator<GWTrustedOrg> iterator = trustedOrgs.iterator();
            while(iterator.hasNext())
            {
                // orgId is the receiver of equals, so a null orgId throws NullPointerException as
                // soon as the list has an entry.
                if(orgId.equals(iterator.next().getToOrgId()))
                    return true;
            }

        }
        return false;
    }
}
