/*
 * Holds the inputs of a content-migration package export as plain mutable properties: the
 * operation type, the item ids to add, the source portal and group, the destination portal,
 * package limits, the tracking job, a reference id map and two data flags. Nothing is validated or
 * copied. Each getter returns the same object its setter stored, so a caller that changes a
 * returned list or map changes the request itself.
 */
package com.esri.gw.content.migration;

import com.esri.gw.collaboration.common.PackageLimits;
import com.esri.gw.collaboration.common.PortalInfo;
import com.esri.gw.data.GWGroup;
import com.esri.gw.jobs.GWJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportContentMigrationPackageRequest {
    private String operationType;
    private boolean includeData;
    private List<String> listOfItemsToAdd;
    private PortalInfo sourcePortalInfo;
    private GWGroup sourcePortalGroup;
    private PortalInfo destinationPortalInfo;
    private PackageLimits packageLimits;
    private GWJob job;
    /**
     * Starts as an empty HashMap, so callers can fill the map returned by getReferenceIds in place
     * without calling the setter first. It becomes null only if null is passed to setReferenceIds.
     */
    private Map<String, String> referenceIds = new HashMap<String, String>(); 
    /**
     * Defaults to false and is stored separately from includeData; nothing in this class keeps the
     * two flags consistent.
     */
    private boolean excludeSourceData;
	
    public String getOperationType() {
		return operationType;
	}
	
    public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
    
	public boolean isIncludeData() {
		return includeData;
	}
	
	public void setIncludeData(boolean includeData) {
		this.includeData = includeData;
	}
	
	public List<String> getListOfItemsToAdd() {
		return listOfItemsToAdd;
	}
	
	public void setListOfItemsToAdd(List<String> listOfItemsToAdd) {
		this.listOfItemsToAdd = listOfItemsToAdd;
	}
	
	public PortalInfo getSourcePortalInfo() {
		return sourcePortalInfo;
	}
	
	public void setSourcePortalInfo(PortalInfo sourcePortalInfo) {
		this.sourcePortalInfo = sourcePortalInfo;
	}
	
	public GWGroup getSourcePortalGroup() {
		return sourcePortalGroup;
	}
	
	public void setSourcePortalGroup(GWGroup sourcePortalGroup) {
		this.sourcePortalGroup = sourcePortalGroup;
	}
	
	public PortalInfo getDestinationPortalInfo() {
		return destinationPortalInfo;
	}
	
	public void setDestinationPortalInfo(PortalInfo destinationPortalInfo) {
		this.destinationPortalInfo = destinationPortalInfo;
	}
	
	public PackageLimits getPackageLimits() {
		return packageLimits;
	}
	
	public void setPackageLimits(PackageLimits packageLimits) {
		this.packageLimits = packageLimits;
	}
	
	public GWJob getJob() {
		return job;
	}
	
	public void setJob(GWJob job) {
		this.job = job;
	}
	
	public Map<String, String> getReferenceIds() {
		return referenceIds;
	}
	
	public void setReferenceIds(Map<String, String> referenceIds) {
		this.referenceIds = referenceIds;
	}
	
	public boolean isExcludeSourceData() {
		return excludeSourceData;
	}
	
	public void setExcludeSourceData(boolean excludeSourceData) {
		this.excludeSourceData = excludeSourceData;
	}
    
}
