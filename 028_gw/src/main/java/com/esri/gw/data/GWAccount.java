package com.esri.gw.data;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWAccount implements Serializable {
    private static final long serialVersionUID = 2L;
    
    private static final Log LOG = LogFactory.getLog(GWAccount.class);
    
    private static final int LIST_APPS_FLAG = 1;
    private static final int LIST_DATA_FLAG = 2;
    private static final int LIST_PRE_PROVISIONED_FLAG = 4;
    private static final int PROVISION_DIRECT_PURCHASE_FLAG = 8;
    private static final int SET_QUESTIONNAIRE_FLAG = 16;
    private static final int SET_CUSTOM_BUY_LINK_FLAG = 32;
    private static final int LIST_CONSULTING_SERVICES_FLAG = 64;
    private static final int LIST_SOLUTIONS_FLAG = 128;

    private static final int CONTENT_CATEGORY_SCHEMA_FLAG = (int) Math.pow(2, 0); 
    private static final int MEMBER_CATEGORY_SCHEMA_FLAG = (int) Math.pow(2, 1);

    private static final String UNUSED_FIRST_TEXT;
    private static final String UNUSED_SECOND_TEXT;
    private static final String UNUSED_THIRD_TEXT;
    private static final String UNUSED_FOURTH_TEXT;
    
    String id;
    String name;
    String description;
    long storageQuota;
    long storageUsage;
    String featuredGroupsIds;
    String urlHostname;
    String urlKey;
    String thumbnail;
    boolean canSearchPublic = true;
    boolean canSharePublic = true;
    Date created;
    Date modified;
    long databaseQuota;
    long databaseUsage;
    String portalThumbnail;
    String portalName;
    GWAccountAccess access = GWAccountAccess.Private;
    boolean allSSL = false;
    boolean commentsEnabled = true;
    String subscriptionId;
    String culture;
    String region;
    double availableCredits;


    GWAccountSubscriptionState subscriptionState = GWAccountSubscriptionState.ACTIVE;
    Date expDate;
    String subscriptionNotes;
    String subscriptionType;
    String subscriptionSubType;
    String subscriptionBillingType;

    int maxTokenExpirationMinutes = 20160; // 14 days
    boolean useStandardizedQuery = true;
    boolean canSignInArcGIS = true;
    boolean canSignInIDP = true;
    boolean canSignInSocial = true;
    boolean canSignInOIDC = true;
    String portalProperties;

    boolean mfaEnabled;
    List<String> mfaAdmins;
    String mfaConfig;
    boolean metadataEditable;
    GWAccountCreditAssignments creditAssignments;
    String[] metadataFormats;
    List<String> contacts;
    boolean updateUserProfileDisabled;
    int listTypes = -1;
    String units;
    int defaultUserCreditAssignment;
    String orgCapabilities;
    String storageRegion;
    boolean limitsOverride = false;
    Map<String, List<String>> developerAccountTypes = null;
    GWMaxUsersPerLevel maxUsersPerLevel;
    int maxUsers = -1;
    Set<String> allowedOrigins;
    boolean useVectorBasemaps = true;
    String collabConfig;
    String dataStoreLevel;
    String hubSettings;
    String companionOrganizations;
    GWBool eueiEnabled;
    GWBool notificationsEnabled;
    GWBool verified;
    Set<String> allowedExternalLinks;
    List<GWTrustedOrg> trustedOrgs;
    List<GWTrustedOrg> allTrustedOrgs;
    String cultureFormat;
    GWBool platformSSO;
    Set<String> allowedBetaFeatures;
    String iotRegionUrl;
    String istPrivileges;
    int categorySchemaStatuses;
    boolean reservedFlag;
    boolean reservedSwitch;
    int inactivityTimeout;
    GWBool limitLogging;   
    GWBool recyclebinEnabled;
    String hostedFeatureServerTier;
    private GWBool g3dTilesEnabled;
    private GWBool canShareG3dTilesPublic;

    private static Node[] nodes;

    private static final String[] ENCRYPTED_STRINGS;
    private static final String[] DECRYPTED_STRINGS;

    static {
        String[] decoded = new String[97];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        setNodes(new Node[3]);
        outer:
        while (true) {
            int xorKey = 123;
            position++;
            String chunk = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (index < chars.length) {
                    int mask;
                    switch (index % 7) {
                        case 0: {
                            mask = 126;
                            break;
                        }
                        case 1: {
                            mask = 124;
                            break;
                        }
                        case 2: {
                            mask = 121;
                            break;
                        }
                        case 3: {
                            mask = 126;
                            break;
                        }
                        case 4: {
                            mask = 60;
                            break;
                        }
                        case 5: {
                            mask = 100;
                            break;
                        }
                        default: {
                            mask = 40;
                            break;
                        }
                    }
                    chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                    index++;
                }
                String text = new String(chars).intern();
                if (phase == 0) {
                    decoded[count++] = text;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = text;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        continue outer;
                    }
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = '\u000f';
                    position = -1;
                }
                xorKey = 20;
                position++;
                chunk = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length()));
                phase = 0;
            }
        }
        ENCRYPTED_STRINGS = decoded;
        DECRYPTED_STRINGS = new String[97];
        UNUSED_FOURTH_TEXT = decryptString(-9460, -1986);
        UNUSED_THIRD_TEXT = decryptString(-9429, 4788);
        UNUSED_SECOND_TEXT = decryptString(-9466, 3063);
        UNUSED_FIRST_TEXT = decryptString(-9408, -1340);
    }
    
    public static GWAccount fromAccount(GWAccount other) {
        GWAccount copy = new GWAccount();
        copy.setId(other.getId());
        copy.setCanSearchPublic(other.isCanSearchPublic());
        copy.setCanSharePublic(other.isCanSharePublic());
        copy.setAllSSL(other.isAllSSL());
        copy.setUseStandardizedQuery(other.isUseStandardizedQuery());
        copy.setCommentsEnabled(other.isCommentsEnabled());
        copy.setCanSignInArcGIS(other.isCanSignInArcGIS());
        copy.setCanSignInIDP(other.isCanSignInIDP());
        copy.setCanSignInSocial(other.isCanSignInSocial());
        copy.setCanSignInOIDC(other.isCanSignInOIDC());
        copy.setMfaEnabled(other.isMfaEnabled());
        copy.setAccess(other.getAccess());
        copy.setSubscriptionState(other.getSubscriptionState());
        copy.setMaxUsers(other.getMaxUsers());
        copy.setMaxTokenExpirationMinutes(other.getMaxTokenExpirationMinutes());
        copy.setListTypes(other.getListTypes());
        copy.setMetadataEditable(other.isMetadataEditable());
        copy.setMetadataFormats(other.getMetadataFormats());
        copy.setCreditAssignments(other.getCreditAssignments());
        copy.setUpdateUserProfileDisabled(other.isUpdateUserProfileDisabled());
        copy.setDefaultUserCreditAssignment(other.getDefaultUserCreditAssignment());
        copy.setCategorySchemaStatuses(other.getCategorySchemaStatuses());
        copy.setUseVectorBasemaps(other.isUseVectorBasemaps());
        copy.setInactivityTimeout(other.getInactivityTimeout());
        copy.setLimitsOverride(other.isLimitsOverride());
        copy.setPortalProperties(other.getPortalProperties());
        copy.setG3dTilesEnabled(other.isG3dTilesEnabled());
        copy.setCanShareG3dTilesPublic(other.isCanShareG3dTilesPublic());
        return copy;
    }

    public String getId() {
        return id;
    }

    public GWAccount setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public GWAccount setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public GWAccount setDescription(String description) {
        this.description = description;
        return this;
    }

    public Date getCreated() {
        return created;
    }

    public GWAccount setCreated(Date created) {
        this.created = created;
        return this;
    }

    public Date getModified() {
        return modified;
    }

    public GWAccount setModified(Date modified) {
        this.modified = modified;
        return this;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    public GWAccount setStorageQuota(long quota) {
        this.storageQuota = quota;
        return this;
    }

    public long getStorageUsage() {
        return this.storageUsage;
    }

    public GWAccount setStorageUsage(long storageUsage) {
        this.storageUsage = storageUsage;
        return this;
    }

    public String getFeaturedGroupsIds() {
        return featuredGroupsIds;
    }

    public GWAccount setFeaturedGroupsIds(String featuredGroupIds) {
        this.featuredGroupsIds = featuredGroupIds;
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
        return this.databaseQuota;
    }

    public GWAccount setDatabaseQuota(long databaseQuota) {
        this.databaseQuota = databaseQuota;
        return this;
    }

    public long getDatabaseUsage() {
        return this.databaseUsage;
    }

    public GWAccount setDatabaseUsage(long databaseUsage) {
        this.databaseUsage = databaseUsage;
        return this;
    }

    public String getPortalThumbnail() {
        return this.portalThumbnail;
    }

    public GWAccount setPortalThumbnail(String portalThumbnail) {
        this.portalThumbnail = portalThumbnail;
        return this;
    }

    public String getPortalName() {
        return this.portalName;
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
        return this.subscriptionId;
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
        return this.culture;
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
        return this.subscriptionState;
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

    public GWMaxUsersPerLevel getMaxUsersPerLevel() {
        return maxUsersPerLevel;
    }

    public void setMaxUsersPerLevel(GWMaxUsersPerLevel maxUsersPerLevel) {
        this.maxUsersPerLevel = maxUsersPerLevel;
    }

    public Date getExpDate() {
        return this.expDate;
    }

    public GWAccount setExpDate(Date expDate) {
        this.expDate = expDate;
        return this;
    }

    public String getSubscriptionNotes() {
        return this.subscriptionNotes;
    }

    public GWAccount setSubscriptionNotes(String subscriptionNotes) {
        this.subscriptionNotes = subscriptionNotes;
        return this;
    }

    public String getSubscriptionType() {
        return this.subscriptionType;
    }

    public GWAccount setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    public String getSubscriptionSubType() {
        return this.subscriptionSubType;
    }

    public GWAccount setSubscriptionSubType(String subscriptionSubType) {
        this.subscriptionSubType = subscriptionSubType;
        return this;
    }

    public String getSubscriptionBillingType() {
        return this.subscriptionBillingType;
    }

    public GWAccount setSubscriptionBillingType(String subscriptionBillingType) {
        this.subscriptionBillingType = subscriptionBillingType;
        return this;
    }

    public boolean isDisabled() {
        return subscriptionState == null ? false : subscriptionState.isDisabled();
    }

    public boolean isRestricted() {
        return subscriptionState == null ? false : subscriptionState.isRestricted();
    }

    public boolean isActive() {
        return subscriptionState == null ? false : subscriptionState.isActive();
    }

    public boolean isSuspended() {
        return subscriptionState == null ? false : subscriptionState.isSuspended();
    }

    public boolean isCancelled() {
        return subscriptionState == null ? false : subscriptionState.isCancelled();
    }

    public boolean isDeleted() {
        return subscriptionState == null ? false : subscriptionState.isDeleted();
    }

    public int getMaxTokenExpirationMinutes() {
        return maxTokenExpirationMinutes;
    }

    public GWAccount setMaxTokenExpirationMinutes(int maxTokenExpirationMinutes) {
        this.maxTokenExpirationMinutes = maxTokenExpirationMinutes;
        return this;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        obj.put(decryptString(-9445, -14198), getId());
        obj.put(decryptString(-9419, 7569), getName());
        obj.put(decryptString(-9428, 4799), getAccess().toString());
        obj.put(decryptString(-9448, -24360), getDescription());
        obj.put(decryptString(-9401, 27367), getFeaturedGroupsIds());
        String featuredGroupStr = getFeaturedGroupsIds();
        if (!GWUtil.isEmpty(featuredGroupStr)) {
            if (featuredGroupStr.equalsIgnoreCase(decryptString(-9370, -26486))) {
                obj.put(decryptString(-9412, -17477), "");
            } else if (featuredGroupStr.matches(decryptString(-9394, 9397))) {
                obj.put(decryptString(-9412, -17477), decryptString(-9417, 23909) + featuredGroupStr);
            } else {
                obj.put(decryptString(-9412, -17477), featuredGroupStr);
            }
        } else {
            obj.put(decryptString(-9412, -17477), "");
        }
        obj.put(decryptString(-9432, -21713), getStorageQuota());
        obj.put(decryptString(-9433, 13565), getStorageUsage());
        obj.put(decryptString(-9435, 18489), getDatabaseQuota());
        obj.put(decryptString(-9430, -12616), getDatabaseUsage());
        obj.put(decryptString(-9441, 16951), isCanSharePublic());
        obj.put(decryptString(-9471, -4615), isCanSearchPublic());
        obj.put(decryptString(-9444, -25156), getThumbnail());
        obj.put(decryptString(-9406, 19443), getUrlKey());
        obj.put(decryptString(-9400, -32205), getUrlHostname());
        obj.put(decryptString(-9437, 1043), isAllSSL());
        obj.put(decryptString(-9381, -25270), getCulture());
        obj.put(decryptString(-9449, -31364), getCultureFormat());
        obj.put(decryptString(-9403, -9206), getRegion());
        obj.put(decryptString(-9452, 19494), getUnits());
        String portalProperties = getPortalProperties();
        if (!GWUtil.isEmpty(portalProperties)) {
            try {
                obj.put(decryptString(-9438, 12843), new JSONObject(portalProperties));
            } catch (Exception e) {
                LOG.warn(decryptString(-9402, 1530) + getId() + decryptString(-9411, -13886) + e.getMessage());
            }
        }
        obj.put(decryptString(-9446, 10659), GWUtil.datemillis(getCreated()));
        obj.put(decryptString(-9405, 30144), GWUtil.datemillis(getModified()));
        obj.put(decryptString(-9413, 24395), getAvailableCredits());
        obj.put(decryptString(-9418, -22905), isCommentsEnabled());
        obj.put(decryptString(-9410, 4648), getMaxTokenExpirationMinutes());
        obj.put(decryptString(-9468, -3927), isUseStandardizedQuery());
        obj.put(decryptString(-9434, -28716), isCanSignInArcGIS());
        obj.put(decryptString(-9472, 16243), isCanSignInIDP());
        obj.put(decryptString(-9461, -17125), isCanSignInSocial());
        obj.put(decryptString(-9390, -14591), isCanSignInOIDC());

        obj.put(decryptString(-9458, 19223), canListApps());
        obj.put(decryptString(-9379, -20345), canListData());
        obj.put(decryptString(-9457, 1590), canListPreProvisionedItems());
        obj.put(decryptString(-9387, -3538), canProvisionDirectPurchase());
        obj.put(decryptString(-9456, 31291), canSetQuestionnaire());
        obj.put(decryptString(-9409, 7975), canSetCustomBuyLink());
        obj.put(decryptString(-9397, 13283), canListConsultingServices());
        obj.put(decryptString(-9465, 19400), canListSolutions());
        obj.put(decryptString(-9398, 29903), isMetadataEditable());
        obj.put(decryptString(-9383, -21069), JSONUtil.toStringJsonArray(getMetadataFormats()));
        obj.put(decryptString(-9386, -9391), getCreditAssignments() == null ? null : getCreditAssignments().toString());
        obj.put(decryptString(-9464, 13134), isUpdateUserProfileDisabled());
        obj.put(decryptString(-9451, 10923), getDefaultUserCreditAssignment());
        obj.put(decryptString(-9385, -20036), hasContentCategorySchema());
        obj.put(decryptString(-9463, -12918), hasMemberCategorySchema());
        obj.put(decryptString(-9384, 21615), isUseVectorBasemaps());
        if (eueiEnabled == GWBool.TRUE || 
            (eueiEnabled == GWBool.UNKNOWN && decryptString(-9439, 15475).equalsIgnoreCase(region))) {
                obj.put(decryptString(-9453, -7430), true);
        } else {
            obj.put(decryptString(-9453, -7430), false);
        }
        obj.put(decryptString(-9447, 16303), notificationsEnabled == GWBool.TRUE);
        obj.put(decryptString(-9378, 13187), isVerified() == GWBool.TRUE);
        if (platformSSO == GWBool.TRUE) {
            obj.put(decryptString(-9436, -18586), true);
        }
        obj.put(decryptString(-9377, 22881), inactivityTimeout);
        obj.put(decryptString(-9424, -5172), (g3dTilesEnabled == GWBool.TRUE ? true: false));
        return obj;
    }

    public JSONObject toPublicJSON() {
        if (access != GWAccountAccess.Public) {
            return null;
        }
        JSONObject obj = new JSONObject();
        obj.put(decryptString(-9426, -15796), getId());
        obj.put(decryptString(-9470, -17783), getName());
        obj.put(decryptString(-9399, 2392), getAccess().toString());
        obj.put(decryptString(-9392, 18257), getDescription());
        obj.put(decryptString(-9421, -12642), getFeaturedGroupsIds());
        String featuredGroupStr = getFeaturedGroupsIds();
        if (!GWUtil.isEmpty(featuredGroupStr)) {
            if (featuredGroupStr.equalsIgnoreCase(decryptString(-9450, -19292))) {
                obj.put(decryptString(-9391, -31927), "");
            } else if (featuredGroupStr.matches(decryptString(-9467, -11387))) {
                obj.put(decryptString(-9412, -17477), decryptString(-9388, 14919) + featuredGroupStr);
            } else {
                obj.put(decryptString(-9412, -17477), featuredGroupStr);
            }
        } else {
            obj.put(decryptString(-9412, -17477), "");
        }
        obj.put(decryptString(-9459, -7694), getThumbnail());
        obj.put(decryptString(-9440, 8485), isAllSSL());
        obj.put(decryptString(-9423, -20516), getUrlKey());
        obj.put(decryptString(-9443, 18351), getCulture());
        obj.put(decryptString(-9415, 27451), getCultureFormat());
        obj.put(decryptString(-9396, 1149), getRegion());
        obj.put(decryptString(-9422, 17446), getUnits());
        obj.put(decryptString(-9380, -9306), isCommentsEnabled());
        obj.put(decryptString(-9389, 29637), isUseVectorBasemaps());
        if (eueiEnabled == GWBool.TRUE || 
            (eueiEnabled == GWBool.UNKNOWN && decryptString(-9420, 13094).equalsIgnoreCase(region))) {
                obj.put(decryptString(-9395, 31399), true);
        } else {
            obj.put(decryptString(-9453, -7430), false);
        }
        
        obj.put(decryptString(-9454, 18700), hasContentCategorySchema());
        String portalProperties = getPortalProperties();
        if (!GWUtil.isEmpty(portalProperties)) {
            try {
                obj.put(decryptString(-9462, 24895), new JSONObject(portalProperties));
            } catch (Exception e) {
                LOG.warn(decryptString(-9393, 11689) + getId() + decryptString(-9407, -7093) + e.getMessage());
            }
        }
        if ((isMetadataEditable() || getMetadataFormats() != null)) {
            obj.put(decryptString(-9404, -5142), isMetadataEditable());
            obj.put(decryptString(-9425, 5195), JSONUtil.toStringJsonArray(getMetadataFormats()));
        }
        return obj;
    }

    public JSONObject toListingJson() {
        JSONObject obj = new JSONObject();
        obj.put(decryptString(-9445, -14198), id);
        obj.put(decryptString(-9419, 7569), name);
        obj.put(decryptString(-9448, -24360), description);
        obj.put(decryptString(-9444, -25156), thumbnail);
        return obj;
    }

    @Override
    public String toString() {
        return this.id + "" + this.name + "" + this.description + "" + this.created;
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

    public GWAccount setCanSignInArcGIS(boolean canSignInArcGIS) {
        this.canSignInArcGIS = canSignInArcGIS;
        return this;
    }

    public boolean isCanSignInIDP() {
        return canSignInIDP;
    }

    public GWAccount setCanSignInIDP(boolean canSignInIDP) {
        this.canSignInIDP = canSignInIDP;
        return this;
    }

    public boolean isCanSignInSocial() {
        return canSignInSocial;
    }

    public GWAccount setCanSignInSocial(boolean canSignInSocial) {
        this.canSignInSocial = canSignInSocial;
        return this;
    }

    public boolean isCanSignInOIDC() {
        return canSignInOIDC;
    }

    public GWAccount setCanSignInOIDC(boolean canSignInOIDC) {
        this.canSignInOIDC = canSignInOIDC;
        return this;
    }

    public int getListTypes() {
        return listTypes;
    }

    public GWAccount setListTypes(int listTypes) {
        this.listTypes = listTypes;
        return this;
    }

    public boolean canListApps() {
        return hasListFlag(LIST_APPS_FLAG);
    }

    public void setCanListApps(boolean canListApps) {
        setListFlag(canListApps, LIST_APPS_FLAG);
    }

    public boolean canListData() {
        return hasListFlag(LIST_DATA_FLAG);
    }

    public void setCanListData(boolean canListData) {
        setListFlag(canListData, LIST_DATA_FLAG);
    }

    public boolean canListPreProvisionedItems() {
        return hasListFlag(LIST_PRE_PROVISIONED_FLAG);
    }

    public void setCanListPreProvisionedItems(boolean canListPreProvisionedItems) {
        setListFlag(canListPreProvisionedItems, LIST_PRE_PROVISIONED_FLAG);
    }

    public boolean canProvisionDirectPurchase() {
        return hasListFlag(PROVISION_DIRECT_PURCHASE_FLAG);
    }

    public void setCanProvisionDirectPurchase(boolean canProvisionDirectPurchase) {
        setListFlag(canProvisionDirectPurchase, PROVISION_DIRECT_PURCHASE_FLAG);
    }

    public void setCanSetQuestionnaire(boolean canSetQuestionnaire) {
        setListFlag(canSetQuestionnaire, SET_QUESTIONNAIRE_FLAG);
    }

    public boolean canSetQuestionnaire() {
        return hasListFlag(SET_QUESTIONNAIRE_FLAG);
    }

    public void setCanSetCustomBuyLink(boolean canSetCustomBuyLink) {
        setListFlag(canSetCustomBuyLink, SET_CUSTOM_BUY_LINK_FLAG);
    }

    public boolean canSetCustomBuyLink() {
        return hasListFlag(SET_CUSTOM_BUY_LINK_FLAG);
    }

    public boolean canListConsultingServices() {
        return hasListFlag(LIST_CONSULTING_SERVICES_FLAG);
    }

    public void setCanListConsultingServices(boolean canListConsultingServices) {
        setListFlag(canListConsultingServices, LIST_CONSULTING_SERVICES_FLAG);
    }

    public boolean canListSolutions() {
        return hasListFlag(LIST_SOLUTIONS_FLAG);
    }

    public void setCanListSolutions(boolean canListSolutions) {
        setListFlag(canListSolutions, LIST_SOLUTIONS_FLAG);
    }

    private boolean hasListFlag(int flag) {
        return listTypes >= 0 && (listTypes & flag) == flag;
    }

    private void setListFlag(boolean added, int flag) {
        initListTypes();
        if (added) {
            listTypes = listTypes | flag;
        } else {
            listTypes = listTypes & ~flag;
        }
    }

    private void initListTypes() {
        if (listTypes == -1) {
            listTypes = 0;
        }
    }

    public String getUnits() {
        return units;
    }

    public GWAccount setUnits(String units) {
        this.units = units;
        return this;
    }

    public String getPortalProperties() {
        return portalProperties;
    }

    public void setPortalProperties(String portalProperties) {
        this.portalProperties = portalProperties;
    }

    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }

    public List<String> getMfaAdmins() {
        return mfaAdmins;
    }

    public void setMfaAdmins(List<String> mfaAdmins) {
        this.mfaAdmins = mfaAdmins;
    }

    public boolean isMetadataEditable() {
        return metadataEditable;
    }

    public void setMetadataEditable(boolean metadataEditable) {
        this.metadataEditable = metadataEditable;
    }

    public GWAccountCreditAssignments getCreditAssignments() {
        return creditAssignments;
    }

    public void setCreditAssignments(GWAccountCreditAssignments creditAssignments) {
        this.creditAssignments = creditAssignments;
    }

    public String[] getMetadataFormats() {
        return metadataFormats;
    }

    public void setMetadataFormats(String[] metadataFormats) {
        this.metadataFormats = metadataFormats;
    }

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    public boolean isUpdateUserProfileDisabled() {
        return updateUserProfileDisabled;
    }

    public void setUpdateUserProfileDisabled(boolean updateUserProfileDisabled) {
        this.updateUserProfileDisabled = updateUserProfileDisabled;
    }

    public int getDefaultUserCreditAssignment() {
        return defaultUserCreditAssignment;
    }

    public void setDefaultUserCreditAssignment(int defaultUserCreditAssignment) {
        this.defaultUserCreditAssignment = defaultUserCreditAssignment;
    }
    
    public boolean hasContentCategorySchema() {
        return (this.categorySchemaStatuses & CONTENT_CATEGORY_SCHEMA_FLAG) == CONTENT_CATEGORY_SCHEMA_FLAG;
    }

    /**
     * Returns an updated value for categorySchemaStatuses
     */
    public int updateHasContentCategorySchema(boolean val) {
        return val ? this.categorySchemaStatuses | CONTENT_CATEGORY_SCHEMA_FLAG
        : this.categorySchemaStatuses & ~CONTENT_CATEGORY_SCHEMA_FLAG;
    }

    public Set<String> getAllowedOrigins() {
        return allowedOrigins;
    }

    public void setAllowedOrigins(Set<String> allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }

    public boolean isUseVectorBasemaps() {
        return useVectorBasemaps;
    }

    public void setUseVectorBasemaps(boolean useVectorBasemaps) {
        this.useVectorBasemaps = useVectorBasemaps;
    }


    public void setCollabConfig(String collabConfig) {
        this.collabConfig = collabConfig;
    }

    public String getCollabConfig() {
        return collabConfig;
    }

    public void setDataStoreLevel(String dataStoreLevel) {
        this.dataStoreLevel = dataStoreLevel;
    }

    public String getDataStoreLevel() {
        return dataStoreLevel;
    }


    public void setHubSettings(String hubSettings) {
        this.hubSettings = hubSettings;
    }

    public String getHubSettings() {
        return hubSettings;
    }

    public void setCompanionOrganizations(String companionOrganizations) {
        this.companionOrganizations = companionOrganizations;
    }

    public String getCompanionOrganizations() {
        return companionOrganizations;
    }

    public GWBool getEueiEnabled() {
        return eueiEnabled;
    }

    public void setEueiEnabled(GWBool eueiEnabled) {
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

    public GWBool isVerified() {
        return verified;
    }

    public void setVerified(GWBool verified) {
        this.verified = verified;
    }
    
    public List<GWTrustedOrg> getTrustedOrgs() {
        return trustedOrgs;
    }
    
    public List<GWTrustedOrg> getAllTrustedOrgs() {
        return allTrustedOrgs;
    }

    public void setTrustedOrgs(List<GWTrustedOrg> trustedOrgs) {
        this.allTrustedOrgs = trustedOrgs;
        if (trustedOrgs != null) {
            this.trustedOrgs = trustedOrgs.stream()
                                          .filter(org -> org.isHub())
                                          .collect(Collectors.toList());
        }
    }

    public boolean isTrustedOrg(String orgId) {
         if (trustedOrgs != null && orgId != null) {
             for (GWTrustedOrg o: trustedOrgs) {
                 if (orgId.equals(o.getToOrgId())) {
                     return true;
                 }
             }
         }
         return false;
    }
    
    public boolean isTrustedOrgForUnifiedSignin(String orgId) {
        if (trustedOrgs != null) {
            for (GWTrustedOrg o: trustedOrgs) {
                if (orgId.equals(o.getToOrgId()) && o.isUnifiedSignin()) {
                    return true;
                }
            }
        }
        return false;
   }

    public String getCultureFormat() {
        return cultureFormat;
    }

    public void setCultureFormat(String cultureFormat) {
        this.cultureFormat = cultureFormat;
    }

    public String getOrgCapabilities() {
        return orgCapabilities;
    }

    public void setOrgCapabilities(String orgCapabilities) {
        this.orgCapabilities = orgCapabilities;
    }

    public String getStorageRegion() {
        return storageRegion;
    }

    public GWAccount setStorageRegion(String storageRegion) {
        this.storageRegion = storageRegion;
        return this;
    }

    public GWBool isPlatformSSO() {
        return platformSSO;
    }

    public void setPlatformSSO(GWBool platformSSO) {
        this.platformSSO = platformSSO;
    }

    public Set<String> getAllowedBetaFeatures() {
        return allowedBetaFeatures;
    }

    public void setAllowedBetaFeatures(Set<String> allowedBetaFeatures) {
        this.allowedBetaFeatures = allowedBetaFeatures;
    }

    public String getIOTRegionURL() {
        return iotRegionUrl;
    }

    public void setIOTRegionURL(String iotRegionUrl) {
        this.iotRegionUrl = iotRegionUrl;
    }

    public String getISTPrivileges() {
        return istPrivileges;
    }

    public void setISTPrivileges(String istPrivileges) {
        this.istPrivileges = istPrivileges;
    }

    public int getCategorySchemaStatuses() {
        return categorySchemaStatuses;
    }

    public void setCategorySchemaStatuses(int categorySchemaStatuses) {
        this.categorySchemaStatuses = categorySchemaStatuses;
    }

    public boolean hasMemberCategorySchema() {
        return (this.categorySchemaStatuses & MEMBER_CATEGORY_SCHEMA_FLAG) == MEMBER_CATEGORY_SCHEMA_FLAG;
    }

    /**
     * Returns an updated value for categorySchemaStatuses
     */
    public int updateHasMemberCategorySchema(boolean val) {
        return val ? this.categorySchemaStatuses | MEMBER_CATEGORY_SCHEMA_FLAG
        : this.categorySchemaStatuses & ~MEMBER_CATEGORY_SCHEMA_FLAG;
    }

    public boolean isDeveloperAccount() {
        return isDeveloperAccountType(getSubscriptionType());
    }

    public boolean isDeveloperAccountType(String subscriptionType) {
        if (subscriptionType == null) {
            // A missing subscription type counts as a developer account.
            return true;
        }
        Map<String, List<String>> developerAccountTypes = loadDeveloperAccountTypes();
        List<String> developerAccountTypeFamily = developerAccountTypes.getOrDefault(subscriptionType, Collections.emptyList());
        return developerAccountTypeFamily.stream().anyMatch(s -> decryptString(-9427, 15361).equalsIgnoreCase(s));
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<String>> loadDeveloperAccountTypes() {
        if (developerAccountTypes == null) {
            synchronized (this) {
                try (InputStream contentFile = Thread.currentThread().getContextClassLoader().getResourceAsStream(decryptString(-9416, -22130)); ) {
                    String file = IOUtils.toString(contentFile, StandardCharsets.UTF_8);
                    Map<?, ?> importedMap = JSONUtil.jsonToMap(new JSONObject(file), false);
                    developerAccountTypes = new HashMap<>();
                    for(Map.Entry<?, ?> entry : importedMap.entrySet()) {
                        String rawPlanFamily = (String) entry.getKey();
                        if(GWUtil.isEmpty(rawPlanFamily)) {
                            continue;
                        }
                        List<String> developerAccountTypeFamily = (List<String>) entry.getValue();
                        developerAccountTypes.put(rawPlanFamily, developerAccountTypeFamily);
                    }
                } catch (IOException e){
                    LOG.warn(decryptString(-9469, -11908), e);
                }
            }
        }
        return developerAccountTypes;
    }

    public String getMfaConfig() {
        return mfaConfig;
    }

    public void setMfaConfig(String mfaConfig) {
        this.mfaConfig = mfaConfig;
    }

    public boolean isMfaConfigAppEnabled() {
        return hasMfaMethod(decryptString(-9382, 5001));
    }

    public boolean isMfaConfigKeysEnabled() {
        return hasMfaMethod(decryptString(-9431, 9632));
    }

    public boolean isMfaConfigCodesEnabled() {
        return hasMfaMethod(decryptString(-9455, 3914));
    }

    public boolean isLimitsOverride() {
        return limitsOverride;
    }

    public void setLimitsOverride(boolean limitsOverride) {
        this.limitsOverride = limitsOverride;
    }

    private boolean hasMfaMethod(String method) {
        if (mfaConfig == null) {
            return false;
        }
        try {
            JSONObject mfaConfigJson = new JSONObject(mfaConfig);
            if (!mfaConfigJson.has(decryptString(-9414, -31138))) {
                return false;
            }
            JSONArray mfaMethods = mfaConfigJson.getJSONArray(decryptString(-9442, -30908));
            for (int i = 0; i < mfaMethods.length(); i++) {
                String mfaMethod = mfaMethods.getString(i);
                if (mfaMethod.equals(method)) {
                    return true;
                }
            }
        } catch (Exception e) {
          return false;
        }
        return false;
    }
    
    public int getInactivityTimeout() {
        return inactivityTimeout;
    }

    public void setInactivityTimeout(int inactivityTimeout) {
        this.inactivityTimeout = inactivityTimeout;
    }

    public GWBool isLimitLogging() {
        return limitLogging;
    }
    public void setLimitLogging(GWBool limitLogging) {
        this.limitLogging = limitLogging;
    }

    public GWBool isRecyclebinEnabled() {
        return recyclebinEnabled;
    }

    public void setRecyclebinEnabled(GWBool recyclebinEnabled) {
        this.recyclebinEnabled = recyclebinEnabled;
    }

    public String getHostedFeatureServerTier() {
        return hostedFeatureServerTier;
    }

    public void setHostedFeatureServerTier(String hostedFeatureServerTier) {
        this.hostedFeatureServerTier = hostedFeatureServerTier;
    }

    public GWBool isG3dTilesEnabled() {
        return g3dTilesEnabled;
    }

    public void setG3dTilesEnabled(GWBool b) {
        this.g3dTilesEnabled = b;
    }
    
    public GWBool isCanShareG3dTilesPublic() {
        return this.canShareG3dTilesPublic;
    }
    
    public void setCanShareG3dTilesPublic(GWBool canShareG3DTilesPublic) {
        this.canShareG3dTilesPublic = canShareG3DTilesPublic;
    }

    public static void setNodes(Node[] nodes) {
        GWAccount.nodes = nodes;
    }

    public static Node[] getNodes() {
        return nodes;
    }

    private static String decryptString(int code, int key) {
        int slot = (code ^ -9466) & 65535;
        if (DECRYPTED_STRINGS[slot] == null) {
            char[] c = (ENCRYPTED_STRINGS[slot] == null ? "" : ENCRYPTED_STRINGS[slot]).toCharArray();
            int n;
            switch ((c.length == 0 ? 0 : c[0] & 255)) {
                case 0: {
                    n = 190;
                    break;
                }
                case 1: {
                    n = 34;
                    break;
                }
                case 2: {
                    n = 35;
                    break;
                }
                case 3: {
                    n = 124;
                    break;
                }
                case 4: {
                    n = 19;
                    break;
                }
                case 5: {
                    n = 230;
                    break;
                }
                case 6: {
                    n = 68;
                    break;
                }
                case 7: {
                    n = 96;
                    break;
                }
                case 8: {
                    n = 132;
                    break;
                }
                case 9: {
                    n = 38;
                    break;
                }
                case 10: {
                    n = 196;
                    break;
                }
                case 11: {
                    n = 215;
                    break;
                }
                case 12: {
                    n = 2;
                    break;
                }
                case 13: {
                    n = 83;
                    break;
                }
                case 14: {
                    n = 92;
                    break;
                }
                case 15: {
                    n = 64;
                    break;
                }
                case 16: {
                    n = 13;
                    break;
                }
                case 17: {
                    n = 97;
                    break;
                }
                case 18: {
                    n = 101;
                    break;
                }
                case 19: {
                    n = 145;
                    break;
                }
                case 20: {
                    n = 137;
                    break;
                }
                case 21: {
                    n = 211;
                    break;
                }
                case 22: {
                    n = 243;
                    break;
                }
                case 23: {
                    n = 212;
                    break;
                }
                case 24: {
                    n = 180;
                    break;
                }
                case 25: {
                    n = 60;
                    break;
                }
                case 26: {
                    n = 45;
                    break;
                }
                case 27: {
                    n = 74;
                    break;
                }
                case 28: {
                    n = 169;
                    break;
                }
                case 29: {
                    n = 17;
                    break;
                }
                case 30: {
                    n = 136;
                    break;
                }
                case 31: {
                    n = 167;
                    break;
                }
                case 32: {
                    n = 109;
                    break;
                }
                case 33: {
                    n = 99;
                    break;
                }
                case 34: {
                    n = 70;
                    break;
                }
                case 35: {
                    n = 88;
                    break;
                }
                case 36: {
                    n = 228;
                    break;
                }
                case 37: {
                    n = 93;
                    break;
                }
                case 38: {
                    n = 106;
                    break;
                }
                case 39: {
                    n = 146;
                    break;
                }
                case 40: {
                    n = 131;
                    break;
                }
                case 41: {
                    n = 115;
                    break;
                }
                case 42: {
                    n = 138;
                    break;
                }
                case 43: {
                    n = 214;
                    break;
                }
                case 44: {
                    n = 57;
                    break;
                }
                case 45: {
                    n = 233;
                    break;
                }
                case 46: {
                    n = 238;
                    break;
                }
                case 47: {
                    n = 91;
                    break;
                }
                case 48: {
                    n = 7;
                    break;
                }
                case 49: {
                    n = 155;
                    break;
                }
                case 50: {
                    n = 241;
                    break;
                }
                case 51: {
                    n = 250;
                    break;
                }
                case 52: {
                    n = 82;
                    break;
                }
                case 53: {
                    n = 79;
                    break;
                }
                case 54: {
                    n = 118;
                    break;
                }
                case 55: {
                    n = 195;
                    break;
                }
                case 56: {
                    n = 94;
                    break;
                }
                case 57: {
                    n = 95;
                    break;
                }
                case 58: {
                    n = 223;
                    break;
                }
                case 59: {
                    n = 98;
                    break;
                }
                case 60: {
                    n = 251;
                    break;
                }
                case 61: {
                    n = 157;
                    break;
                }
                case 62: {
                    n = 179;
                    break;
                }
                case 63: {
                    n = 113;
                    break;
                }
                case 64: {
                    n = 205;
                    break;
                }
                case 65: {
                    n = 14;
                    break;
                }
                case 66: {
                    n = 6;
                    break;
                }
                case 67: {
                    n = 201;
                    break;
                }
                case 68: {
                    n = 127;
                    break;
                }
                case 69: {
                    n = 56;
                    break;
                }
                case 70: {
                    n = 193;
                    break;
                }
                case 71: {
                    n = 126;
                    break;
                }
                case 72: {
                    n = 231;
                    break;
                }
                case 73: {
                    n = 10;
                    break;
                }
                case 74: {
                    n = 206;
                    break;
                }
                case 75: {
                    n = 28;
                    break;
                }
                case 76: {
                    n = 192;
                    break;
                }
                case 77: {
                    n = 133;
                    break;
                }
                case 78: {
                    n = 9;
                    break;
                }
                case 79: {
                    n = 130;
                    break;
                }
                case 80: {
                    n = 249;
                    break;
                }
                case 81: {
                    n = 90;
                    break;
                }
                case 82: {
                    n = 66;
                    break;
                }
                case 83: {
                    n = 67;
                    break;
                }
                case 84: {
                    n = 121;
                    break;
                }
                case 85: {
                    n = 187;
                    break;
                }
                case 86: {
                    n = 178;
                    break;
                }
                case 87: {
                    n = 208;
                    break;
                }
                case 88: {
                    n = 29;
                    break;
                }
                case 89: {
                    n = 247;
                    break;
                }
                case 90: {
                    n = 181;
                    break;
                }
                case 91: {
                    n = 153;
                    break;
                }
                case 92: {
                    n = 147;
                    break;
                }
                case 93: {
                    n = 219;
                    break;
                }
                case 94: {
                    n = 197;
                    break;
                }
                case 95: {
                    n = 213;
                    break;
                }
                case 96: {
                    n = 22;
                    break;
                }
                case 97: {
                    n = 160;
                    break;
                }
                case 98: {
                    n = 142;
                    break;
                }
                case 99: {
                    n = 31;
                    break;
                }
                case 100: {
                    n = 140;
                    break;
                }
                case 101: {
                    n = 119;
                    break;
                }
                case 102: {
                    n = 144;
                    break;
                }
                case 103: {
                    n = 129;
                    break;
                }
                case 104: {
                    n = 227;
                    break;
                }
                case 105: {
                    n = 32;
                    break;
                }
                case 106: {
                    n = 103;
                    break;
                }
                case 107: {
                    n = 162;
                    break;
                }
                case 108: {
                    n = 58;
                    break;
                }
                case 109: {
                    n = 141;
                    break;
                }
                case 110: {
                    n = 18;
                    break;
                }
                case 111: {
                    n = 46;
                    break;
                }
                case 112: {
                    n = 26;
                    break;
                }
                case 113: {
                    n = 185;
                    break;
                }
                case 114: {
                    n = 24;
                    break;
                }
                case 115: {
                    n = 41;
                    break;
                }
                case 116: {
                    n = 78;
                    break;
                }
                case 117: {
                    n = 105;
                    break;
                }
                case 118: {
                    n = 0;
                    break;
                }
                case 119: {
                    n = 188;
                    break;
                }
                case 120: {
                    n = 110;
                    break;
                }
                case 121: {
                    n = 27;
                    break;
                }
                case 122: {
                    n = 151;
                    break;
                }
                case 123: {
                    n = 25;
                    break;
                }
                case 124: {
                    n = 246;
                    break;
                }
                case 125: {
                    n = 65;
                    break;
                }
                case 126: {
                    n = 37;
                    break;
                }
                case 127: {
                    n = 3;
                    break;
                }
                case 128: {
                    n = 21;
                    break;
                }
                case 129: {
                    n = 54;
                    break;
                }
                case 130: {
                    n = 226;
                    break;
                }
                case 131: {
                    n = 143;
                    break;
                }
                case 132: {
                    n = 182;
                    break;
                }
                case 133: {
                    n = 134;
                    break;
                }
                case 134: {
                    n = 50;
                    break;
                }
                case 135: {
                    n = 217;
                    break;
                }
                case 136: {
                    n = 8;
                    break;
                }
                case 137: {
                    n = 163;
                    break;
                }
                case 138: {
                    n = 218;
                    break;
                }
                case 139: {
                    n = 237;
                    break;
                }
                case 140: {
                    n = 76;
                    break;
                }
                case 141: {
                    n = 194;
                    break;
                }
                case 142: {
                    n = 55;
                    break;
                }
                case 143: {
                    n = 75;
                    break;
                }
                case 144: {
                    n = 161;
                    break;
                }
                case 145: {
                    n = 122;
                    break;
                }
                case 146: {
                    n = 240;
                    break;
                }
                case 147: {
                    n = 48;
                    break;
                }
                case 148: {
                    n = 253;
                    break;
                }
                case 149: {
                    n = 176;
                    break;
                }
                case 150: {
                    n = 16;
                    break;
                }
                case 151: {
                    n = 33;
                    break;
                }
                case 152: {
                    n = 40;
                    break;
                }
                case 153: {
                    n = 255;
                    break;
                }
                case 154: {
                    n = 234;
                    break;
                }
                case 155: {
                    n = 85;
                    break;
                }
                case 156: {
                    n = 87;
                    break;
                }
                case 157: {
                    n = 189;
                    break;
                }
                case 158: {
                    n = 59;
                    break;
                }
                case 159: {
                    n = 186;
                    break;
                }
                case 160: {
                    n = 252;
                    break;
                }
                case 161: {
                    n = 73;
                    break;
                }
                case 162: {
                    n = 5;
                    break;
                }
                case 163: {
                    n = 149;
                    break;
                }
                case 164: {
                    n = 84;
                    break;
                }
                case 165: {
                    n = 210;
                    break;
                }
                case 166: {
                    n = 52;
                    break;
                }
                case 167: {
                    n = 207;
                    break;
                }
                case 168: {
                    n = 125;
                    break;
                }
                case 169: {
                    n = 61;
                    break;
                }
                case 170: {
                    n = 11;
                    break;
                }
                case 171: {
                    n = 1;
                    break;
                }
                case 172: {
                    n = 39;
                    break;
                }
                case 173: {
                    n = 42;
                    break;
                }
                case 174: {
                    n = 158;
                    break;
                }
                case 175: {
                    n = 120;
                    break;
                }
                case 176: {
                    n = 216;
                    break;
                }
                case 177: {
                    n = 100;
                    break;
                }
                case 178: {
                    n = 254;
                    break;
                }
                case 179: {
                    n = 117;
                    break;
                }
                case 180: {
                    n = 43;
                    break;
                }
                case 181: {
                    n = 102;
                    break;
                }
                case 182: {
                    n = 62;
                    break;
                }
                case 183: {
                    n = 168;
                    break;
                }
                case 184: {
                    n = 53;
                    break;
                }
                case 185: {
                    n = 191;
                    break;
                }
                case 186: {
                    n = 77;
                    break;
                }
                case 187: {
                    n = 156;
                    break;
                }
                case 188: {
                    n = 235;
                    break;
                }
                case 189: {
                    n = 159;
                    break;
                }
                case 190: {
                    n = 245;
                    break;
                }
                case 191: {
                    n = 71;
                    break;
                }
                case 192: {
                    n = 86;
                    break;
                }
                case 193: {
                    n = 104;
                    break;
                }
                case 194: {
                    n = 172;
                    break;
                }
                case 195: {
                    n = 80;
                    break;
                }
                case 196: {
                    n = 135;
                    break;
                }
                case 197: {
                    n = 51;
                    break;
                }
                case 198: {
                    n = 72;
                    break;
                }
                case 199: {
                    n = 229;
                    break;
                }
                case 200: {
                    n = 171;
                    break;
                }
                case 201: {
                    n = 30;
                    break;
                }
                case 202: {
                    n = 222;
                    break;
                }
                case 203: {
                    n = 44;
                    break;
                }
                case 204: {
                    n = 220;
                    break;
                }
                case 205: {
                    n = 81;
                    break;
                }
                case 206: {
                    n = 63;
                    break;
                }
                case 207: {
                    n = 15;
                    break;
                }
                case 208: {
                    n = 154;
                    break;
                }
                case 209: {
                    n = 244;
                    break;
                }
                case 210: {
                    n = 69;
                    break;
                }
                case 211: {
                    n = 139;
                    break;
                }
                case 212: {
                    n = 114;
                    break;
                }
                case 213: {
                    n = 12;
                    break;
                }
                case 214: {
                    n = 204;
                    break;
                }
                case 215: {
                    n = 108;
                    break;
                }
                case 216: {
                    n = 150;
                    break;
                }
                case 217: {
                    n = 112;
                    break;
                }
                case 218: {
                    n = 177;
                    break;
                }
                case 219: {
                    n = 202;
                    break;
                }
                case 220: {
                    n = 203;
                    break;
                }
                case 221: {
                    n = 184;
                    break;
                }
                case 222: {
                    n = 49;
                    break;
                }
                case 223: {
                    n = 173;
                    break;
                }
                case 224: {
                    n = 164;
                    break;
                }
                case 225: {
                    n = 224;
                    break;
                }
                case 226: {
                    n = 200;
                    break;
                }
                case 227: {
                    n = 209;
                    break;
                }
                case 228: {
                    n = 232;
                    break;
                }
                case 229: {
                    n = 111;
                    break;
                }
                case 230: {
                    n = 47;
                    break;
                }
                case 231: {
                    n = 23;
                    break;
                }
                case 232: {
                    n = 198;
                    break;
                }
                case 233: {
                    n = 242;
                    break;
                }
                case 234: {
                    n = 175;
                    break;
                }
                case 235: {
                    n = 166;
                    break;
                }
                case 236: {
                    n = 225;
                    break;
                }
                case 237: {
                    n = 221;
                    break;
                }
                case 238: {
                    n = 165;
                    break;
                }
                case 239: {
                    n = 123;
                    break;
                }
                case 240: {
                    n = 36;
                    break;
                }
                case 241: {
                    n = 183;
                    break;
                }
                case 242: {
                    n = 199;
                    break;
                }
                case 243: {
                    n = 239;
                    break;
                }
                case 244: {
                    n = 89;
                    break;
                }
                case 245: {
                    n = 236;
                    break;
                }
                case 246: {
                    n = 148;
                    break;
                }
                case 247: {
                    n = 107;
                    break;
                }
                case 248: {
                    n = 128;
                    break;
                }
                case 249: {
                    n = 4;
                    break;
                }
                case 250: {
                    n = 116;
                    break;
                }
                case 251: {
                    n = 20;
                    break;
                }
                case 252: {
                    n = 174;
                    break;
                }
                case 253: {
                    n = 170;
                    break;
                }
                case 254: {
                    n = 152;
                    break;
                }
                default: {
                    n = 248;
                    break;
                }
            }
            int base = n;
            int evenKey = (key & 255) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 65535) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < c.length; pos++) {
                if (pos % 2 == 0) {
                    c[pos] = (char) (c[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ c[pos]) & 255;
                } else {
                    c[pos] = (char) (c[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ c[pos]) & 255;
                }
            }
            DECRYPTED_STRINGS[slot] = new String(c).intern();
        }
        return DECRYPTED_STRINGS[slot];
    }
}
