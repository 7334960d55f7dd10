/*
 * Holds one flat set of account-level settings as mutable fields: almost all are nullable Strings,
 * plus an int count and a modified flag. Each field is reached through a plain getter and setter
 * pair that does no validation or conversion. A static initializer fills a private table of 38
 * label strings once, when the class is initialized. toString then joins those labels with 38 of
 * the field values in a fixed order. The setters never touch one another or the modified flag, so
 * callers decide when that flag is raised or cleared.
 */
package com.esri.gw.data;

/**
 * Fields are protected, so classes in this package and any subclass can read and write them
 * directly, going around the setters and their getters.
 */
public class GWAccountSettings {
    /**
     * Starts at -1 rather than the int default of 0. Nothing in this class reads or checks it, and
     * toString does not print it.
     */
    protected int homePageFeaturedContentCount = -1;
    /**
     * Every String field starts null and stays null until its setter runs, so each getter hands
     * back null for a value that was never set.
     */
    protected String homePageFeaturedContent = null;
    protected String basemapGalleryGroupQuery = null;
    protected String templatesGroupQuery = null;
    protected String layerTemplatesGroupQuery = null;
    protected String symbolSetsGroupQuery = null;
    protected String colorSetsGroupQuery = null;
    protected String featuredGroups = null;
    protected String defaultBasemap = null;
    protected String defaultExtent = null;
    protected String rotatorPanels = null;
    /**
     * Held as a String, not a boolean. The class keeps whatever text it is given without parsing
     * it, and the same goes for canShareBingPublic.
     */
    protected String showHomePageDescription = null;
    protected String galleryTemplatesGroupQuery = null;
    protected String backgroundImage = null;
    protected String bingKey = null;
    protected String canShareBingPublic = null;
    protected String routeServiceLayer = null;
    protected String geometryService = null;
    protected String printServiceTask = null;
    protected String geocodeService = null;
    protected String rasterUtilitiesService = null;
    protected String closestFacilityService = null;
    protected String asyncClosestFacilityService = null;
    protected String serviceAreaService = null;
    protected String asyncServiceAreaService = null;
    protected String syncVRPService = null;
    protected String asyncVRPService = null;
    protected String analysisService = null;
    protected String geoenrichmentService = null;
    protected String trafficService = null;
    protected String elevation3DService = null;
    protected String asyncRouteService = null;
    protected String asyncODCostMatrixService = null;
    protected String asyncLocationAllocationService = null;
    protected String routingUtilitiesService = null;
    protected String elevationService = null;
    protected String elevationSyncService = null;
    protected String hydrologyService = null;
    protected String rasterAnalyticsService = null;
    protected String orthoMappingService = null;
    /**
     * Kept as one String. Any splitting into separate entries is left to the code that reads it;
     * allowedRedirectUris below is held the same way.
     */
    protected String authorizedCrossOriginDomains = null;
    protected String geoanalyticsService = null;
    protected String analysisLayersGroupQuery = null;
    protected String asyncGeocodeService = null;
    protected String allowedRedirectUris = null;
    protected String livingAtlasGroupQuery = null;
    protected String stylesGroupQuery = null;
    protected String packagingService = null;
    /**
     * A boolean field, so it defaults to false. No other setter changes it, which means it
     * reflects only what callers pass to setModified.
     */
    protected boolean modified;
    protected String orthomappingElevationService = null;
    protected String locationTrackingService = null;

    public int getHomePageFeaturedContentCount() {
        return homePageFeaturedContentCount;
    }

    /**
     * Accepts any int, including zero and negatives, with no range check.
     */
    public void setHomePageFeaturedContentCount(int homePageFeaturedContentCount) {
        this.homePageFeaturedContentCount = homePageFeaturedContentCount;
    }

    public String getHomePageFeaturedContent() {
        return homePageFeaturedContent;
    }

    /**
     * Stores the reference as given, null included, with no trimming or checks. Every String
     * setter in the class follows this same pattern.
     */
    public void setHomePageFeaturedContent(String homePageFeaturedContent) {
        this.homePageFeaturedContent = homePageFeaturedContent;
    }

    public String getBasemapGalleryGroupQuery() {
        return basemapGalleryGroupQuery;
    }

    public void setBasemapGalleryGroupQuery(String basemapGalleryGroupQuery) {
        this.basemapGalleryGroupQuery = basemapGalleryGroupQuery;
    }

    public String getTemplatesGroupQuery() {
        return templatesGroupQuery;
    }

    public void setTemplatesGroupQuery(String templatesGroupQuery) {
        this.templatesGroupQuery = templatesGroupQuery;
    }

    public String getLayerTemplatesGroupQuery() {
        return layerTemplatesGroupQuery;
    }

    public void setLayerTemplatesGroupQuery(String layerTemplatesGroupQuery) {
        this.layerTemplatesGroupQuery = layerTemplatesGroupQuery;
    }

    public String getSymbolSetsGroupQuery() {
        return symbolSetsGroupQuery;
    }

    public void setSymbolSetsGroupQuery(String symbolSetsGroupQuery) {
        this.symbolSetsGroupQuery = symbolSetsGroupQuery;
    }

    public String getColorSetsGroupQuery() {
        return colorSetsGroupQuery;
    }

    public void setColorSetsGroupQuery(String colorSetsGroupQuery) {
        this.colorSetsGroupQuery = colorSetsGroupQuery;
    }

    public String getFeaturedGroups() {
        return featuredGroups;
    }

    public void setFeaturedGroups(String featuredGroups) {
        this.featuredGroups = featuredGroups;
    }

    public String getDefaultBasemap() {
        return defaultBasemap;
    }

    public void setDefaultBasemap(String defaultBasemap) {
        this.defaultBasemap = defaultBasemap;
    }

    public String getDefaultExtent() {
        return defaultExtent;
    }

    public void setDefaultExtent(String defaultExtent) {
        this.defaultExtent = defaultExtent;
    }

    public String getRotatorPanels() {
        return rotatorPanels;
    }

    public void setRotatorPanels(String rotatorPanels) {
        this.rotatorPanels = rotatorPanels;
    }

    public String getShowHomePageDescription() {
        return showHomePageDescription;
    }

    public void setShowHomePageDescription(String showHomePageDescription) {
        this.showHomePageDescription = showHomePageDescription;
    }

    public String getGalleryTemplatesGroupQuery() {
        return galleryTemplatesGroupQuery;
    }

    public void setGalleryTemplatesGroupQuery(String galleryTemplatesGroupQuery) {
        this.galleryTemplatesGroupQuery = galleryTemplatesGroupQuery;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * The background image is kept as plain text like the rest. Whatever form it takes is decided
     * by the caller, not checked here.
     */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getRouteServiceLayer() {
        return routeServiceLayer;
    }

    public void setRouteServiceLayer(String routeServiceLayer) {
        this.routeServiceLayer = routeServiceLayer;
    }

    public String getGeometryService() {
        return geometryService;
    }

    public void setGeometryService(String geometryService) {
        this.geometryService = geometryService;
    }

    public String getElevation3DService() {
        return elevation3DService;
    }


    /**
     * The field name and its accessors share the 3D spelling, so bean-style property lookups see
     * this as its own property, apart from elevationService.
     */
    public void setElevation3DService(String elevation3DService) {
        this.elevation3DService = elevation3DService;
    }

    public String getPrintServiceTask() {
        return printServiceTask;
    }

    public void setPrintServiceTask(String printServiceTask) {
        this.printServiceTask = printServiceTask;
    }

    public String getGeocodeService() {
        return geocodeService;
    }

    public void setGeocodeService(String geocodeService) {
        this.geocodeService = geocodeService;
    }

    public String getRasterUtilitiesService() {
        return rasterUtilitiesService;
    }

    /**
     * The parameter name differs from the field name, but the value lands in
     * rasterUtilitiesService, the field that getRasterUtilitiesService returns.
     */
    public void setRasterUtilitiesService(String rasterUtilityService) {
        this.rasterUtilitiesService = rasterUtilityService;
    }

    public String getClosestFacilityService() {
        return closestFacilityService;
    }

    public void setClosestFacilityService(String closestFacilityService) {
        this.closestFacilityService = closestFacilityService;
    }

    public String getServiceAreaService() {
        return serviceAreaService;
    }

    public void setServiceAreaService(String serviceAreaService) {
        this.serviceAreaService = serviceAreaService;
    }

    public String getAsyncServiceAreaService() {
        return asyncServiceAreaService;
    }

    public void setAsyncServiceAreaService(String asyncServiceAreaService) {
        this.asyncServiceAreaService = asyncServiceAreaService;
    }

    public String getSyncVRPService() {
        return syncVRPService;
    }

    public void setSyncVRPService(String syncVRPService) {
        this.syncVRPService = syncVRPService;
    }

    public String getAsyncVRPService() {
        return asyncVRPService;
    }

    public void setAsyncVRPService(String asyncVRPService) {
        this.asyncVRPService = asyncVRPService;
    }

    public String getBingKey() {
        return bingKey;
    }

    /**
     * Stores the key text unchanged. Note that toString prints this value along with the other
     * settings.
     */
    public void setBingKey(String bingKey) {
        this.bingKey = bingKey;
    }

    public String getCanShareBingPublic() {
        return canShareBingPublic;
    }


    /**
     * Takes a String, so values such as the texts true and false are stored as text and never
     * turned into a boolean.
     */
    public void setCanShareBingPublic(String canShareBingPublic) {
        this.canShareBingPublic = canShareBingPublic;
    }

    public String getAnalysisService() {
        return analysisService;
    }

    public void setAnalysisService(String analysisService) {
        this.analysisService = analysisService;
    }

    public String getGeoenrichmentService() {
        return geoenrichmentService;
    }

    public void setGeoenrichmentService(String geoenrichmentService) {
        this.geoenrichmentService = geoenrichmentService;
    }

    public String getAsyncClosestFacilityService() {
        return asyncClosestFacilityService;
    }

    public void setAsyncClosestFacilityService(String asyncClosestFacilityService) {
        this.asyncClosestFacilityService = asyncClosestFacilityService;
    }

    public String getTrafficService() {
        return trafficService;
    }

    public void setTrafficService(String trafficService) {
        this.trafficService = trafficService;
    }

    public String getAsyncRouteService() {
        return asyncRouteService;
    }

    public void setAsyncRouteService(String asyncRouteService) {
        this.asyncRouteService = asyncRouteService;
    }

    public String getAsyncLocationAllocationService() {
        return asyncLocationAllocationService;
    }

    public void setAsyncLocationAllocationService(String asyncLocationAllocationService) {
        this.asyncLocationAllocationService = asyncLocationAllocationService;
    }

    public String getRoutingUtilitiesService() {
        return routingUtilitiesService;
    }

    public void setRoutingUtilitiesService(String routingUtilitiesService) {
        this.routingUtilitiesService = routingUtilitiesService;
    }

    public String getAuthorizedCrossOriginDomains() {
        return authorizedCrossOriginDomains;
    }

    /**
     * A single String, even if the caller means a list. No parsing or joining happens in this
     * class.
     */
    public void setAuthorizedCrossOriginDomains(String authorizedCrossOriginDomains) {
        this.authorizedCrossOriginDomains = authorizedCrossOriginDomains;
    }

    public String getElevationService() {
        return elevationService;
    }

    public void setElevationService(String elevationService) {
        this.elevationService = elevationService;
    }

    public String getElevationSyncService() {
        return elevationSyncService;
    }

    public void setElevationSyncService(String elevationSyncService) {
        this.elevationSyncService = elevationSyncService;
    }

    public String getHydrologyService() {
        return hydrologyService;
    }

    public void setHydrologyService(String hydrologyService) {
        this.hydrologyService = hydrologyService;
    }

    public String getRasterAnalyticsService() {
        return rasterAnalyticsService;
    }

    public void setRasterAnalyticsService(String rasterAnalyticsService) {
        this.rasterAnalyticsService = rasterAnalyticsService;
    }

    public String getOrthoMappingService() {
        return orthoMappingService;
    }

    public void setOrthoMappingService(String orthoMappingService) {
        this.orthoMappingService = orthoMappingService;
    }

    public String getGeoanalyticsService() {
        return geoanalyticsService;
    }

    public void setGeoanalyticsService(String geoanalyticsService) {
        this.geoanalyticsService = geoanalyticsService;
    }

    public String getAnalysisLayersGroupQuery() {
        return analysisLayersGroupQuery;
    }

    public void setAnalysisLayersGroupQuery(String analysisLayersGroupQuery) {
        this.analysisLayersGroupQuery = analysisLayersGroupQuery;
    }

    public String getLivingAtlasGroupQuery() {
        return livingAtlasGroupQuery;
    }

    public void setLivingAtlasGroupQuery(String livingAtlasGroupQuery) {
        this.livingAtlasGroupQuery = livingAtlasGroupQuery;
    }

    public String getStylesGroupQuery() {
        return stylesGroupQuery;
    }

    public void setStylesGroupQuery(String stylesGroupQuery) {
        this.stylesGroupQuery = stylesGroupQuery;
    }

    public String getAsyncODCostMatrixService() {
        return asyncODCostMatrixService;
    }

    public void setAsyncODCostMatrixService(String asyncODCostMatrixService) {
        this.asyncODCostMatrixService = asyncODCostMatrixService;
    }

    public String getAsyncGeocodeService() {
        return asyncGeocodeService;
    }

    public void setAsyncGeocodeService(String asyncGeocodeService) {
        this.asyncGeocodeService = asyncGeocodeService;
    }

    public String getAllowedRedirectUris() {
        return allowedRedirectUris;
    }

    /**
     * Like the domains field, this keeps the whole value as one String. Callers that need entries
     * must split it themselves.
     */
    public void setAllowedRedirectUris(String allowedRedirectUris) {
        this.allowedRedirectUris = allowedRedirectUris;
    }

    /**
     * Named with get rather than is. It returns false until a caller passes true to setModified,
     * because no other method writes the flag.
     */
    public boolean getModified() {
        return modified;
    }

    /**
     * The only place the flag changes. Setting a field through its setter does not raise it.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getPackagingService() {
        return packagingService;
    }

    public void setPackagingService(String packagingService) {
        this.packagingService = packagingService;
    }

    public String getOrthomappingElevationService() {
        return orthomappingElevationService;
    }

    /**
     * The field name here uses a lowercase m after ortho, unlike orthoMappingService. The two are
     * separate properties with separate accessors.
     */
    public void setOrthomappingElevationService(String orthomappingElevationService) {
        this.orthomappingElevationService = orthomappingElevationService;
    }

    public String getLocationTrackingService() {
        return locationTrackingService;
    }

    public void setLocationTrackingService(String locationTrackingService) {
        this.locationTrackingService = locationTrackingService;
    }

    /**
     * Filled once by the static initializer below and afterwards only read by toString. Slot n
     * holds the string built on pass n of the loop.
     */
    private static final String[] labels;
    static {
        // Sized to 38, one slot per label that toString uses. toString reads each index from 0
        // through 37 exactly once.
        String[] tmp = new String[38];
        // Holds the text for the current pass. Each case replaces it with the next pass's text
        // before continuing the outer loop.
        String encoded = "";
        // Counts which string is being produced. It starts at -1, so the first pass drops to the
        // default branch and fills slot 0.
        int i = -1;
        decodeLoop:
        while (true) {
            // Each pass copies the current text into a fresh char array, then rewrites that array
            // in place before building the label from it.
            char[] chars = encoded.toCharArray();
            int j = 0;
            // k is the array length, and the do-while below stops when j reaches it.
            int k = chars.length;
            String s;
            // XOR each character with a rotating five-value key
            do {
                // The key value depends only on j % 5. Positions 0, 5 and 10 use 55; positions 1,
                // 6 and 11 use 32; positions 2, 7 and 12 use 120; positions 3, 8 and 13 use 119;
                // positions 4, 9 and 14 use 12. XOR with the same value twice gives back the first
                // char.
                chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 55 : j % 5 == 1 ? 32 : j % 5 == 2 ? 120 : j % 5 == 3 ? 119 : 12));
                j++;
            } while (j < k);
            // intern returns the pooled canonical instance, so equal label texts end up sharing
            // one String object.
            s = (new String(chars)).intern();
            // Case n stores into slot n + 1, loads the next text and moves i on. For example, case
            // 5 fills tmp[6] and sets i to 6. The chain runs default, then 0 through 36, which is
            // 38 passes in all, one per slot.
            switch (i) {
                case 0:
                    tmp[1] = s;
                    encoded = "";
                    i = 1;
                    continue decodeLoop;

                case 1:
                    tmp[2] = s;
                    encoded = "";
                    i = 2;
                    continue decodeLoop;

                case 2:
                    tmp[3] = s;
                    encoded = "";
                    i = 3;
                    continue decodeLoop;

                case 3:
                    tmp[4] = s;
                    encoded = "";
                    i = 4;
                    continue decodeLoop;

                case 4:
                    tmp[5] = s;
                    encoded = "";
                    i = 5;
                    continue decodeLoop;

                case 5:
                    tmp[6] = s;
                    encoded = "";
                    i = 6;
                    continue decodeLoop;

                case 6:
                    tmp[7] = s;
                    encoded = "";
                    i = 7;
                    continue decodeLoop;

                case 7:
                    tmp[8] = s;
                    encoded = "";
                    i = 8;
                    continue decodeLoop;

                case 8:
                    tmp[9] = s;
                    encoded = "";
                    i = 9;
                    continue decodeLoop;

                case 9:
                    tmp[10] = s;
                    encoded = "";
                    i = 10;
                    continue decodeLoop;

                case 10:
                    tmp[11] = s;
                    encoded = "";
                    i = 11;
                    continue decodeLoop;

                case 11:
                    tmp[12] = s;
                    encoded = "";
                    i = 12;
                    continue decodeLoop;

                case 12:
                    tmp[13] = s;
                    encoded = "";
                    i = 13;
                    continue decodeLoop;

                case 13:
                    tmp[14] = s;
                    encoded = "";
                    i = 14;
                    continue decodeLoop;

                case 14:
                    tmp[15] = s;
                    encoded = "";
                    i = 15;
                    continue decodeLoop;

                case 15:
                    tmp[16] = s;
                    encoded = "";
                    i = 16;
                    continue decodeLoop;

                case 16:
                    tmp[17] = s;
                    encoded = "";
                    i = 17;
                    continue decodeLoop;

                case 17:
                    tmp[18] = s;
                    encoded = "";
                    i = 18;
                    continue decodeLoop;

                case 18:
                    tmp[19] = s;
                    encoded = "";
                    i = 19;
                    continue decodeLoop;

                case 19:
                    tmp[20] = s;
                    encoded = "";
                    i = 20;
                    continue decodeLoop;

                case 20:
                    tmp[21] = s;
                    encoded = "";
                    i = 21;
                    continue decodeLoop;

                case 21:
                    tmp[22] = s;
                    encoded = "";
                    i = 22;
                    continue decodeLoop;

                case 22:
                    tmp[23] = s;
                    encoded = "";
                    i = 23;
                    continue decodeLoop;

                case 23:
                    tmp[24] = s;
                    encoded = "";
                    i = 24;
                    continue decodeLoop;

                case 24:
                    tmp[25] = s;
                    encoded = "";
                    i = 25;
                    continue decodeLoop;

                case 25:
                    tmp[26] = s;
                    encoded = "";
                    i = 26;
                    continue decodeLoop;

                case 26:
                    tmp[27] = s;
                    encoded = "";
                    i = 27;
                    continue decodeLoop;

                case 27:
                    tmp[28] = s;
                    encoded = "";
                    i = 28;
                    continue decodeLoop;

                case 28:
                    tmp[29] = s;
                    encoded = "";
                    i = 29;
                    continue decodeLoop;

                case 29:
                    tmp[30] = s;
                    encoded = "";
                    i = 30;
                    continue decodeLoop;

                case 30:
                    tmp[31] = s;
                    encoded = "";
                    i = 31;
                    continue decodeLoop;

                case 31:
                    tmp[32] = s;
                    encoded = "";
                    i = 32;
                    continue decodeLoop;

                case 32:
                    tmp[33] = s;
                    encoded = "";
                    i = 33;
                    continue decodeLoop;

                case 33:
                    tmp[34] = s;
                    encoded = "";
                    i = 34;
                    continue decodeLoop;

                case 34:
                    tmp[35] = s;
                    encoded = "";
                    i = 35;
                    continue decodeLoop;

                case 35:
                    tmp[36] = s;
                    encoded = "";
                    i = 36;
                    continue decodeLoop;

                // The last pass fills slot 37. This is the only branch that assigns labels, so the
                // final field is set exactly once.
                case 36:
                    tmp[37] = s;
                    labels = tmp;
                    // This break only leaves the switch. The break after the switch is what ends
                    // the outer loop.
                    break;

                // Taken only on the first pass, while i is still -1, and it sets i to 0 for the
                // next pass.
                default:
                    tmp[0] = s;
                    encoded = "";
                    i = 0;
                    continue decodeLoop;
            }
            // Reached only after case 36, since every other branch continues the outer loop. It
            // ends the while(true), which would otherwise start another pass.
            break;
        }
    }

    @Override
    public String toString() {
        // Each label comes just before its field value, each value is followed by a single quote
        // char, and a closing '}' ends the text. Because the values are joined by string
        // concatenation, a null field shows up as the text null rather than throwing. The labels
        // are read in a fixed scattered order, starting with labels[25] and then labels[35], not
        // in index order. The count, the modified flag and several service fields, such as
        // closestFacilityService and trafficService, are not printed.
        return labels[25] + homePageFeaturedContent + '\'' +
                labels[35] + basemapGalleryGroupQuery + '\'' +
                labels[5] + templatesGroupQuery + '\'' +
                labels[8] + layerTemplatesGroupQuery + '\'' +
                labels[30] + symbolSetsGroupQuery + '\'' +
                labels[33] + colorSetsGroupQuery + '\'' +
                labels[27] + featuredGroups + '\'' +
                labels[6] + defaultBasemap + '\'' +
                labels[26] + defaultExtent + '\'' +
                labels[15] + showHomePageDescription + '\'' +
                labels[4] + galleryTemplatesGroupQuery + '\'' +
                labels[1] + backgroundImage + '\'' +
                labels[31] + bingKey + '\'' +
                labels[24] + canShareBingPublic + '\'' +
                labels[13] + routeServiceLayer + '\'' +
                labels[28] + geometryService + '\'' +
                labels[37] + printServiceTask + '\'' +
                labels[29] + geocodeService + '\'' +
                labels[9] + elevation3DService + '\'' +
                labels[36] + asyncRouteService + '\'' +
                labels[2] + asyncODCostMatrixService + '\'' +
                labels[3] + asyncLocationAllocationService + '\'' +
                labels[32] + routingUtilitiesService + '\'' +
                labels[22] + hydrologyService + '\'' +
                labels[7] + elevationService + '\'' +
                labels[34] + elevationSyncService + '\'' +
                labels[14] + rasterAnalyticsService + '\'' +
                labels[17] + orthoMappingService + '\'' +
                labels[18] + orthomappingElevationService + '\'' +
                labels[19] + authorizedCrossOriginDomains + '\'' +
                labels[20] + geoanalyticsService + '\'' +
                labels[10] + analysisLayersGroupQuery + '\'' +
                labels[0] + livingAtlasGroupQuery + '\'' +
                labels[21] + asyncGeocodeService + '\'' +
                labels[16] + allowedRedirectUris + '\'' +
                labels[11] + stylesGroupQuery + '\'' +
                labels[23] + packagingService + '\'' +
                labels[12] + locationTrackingService + '\'' +
                '}';
    }
}
