package com.esri.gw.data;

import com.esri.gw.tools.kml.node.Node;

/**
 * The GWAccountSettings class stores the account settings details
 *
 */
public class GWAccountSettings {

  protected int homePageFeaturedContentCount;
  protected String homePageFeaturedContent;
  protected String basemapGalleryGroupQuery;
  protected String basemap3DGalleryGroupQuery;
  protected String templatesGroupQuery;
  protected String layerTemplatesGroupQuery;
  protected String symbolSetsGroupQuery;
  protected String colorSetsGroupQuery;
  protected String featuredGroups;
  protected String defaultBasemap;
  protected String defaultExtent;
  protected String rotatorPanels;
  protected String showHomePageDescription;
  protected String galleryTemplatesGroupQuery;
  protected String backgroundImage;
  protected String bingKey;
  protected String canShareBingPublic;
  protected String routeServiceLayer;
  protected String geometryService;
  protected String printServiceTask;
  protected String geocodeService;
  protected String rasterUtilitiesService;
  protected String closestFacilityService;
  protected String asyncClosestFacilityService;
  protected String serviceAreaService;
  protected String asyncServiceAreaService;
  protected String syncVRPService;
  protected String asyncVRPService;
  protected String analysisService;
  protected String geoenrichmentService;
  protected String trafficService;
  protected String trafficDataService;
  protected String elevation3DService;
  protected String asyncRouteService;
  protected String odCostMatrixService;
  protected String asyncODCostMatrixService;
  protected String asyncLocationAllocationService;
  protected String routingUtilitiesService;
  protected String elevationService;
  protected String elevationSyncService;
  protected String hydrologyService;
  protected String rasterAnalyticsService;
  protected String orthoMappingService;
  protected String authorizedCrossOriginDomains;
  protected String authorizedCrossOriginNoCorsDomains;
  protected String geoanalyticsService;
  protected String analysisLayersGroupQuery;
  protected String asyncGeocodeService;
  protected String allowedRedirectUris;
  protected String livingAtlasGroupQuery;
  protected String stylesGroupQuery;
  protected String packagingService;
  protected boolean modified;
  protected String orthomappingElevationService;
  protected String locationTrackingService;
  protected String orgUrl;
  protected String orgEmail;
  protected String orgPhone;
  protected String anonymousAccessNotice;
  protected String authenticatedAccessNotice;
  protected String informationalBanner;
  protected String helpBase;
  protected String styles2DGroupQuery;
  protected String portalConfigProperties;
  protected String symbolsService;
  protected String routingServicesSource;
  protected String geoBIMService;
  protected String use3dBasemaps;
  protected String useDefault3dBasemap;
  protected String realityMappingService;
  protected String asyncFleetRoutingService;
  protected String layoutGroupQuery;
  protected String default3DBasemapQuery;
  protected String snapToRoads;
  protected String sketch2DStylesGroupQuery;
  protected boolean aiAssistantsEnabled;
  protected boolean colocateCompute;
  protected boolean blockBetaApps;
  protected String batchGeocodeService;
  protected String survey123Service;
  protected boolean grantUserAccessWorkflowManagerServer;
  protected int userAccessWorkflowManagerServerSessionNumber;
  private long dataDownloadMaxSize;
  protected String aiAssistantServices;
  protected boolean disconnectedModeEnabled;

  public GWAccountSettings() {
    int counter = GWItem.getFlowCounter();
    homePageFeaturedContentCount = -1;
    homePageFeaturedContent = null;
    basemapGalleryGroupQuery = null;
    basemap3DGalleryGroupQuery = null;
    templatesGroupQuery = null;
    layerTemplatesGroupQuery = null;
    symbolSetsGroupQuery = null;
    colorSetsGroupQuery = null;
    featuredGroups = null;
    defaultBasemap = null;
    defaultExtent = null;
    rotatorPanels = null;
    showHomePageDescription = null;
    galleryTemplatesGroupQuery = null;
    backgroundImage = null;
    bingKey = null;
    canShareBingPublic = null;
    routeServiceLayer = null;
    geometryService = null;
    printServiceTask = null;
    geocodeService = null;
    rasterUtilitiesService = null;
    closestFacilityService = null;
    asyncClosestFacilityService = null;
    serviceAreaService = null;
    asyncServiceAreaService = null;
    syncVRPService = null;
    asyncVRPService = null;
    analysisService = null;
    geoenrichmentService = null;
    trafficService = null;
    trafficDataService = null;
    elevation3DService = null;
    asyncRouteService = null;
    odCostMatrixService = null;
    asyncODCostMatrixService = null;
    asyncLocationAllocationService = null;
    routingUtilitiesService = null;
    elevationService = null;
    elevationSyncService = null;
    hydrologyService = null;
    rasterAnalyticsService = null;
    orthoMappingService = null;
    authorizedCrossOriginDomains = null;
    authorizedCrossOriginNoCorsDomains = null;
    geoanalyticsService = null;
    analysisLayersGroupQuery = null;
    asyncGeocodeService = null;
    allowedRedirectUris = null;
    livingAtlasGroupQuery = null;
    stylesGroupQuery = null;
    packagingService = null;
    orthomappingElevationService = null;
    locationTrackingService = null;
    orgUrl = null;
    orgEmail = null;
    orgPhone = null;
    anonymousAccessNotice = null;
    authenticatedAccessNotice = null;
    informationalBanner = null;
    helpBase = null;
    styles2DGroupQuery = null;
    portalConfigProperties = null;
    symbolsService = null;
    routingServicesSource = null;
    geoBIMService = null;
    use3dBasemaps = null;
    useDefault3dBasemap = null;
    realityMappingService = null;
    asyncFleetRoutingService = null;
    layoutGroupQuery = null;
    default3DBasemapQuery = null;
    snapToRoads = null;
    sketch2DStylesGroupQuery = null;
    batchGeocodeService = null;
    survey123Service = null;
    dataDownloadMaxSize = -1;
    aiAssistantServices = null;
    // advances the shared counter when no guard value is present
    if (Node.getFlowGuard() == null) {
      counter++;
      GWItem.setFlowCounter(counter);
    }
  }

  /**
   * Gets the number of featured content allowed to be featured on home page
   * 
   * @return number of featured content
   */
  public int getHomePageFeaturedContentCount() {
    return homePageFeaturedContentCount;
  }

  /**
   * Sets the number of featured content allowed to be featured on home page
   * 
   * @param i number of featured content allowed
   */
  public void setHomePageFeaturedContentCount(int i) {
    homePageFeaturedContentCount = i;
  }

  /**
   * Gets the featured content shown on the home page.
   * 
   * @return home page featured content
   */
  public String getHomePageFeaturedContent() {
    return homePageFeaturedContent;
  }

  /**
   * Sets the featured content shown on the home page.
   * 
   * @param s home page featured content
   */
  public void setHomePageFeaturedContent(String s) {
    homePageFeaturedContent = s;
  }

  /**
   * Gets the query string used to find the basemap gallery group
   * 
   * @return query string used
   */
  public String getBasemapGalleryGroupQuery() {
    return basemapGalleryGroupQuery;
  }

  /**
   * Sets the query string used to find the basemap gallery group
   * 
   * @param s query string used
   */
  public void setBasemapGalleryGroupQuery(String s) {
    basemapGalleryGroupQuery = s;
  }

  /**
   * Gets the query string used to find the templates group
   * 
   * @return query string used
   */
  public String getTemplatesGroupQuery() {
    return templatesGroupQuery;
  }

  /**
   * Sets the query string used to find the templates group
   * 
   * @param s query string used
   */
  public void setTemplatesGroupQuery(String s) {
    templatesGroupQuery = s;
  }

  /**
   * Gets the query string used to find the layer templates group
   * 
   * @return query string used
   */
  public String getLayerTemplatesGroupQuery() {
    return layerTemplatesGroupQuery;
  }

  /**
   * Sets the query string used to find the layer templates group
   * 
   * @param s query string used
   */
  public void setLayerTemplatesGroupQuery(String s) {
    layerTemplatesGroupQuery = s;
  }

  /**
   * Gets the query string used to find the group configured with 
   * symbol sets for the Portal
   * 
   * @return query string used
   */
  public String getSymbolSetsGroupQuery() {
    return symbolSetsGroupQuery;
  }

  /**
   * Sets the query string used to find the group configured with 
   * symbol sets for the Portal
   * 
   * @param s query string used
   */
  public void setSymbolSetsGroupQuery(String s) {
    symbolSetsGroupQuery = s;
  }

  /**
   * Gets the query string used to find the group configured with 
   * color sets for the Portal
   *  
   * @return query string used
   */
  public String getColorSetsGroupQuery() {
    return colorSetsGroupQuery;
  }

  /**
   * Sets the query string used to find the group configured with color sets 
   * for the Portal
   * 
   * @param s query string used
   */
  public void setColorSetsGroupQuery(String s) {
    colorSetsGroupQuery = s;
  }

  /**
   * Gets the featured groups.
   *  
   * @return featured groups
   */
  public String getFeaturedGroups() {
    return featuredGroups;
  }

  /**
   * Sets the featured groups.
   * 
   * @param s featured groups
   */
  public void setFeaturedGroups(String s) {
    featuredGroups = s;
  }

  /**
   * Gets the default basemap for an organization
   * 
   * @return default basemap
   */
  public String getDefaultBasemap() {
    return defaultBasemap;
  }

  /**
   * Sets the default basemap for an organization
   * 
   * @param s default basemap
   */
  public void setDefaultBasemap(String s) {
    defaultBasemap = s;
  }

  /**
   * Gets the default extent (bounding box) for a Portal.
   * 
   * @return account setting extent
   */
  public String getDefaultExtent() {
    return defaultExtent;
  }

  /**
   * Sets the default extent (bounding box) for a Portal.
   * 
   * @param s account settings extent
   */
  public void setDefaultExtent(String s) {
    defaultExtent = s;
  }

  /**
   * Gets the rotator panels of the home page
   * 
   * @return rotator panels
   */
  public String getRotatorPanels() {
    return rotatorPanels;
  }

  /**
   * Sets the rotator panels of the home page
   * 
   * @param s rotator panels
   */
  public void setRotatorPanels(String s) {
    rotatorPanels = s;
  }

  /**
   * Gets whether to display the Portal home page description. Values can be 
   * true or false.
   * @return if home page description is displayed true otherwise false
   */
  public String getShowHomePageDescription() {
    return showHomePageDescription;
  }

  /**
   * Sets whether to display the Portal home page description. Values can be 
   * true or false.
   * 
   * @param s display home page description true otherwise false
   */
  public void setShowHomePageDescription(String s) {
    showHomePageDescription = s;
  }

  /**
   * Gets the query string used to find the gallery templates group
   * 
   * @return query string used 
   */
  public String getGalleryTemplatesGroupQuery() {
    return galleryTemplatesGroupQuery;
  }

  /**
   * Sets the query string used to find the gallery templates group
   * 
   * @param s query string used
   */
  public void setGalleryTemplatesGroupQuery(String s) {
    galleryTemplatesGroupQuery = s;
  }

  /**
   * Gets the URL of the background image for the Portal home page.
   * 
   * @return URL of the background image
   */
  public String getBackgroundImage() {
    return backgroundImage;
  }

  /**
   * Sets the URL of the background image for the Portal home page.
   * 
   * @param s URL of the background image
   */
  public void setBackgroundImage(String s) {
    backgroundImage = s;
  }

  /**
   * Gets the Layer URL of the route service
   * 
   * @return Layer URL of the route service
   */
  public String getRouteServiceLayer() {
    return routeServiceLayer;
  }

  /**
   * Sets the Layer URL of the route service
   * 
   * @param s Layer URL of the route service
   */
  public void setRouteServiceLayer(String s) {
    routeServiceLayer = s;
  }

  /**
   * Gets the geometry service available in a Portal
   * 
   * @return URL geometry service
   */
  public String getGeometryService() {
    return geometryService;
  }

  /**
   * Sets the geometry service available in a Portal
   * 
   * @param s URL geometry service
   */
  public void setGeometryService(String s) {
    geometryService = s;
  }

  /**
   * Gets the URL of the Elevation service (image service) used by Portal for 
   * processing 3D content
   * 
   * @return URL of the Elevation service
   */
  public String getElevation3DService() {
    return elevation3DService;
  }

  /**
   * Sets the URL of the Elevation service (image service) used by Portal for 
   * processing 3D content
   * 
   * @param s URL of the Elevation service
   */
  public void setElevation3DService(String s) {
    elevation3DService = s;
  }

  /**
   * Gets the print service configured in the Portal as the default for printing 
   * maps and reports.
   * 
   * @return print service used
   */
  public String getPrintServiceTask() {
    return printServiceTask;
  }

  /**
   * Sets the print service configured in the Portal as the default for printing 
   * maps and reports.
   * 
   * @param s print service used
   */
  public void setPrintServiceTask(String s) {
    printServiceTask = s;
  }

  /**
   * Gets the locator service configured in the Portal for geocoding
   * 
   * @return Locator service to be used
   */
  public String getGeocodeService() {
    return geocodeService;
  }

  /**
   * Sets the locator service configured in the Portal for geocoding
   * 
   * @param s Locator service to be used
   */
  public void setGeocodeService(String s) {
    geocodeService = s;
  }

  /**
   * Gets the geoprocessing (GP) service the Portal uses for raster processing
   * 
   *  @return raster processing service URL
   */
  public String getRasterUtilitiesService() {
    return rasterUtilitiesService;
  }

  /**
   * Sets the geoprocessing (GP) service the Portal uses for raster processing
   * 
   * @param s raster processing service URL
   */
  public void setRasterUtilitiesService(String s) {
    rasterUtilitiesService = s;
  }

  /**
   * Gets the URL of the closest facility service.
   * 
   * @return closest facility services URL 
   */
  public String getClosestFacilityService() {
    return closestFacilityService;
  }

  /**
   * Sets the URL of the closest facility service.
   * 
   * @param s closest facility services URL 
   */
  public void setClosestFacilityService(String s) {
    closestFacilityService = s;
  }

  /**
   * Gets the service area service available in a Portal
   * 
   * @return Portal service area URL
   */
  public String getServiceAreaService() {
    return serviceAreaService;
  }

   /**
   * Sets the service area service available in a Portal
   * 
   * @param s Portal service area URL
   */
  public void setServiceAreaService(String s) {
    serviceAreaService = s;
  }

  /**
   * Gets the async service area for large scale Analysis
   * 
   * @return Portal async service area URL
   */
  public String getAsyncServiceAreaService() {
    return asyncServiceAreaService;
  }

   /**
   * Sets the async service area for large scale Analysis
   * 
   * @param s Portal service area URL
   */
  public void setAsyncServiceAreaService(String s) {
    asyncServiceAreaService = s;
  }

  /**
   * Gets the synchronous Vehicle Routing Problem service URL in a Portal
   * 
   * @return Portal sync vehicle routing service URL
   */
  public String getSyncVRPService() {
    return syncVRPService;
  }

  /**
   * Sets the synchronous Vehicle Routing Problem service URL in a Portal
   * 
   * @param s Portal sync vehicle routing service URL
   */
  public void setSyncVRPService(String s) {
    syncVRPService = s;
  }

  /**
   * Gets the Vehicle Routing Problem service URL in a Portal
   * 
   * @return Portal async vehicle routing service URL
   */
  public String getAsyncVRPService() {
    return asyncVRPService;
  }

  /**
   * Sets the Vehicle Routing Problem service URL in a Portal
   * 
   * @param s Portal async vehicle routing service URL
   */
  public void setAsyncVRPService(String s) {
    asyncVRPService = s;
   }

  /**
   * Gets the bing maps key used by a Portal
   * 
   * @return Portal Bing key used
   */
  public String getBingKey() {
    return bingKey;
  }

  /**
   * Sets the bing maps key used by a Portal
   * 
   * @param s Portal Bing key used
   */
  public void setBingKey(String s) {
    bingKey = s;
  }

  /**
   * Gets if the Portal can share Bing maps publicly
   * 
   * @return true or false indicating Portal sharing of Bing
   */
  public String getCanShareBingPublic() {
    return canShareBingPublic;
  }

  /**
   * Sets if the Portal can share Bing maps publicly
   * 
   * @param s true or false indicating Portal sharing of Bing
   */
  public void setCanShareBingPublic(String s) {
    canShareBingPublic = s;
  }

  /**
   * Gets the analysis service configured in Portal
   * 
   * @return URL of the analysis service job
   */
  public String getAnalysisService() {
    return analysisService;
  }

  /**
   * Sets the analysis service configured in Portal
   * 
   * @param s URL of the analysis service job
   */
  public void setAnalysisService(String s) {
    analysisService = s;
  }

  /**
   * Gets the url of the data enrichment service configured in Portal
   * 
   * @return data enrichment service configured in Portal
   */
  public String getGeoenrichmentService() {
    return geoenrichmentService;
  }

  /**
   * Sets the url of the data enrichment service configured in Portal
   * 
   * @param s data enrichment service configured in Portal
   */
  public void setGeoenrichmentService(String s) {
    geoenrichmentService = s;
  }

  /**
   * Gets the routing closest facility job URL in a Portal
   * 
   * @return Portal closest facility service
   */
  public String getAsyncClosestFacilityService() {
    return asyncClosestFacilityService;
  }

  /**
   * Sets the routing closest facility job URL in a Portal
   * 
   * @param s Portal closest facility service
   */
  public void setAsyncClosestFacilityService(String s) {
    asyncClosestFacilityService = s;
  }

  /**
   * Gets the traffic service setup in Portal
   * @return traffic service URL configured in Portal
   */
  public String getTrafficService() {
    return trafficService;
  }

  /**
   * Sets the traffic service setup in Portal
   * @param s traffic service URL configured in Portal
   */
  public void setTrafficService(String s) {
    trafficService = s;
  }

  /**
   * Gets the traffic data service setup in Portal
   * @return traffic data service URL configured in Portal
   */
  public String getTrafficDataService() {
    return trafficDataService;
  }

  /**
   * Sets the traffic data service setup in Portal
   * @param s traffic data service configured
   */
  public void setTrafficDataService(String s) {
    trafficDataService = s;
  }

  /**
   * Gets the async GP tool URL for route analysis
   * 
   * @return async GP tool URL for route analysis
   */
  public String getAsyncRouteService() {
    return asyncRouteService;
  }

  /**
   * Sets the async GP tool URL for route analysis
   * 
   * @param s async GP tool URL for route analysis
   */
  public void setAsyncRouteService(String s) {
    asyncRouteService = s;
  }

  /**
   * Gets the url for the asynchronous location allocation GP tool service
   * 
   * @return async location allocation GP tool service URL
   */
  public String getAsyncLocationAllocationService() {
    return asyncLocationAllocationService;
  }

  /**
   * Sets the url for the asynchronous location allocation GP tool service
   * 
   * @param s async location allocation GP tool service URL
   */
  public void setAsyncLocationAllocationService(String s) {
    asyncLocationAllocationService = s;
  }

  /**
   * Gets the url of the routing utilities service
   * 
   * @return routing services URL 
   */
  public String getRoutingUtilitiesService() {
    return routingUtilitiesService;
  }

  /**
   * Sets the url of the routing utilities service
   * 
   * @param s routing services URL
   */
  public void setRoutingUtilitiesService(String s) {
    routingUtilitiesService = s;
  }

  /**
   * Gets the origins that have been authorized for CORS access in an
   * organization.
   * 
   * @return cross origin domains used
   */
  public String getAuthorizedCrossOriginDomains() {
    return authorizedCrossOriginDomains;
  }

  /**
   * Sets the origins that have been authorized for CORS access in an
   * organization. 
   * 
   * @param s cross origin domains used
   */
  public void setAuthorizedCrossOriginDomains(String s) {
    authorizedCrossOriginDomains = s;
  }
  /**
   * Gets the origin domains without CORS support that are authorized for
   * cross origin access.
   * 
   * @return no-cors domains used
   */
  public String getAuthorizedCrossOriginNoCorsDomains() {
    return authorizedCrossOriginNoCorsDomains;
  }

  /**
   * Sets the origin domains without CORS support that are authorized for
   * cross origin access.
   * 
   * @param s authorized no-cors domains used
   */
  public void setAuthorizedCrossOriginNoCorsDomains(String s) {
    authorizedCrossOriginNoCorsDomains = s;
  }

  /**
   * Gets the URL of the Elevation service (image service) used by Portal
   * for processing data in the Analysis service.
   * 
   * @return URL of the Elevation service
   */
  public String getElevationService() {
    return elevationService;
  }

  /**
   * Sets the URL of the Elevation service (image service) used by Portal
   * for processing data in the Analysis service.
   * 
   * @param s URL of the Elevation service
   */
  public void setElevationService(String s) {
    elevationService = s;
  }

  /**
   * Gets the URL of the Elevation synchronous service (image service) used by 
   * Portal for processing data in the Analysis service.
   * 
   * @return URL of the Sync Elevation service
   */
  public String getElevationSyncService() {
    return elevationSyncService;
  }

  /**
   * Sets the URL of the Elevation synchronous service (image service) used by
   * Portal for processing data in the Analysis service.
   * 
   * @param s URL of the Sync Elevation service
   */
  public void setElevationSyncService(String s) {
    elevationSyncService = s;
  }

  /**
   * Gets the URL of the hydrology service setup in Portal
   * 
   * @return hydrology service URL
   */
  public String getHydrologyService() {
    return hydrologyService;
  }

  /**
   * Sets the URL of the hydrology service setup in Portal
   * 
   * @param s hydrology service URL
   */
  public void setHydrologyService(String s) {
    hydrologyService = s;
  }
  
  /**
   * Gets the URL of the raster analytics service for the Portal.
   * 
   * @return URL of the raster analytics service.
   */
  public String getRasterAnalyticsService() {
    return rasterAnalyticsService;
  }

  /**
   * Sets the URL of the raster analytics service for the Portal.
   * 
   * @param s raster analytics service to be used
   */
  public void setRasterAnalyticsService(String s) {
    rasterAnalyticsService = s;
  }

  /**
   * Gets the URL of the ortho mapping service used by Portal
   * 
   * @return URL of ortho mapping service
   */
  public String getOrthoMappingService() {
    return orthoMappingService;
  }

   /**
   * Sets the URL of the ortho mapping service used by Portal
   * 
   * @param s URL of ortho mapping service
   */
  public void setOrthoMappingService(String s) {
    orthoMappingService = s;
  }

  /**
   * Gets the URL of the geoanalytics service used by Portal
   * 
   * @return URL of geoanalytics service
   */
  public String getGeoanalyticsService() {
    return geoanalyticsService;
  }

  /**
   * Sets the URL of the geoanalytics service used by Portal
   * 
   * @param s URL of geoanalytics service
   */
  public void setGeoanalyticsService(String s) {
    geoanalyticsService = s;
  }

  /**
   * Gets the query string used to find the analysis layers group
   * 
   * @return query string used to find the analysis layers group
   */
  public String getAnalysisLayersGroupQuery() {
    return analysisLayersGroupQuery;
  }
  /**
   * Sets the query string used to find the analysis layers group
   * 
   * @param s query string used 
   */
  public void setAnalysisLayersGroupQuery(String s) {
    analysisLayersGroupQuery = s;
  }

  /**
   * Gets the query string that is used to search for the Living Atlas group
   * 
   * @return query string 
   */
  public String getLivingAtlasGroupQuery() {
    return livingAtlasGroupQuery;
  }

  /**
   * Sets the query string that is used to search for the Living Atlas group
   * 
   * @param s query string
   */
  public void setLivingAtlasGroupQuery(String s) {
    livingAtlasGroupQuery = s;
  }

  /**
   * Gets the query string used to find the styles group for Portal
   * 
   * @return query string
   */
  public String getStylesGroupQuery() {
    return stylesGroupQuery;
  }

  /**
   * Sets the query string used to find the styles group for Portal
   * 
   * @param s query string
   */
  public void setStylesGroupQuery(String s) {
    stylesGroupQuery = s;
  }

  /**
   * Gets the asynchronous origin destination cost matrix service in a Portal
   * 
   * @return origin destination cost matrix service URL 
   */
  public String getAsyncODCostMatrixService() {
    return asyncODCostMatrixService;
  }

  /**
   * Sets the asynchronous origin destination cost matrix service in a Portal
   * 
   * @param s origin destination cost matrix service URL 
   */
  public void setAsyncODCostMatrixService(String s) {
    asyncODCostMatrixService = s;
  }
  
  /**
   * Gets the origin destination cost Synchronous matrix service in a Portal
   * 
   * @return odcostmatrix service URL 
   */
  public String getOdCostMatrixService() {
    return odCostMatrixService;
  }

  /**
   * Sets the origin destination cost Synchronous matrix service in a Portal
   * 
   * @param s origin destination cost matrix service URL 
   */
  public void setOdCostMatrixService(String s) {
    odCostMatrixService = s;
  }

  /**
   * Gets the GP tool URL for asynchronous geocoding
   * 
   * @return asynchronous locator URL used for geocoding
   */
  public String getAsyncGeocodeService() {
    return asyncGeocodeService;
  }

  /**
   * Sets the GP tool URL for asynchronous geocoding
   * 
   * @param s asynchronous locator used for geocoding
   */
  public void setAsyncGeocodeService(String s) {
    asyncGeocodeService = s;
  }

  /**
   * Gets the URIs which are allowed when using OAuth 2.0 redirects
   * in browser flows.
   * 
   * @return allowed redirect URIs
   */
  public String getAllowedRedirectUris() {
    return allowedRedirectUris;
  }

  /**
   * Sets the URIs which are allowed when using OAuth 2.0 redirects
   * in browser flows. 
   * 
   * @param s allowed redirect URIs
   */
  public void setAllowedRedirectUris(String s) {
    allowedRedirectUris = s;
  }

  /**
   * Gets whether the settings have been modified
   * 
   * @return modified flag
   */
  public boolean getModified() {
    return modified;
  }

  /**
   * Sets whether the settings have been modified
   * 
   * @param b modified flag
   */
  public void setModified(boolean b) {
    modified = b;
  }

  /**
   * Gets the URL of the packaging service used by Portal
   * 
   * @return URL of the packaging service 
   */
  public String getPackagingService() {
    return packagingService;
  }

  /**
   * Sets the URL of the packaging service used by Portal
   * 
   * @param s URL of the packaging service
   */
  public void setPackagingService(String s) {
    packagingService = s;
  }

  /**
   * Gets the URL of the elevation service (image service) used by Portal
   * for ortho mapping
   * 
   * @return URL of the elevation service 
   */
  public String getOrthomappingElevationService() {
    return orthomappingElevationService;
  }

  /**
   * Sets the URL of the elevation service (image service) used by Portal
   * for ortho mapping
   * 
   * @param s URL of the elevation service
   */
  public void setOrthomappingElevationService(String s) {
    orthomappingElevationService = s;
  }

  /**
   * Gets the URL of the location tracking service from the account settings
   * 
   * @return base location tracking service URL
   */
  public String getLocationTrackingService() {
    return locationTrackingService;
  }

  /**
   * Sets the URL of the location tracking service from the account settings
   * 
   * @param s base location tracking service URL
   */
  public void setLocationTrackingService(String s) {
    locationTrackingService = s;
  }

  /**
   * Gets the organization base url
   * 
   * @return organization url
   */
  public String getOrgUrl() {
    return orgUrl;
  }

 /**
   * Sets the organization base url
   * 
   * @param s organization url
   */
  public void setOrgUrl(String s) {
    orgUrl = s;
  }

  /**
   * Gets the organization email address
   * 
   * @return organization email used
   */
  public String getOrgEmail() {
    return orgEmail;
  }

  /**
   * Sets the organization email address
   * 
   * @param s organization email used
   */
  public void setOrgEmail(String s) {
    orgEmail = s;
  }

  /**
   * Gets the organization phone number
   * 
   * @return organization phone number used
   */
  public String getOrgPhone() {
    return orgPhone;
  }

  /**
   * Sets the organization phone number
   * 
   * @param s organization phone number used
   */
  public void setOrgPhone(String s) {
    orgPhone = s;
  }

  /**
   * Gets the access notice used for users who access items as Anonymous user
   * @return anonymous access notice text
   */
  public String getAnonymousAccessNotice() {
    return anonymousAccessNotice;
  }

  /**
   * Sets the access notice used for users who access items as Anonymous user
   * @param anonymousAccessNotice anonymous access notice text
   */
  public void setAnonymousAccessNotice(String anonymousAccessNotice) {
    this.anonymousAccessNotice = anonymousAccessNotice;
  }

  /**
   * Gets the access notice used for users who access items with sign in 
   * @return authenticated access notice text
   */
  public String getAuthenticatedAccessNotice() {
    return authenticatedAccessNotice;
  }

  /**
   * Sets the access notice used for users who access items with sign in
   * @param authenticatedAccessNotice authenticated access notice text
   */
  public void setAuthenticatedAccessNotice(String authenticatedAccessNotice) {
    this.authenticatedAccessNotice = authenticatedAccessNotice;
  }

  /**
   * Gets the informational banner text for Portal
   * @return informational banner text in portal
   */
  public String getInformationalBanner() {
    return informationalBanner;
  }

  /**
   * Sets the informational banner text for Portal
   * @param informationalBanner informational banner text in portal
   */
  public void setInformationalBanner(String informationalBanner) {
    this.informationalBanner = informationalBanner;
  }

  /**
   * Gets the location of the base URL hosting the help documentation for Portal
   * @return base URL hosting the help documents
   */
  public String getHelpBase() {
    return helpBase;
  }

  /**
   * Sets the location of the base URL hosting the help documentation for Portal
   * @param helpBase base URL hosting the help documents
   */
  public void setHelpBase(String helpBase) {
    this.helpBase = helpBase;
  }

  /**
   * Gets query string used to search for the 2D styles group
   * @return query string used to find the 2D styles group
   */
  public String getStyles2DGroupQuery() {
    return styles2DGroupQuery;
  }

  /**
   * Sets query string used to search for the 2D styles group
   * @param styles2dGroupQuery query string used 
   */
  public void setStyles2DGroupQuery(String styles2dGroupQuery) {
    styles2DGroupQuery = styles2dGroupQuery;
  }

  public String getPortalConfigProperties() {
    return portalConfigProperties;
  }

  public void setPortalConfigProperties(String portalConfigProperties) {
    this.portalConfigProperties = portalConfigProperties;
  }

  /**
   * The symbols service url for the portal.
   * @return symbols service url 
   */
  public String getSymbolsService() {
    return symbolsService;
  }

  /**
   * Sets The symbols service url for the portal
   * @param symbolsService symbols service url
   */
  public void setSymbolsService(String symbolsService) {
    this.symbolsService = symbolsService;
  }

  /**
   * Gets the source of the routing services for Portal
   * @return routing services source configured in Portal
   */
  public String getRoutingServicesSource() {
    return routingServicesSource;
  }

  /**
   * Sets the source of the routing services for Portal
   * @param routingServicesSource routing services source configured in Portal
   */
  public void setRoutingServicesSource(String routingServicesSource) {
    this.routingServicesSource = routingServicesSource;
  }

  /**
   * Gets the GeoBIM service URL used by Portal.
   * @return GeoBIM service url used
   */
  public String getGeoBIMService() {
    return geoBIMService;
  }

  /**
   * Sets the GeoBIM service URL used by Portal.
   * @param geoBIMService GeoBIM service url used 
   */
  public void setGeoBIMService(String geoBIMService) {
    this.geoBIMService = geoBIMService;
  }

  /**
   * Gets whether 3D basemaps are used
   * @return use 3d basemaps
   */
  public String getUse3dBasemaps() {
    return use3dBasemaps;
  }

  /**
   * Sets whether 3D basemaps are used
   * @param use3dBasemaps use 3d basemaps
   */
  public void setUse3dBasemaps(String use3dBasemaps) {
    this.use3dBasemaps = use3dBasemaps;
  }

  /*
  Gets the URL to the reality mapping service used by Portal
   */
  public String getRealityMappingService() {
    return realityMappingService;
  }

  /*
  Sets the URL to the reality mapping service used by Portal
   */
  public void setRealityMappingService(String realityMappingService) {
    this.realityMappingService = realityMappingService;
  }

  /*
  Gets the Url for async fleet routing service for Portal
   */
  public String getAsyncFleetRoutingService() {
    return asyncFleetRoutingService;
  }

  /**
   * @param asyncFleetRoutingService URL of async fleet routing service
   */
  public void setAsyncFleetRoutingService(String asyncFleetRoutingService) {
    this.asyncFleetRoutingService = asyncFleetRoutingService;
  }

  public boolean isBlockBetaApps() {
    return blockBetaApps;
  }

  public void setBlockBetaApps(boolean blockBetaApps) {
    this.blockBetaApps = blockBetaApps;
  }

  @Override
  public String toString() {
  return "" + decodeString(-17305, 18433) + homePageFeaturedContent + decodeString(-17285, 5843) + basemapGalleryGroupQuery + decodeString(-17324, 20005) + basemap3DGalleryGroupQuery + decodeString(-17297, -27827) + templatesGroupQuery + decodeString(-17286, 32401) + layerTemplatesGroupQuery + decodeString(-17301, -10520) + symbolSetsGroupQuery + decodeString(-17335, 4003) + colorSetsGroupQuery + decodeString(-17328, 26810) + featuredGroups + decodeString(-17282, -24001) + defaultBasemap + decodeString(-17304, -26068) + default3DBasemapQuery + decodeString(-17338, 2701) + defaultExtent + decodeString(-17283, 26419) + showHomePageDescription + decodeString(-17288, 18185) + galleryTemplatesGroupQuery + decodeString(-17333, -13537) + backgroundImage + decodeString(-17293, 27282) + bingKey + decodeString(-17289, 2142) + canShareBingPublic + decodeString(-17294, -27499) + routeServiceLayer + decodeString(-17344, 20434) + geometryService + decodeString(-17339, 24397) + printServiceTask + decodeString(-17321, 13466) + geocodeService + decodeString(-17336, -24006) + elevation3DService + decodeString(-17331, 8659) + asyncRouteService + decodeString(-17312, -8710) + asyncODCostMatrixService + decodeString(-17296, 7094) + odCostMatrixService + decodeString(-17315, 14780) + asyncLocationAllocationService + decodeString(-17318, -4679) + routingUtilitiesService + decodeString(-17329, 19969) + hydrologyService + decodeString(-17290, 5158) + elevationService + decodeString(-17316, -3839) + elevationSyncService + decodeString(-17300, -26669) + rasterAnalyticsService + decodeString(-17281, -17146) + orthoMappingService + decodeString(-17340, -29193) + orthomappingElevationService + decodeString(-17306, 24750) + authorizedCrossOriginDomains + decodeString(-17310, -27614) + authorizedCrossOriginNoCorsDomains + decodeString(-17323, -2925) + geoanalyticsService + decodeString(-17337, -32400) + analysisLayersGroupQuery + decodeString(-17325, 10500) + livingAtlasGroupQuery + decodeString(-17292, -12169) + asyncGeocodeService + decodeString(-17326, 3358) + allowedRedirectUris + decodeString(-17317, -14698) + stylesGroupQuery + decodeString(-17311, 30560) + styles2DGroupQuery + decodeString(-17291, 15178) + sketch2DStylesGroupQuery + decodeString(-17320, 28347) + packagingService + decodeString(-17308, 27863) + locationTrackingService + decodeString(-17303, 24209) + symbolsService + decodeString(-17330, -18649) + routingServicesSource + decodeString(-17307, 2794) + snapToRoads + decodeString(-17327, -26606) + aiAssistantServices + decodeString(-17343, -17688) + geoBIMService + decodeString(-17295, 21508) + orgUrl + decodeString(-17341, 2533) + orgEmail + decodeString(-17298, 20740) + orgPhone + decodeString(-17322, 19398) + use3dBasemaps + decodeString(-17287, 7507) + useDefault3dBasemap + decodeString(-17284, 27634) + realityMappingService + decodeString(-17314, 1120) + asyncServiceAreaService + decodeString(-17299, 25051) + layoutGroupQuery + decodeString(-17309, 4043) + aiAssistantsEnabled + decodeString(-17319, -3996) + colocateCompute + decodeString(-17313, 4283) + batchGeocodeService + decodeString(-17332, -120) + survey123Service + decodeString(-17342, 9169) + grantUserAccessWorkflowManagerServer + decodeString(-17302, -11049) + dataDownloadMaxSize + decodeString(-17334, -29246) + disconnectedModeEnabled + "";
  }

  /**
   * Gets the layout templates group query string
   * @return layout templates group query string
   */
  public String getLayoutGroupQuery() {
    return layoutGroupQuery;
  }

  /**
   * Sets the layout templates group query string
   * @param layoutGroupQuery layout templates group query string
   */
  public void setLayoutGroupQuery(String layoutGroupQuery) {
    this.layoutGroupQuery = layoutGroupQuery;
  }

  public String getDefault3DBasemapQuery() {
    return default3DBasemapQuery;
  }

  public void setDefault3DBasemapQuery(String default3DBasemapQuery) {
    this.default3DBasemapQuery = default3DBasemapQuery;
  }

  public String getBasemap3DGalleryGroupQuery() {
    return basemap3DGalleryGroupQuery;
  }

  public void setBasemap3DGalleryGroupQuery(String basemap3DGalleryGroupQuery) {
    this.basemap3DGalleryGroupQuery = basemap3DGalleryGroupQuery;
  }

  public String getSnapToRoads() {
    return snapToRoads;
  }

  public void setSnapToRoads(String snapToRoads) {
    this.snapToRoads = snapToRoads;
  }

  public String getAiAssistantServices() {
    return aiAssistantServices;
  }

  public void setAiAssistantServices(String aiAssistantServices) {
    this.aiAssistantServices = aiAssistantServices;
  }

  public String getSketch2DStylesGroupQuery() {
    return sketch2DStylesGroupQuery;
  }

  public void setSketch2DStylesGroupQuery(String sketch2dStylesGroupQuery) {
    this.sketch2DStylesGroupQuery = sketch2dStylesGroupQuery;
  }

  public void setAiAssistantsEnabled(boolean aiAssistantsEnabled) {
    this.aiAssistantsEnabled = aiAssistantsEnabled;
  }

  public void setColocateCompute(boolean colocateCompute) {
    this.colocateCompute = colocateCompute;
  }

  public boolean isAiAssistantsEnabled() {
    return aiAssistantsEnabled;
  }

  public boolean isColocateCompute() {
    return colocateCompute;
  }

  public String getUseDefault3dBasemap() {
    return useDefault3dBasemap;
  }

  public void setUseDefault3dBasemap(String useDefault3dBasemap) {
    this.useDefault3dBasemap = useDefault3dBasemap;
  }

  public void setBatchGeocodeService(String batchGeocodeService) {
    this.batchGeocodeService = batchGeocodeService;
  }

  public String getBatchGeocodeService() {
    return batchGeocodeService;
  }

  public void setSurvey123Service(String survey123Service) {
    this.survey123Service = survey123Service;
  }

  public String getSurvey123Service() {
    return survey123Service;
  }

  public boolean isGrantUserAccessWorkflowManagerServer() {
    return grantUserAccessWorkflowManagerServer;
  }

  public void setGrantUserAccessWorkflowManagerServer(boolean grantUserAccessWorkflowManagerServer) {
    this.grantUserAccessWorkflowManagerServer = grantUserAccessWorkflowManagerServer;
  }

  public void setUserAccessWorkflowManagerServerSessionNumber(int userAccessWorkflowManagerServerSessionNumber) {
    this.userAccessWorkflowManagerServerSessionNumber = userAccessWorkflowManagerServerSessionNumber;
  }

  public int getUserAccessWorkflowManagerServerSessionNumber() {
    return userAccessWorkflowManagerServerSessionNumber;
  }

  public long getDataDownloadMaxSize() {
    return dataDownloadMaxSize;
  }

  public void setDataDownloadMaxSize(long dataDownloadMaxSize) {
    this.dataDownloadMaxSize = dataDownloadMaxSize;
  }

  public void setDisconnectedModeEnabled(boolean disconnectedModeEnabled) {
    this.disconnectedModeEnabled = disconnectedModeEnabled;
  }

  public boolean isDisconnectedModeEnabled() {
    return disconnectedModeEnabled;
  }

  /*
   * Decodes the table entry selected by key with the given seed and caches the result
   */
  private static String decodeString(int key, int seed) {
    int idx = (key ^ 0xffffbc7a) & 0xffff;
    if (GWAccountSettings.STRING_CACHE[idx] == null) {
      char[] chars = (STRING_TABLE[idx] == null ? "" : STRING_TABLE[idx]).toCharArray();
      int base = ((chars.length == 0 ? 0 : chars[0] & 0xff));
      base = base == 0 ? 218 : base == 1 ? 208 : base == 2 ? 203 : base == 3 ? 235 : base == 4 ? 185 : base == 5 ? 77 : base == 6 ? 106 : base == 7 ? 100 : base == 8 ? 164 : base == 9 ? 89 : base == 10 ? 20 : base == 11 ? 105 : base == 12 ? 53 : base == 13 ? 150 : base == 14 ? 32 : base == 15 ? 59 : base == 16 ? 159 : base == 17 ? 46 : base == 18 ? 158 : base == 19 ? 177 : base == 20 ? 234 : base == 21 ? 81 : base == 22 ? 200 : base == 23 ? 67 : base == 24 ? 143 : base == 25 ? 149 : base == 26 ? 176 : base == 27 ? 161 : base == 28 ? 112 : base == 29 ? 183 : base == 30 ? 250 : base == 31 ? 204 : base == 32 ? 25 : base == 33 ? 237 : base == 34 ? 151 : base == 35 ? 211 : base == 36 ? 201 : base == 37 ? 160 : base == 38 ? 243 : base == 39 ? 219 : base == 40 ? 19 : base == 41 ? 220 : base == 42 ? 251 : base == 43 ? 74 : base == 44 ? 7 : base == 45 ? 31 : base == 46 ? 179 : base == 47 ? 199 : base == 48 ? 93 : base == 49 ? 113 : base == 50 ? 30 : base == 51 ? 178 : base == 52 ? 209 : base == 53 ? 162 : base == 54 ? 60 : base == 55 ? 171 : base == 56 ? 99 : base == 57 ? 116 : base == 58 ? 156 : base == 59 ? 193 : base == 60 ? 127 : base == 61 ? 153 : base == 62 ? 122 : base == 63 ? 1 : base == 64 ? 3 : base == 65 ? 217 : base == 66 ? 145 : base == 67 ? 186 : base == 68 ? 76 : base == 69 ? 21 : base == 70 ? 197 : base == 71 ? 191 : base == 72 ? 174 : base == 73 ? 35 : base == 74 ? 41 : base == 75 ? 8 : base == 76 ? 125 : base == 77 ? 224 : base == 78 ? 248 : base == 79 ? 58 : base == 80 ? 181 : base == 81 ? 28 : base == 82 ? 108 : base == 83 ? 24 : base == 84 ? 236 : base == 85 ? 207 : base == 86 ? 182 : base == 87 ? 242 : base == 88 ? 212 : base == 89 ? 57 : base == 90 ? 79 : base == 91 ? 42 : base == 92 ? 135 : base == 93 ? 0 : base == 94 ? 196 : base == 95 ? 131 : base == 96 ? 231 : base == 97 ? 110 : base == 98 ? 94 : base == 99 ? 130 : base == 100 ? 229 : base == 101 ? 17 : base == 102 ? 216 : base == 103 ? 223 : base == 104 ? 139 : base == 105 ? 141 : base == 106 ? 40 : base == 107 ? 213 : base == 108 ? 75 : base == 109 ? 184 : base == 110 ? 202 : base == 111 ? 88 : base == 112 ? 123 : base == 113 ? 6 : base == 114 ? 115 : base == 115 ? 11 : base == 116 ? 18 : base == 117 ? 195 : base == 118 ? 142 : base == 119 ? 117 : base == 120 ? 103 : base == 121 ? 126 : base == 122 ? 252 : base == 123 ? 165 : base == 124 ? 84 : base == 125 ? 96 : base == 126 ? 12 : base == 127 ? 52 : base == 128 ? 15 : base == 129 ? 64 : base == 130 ? 23 : base == 131 ? 190 : base == 132 ? 225 : base == 133 ? 86 : base == 134 ? 38 : base == 135 ? 97 : base == 136 ? 180 : base == 137 ? 55 : base == 138 ? 170 : base == 139 ? 44 : base == 140 ? 166 : base == 141 ? 221 : base == 142 ? 73 : base == 143 ? 69 : base == 144 ? 85 : base == 145 ? 206 : base == 146 ? 66 : base == 147 ? 132 : base == 148 ? 228 : base == 149 ? 152 : base == 150 ? 254 : base == 151 ? 138 : base == 152 ? 129 : base == 153 ? 137 : base == 154 ? 133 : base == 155 ? 120 : base == 156 ? 253 : base == 157 ? 155 : base == 158 ? 245 : base == 159 ? 194 : base == 160 ? 9 : base == 161 ? 198 : base == 162 ? 16 : base == 163 ? 121 : base == 164 ? 147 : base == 165 ? 173 : base == 166 ? 90 : base == 167 ? 154 : base == 168 ? 36 : base == 169 ? 124 : base == 170 ? 4 : base == 171 ? 95 : base == 172 ? 10 : base == 173 ? 49 : base == 174 ? 175 : base == 175 ? 114 : base == 176 ? 29 : base == 177 ? 37 : base == 178 ? 101 : base == 179 ? 50 : base == 180 ? 63 : base == 181 ? 118 : base == 182 ? 144 : base == 183 ? 189 : base == 184 ? 187 : base == 185 ? 172 : base == 186 ? 109 : base == 187 ? 34 : base == 188 ? 227 : base == 189 ? 128 : base == 190 ? 244 : base == 191 ? 233 : base == 192 ? 119 : base == 193 ? 232 : base == 194 ? 222 : base == 195 ? 188 : base == 196 ? 83 : base == 197 ? 78 : base == 198 ? 13 : base == 199 ? 215 : base == 200 ? 148 : base == 201 ? 62 : base == 202 ? 5 : base == 203 ? 241 : base == 204 ? 22 : base == 205 ? 134 : base == 206 ? 107 : base == 207 ? 239 : base == 208 ? 48 : base == 209 ? 210 : base == 210 ? 45 : base == 211 ? 163 : base == 212 ? 111 : base == 213 ? 65 : base == 214 ? 33 : base == 215 ? 82 : base == 216 ? 26 : base == 217 ? 39 : base == 218 ? 80 : base == 219 ? 70 : base == 220 ? 238 : base == 221 ? 91 : base == 222 ? 102 : base == 223 ? 61 : base == 224 ? 240 : base == 225 ? 27 : base == 226 ? 14 : base == 227 ? 247 : base == 228 ? 2 : base == 229 ? 54 : base == 230 ? 192 : base == 231 ? 146 : base == 232 ? 92 : base == 233 ? 51 : base == 234 ? 98 : base == 235 ? 226 : base == 236 ? 140 : base == 237 ? 205 : base == 238 ? 246 : base == 239 ? 168 : base == 240 ? 104 : base == 241 ? 169 : base == 242 ? 47 : base == 243 ? 214 : base == 244 ? 136 : base == 245 ? 249 : base == 246 ? 56 : base == 247 ? 72 : base == 248 ? 230 : base == 249 ? 255 : base == 250 ? 167 : base == 251 ? 71 : base == 252 ? 43 : base == 253 ? 68 : base == 254 ? 87 : 157;
      int k1 = ((seed & 0xff) - base);
      if (k1 < 0) {
        k1 += 256;
      }
      int k2 = (((seed & 0xffff) >>> 8) - base);
      if (k2 < 0) {
        k2 += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        chars[i] = ((char) (chars[i] ^ ((i % 2 == 0) ? k1 : k2)));
        if (i % 2 == 0) {
          k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xff;
        } else {
          k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xff;
        }
      }
      STRING_CACHE[idx] = new String(chars).intern();
    }
    return STRING_CACHE[idx];
  }

  private static final int STRING_COUNT = 64;

  /*
   * Stores the strings still to be decoded by decodeString
   */
  private static final String[] STRING_TABLE;

  /*
   * Caches the decoded strings
   */
  private static final String[] STRING_CACHE;

  /*
   * Splits the two length-prefixed data blocks into chunks and unmasks each chunk
   */
  static {
    String[] strings = new String[STRING_COUNT];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = '\u001d';
    int key = 62;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] t = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < t.length; i++) {
        int mask = i % 7 == 0 ? 34 : i % 7 == 1 ? 16 : i % 7 == 2 ? 66 : i % 7 == 3 ? 14 : i % 7 == 4 ? 44 : i % 7 == 5 ? 3 : 68;
        t[i] = (char) (t[i] ^ (key ^ mask));
      }
      strings[count++] = new String(t).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = '!';
      key = 10;
      pos = -1;
      lastPart = true;
    }
    STRING_TABLE = strings;
    STRING_CACHE = new String[STRING_COUNT];
  }
}
