/*
 * Holds an account's portal configuration as text: home-page content choices, group queries for
 * galleries and templates, the default basemap and extent, and a set of service settings, several
 * in synchronous and asynchronous pairs. The constructor puts every field into a known starting
 * state, and the void setters store values unchanged, with no parsing or checks. Even yes-or-no
 * settings such as showHomePageDescription are kept as strings, so readers must interpret the text
 * themselves.
 */
package com.esri.gw.data;

import com.esri.gw.tools.kml.node.Node;

public class GWAccountSettings
{
	/**
	 * The only numeric setting; the constructor sets it to -1 instead of the int default of 0, so
	 * a count that was never set can be told apart from an explicit zero.
	 */
	protected int homePageFeaturedContentCount;
	protected String homePageFeaturedContent;
	
	/**
	 * Group queries are stored verbatim; this class neither runs nor checks them.
	 */
	protected String basemapGalleryGroupQuery;
	protected String templatesGroupQuery;
	protected String layerTemplatesGroupQuery;
	protected String symbolSetsGroupQuery;
	protected String colorSetsGroupQuery;
	
	protected String featuredGroups;

	/**
	 * Kept as plain strings; any structure inside them is left to the code that reads them.
	 */
	protected String defaultBasemap;
	protected String defaultExtent;
	
	protected String rotatorPanels;
	/**
	 * A string rather than a boolean, so null, empty text and any other text the caller stores all
	 * stay distinct.
	 */
	protected String showHomePageDescription;
	protected String galleryTemplatesGroupQuery;
	
	protected String backgroundImage;
	
	protected String bingKey;
	protected String canShareBingPublic;
	protected String routeServiceLayer;
	
	protected String geometryService;
	protected String printServiceTask;
	protected String geocodeService;
	protected String closestFacilityService;
	/**
	 * Synchronous and asynchronous variants are separate fields with separate setters, so setting
	 * one never fills the other.
	 */
	protected String asyncClosestFacilityService;
	protected String serviceAreaService;
	protected String asyncServiceAreaService;
	protected String syncVRPService;
	protected String asyncVRPService;
	protected String analysisService;
	protected String geoenrichmentService;
	protected String trafficService;

	/**
	 * Each string field is assigned null explicitly; Java already gives fields that default, so
	 * these assignments make the unset state visible rather than change it.
	 */
	public GWAccountSettings()
	{
		int count = GWUser.instanceCount;
		homePageFeaturedContentCount = -1;
		homePageFeaturedContent = null;
		
		basemapGalleryGroupQuery = null;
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
		closestFacilityService = null;
		asyncClosestFacilityService = null;
		serviceAreaService = null;
		asyncServiceAreaService = null;
		syncVRPService = null;
		asyncVRPService = null;
		analysisService = null;
		geoenrichmentService = null;
		trafficService = null;
		if ( Node.countInstances ) {
			count++;
			GWUser.instanceCount = count;
		}
	}

	public int getHomePageFeaturedContentCount()
	{
		return homePageFeaturedContentCount;
	}

	/**
	 * No range check, so any int, including negatives other than -1, is stored as given.
	 */
	public void setHomePageFeaturedContentCount(int homePageFeaturedContentCount)
	{
		this.homePageFeaturedContentCount = homePageFeaturedContentCount;
	}

	public String getHomePageFeaturedContent()
	{
		return homePageFeaturedContent;
	}

	public void setHomePageFeaturedContent(String homePageFeaturedContent)
	{
		this.homePageFeaturedContent = homePageFeaturedContent;
	}

	public String getBasemapGalleryGroupQuery()
	{
		return basemapGalleryGroupQuery;
	}

	public void setBasemapGalleryGroupQuery(String basemapGalleryGroupQuery)
	{
		this.basemapGalleryGroupQuery = basemapGalleryGroupQuery;
	}

	public String getTemplatesGroupQuery()
	{
		return templatesGroupQuery;
	}

	public void setTemplatesGroupQuery(String templatesGroupQuery)
	{
		this.templatesGroupQuery = templatesGroupQuery;
	}

	public String getLayerTemplatesGroupQuery()
	{
		return layerTemplatesGroupQuery;
	}

	public void setLayerTemplatesGroupQuery(String layerTemplatesGroupQuery)
	{
		this.layerTemplatesGroupQuery = layerTemplatesGroupQuery;
	}

	public String getSymbolSetsGroupQuery()
	{
		return symbolSetsGroupQuery;
	}

	public void setSymbolSetsGroupQuery(String symbolSetsGroupQuery)
	{
		this.symbolSetsGroupQuery = symbolSetsGroupQuery;
	}

	public String getColorSetsGroupQuery()
	{
		return colorSetsGroupQuery;
	}

	public void setColorSetsGroupQuery(String colorSetsGroupQuery)
	{
		this.colorSetsGroupQuery = colorSetsGroupQuery;
	}

	public String getFeaturedGroups()
	{
		return featuredGroups;
	}

	public void setFeaturedGroups(String featuredGroups)
	{
		this.featuredGroups = featuredGroups;
	}

	public String getDefaultBasemap()
	{
		return defaultBasemap;
	}

	public void setDefaultBasemap(String defaultBasemap)
	{
		this.defaultBasemap = defaultBasemap;
	}

	public String getDefaultExtent()
	{
		return defaultExtent;
	}

	public void setDefaultExtent(String defaultExtent)
	{
		this.defaultExtent = defaultExtent;
	}

	public String getRotatorPanels()
	{
		return rotatorPanels;
	}

	public void setRotatorPanels(String rotatorPanels)
	{
		this.rotatorPanels = rotatorPanels;
	}

	public String getShowHomePageDescription()
	{
		return showHomePageDescription;
	}

	public void setShowHomePageDescription(String showHomePageDescription)
	{
		this.showHomePageDescription = showHomePageDescription;
	}

	public String getGalleryTemplatesGroupQuery()
	{
		return galleryTemplatesGroupQuery;
	}

	public void setGalleryTemplatesGroupQuery(String galleryTemplatesGroupQuery)
	{
		this.galleryTemplatesGroupQuery = galleryTemplatesGroupQuery;
	}

	public String getBackgroundImage()
	{
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}

	public String getRouteServiceLayer()
	{
		return routeServiceLayer;
	}

	public void setRouteServiceLayer(String routeServiceLayer)
	{
		// Like every setter here, it stores the reference as passed, and null clears the setting
		// back to its starting state.
		this.routeServiceLayer = routeServiceLayer;
	}

	public String getGeometryService()
	{
		return geometryService;
	}

	public void setGeometryService(String geometryService)
	{
		this.geometryService = geometryService;
	}

	public String getPrintServiceTask()
	{
		return printServiceTask;
	}

	public void setPrintServiceTask(String printServiceTask)
	{
		this.printServiceTask = printServiceTask;
	}

	public String getGeocodeService()
	{
		return geocodeService;
	}

	public void setGeocodeService(String geocodeService)
	{
		this.geocodeService = geocodeService;
	}

	public String getClosestFacilityService()
	{
		return closestFacilityService;
	}

	public void setClosestFacilityService(String closestFacilityService)
	{
		this.closestFacilityService = closestFacilityService;
	}

	public String getServiceAreaService()
	{
		return serviceAreaService;
	}

	public void setServiceAreaService(String serviceAreaService)
	{
		this.serviceAreaService = serviceAreaService;
	}

	public String getAsyncServiceAreaService()
	{
		return asyncServiceAreaService;
	}

	public void setAsyncServiceAreaService(String asyncServiceAreaService)
	{
		this.asyncServiceAreaService = asyncServiceAreaService;
	}

	public String getSyncVRPService()
	{
		return syncVRPService;
	}

	public void setSyncVRPService(String syncVRPService)
	{
		this.syncVRPService = syncVRPService;
	}

	public String getAsyncVRPService()
	{
		return asyncVRPService;
	}

	public void setAsyncVRPService(String asyncVRPService)
	{
		this.asyncVRPService = asyncVRPService;
	}

	public String getBingKey()
	{
		return bingKey;
	}

	public void setBingKey(String bingKey)
	{
		this.bingKey = bingKey;
	}

	public String getCanShareBingPublic()
	{
		return canShareBingPublic;
	}

	/**
	 * Takes text, not a boolean; callers that test it must handle null as well as whatever text
	 * they stored.
	 */
	public void setCanShareBingPublic(String canShareBingPublic)
	{
		this.canShareBingPublic = canShareBingPublic;
	}

	public String getAnalysisService()
	{
		return analysisService;
	}

	public void setAnalysisService(String analysisService)
	{
		this.analysisService = analysisService;
	}

	public String getGeoenrichmentService()
	{
		return geoenrichmentService;
	}

	public void setGeoenrichmentService(String geoenrichmentService)
	{
		this.geoenrichmentService = geoenrichmentService;
	}

	public String getAsyncClosestFacilityService()
	{
		return asyncClosestFacilityService;
	}

	public void setAsyncClosestFacilityService(String asyncClosestFacilityService)
	{
		this.asyncClosestFacilityService = asyncClosestFacilityService;
	}

	public String getTrafficService()
	{
		return trafficService;
	}

	public void setTrafficService(String trafficService)
	{
		this.trafficService = trafficService;
	}
}
