/*
 * Holds the inputs of a content-migration package import: the package item id, the target group,
 * the portal's https and http URLs, the local and peer portal ids, the operation type, the
 * tracking job, a reference id map and import options. Most properties use void setters. The
 * import options setter and the id list setter return this, so calls to them can be chained in one
 * expression.
 */
package com.esri.gw.content.migration;

import java.util.List;
import com.esri.gw.data.GWGroup;
import com.esri.gw.jobs.GWJob;

import java.util.HashMap;
import java.util.Map;

/**
 * Request representation for importing a portal package.
 *
 */
public class ImportContentMigrationPackageRequest {
	
    private String itemId;
	private GWGroup group;
	private String portalHttpsUrl;
	private String portalHttpUrl;
	private String selfPortalId;
	private GWJob job;
	private String peerPortalId;
    private String operationType;
    /**
     * Starts as an empty HashMap, so getReferenceIds is non-null on a fresh request; passing null
     * to setReferenceIds undoes this.
     */
    private Map<String, String> referenceIds = new HashMap<String, String>(); 
	/**
	 * Constructor
	 */
	public ImportContentMigrationPackageRequest() {
		super();	        
	}

    /**
     * Gets the item id of the portal package to be imported.
     * @return String item id.
     */
	public String getItemId() {
		return itemId;
	}

	/**
	 * Sets the item id of the portal package to be imported.
	 * @param itemId
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public GWGroup getGroup() {
		return group;
	}

	public void setGroup(GWGroup group) {
		this.group = group;
	}

	public String getPortalHttpsUrl() {
		return portalHttpsUrl;
	}

	public void setPortalHttpsUrl(String portalHttpsUrl) {
		this.portalHttpsUrl = portalHttpsUrl;
	}

	public String getPortalHttpUrl() {
		return portalHttpUrl;
	}

	public void setPortalHttpUrl(String portalHttpUrl) {
		this.portalHttpUrl = portalHttpUrl;
	}

	public String getSelfPortalId() {
		return selfPortalId;
	}

	public void setSelfPortalId(String selfPortalId) {
		this.selfPortalId = selfPortalId;
	}

	public GWJob getJob() {
		return job;
	}

	public void setJob(GWJob job) {
		this.job = job;
	}

	public String getPeerPortalId() {
		return peerPortalId;
	}

	public void setPeerPortalId(String peerPortalId) {
		this.peerPortalId = peerPortalId;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Map<String, String> getReferenceIds() {
		return referenceIds;
	}

	public void setReferenceIds(Map<String, String> referenceIds) {
		this.referenceIds = referenceIds;
	}
    
    

  /**
   * Unlike referenceIds, importOptions stays null until setImportOptions is called.
   */
  private Map<String,String> importOptions;
  private List<String> importIdList;

  /**
   * Stores the given map itself rather than a copy and returns this request, so a caller can write
   * new ImportContentMigrationPackageRequest().setImportOptions(opts).setImportIdList(ids).
   */
  public ImportContentMigrationPackageRequest setImportOptions(Map<String,String> v0) {
    this.importOptions = v0;
    return this;
  }

  public Map<String,String> getImportOptions() {
    return importOptions;
  }

  public ImportContentMigrationPackageRequest setImportIdList(List<String> v0) {
    this.importIdList = v0;
    return this;
  }
}
