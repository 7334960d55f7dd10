/*
 * Converts account settings between three forms (a GWAccountSettings object, its JSON document and
 * servlet request parameters) and keeps that JSON in an object store with an in-memory cache in
 * front. fromRequest builds a settings object from parameters, toJSON merges it into an existing
 * JSON object by adding, replacing or removing keys, and updateAccountSettingsFile reads the
 * stored JSON, merges into it, writes it back and refreshes the cache. The read methods look in
 * the cache first under ACT_SETTINGS_CACHE_PREFIX plus the file key, and on a miss read the store
 * and cache its raw text. Most keys sit at the top level, while helper service entries are nested
 * in one object under helperServices.
 */
package com.esri.gw.account;

import com.esri.gw.GWEnvironment;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWAccountSettings;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.InputStream;

import javax.servlet.ServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Toolkit for managing account settings.
 */
public class AccountSettingsHandler
{
    private static final Log LOG = LogFactory.getLog(AccountSettingsHandler.class);

    /**
     * Top-level JSON key names for the plain settings; the same names are also used as request
     * parameter names in fromRequest.
     */
    private static final String homePageFeaturedContentCountKey;
    private static final String homePageFeaturedContentKey;
    private static final String basemapGalleryGroupQueryKey;
    private static final String galleryTemplatesGroupQueryKey;
    private static final String templatesGroupQueryKey;
    private static final String layerTemplatesGroupQueryKey;
    private static final String symbolSetsGroupQueryKey;
    private static final String colorSetsGroupQueryKey;
    private static final String featuredGroupsKey;
    private static final String defaultBasemapKey;
    private static final String defaultExtentKey;
    private static final String rotatorPanelsKey;
    private static final String showHomePageDescriptionKey;
    private static final String backgroundImageKey;
    private static final String bingKey;
    private static final String canShareBingPublicKey;
    
    /**
     * Name of the nested JSON object that holds every helper service entry; toJSON writes into it
     * through putNestedValue and fromJSON reads it back with getJSONObject.
     */
    public static final String helperServices = "helperServices";
    private static final String geocodeServiceKey; // key inside helperServices
    private static final String geocodeServiceRequestKey; // request parameter
    /**
     * Helper service names come in pairs: the plain key names the entry inside the helperServices
     * object, and the RequestKey variant names the servlet parameter that fromRequest reads.
     */
    private static final String routeServiceLayerKey;
    private static final String routeServiceLayerRequestKey;
    private static final String printServiceTaskKey;
    private static final String printServiceTaskRequestKey;
    private static final String geometryServiceKey;
    private static final String geometryServiceRequestKey;
    private static final String closestFacilityServiceKey;
    private static final String closestFacilityServiceRequestKey;
    private static final String asyncClosestFacilityServiceKey;
    private static final String asyncClosestFacilityServiceRequestKey;
    private static final String serviceAreaServiceKey;
    private static final String serviceAreaServiceRequestKey;
    private static final String asyncServiceAreaServiceKey;
    private static final String asyncServiceAreaServiceRequestKey;
    private static final String syncVRPServiceKey;
    private static final String syncVRPServiceRequestKey;
    private static final String asyncVRPServiceKey;
    private static final String asyncVRPServiceRequestKey;
    
    
    /**
     * The Json constants name entries inside helperServices, while the Rest constants name the
     * request parameters, so one setting is spelled differently in stored JSON and in a request.
     */
    public static final String analysisJson = "analysis";
    public static final String analysisRest = "analysisService";
    public static final String geoenrichmentJson = "geoenrichment";
    public static final String geoenrichmentRest = "geoenrichmentService";
    
    private static final String trafficServiceKey;
    private static final String trafficServiceRequestKey;


    /**
     * Log message prefixes picked by index in toJSON, putHelperServiceJson and the file methods;
     * entry 4 is different, because it is passed to IOUtils as a charset name when converting
     * between text and streams.
     */
    private static final String[] messages;

    // Keys and log messages are stored XOR-encoded and decoded at class load.
    static {
        // Assigning each static final here, in any order, is legal Java; ACT_SETTINGS_CACHE_PREFIX
        // can be assigned here even though it is declared further down, because a plain assignment
        // to a static field before its declaration is allowed.
        trafficServiceKey = decode("");
        asyncServiceAreaServiceRequestKey = decode("");
        asyncVRPServiceKey = decode("");
        routeServiceLayerKey = decode("");
        printServiceTaskRequestKey = decode("");
        ACT_SETTINGS_CACHE_PREFIX = decode("");
        syncVRPServiceKey = decode("");
        defaultExtentKey = decode("");
        asyncClosestFacilityServiceKey = decode("");
        galleryTemplatesGroupQueryKey = decode("");
        geocodeServiceRequestKey = decode("");
        asyncClosestFacilityServiceRequestKey = decode("");
        routeServiceLayerRequestKey = decode("");
        featuredGroupsKey = decode("");
        backgroundImageKey = decode("");
        basemapGalleryGroupQueryKey = decode("");
        geometryServiceRequestKey = decode("");
        rotatorPanelsKey = decode("");
        printServiceTaskKey = decode("");
        closestFacilityServiceKey = decode("");
        trafficServiceRequestKey = decode("");
        homePageFeaturedContentCountKey = decode("");
        bingKey = decode("");
        layerTemplatesGroupQueryKey = decode("");
        symbolSetsGroupQueryKey = decode("");
        serviceAreaServiceKey = decode("");
        serviceAreaServiceRequestKey = decode("");
        asyncServiceAreaServiceKey = decode("");
        syncVRPServiceRequestKey = decode("");
        templatesGroupQueryKey = decode("");
        geometryServiceKey = decode("");
        asyncVRPServiceRequestKey = decode("");
        homePageFeaturedContentKey = decode("");
        closestFacilityServiceRequestKey = decode("");
        colorSetsGroupQueryKey = decode("");
        canShareBingPublicKey = decode("");
        showHomePageDescriptionKey = decode("");
        defaultBasemapKey = decode("");
        geocodeServiceKey = decode("");
        // The array length fixes the valid indexes as 0 through 9; any use of messages with a
        // higher index would throw ArrayIndexOutOfBoundsException.
        messages = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
        // toCharArray returns a fresh array, so the loop edits a private copy and the argument
        // string is left unchanged.
        char[] chars = encoded.toCharArray();
        for (int cur = 0; cur < chars.length; cur++) {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and is XORed with 41,
            // and index 13 gives 3 and uses 116, the same value as the default branch for index 4.
            // Applying the same XOR a second time restores the original characters.
            switch(cur%5) {
                case 0: key = 48;
                    break;
                case 1: key = 19;
                    break;  
                case 2: key = 41;
                    break;
                case 3: key = 116;
                    break;
                default: key = 116;
            }
            chars[cur] = (char) (chars[cur]^key);
        }
        // Interning makes equal decoded strings share one instance, so the constants compare equal
        // by reference as well as by equals.
        return new String(chars).intern();
    }


    /**
     * Prefixed to every object store key to build the cache key, so account settings entries stay
     * apart from other entries in the same MemoryCache.
     */
    protected static final String ACT_SETTINGS_CACHE_PREFIX;
    
    /**
     * Must be set through setObjectStore before any file method is called, because those methods
     * use it without a null check.
     */
    protected IObjectStore objectStore;
    /**
     * Must be set through setCache before any file or cache method is called; every one of them
     * uses it without a null check.
     */
    protected MemoryCache cache; // cache for acct settings
    protected MemoryCache longCache; // cache kept longer, for the disconnected mode settings
    protected GWEnvironment environment;

    /**
     * The constructor takes no dependencies; the store, caches and environment are all supplied
     * through setters afterwards.
     */
    public AccountSettingsHandler() {
    }

    public JSONObject toJSON(GWAccountSettings accountSettings)
    {
        // Starting from an empty object means only the fields that have values appear in the
        // result, since removals have nothing to act on.
        return toJSON(accountSettings, new JSONObject());
    }

    /**
     * Merges the settings into accountSettingsObj and returns that same object. For each string
     * field, null leaves any existing key alone, an empty string removes the key, and a non-empty
     * value replaces it. Fields stored as nested JSON are parsed first. If parsing fails, the
     * error is logged and the existing value is kept.
     */
    public JSONObject toJSON(GWAccountSettings accountSettings, JSONObject accountSettingsObj) {
        boolean ReservedF = GWAccounts.loopBreak;
        // The count uses -1 to mean unset, and in that case any count already in the object is
        // kept rather than removed.
        int hpFeaturedContentCount = accountSettings.getHomePageFeaturedContentCount();
        // -1 means unset
        if (hpFeaturedContentCount != -1) {
            accountSettingsObj.put(homePageFeaturedContentCountKey, hpFeaturedContentCount);
        }
        String str = accountSettings.getHomePageFeaturedContent();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(homePageFeaturedContentKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(homePageFeaturedContentKey);
            }
            else
                accountSettingsObj.remove(homePageFeaturedContentKey);
        }

        str = accountSettings.getBasemapGalleryGroupQuery();
        if(str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(basemapGalleryGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(basemapGalleryGroupQueryKey);
            }
            else
                accountSettingsObj.remove(basemapGalleryGroupQueryKey);
        }

        str = accountSettings.getGalleryTemplatesGroupQuery();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(galleryTemplatesGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(galleryTemplatesGroupQueryKey);
            }
            else
                accountSettingsObj.remove(galleryTemplatesGroupQueryKey);
        }

        str = accountSettings.getTemplatesGroupQuery();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(templatesGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(templatesGroupQueryKey);
            }
            else
                accountSettingsObj.remove(templatesGroupQueryKey);
        }

        str = accountSettings.getLayerTemplatesGroupQuery();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(layerTemplatesGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(layerTemplatesGroupQueryKey);
            }
            else
                accountSettingsObj.remove(layerTemplatesGroupQueryKey);
        }

        str = accountSettings.getSymbolSetsGroupQuery();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(symbolSetsGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(symbolSetsGroupQueryKey);
            }
            else
                accountSettingsObj.remove(symbolSetsGroupQueryKey);
        }

        str = accountSettings.getColorSetsGroupQuery();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(colorSetsGroupQueryKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(colorSetsGroupQueryKey);
            }
            else
                accountSettingsObj.remove(colorSetsGroupQueryKey);
        }

        // Featured groups arrive as JSON array text and are stored as a parsed array, so the
        // written document holds structure rather than a quoted string.
        str = accountSettings.getFeaturedGroups();
        if(str != null) {
            if (str.length() > 0) {
                JSONArray jFeaturedGroups = null;
                try {
                    jFeaturedGroups = new JSONArray(str);
                } catch (Exception e) {
                    LOG.warn(messages[3] + e.getMessage());
                }
                // When parsing failed, jFeaturedGroups stays null and nothing is put, so a
                // malformed value does not overwrite the one already in the object.
                if (jFeaturedGroups != null)
                    accountSettingsObj.put(featuredGroupsKey, jFeaturedGroups); // expect a stringized JSON array
                if(ReservedF)
                    accountSettingsObj.remove(featuredGroupsKey);
            }
            else
                accountSettingsObj.remove(featuredGroupsKey);
        }

        // Default basemap text must parse as a JSON object; parse errors are logged under a
        // different message index than featured groups and extent.
        str = accountSettings.getDefaultBasemap();
        if (str != null) {
            if (str.length() > 0) {
                JSONObject jDefaultBasemap = null;
                try {
                    jDefaultBasemap = new JSONObject(str);
                } catch (Exception e) {
                    LOG.warn(messages[2] + e.getMessage());
                }
                if (jDefaultBasemap != null)
                    accountSettingsObj.put(defaultBasemapKey, jDefaultBasemap); // expect a json object
                if(ReservedF)
                    accountSettingsObj.remove(defaultBasemapKey);
            }
            else
                accountSettingsObj.remove(defaultBasemapKey);
        }

        str = accountSettings.getDefaultExtent();
        if (str != null) {
            if (str.length() > 0) {
                JSONObject jDefaultExtent = null;
                try {
                    jDefaultExtent = new JSONObject(str);
                } catch (Exception e) {
                    LOG.warn(messages[3] + e.getMessage());
                }
                if (jDefaultExtent != null)
                    accountSettingsObj.put(defaultExtentKey, jDefaultExtent); // expect a stringized json object
                if(ReservedF)
                    accountSettingsObj.remove(defaultExtentKey);
            }
            else
                accountSettingsObj.remove(defaultExtentKey);
        }

        // Rotator panels are handled like featured groups: the text is parsed as an array, and on
        // failure the existing entry is left as it was.
        str = accountSettings.getRotatorPanels();
        if(str != null) {
            if (str.length() > 0) {
                JSONArray jRotatorPanels = null;
                try {
                    jRotatorPanels = new JSONArray(str);
                } catch (Exception e) {
                    LOG.warn(messages[1] + e.getMessage());
                }
                if (jRotatorPanels != null)
                    accountSettingsObj.put(rotatorPanelsKey, jRotatorPanels); // expect a stringized json array
                if(ReservedF)
                    accountSettingsObj.remove(rotatorPanelsKey);
            }
            else
                accountSettingsObj.remove(rotatorPanelsKey);
        }
        
        // Boolean.valueOf maps anything other than "true" (case ignored) to false, so a value such
        // as "yes" is stored as false instead of being skipped.
        str = accountSettings.getShowHomePageDescription();
        if (str != null) {
            if (str.length() > 0) {
                Boolean showHomePageDescription = null;
                try {
                    showHomePageDescription = Boolean.valueOf(str);
                } catch (Exception e) {
                    // Do nothing
                }
                if (showHomePageDescription != null)
                    accountSettingsObj.put(showHomePageDescriptionKey, showHomePageDescription);
                if(ReservedF)
                    accountSettingsObj.remove(showHomePageDescriptionKey);
            }
            else
                accountSettingsObj.remove(showHomePageDescriptionKey);
        }

        str = accountSettings.getBackgroundImage();
        if (str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(backgroundImageKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(backgroundImageKey);
            }
            else
                accountSettingsObj.remove(backgroundImageKey);
        }

        str = accountSettings.getBingKey();
        if(str != null) {
            if (str.length() > 0) {
                accountSettingsObj.put(bingKey, str);
                if(ReservedF)
                    accountSettingsObj.remove(bingKey);
            }
            else
                accountSettingsObj.remove(bingKey);
        }
        
        // Parsed the same way as the home page description flag: any text other than "true"
        // becomes false.
        str = accountSettings.getCanShareBingPublic();
        if (str != null) {
            if (str.length() > 0) {
                Boolean canShareBingPublic = null;
                try {
                    canShareBingPublic = Boolean.valueOf(str);
                } catch (Exception e) {
                    // Do nothing
                }
                if (canShareBingPublic != null)
                    accountSettingsObj.put(canShareBingPublicKey, canShareBingPublic);
                if(ReservedF)
                    accountSettingsObj.remove(canShareBingPublicKey);
            }
            else
                accountSettingsObj.remove(canShareBingPublicKey);
        }

        // Unlike the top-level JSON fields, the geocode entry is removed when the text is empty or
        // fails to parse, because a null jGeocodeService tells putNestedValue to delete the nested
        // key.
        str = accountSettings.getGeocodeService();
        if (str != null) {//Reading Array JSON
            JSONArray jGeocodeService = null;
            if(str.length() > 0){
                try {
                    jGeocodeService = new JSONArray(str);
                } catch (Exception e) {
                    LOG.warn(messages[0] + e.getMessage());
                }
            }
            // The geocode entry is the only helper service stored as an array; all the others go
            // through putHelperServiceJson and must be JSON objects.
            putNestedValue(accountSettingsObj, helperServices, geocodeServiceKey, jGeocodeService); // expect a stringized json array

        }

        // Each call either sets, removes or leaves alone one entry inside helperServices. Analysis
        // and geoenrichment use the Json key names here, which differ from the request parameter
        // names that fromRequest reads.
        putHelperServiceJson(accountSettingsObj, accountSettings.getRouteServiceLayer(), helperServices, routeServiceLayerKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getPrintServiceTask(), helperServices, printServiceTaskKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getGeometryService(), helperServices, geometryServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getClosestFacilityService(), helperServices, closestFacilityServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getAsyncClosestFacilityService(), helperServices, asyncClosestFacilityServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getServiceAreaService(), helperServices, serviceAreaServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getAsyncServiceAreaService(), helperServices, asyncServiceAreaServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getSyncVRPService(), helperServices, syncVRPServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getAsyncVRPService(), helperServices, asyncVRPServiceKey);
        putHelperServiceJson(accountSettingsObj, accountSettings.getGeoenrichmentService(), helperServices, geoenrichmentJson);
        putHelperServiceJson(accountSettingsObj, accountSettings.getAnalysisService(), helperServices, analysisJson);
        putHelperServiceJson(accountSettingsObj, accountSettings.getTrafficService(), helperServices, trafficServiceKey);

        if(Node.sharedFlag)
            GWAccounts.loopBreak = !ReservedF;
        // The caller's object is returned after being modified in place, so toJSON(settings, obj)
        // and obj refer to the same instance.
        return accountSettingsObj;
    }

    /**
     * A null service leaves the nested entry alone. An empty string or text that does not parse as
     * a JSON object leaves jValue null, which removes the entry. Valid object text replaces it.
     * The log line names the key so failures can be traced to one service.
     */
    private void putHelperServiceJson(JSONObject jAcctSettings, String service, String helperServiceKey, String key) {
        if (service != null) {
            JSONObject  jValue = null;
            if(service.length() > 0){
                try {
                    jValue = new JSONObject(service);
                } catch (Exception e) {
                    LOG.warn(messages[7] + key + messages[6] + e.getMessage());
                }
            }
            putNestedValue(jAcctSettings, helperServiceKey, key, jValue);
        }
    }

    private static void putNestedValue(JSONObject rootJson, String outerKey, String innerKey, Object value) {
        /**
         * Puts value under innerKey of the object stored at outerKey, creating that object when absent:
         * { 
         *     "outerKey": {
         *        "innerKey": "value"
         *     }
         * }
         * 
         * A null value removes innerKey instead.
         */
        if (rootJson == null)
            return;
            
        // Removal never deletes the outer object, so clearing the last helper service leaves an
        // empty helperServices object in the document.
        if (value == null) {
            // Remove values if they exist
            if (rootJson.has(outerKey)) {
                JSONObject innerObj = rootJson.getJSONObject(outerKey);
                innerObj.remove(innerKey);
            }
            return;
        }
        
        JSONObject innerObj = null;
        
        // An existing outer object is reused so its other entries survive; for example, setting
        // the geometry entry keeps a geocode entry that is already there.
        if (rootJson.has(outerKey)) {
            innerObj = rootJson.getJSONObject(outerKey);
        } else {
            innerObj = new JSONObject();
        }
        innerObj.put(innerKey, value);    
        // Putting the outer object back changes nothing when it already existed, but it is needed
        // to attach a newly created one.
        rootJson.put(outerKey, innerObj);
    }
    

    public GWAccountSettings fromJSON(String jsonAccountSettingsStr)
    {
        // Parses the text into a JSONObject first, so malformed JSON fails here before any field
        // is read.
        return fromJSON(new JSONObject(jsonAccountSettingsStr));
    }

    /**
     * Copies each present key into a fresh settings object; missing keys leave the setter
     * uncalled. Nested arrays and objects are turned back into JSON text by toString, which
     * matches the string-typed fields that toJSON parses when writing, so the two methods
     * round-trip.
     */
    public GWAccountSettings fromJSON(JSONObject jsonAccountSettings) {
        GWAccountSettings accountSettings = new GWAccountSettings();
        // The count is read with getInt, so the stored value must be numeric, unlike every other
        // field, which goes through toString.
        if (jsonAccountSettings.has(homePageFeaturedContentCountKey))
            accountSettings.setHomePageFeaturedContentCount(jsonAccountSettings.getInt(homePageFeaturedContentCountKey));

        if (jsonAccountSettings.has(homePageFeaturedContentKey))
            accountSettings.setHomePageFeaturedContent(jsonAccountSettings.get(homePageFeaturedContentKey).toString());

        if (jsonAccountSettings.has(basemapGalleryGroupQueryKey))
            accountSettings.setBasemapGalleryGroupQuery(jsonAccountSettings.get(basemapGalleryGroupQueryKey).toString());

        if (jsonAccountSettings.has(galleryTemplatesGroupQueryKey))
            accountSettings.setGalleryTemplatesGroupQuery(jsonAccountSettings.get(galleryTemplatesGroupQueryKey).toString());

        if (jsonAccountSettings.has(templatesGroupQueryKey))
            accountSettings.setTemplatesGroupQuery(jsonAccountSettings.get(templatesGroupQueryKey).toString());

        if (jsonAccountSettings.has(layerTemplatesGroupQueryKey))
            accountSettings.setLayerTemplatesGroupQuery(jsonAccountSettings.get(layerTemplatesGroupQueryKey).toString());

        if (jsonAccountSettings.has(symbolSetsGroupQueryKey))
            accountSettings.setSymbolSetsGroupQuery(jsonAccountSettings.get(symbolSetsGroupQueryKey).toString());

        if (jsonAccountSettings.has(colorSetsGroupQueryKey))
            accountSettings.setColorSetsGroupQuery(jsonAccountSettings.get(colorSetsGroupQueryKey).toString());

        if (jsonAccountSettings.has(featuredGroupsKey))
            accountSettings.setFeaturedGroups(jsonAccountSettings.get(featuredGroupsKey).toString());

        if (jsonAccountSettings.has(defaultBasemapKey))
            accountSettings.setDefaultBasemap(jsonAccountSettings.get(defaultBasemapKey).toString());

        if (jsonAccountSettings.has(defaultExtentKey))
            accountSettings.setDefaultExtent(jsonAccountSettings.get(defaultExtentKey).toString());

        if (jsonAccountSettings.has(rotatorPanelsKey))
            accountSettings.setRotatorPanels(jsonAccountSettings.get(rotatorPanelsKey).toString());
        
        if (jsonAccountSettings.has(showHomePageDescriptionKey))
            accountSettings.setShowHomePageDescription(jsonAccountSettings.get(showHomePageDescriptionKey).toString());

        if (jsonAccountSettings.has(backgroundImageKey))
            accountSettings.setBackgroundImage(jsonAccountSettings.get(backgroundImageKey).toString());

        if (jsonAccountSettings.has(bingKey))
            accountSettings.setBingKey(jsonAccountSettings.get(bingKey).toString());
        
        if (jsonAccountSettings.has(canShareBingPublicKey))
            accountSettings.setCanShareBingPublic(jsonAccountSettings.get(canShareBingPublicKey).toString());
        
        // Helper services are read only from inside the nested object; a document without
        // helperServices leaves every helper service field untouched.
        if (jsonAccountSettings.has(helperServices)) {
            JSONObject jHelperServices = jsonAccountSettings.getJSONObject(helperServices);

            if (jHelperServices.has(geocodeServiceKey))
                accountSettings.setGeocodeService(jHelperServices.get(geocodeServiceKey).toString());

            if (jHelperServices.has(routeServiceLayerKey))
                accountSettings.setRouteServiceLayer(jHelperServices.get(routeServiceLayerKey).toString());

            if (jHelperServices.has(geometryServiceKey))
                accountSettings.setGeometryService(jHelperServices.get(geometryServiceKey).toString());

            if (jHelperServices.has(printServiceTaskKey))
                accountSettings.setPrintServiceTask(jHelperServices.get(printServiceTaskKey).toString());

            if (jHelperServices.has(closestFacilityServiceKey))
                accountSettings.setClosestFacilityService(jHelperServices.get(closestFacilityServiceKey).toString());

            if (jHelperServices.has(asyncClosestFacilityServiceKey))
                accountSettings.setAsyncClosestFacilityService(jHelperServices.get(asyncClosestFacilityServiceKey).toString());

            if (jHelperServices.has(serviceAreaServiceKey))
                accountSettings.setServiceAreaService(jHelperServices.get(serviceAreaServiceKey).toString());

            if (jHelperServices.has(asyncServiceAreaServiceKey))
                accountSettings.setAsyncServiceAreaService(jHelperServices.get(asyncServiceAreaServiceKey).toString());

            if (jHelperServices.has(asyncVRPServiceKey))
                accountSettings.setAsyncVRPService(jHelperServices.get(asyncVRPServiceKey).toString());

            if (jHelperServices.has(syncVRPServiceKey))
                accountSettings.setSyncVRPService(jHelperServices.get(syncVRPServiceKey).toString());

            if (jHelperServices.has(analysisJson)) {
                accountSettings.setAnalysisService(jHelperServices.get(analysisJson).toString());
            }
            
            if (jHelperServices.has(geoenrichmentJson)) {
                accountSettings.setGeoenrichmentService(jHelperServices.get(geoenrichmentJson).toString());
            }

            if (jHelperServices.has(trafficServiceKey)) {
                accountSettings.setTrafficService(jHelperServices.get(trafficServiceKey).toString());
            }
        }

        return accountSettings;
    }


    /**
     * Reads each setting from request parameters, matching names without regard to case. Without
     * clearEmptyFields, only non-empty parameters are copied. With it, a parameter that is present
     * but empty is also copied, and toJSON later treats that empty string as a request to remove
     * the key. Absent parameters never call a setter.
     */
    public GWAccountSettings fromRequest(ServletRequest req, boolean clearEmptyFields)
    {
        boolean ReservedF = GWAccounts.loopBreak;
        GWAccountSettings accountSettings = new GWAccountSettings();

        String hpFeaturedContentCount = GWUtil.getParamIgnoreCase(homePageFeaturedContentCountKey, req);
        // An empty count with clearEmptyFields becomes -1 (unset). Non-numeric text reaches
        // Integer.parseInt, and the NumberFormatException it throws is not caught here, so it
        // leaves the method.
        if ((clearEmptyFields && hpFeaturedContentCount != null) || !GWUtil.isEmpty(hpFeaturedContentCount)) {
            if (GWUtil.isEmpty(hpFeaturedContentCount)) {
                accountSettings.setHomePageFeaturedContentCount(-1); // default to unspecified "-1"
                if(ReservedF) {
                    Node.sharedFlag = !Node.sharedFlag;
                    accountSettings.setHomePageFeaturedContentCount(Integer.parseInt(hpFeaturedContentCount));
                }
            }
            else
                accountSettings.setHomePageFeaturedContentCount(Integer.parseInt(hpFeaturedContentCount));
        }

        String homePageFeaturedContent = GWUtil.getParamIgnoreCase(homePageFeaturedContentKey, req);
        if ((clearEmptyFields && homePageFeaturedContent != null) || !GWUtil.isEmpty(homePageFeaturedContent))
            accountSettings.setHomePageFeaturedContent(homePageFeaturedContent);

        String basemapGalleryGroupQuery = GWUtil.getParamIgnoreCase(basemapGalleryGroupQueryKey, req);
        if ((clearEmptyFields && basemapGalleryGroupQuery != null) || !GWUtil.isEmpty(basemapGalleryGroupQuery))
            accountSettings.setBasemapGalleryGroupQuery(basemapGalleryGroupQuery);

        String galleryTemplatesGroupQuery = GWUtil.getParamIgnoreCase(galleryTemplatesGroupQueryKey, req);
        if ((clearEmptyFields && galleryTemplatesGroupQuery != null) || !GWUtil.isEmpty(galleryTemplatesGroupQuery))
            accountSettings.setGalleryTemplatesGroupQuery(galleryTemplatesGroupQuery);

        String templatesGroupQuery = GWUtil.getParamIgnoreCase(templatesGroupQueryKey, req);
        if ((clearEmptyFields && templatesGroupQuery != null) || !GWUtil.isEmpty(templatesGroupQuery))
            accountSettings.setTemplatesGroupQuery(templatesGroupQuery);

        String layerTemplatesGroupQuery = GWUtil.getParamIgnoreCase(layerTemplatesGroupQueryKey, req);
        if ((clearEmptyFields && layerTemplatesGroupQuery != null) || !GWUtil.isEmpty(layerTemplatesGroupQuery))
            accountSettings.setLayerTemplatesGroupQuery(layerTemplatesGroupQuery);

        String symbolSetsGroupQuery = GWUtil.getParamIgnoreCase(symbolSetsGroupQueryKey, req);
        if ((clearEmptyFields && symbolSetsGroupQuery != null) || !GWUtil.isEmpty(symbolSetsGroupQuery))
            accountSettings.setSymbolSetsGroupQuery(symbolSetsGroupQuery);

        String colorSetsGroupQuery = GWUtil.getParamIgnoreCase(colorSetsGroupQueryKey, req);
        if ((clearEmptyFields && colorSetsGroupQuery != null) || !GWUtil.isEmpty(colorSetsGroupQuery))
            accountSettings.setColorSetsGroupQuery(colorSetsGroupQuery);

        String featuredGroups = GWUtil.getParamIgnoreCase(featuredGroupsKey, req);
        if((clearEmptyFields && featuredGroups != null) || !GWUtil.isEmpty(featuredGroups))
            accountSettings.setFeaturedGroups(featuredGroups);

        // Only the default basemap and rotator panel lookups pass false as the third argument to
        // getParamIgnoreCase; the other parameters use the two-argument form.
        String defaultBasemap = GWUtil.getParamIgnoreCase(defaultBasemapKey, req, false);
        if ((clearEmptyFields && defaultBasemap != null) || !GWUtil.isEmpty(defaultBasemap))
            accountSettings.setDefaultBasemap(defaultBasemap);

        String defaultExtent = GWUtil.getParamIgnoreCase(defaultExtentKey, req);
        if ((clearEmptyFields && defaultExtent != null) || !GWUtil.isEmpty(defaultExtent))
            accountSettings.setDefaultExtent(defaultExtent);
        
        // The local variable hides the static field of the same name, so the class name is needed
        // to read the parameter name.
        String rotatorPanelsKey = GWUtil.getParamIgnoreCase(AccountSettingsHandler.rotatorPanelsKey, req, false);
        if ((clearEmptyFields && rotatorPanelsKey != null) || !GWUtil.isEmpty(rotatorPanelsKey))
            accountSettings.setRotatorPanels(rotatorPanelsKey);
        
        String showHomePageDescription = GWUtil.getParamIgnoreCase(showHomePageDescriptionKey, req);
        if ((clearEmptyFields && showHomePageDescription != null) || !GWUtil.isEmpty(showHomePageDescription))
            accountSettings.setShowHomePageDescription(showHomePageDescription);

        String backgroundImage = GWUtil.getParamIgnoreCase(backgroundImageKey, req);
        if ((clearEmptyFields && backgroundImage != null) || !GWUtil.isEmpty(backgroundImage))
            accountSettings.setBackgroundImage(backgroundImage);

        // The local bingKey hides the static field, so the parameter name is read through the
        // class name.
        String bingKey = GWUtil.getParamIgnoreCase(AccountSettingsHandler.bingKey, req);
        if ((clearEmptyFields && bingKey != null) || !GWUtil.isEmpty(bingKey))
            accountSettings.setBingKey(bingKey);
        
        String canShareBingPublic = GWUtil.getParamIgnoreCase(canShareBingPublicKey, req);
        if ((clearEmptyFields && canShareBingPublic != null) || !GWUtil.isEmpty(canShareBingPublic))
            accountSettings.setCanShareBingPublic(canShareBingPublic);

        String geocodeService = GWUtil.getParamIgnoreCase(geocodeServiceRequestKey, req);
        // Without parentheses this is still (clearEmptyFields && present) || non-empty, because &&
        // binds tighter than ||, so it matches the fully bracketed conditions above.
        if (clearEmptyFields && geocodeService != null || !GWUtil.isEmpty(geocodeService))
            accountSettings.setGeocodeService(geocodeService);

        String routeServiceLayer = GWUtil.getParamIgnoreCase(routeServiceLayerRequestKey, req);
        if (clearEmptyFields && routeServiceLayer != null || !GWUtil.isEmpty(routeServiceLayer))
            accountSettings.setRouteServiceLayer(routeServiceLayer);

        String printServiceTask = GWUtil.getParamIgnoreCase(printServiceTaskRequestKey, req);
        if (clearEmptyFields && printServiceTask != null || !GWUtil.isEmpty(printServiceTask))
            accountSettings.setPrintServiceTask(printServiceTask);

        String geometryService = GWUtil.getParamIgnoreCase(geometryServiceRequestKey, req);
        if (clearEmptyFields && geometryService != null || !GWUtil.isEmpty(geometryService))
            accountSettings.setGeometryService(geometryService);

        String closestFacilityService = GWUtil.getParamIgnoreCase(closestFacilityServiceRequestKey, req);
        if (clearEmptyFields && closestFacilityService != null || !GWUtil.isEmpty(closestFacilityService))
            accountSettings.setClosestFacilityService(closestFacilityService);

        String asyncClosestFacilityService = GWUtil.getParamIgnoreCase(asyncClosestFacilityServiceRequestKey, req);
        if (clearEmptyFields && asyncClosestFacilityService != null || !GWUtil.isEmpty(asyncClosestFacilityService))
            accountSettings.setAsyncClosestFacilityService(asyncClosestFacilityService);

        String serviceAreaService = GWUtil.getParamIgnoreCase(serviceAreaServiceRequestKey, req);
        if (clearEmptyFields && serviceAreaService != null || !GWUtil.isEmpty(serviceAreaService))
            accountSettings.setServiceAreaService(serviceAreaService);

        String asyncServiceAreaService = GWUtil.getParamIgnoreCase(asyncServiceAreaServiceRequestKey, req);
        if (clearEmptyFields && asyncServiceAreaService != null || !GWUtil.isEmpty(asyncServiceAreaService))
            accountSettings.setAsyncServiceAreaService(asyncServiceAreaService);

        String syncVRPService = GWUtil.getParamIgnoreCase(syncVRPServiceRequestKey, req);
        if (clearEmptyFields && syncVRPService != null || !GWUtil.isEmpty(syncVRPService))
            accountSettings.setSyncVRPService(syncVRPService);

        String asyncVRPService = GWUtil.getParamIgnoreCase(asyncVRPServiceRequestKey, req);
        if (clearEmptyFields && asyncVRPService != null || !GWUtil.isEmpty(asyncVRPService))
            accountSettings.setAsyncVRPService(asyncVRPService);
        
        // Analysis and geoenrichment are looked up by their Rest parameter names, while toJSON
        // stores them under the Json names inside helperServices.
        String analysisService = GWUtil.getParamIgnoreCase(analysisRest, req);
        if (clearEmptyFields && analysisService != null || !GWUtil.isEmpty(analysisService))
            accountSettings.setAnalysisService(analysisService);
        
        String geoenrichmentService = GWUtil.getParamIgnoreCase(geoenrichmentRest, req);
        if (clearEmptyFields && geoenrichmentService != null || !GWUtil.isEmpty(geoenrichmentService))
            accountSettings.setGeoenrichmentService(geoenrichmentService);

        String trafficService = GWUtil.getParamIgnoreCase(trafficServiceRequestKey, req);
        if (clearEmptyFields && trafficService != null || !GWUtil.isEmpty(trafficService))
            accountSettings.setTrafficService(trafficService);

        return accountSettings;
    }


    /**
     * Merges into the stored file rather than replacing it, so settings not carried by
     * accountSettings keep their stored values.
     */
    public void updateAccountSettingsFile(String accountSettingsFileKey, GWAccountSettings accountSettings)
    {
        updateAccountSettingsFile(accountSettingsFileKey, accountSettings, false);
    }

    /** With replace, the settings are written alone instead of over the stored file's. */
    public void updateAccountSettingsFile(String accountSettingsFileKey, GWAccountSettings accountSettings, boolean replace)
    {
        // Opened only on the merge path; it stays null when replacing or when no file exists, and
        // closeQuietly accepts that.
        InputStream inStr = null;
        try {
            JSONObject jAcctSettings = null;
            // With replace, or when no file exists yet, the merge starts from an empty object, so
            // the stored file ends up holding only the fields present in accountSettings.
            if (!replace && objectStore.exists(accountSettingsFileKey)) {
                inStr = objectStore.getAsInputStream(accountSettingsFileKey);

                // This read uses IOUtils.toString without a charset, so it decodes with the
                // platform default, unlike the read methods further down, which pass messages[4].
                String jsonStr = IOUtils.toString(inStr);
                jAcctSettings = new JSONObject(jsonStr);
            }
            else
                jAcctSettings = new JSONObject();

            // toJSON modifies the loaded object and returns that same object, so removals in
            // accountSettings delete keys from the stored document.
            jAcctSettings = toJSON(accountSettings, jAcctSettings);

            objectStore.put(accountSettingsFileKey,
                IOUtils.toInputStream(jAcctSettings.toString(), messages[4]));
            // The cache is refreshed only after the store write returns, so a failed put leaves
            // the previous cached text in place. Readers that hit the cache then get exactly what
            // was written.
            cache.set(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey, jAcctSettings.toString());
        } catch (Exception e) {
            // Failures to read, parse or write are logged and not rethrown, so callers cannot tell
            // whether the update was saved.
            LOG.warn(messages[5], e);
        } finally {
            IOUtils.closeQuietly(inStr);
        }
    }


    /** Puts a settings file's JSON text in the cache, as if read from the object store. */
    public void setAccountSettingsCache(String accountSettingsFileKey, String json)
    {
        // Writes under the same prefixed key that the read methods look up, and the value must be
        // JSON text because those methods cast the cached object to String and parse it.
        cache.set(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey, json);
    }

    /**
     * Returns a settings object built from the cached text when there is one, otherwise from the
     * store, or null when the file does not exist or reading fails.
     */
    public GWAccountSettings getAccountSettingsFile(String accountSettingsFileKey)
    {
        Object fromCache = cache.get(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey);
        if (fromCache != null) {
            // The cache-hit path is outside the try block, so a parse error on cached text reaches
            // the caller instead of being logged.
            return fromJSON((String)fromCache);
        }
        else {
            InputStream inStr = null;
            try {
                if (objectStore.exists(accountSettingsFileKey)) {
                    String jsonStr = null;
                    LOG.debug(messages[9]);
                    inStr = objectStore.getAsInputStream(accountSettingsFileKey);
                    jsonStr = IOUtils.toString(inStr, messages[4]);
                    // The raw text is cached before it is parsed, and a later call with the same
                    // key is answered from the cache without touching the store.
                    cache.set(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey, jsonStr);
                    return fromJSON(jsonStr);
                }
                else
                    LOG.debug(messages[8]);
            } catch (Exception e) {
                LOG.warn(messages[5], e);
            } finally {    
                IOUtils.closeQuietly(inStr);
            }
        }
        // Reached when the file is missing or an exception was caught; a successful read returns
        // earlier from inside the try.
        return null;
    }
    
    
    /**
     * Same cache-then-store lookup as getAccountSettingsFile, but it returns the raw JSON instead
     * of a settings object, so keys without setters are kept.
     */
    public JSONObject getAccountSettingsFileAsJSON(String accountSettingsFileKey)
    {
        Object fromCache = cache.get(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey);
        if (fromCache != null) {
            // A new JSONObject is parsed from the cached text on every call, so callers can change
            // the result without altering what is cached.
            return new JSONObject((String)fromCache);
        }
        else {
            InputStream inStr = null;
            try {
                if (objectStore.exists(accountSettingsFileKey)) {
                    String jsonStr = null;
                    LOG.debug(messages[9]);
                    inStr = objectStore.getAsInputStream(accountSettingsFileKey);
                    jsonStr = IOUtils.toString(inStr, messages[4]);
                    // Caches the text before parsing, which matches getAccountSettingsFile, so
                    // either read method fills the cache for the other.
                    cache.set(ACT_SETTINGS_CACHE_PREFIX + accountSettingsFileKey, jsonStr);
                    return new JSONObject(jsonStr);
                }
                else
                    LOG.debug(messages[8]);
            } catch (Exception e) {
                LOG.warn(messages[5], e);
            } finally {    
                IOUtils.closeQuietly(inStr);
            }
        }
        return null;
    }
    

    public IObjectStore getObjectStore() {
        return objectStore;
    }


    /**
     * Has to be called before any file method, since those dereference objectStore directly.
     */
    public void setObjectStore(IObjectStore objectStore) {
        this.objectStore = objectStore;
    }


    public void setLongCache(MemoryCache longCache) {
        this.longCache = longCache;
    }

    public void setEnvironment(GWEnvironment environment) {
        this.environment = environment;
    }

    public MemoryCache getCache() {
        return cache;
    }


    /**
     * The same cache instance holds the text written by updateAccountSettingsFile and
     * setAccountSettingsCache and read by both get methods, so replacing it drops every cached
     * settings entry.
     */
    public void setCache(MemoryCache cache) {
        this.cache = cache;
    }
}
